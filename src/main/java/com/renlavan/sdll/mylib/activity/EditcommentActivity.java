/*
 * Lets the user write a text comment with a star rating for a book and posts it as JSON to the
 * library server. The book comes from a "book" or "globalbook" intent extra, or failing those from
 * the current book list. init reads the extras before findView, initData and setListener run.
 * Tapping submit hides the keyboard, trims the text and sends a POST whose reply arrives in
 * postCommentCallback. The inAjax flag blocks a second post until postPostCallback clears it, and
 * on success the user's comments are refreshed and the screen closes with RESULT_OK.
 */
package com.renlavan.sdll.mylib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.mylib.util.KeyBoardUtils;
import com.renlavan.mylib.util.NumberUtil;
import com.renlavan.mylib.util.PrefUtility;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.data.Book;
import com.renlavan.sdll.mylib.data.BookList;
import com.renlavan.sdll.mylib.data.Comment;
import com.renlavan.sdll.mylib.data.GlobalBook;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description:写评论界面
 */
public class EditcommentActivity extends MyActivity implements View.OnClickListener,RatingBar.OnRatingBarChangeListener {

    private TextView btnSubmit;
    private ImageView btnBack;
    private TextView textTitle;
    private EditText editComment;
    private ProgressBar progress;
    private ApiHelper apihelper=null;	
    /**
     * Set to 1 once a request is queued and back to 0 by postPostCallback, so repeated submit taps
     * send only one request at a time.
     */
    private int inAjax=0;   
    private RatingBar pressScalRating;
    private TextView textBookScope;
	/**
	 * Integer score sent with the comment, converted from the rating bar's float value by
	 * NumberUtil.getRateInt.
	 */
	private Integer grade;
	private Book book;
	private GlobalBook globalbook;
	private BookList booklist;
	/**
	 * Body of the request in flight, kept so the callback can hand it to the network error handler
	 * before clearing it.
	 */
	private JSONObject postCommentJson;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(getContainerView());
        Intent intent=getIntent();
        if(intent!=null && intent.hasExtra("book")){
        	book=(Book) intent.getSerializableExtra("book");
        }
        if(intent!=null && intent.hasExtra("globalbook")){
        	globalbook=(GlobalBook) intent.getSerializableExtra("globalbook");
        }
        findView();
        initData();
        setListener();
    }

    @Override
    protected int getContainerView() {
        return R.layout.activity_submit_comment;
    }

    /**
     * 查找布局控件
     */
    private void findView() {
        btnBack = (ImageView) findViewById(R.id.btn_menu_left);
        textTitle = (TextView) findViewById(R.id.text_title);
        btnSubmit = (TextView) findViewById(R.id.btn_comment_submit);
        editComment = (EditText) findViewById(R.id.edit_book_comment);
        progress=(ProgressBar)findViewById(R.id.progressBar);
        textBookScope=(TextView)findViewById(R.id.text_book_scope);
        pressScalRating=(RatingBar)findViewById(R.id.book_scal_rating);
        pressScalRating.setOnRatingBarChangeListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        getActionBar().hide();   
        textTitle.setText(R.string.app_name);
        apihelper=new ApiHelper(this, this, progress);
        // The fallback is fetched when either extra is absent, but postComment uses it only when
        // both are null, since book and globalbook take precedence.
        if(book==null || globalbook==null){
        	booklist=AppUtility.getCurrentBooklist();
        }
        //默认给5分
        this.pressScalRating.setRating(5.0F);        
        this.grade=NumberUtil.getRateInt(5.0F);
    }

    /**
     * 设置监听
     */
    private void setListener() {
    	btnBack.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
	        case R.id.btn_menu_left:
	        	KeyBoardUtils.hideKeyboard(this);
	            setResult(RESULT_OK);
	            finish();
	            break;
	        case R.id.btn_comment_submit:
	            postComment();
                break;
            default:
                break;
        }
    }
    
    /**
     * Empty or whitespace-only text is ignored without a message; anything else is sent trimmed,
     * so "  good  " is posted as "good".
     */
    public void postComment(){
        //隐藏软键盘
        KeyBoardUtils.hideKeyboard(this);
        String info = editComment.getText().toString();
        if(info==null || "".equals(info.trim()))
        	return;
        postComment(info.trim());
    }
    
	private void postComment(String comment){
		if(inAjax==1)
			return;
		String siteurl=PrefUtility.get("pref.siteurl", "https://library.example");
		Long bookid=null;
		String isbn="";
		
		if(book!=null){
			bookid=book.getBookId();
			isbn=book.getIsbn();
		}else if(globalbook!=null){
			bookid=globalbook.getBookid();
			isbn=globalbook.getIsbn();
		}else if(booklist!=null){
			bookid=booklist.getBookid();
			isbn=booklist.getIsbn();
		}
		
		String url=String.format("%s/cloudils/api/%d/comments",siteurl,bookid);
    	AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();      
    	// AQuery calls the method named here on this activity when the reply arrives, so renaming
    	// postCommentCallback stops delivery.
    	cb.url(url).type(JSONObject.class).weakHandler(this, "postCommentCallback");
    	
    	Comment postItem=new Comment();
		postItem.setUserId(AppUtility.user.getUserId());
		postItem.setComments(comment);
		postItem.setBookId(bookid);
		postItem.setGrade(grade);
		postItem.setIsbn(isbn);
		postItem.setUserDisplayName(AppUtility.user.getUserDisplay());
		
		postCommentJson=postItem.buildJSON();
		// The flag is raised only after a request is actually queued; if buildJSON returns null
		// nothing is sent and submit stays usable.
		if(postCommentJson!=null){
			StringEntity entity=null;
			try {
				entity=new StringEntity(postCommentJson.toString(),"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			cb.method(AQuery.METHOD_POST).header("Content-Type","application/json")
	    	.header("jwt", AppUtility.getJwt())
		 	.param(AQuery.POST_ENTITY,entity);
			
			aq.ajax(cb);
        	inAjax=1;
		}
    }
	
    /**
     * Every outcome ends in postPostCallback, directly or through onApiReturn, which resets inAjax
     * and shows a toast. A reply whose "success" is 1 refreshes the user's comments and closes the
     * screen. A missing or non-integer "success" field, any other value, or a null reply leaves
     * the screen open for another try.
     */
    public void postCommentCallback(String url, JSONObject json, AjaxStatus status) {
    	
    	apihelper.handleNetWorkError(url, postCommentJson, status,"POST");
    	postCommentJson=null;
    	if(json!=null){
    		int success=0;
    		try {
				success=json.getInt("success");
				
			} catch (JSONException e) {
				postPostCallback(false, "不正确的返回");
				e.printStackTrace();
				return;
			}
    		if(1==success){
    			// The refresh id comes from the record number of book or globalbook, but from the
    			// book id of a booklist entry.
    			Long bkid = null;
    			if(book!=null){
    				bkid = book.getBookRecNo();
    			}else if(globalbook!=null){
    				bkid = Long.valueOf(globalbook.getBookRecNo());
    			}else if(booklist!=null){
    				bkid = booklist.getBookid();
    			}
    			AppUtility.getMycomments(bkid);
    			onApiReturn(1,success,"提交成功");
    			setResult(RESULT_OK);
    			finish();
    		}else{
    			onApiReturn(1,success,"提交失败");
    		}
    	}else{
    		postPostCallback(false, "错误:"+status.getCode()+", "+status.getMessage());
    	}
    }
    /**
     * The error text passed in is not displayed; the user sees only a fixed success or failure
     * toast.
     */
    void postPostCallback(boolean v,String error){
        inAjax=0;
        if(v){
        	Toast.makeText(this, "发表评论成功", Toast.LENGTH_LONG).show();;
        }else{
        	Toast.makeText(this, "发表评论失败", Toast.LENGTH_LONG).show();;
        }
    }
    /**
     * 监听返回按钮事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes with RESULT_OK, the same as the on-screen back button, so the caller
        // gets one result either way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
	public void onApiReturn(int handle,int success,String message){
		super.onApiReturn(handle, success, message);
		if(success==1){
			postPostCallback(true,null);
		}else{
			postPostCallback(false,null);
		}
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		// Keeps grade in step with the bar and shows the rating as text in textBookScope.
		this.grade=NumberUtil.getRateInt(rating);
		pressScalRating.setRating(rating);
		textBookScope.setText(NumberUtil.getRate(rating));
	}	
}
