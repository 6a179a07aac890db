package com.renlavan.sdll.mylib.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.mylib.util.PrefUtility;
import com.renlavan.mylib.view.MyListView;
import com.androidquery.AQuery;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.activity.EditcommentActivity;
import com.renlavan.sdll.mylib.adapter.BookCommonAdapter;
import com.renlavan.sdll.mylib.base.Constants;
import com.renlavan.sdll.mylib.data.Book;
import com.renlavan.sdll.mylib.data.BookList;
import com.renlavan.sdll.mylib.data.Comment;
import com.renlavan.sdll.mylib.data.MyComments;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书评: the readers' comments on the book of the detail screen, and a button to write one.
 * The book comes in the "book" argument; without it (the study book screen) the current book
 * list or book in AppUtility is used. The list is read from the same URL EditcommentActivity
 * posts to (GET %s/cloudils/api/{bookid}/comments, comments under "data").
 */
public class BookCommentFragment extends SuperFrament {

	/** Request code of EditcommentActivity; the host activity hands its result back here. */
	private static final int REQUEST_COMMENT = 16;
	/** Request code of a reply, handed back by the host as well. */
	private static final int REQUEST_REPLY = 18;

	private View rootView;
	private MyListView listComment;
	private TextView textNone;
	private Button btnComment;
	private ProgressBar progress;

	private BookCommonAdapter adapter;
	private ApiHelper apiHelper;
	private AQuery aq;

	private Book book;
	private BookList bookList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null && args.containsKey("book")) {
			book = (Book) args.getSerializable("book");
		}
		if (book == null) {
			// The study book screen sets the current book list and passes no argument.
			bookList = AppUtility.getCurrentBooklist();
			if (bookList == null) {
				book = AppUtility.getCurrentBook();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept and reused, as the other tabs of the detail screen do.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_book_detail_common, container, false);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findView();
		initData();
		setListener();
	}

	@Override
	public void findView() {
		listComment = (MyListView) rootView.findViewById(R.id.list_book_common);
		textNone = (TextView) rootView.findViewById(R.id.show_msg);
		btnComment = (Button) rootView.findViewById(R.id.btn_comment);
		progress = (ProgressBar) rootView.findViewById(R.id.progressBar);
	}

	@Override
	public void initData() {
		apiHelper = new ApiHelper(this, getActivity(), progress);
		aq = new AQuery(getActivity());
		adapter = new BookCommonAdapter(getActivity());
		listComment.setAdapter(adapter);
		requestComments();
	}

	@Override
	public void setListener() {
		btnComment.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_comment:
			writeComment();
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the comment editor through the activity, so that the result comes back to the host
	 * under request code 16 and is passed on to this fragment.
	 */
	private void writeComment() {
		if (AppUtility.user == null) {
			Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(getActivity(), EditcommentActivity.class);
		if (book != null) {
			intent.putExtra("book", (Serializable) book);
		}
		getActivity().startActivityForResult(intent, REQUEST_COMMENT);
	}

	private Long getBookid() {
		if (book != null) {
			return book.getBookId();
		}
		if (bookList != null) {
			return bookList.getBookid();
		}
		return null;
	}

	/**
	 * The comments are kept by AppUtility under the record number (the key EditcommentActivity
	 * uses), or under the book id when there is none.
	 */
	private Long getCacheKey() {
		if (book != null && book.getBookRecNo() != null) {
			return book.getBookRecNo();
		}
		return getBookid();
	}

	private void requestComments() {
		Long bookid = getBookid();
		if (bookid == null) {
			updateUI(null);
			return;
		}
		String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
		String url = String.format(Constants.API_COMMENT, siteurl, bookid);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		cb.url(url).type(JSONObject.class).weakHandler(this, "commentsCallback");
		cb.method(AQuery.METHOD_GET).header("Content-Type", "application/json");
		if (AppUtility.getJwt() != null) {
			cb.header("jwt", AppUtility.getJwt());
		}
		aq.progress(progress).ajax(cb);
	}

	public void commentsCallback(String url, JSONObject json, AjaxStatus status) {
		if (getActivity() == null) {
			return;
		}
		apiHelper.handleNetWorkError(url, null, status, "GET");
		if (json == null) {
			updateUI(null);
			return;
		}
		int success = json.optInt("success");
		if (success == 100 || success == 110) {
			onApiReturn(116, success, json.optString("message"));
			return;
		}
		MyComments comments = AppUtility.getMycomments(getCacheKey());
		if (success == 1) {
			try {
				comments.parse("data", json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (json.optString("message").length() > 0) {
			Toast.makeText(getActivity(), json.optString("message"), Toast.LENGTH_SHORT).show();
		}
		updateUI(comments.getItems());
	}

	private void updateUI(List<Comment> comments) {
		adapter.setData(comments);
		adapter.notifyDataSetChanged();
		textNone.setVisibility(comments == null || comments.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The editor answers RESULT_OK also when left with Back, so the list is simply read again.
		if ((requestCode == REQUEST_COMMENT || requestCode == REQUEST_REPLY)
				&& resultCode == Activity.RESULT_OK && rootView != null && aq != null) {
			requestComments();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("BookCommentFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BookCommentFragment");
	}
}
