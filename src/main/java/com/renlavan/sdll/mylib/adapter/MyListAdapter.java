/*
 * Shows up to three book lists (MyStudyBookList) as cover tiles whose size is fixed at
 * construction from the screen width. getItemViewType returns TYPE_1 for every position, so each
 * row is built from the cover layout with a ViewHolder tag. The view-type count is still 2, and
 * getView has a branch that builds a "more" tile opening MyListActivity. Tapping a cover starts
 * MyListDetailActivity with that list through the activity passed in, so results arrive in that
 * activity under request code 15.
 */
package com.renlavan.sdll.mylib.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlavan.mylib.util.AppUtility;
import com.renlavan.mylib.util.ImageLoadUtils;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.activity.mystudy.MyListActivity;
import com.renlavan.sdll.mylib.activity.mystudy.MyListDetailActivity;
import com.renlavan.sdll.mylib.data.MyStudyBookList;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.List;

public class MyListAdapter extends BaseAdapter {

	private Context context;
	private Activity mActivity;
	private List<MyStudyBookList> bookLists;
	private LayoutInflater inflater;
	/**
	 * A single LayoutParams instance is shared by the image of every cover row, so all tiles get
	 * the same size.
	 */
	RelativeLayout.LayoutParams lp;
	
	private final int TYPE_1 = 0;
	private final int TYPE_2 = 1;
	
	public MyListAdapter(Context context, Activity mActivity) {
		this.context = context;
		this.mActivity = mActivity;
		this.inflater = LayoutInflater.from(context);
		// Three tiles fit across the screen after subtracting two margin_5 gaps, with height at a
		// 135:105 ratio. For example, width 1080 and a 10 px margin give (1080-20)/3 = 353 wide
		// and 353*135/105 = 453 high after integer truncation.
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int imageW = (width-context.getResources().getDimensionPixelSize(R.dimen.margin_5)*2)/3;
		int imageH = imageW*135/105;
		lp =  new RelativeLayout.LayoutParams(imageW, imageH);//设置固定大小
	}
	
	public void setData(List<MyStudyBookList> bookLists) {
		this.bookLists = bookLists;
	}
	
	@Override
	public int getCount() {
		// The row count is capped at three. For example, five lists give 3 rows, two lists give 2
		// rows, and a null list gives 0.
		int size;
		if (bookLists == null){
			size = 0;
		}else if (bookLists.size() > 3){
			size = 3;
		}else {
			size = bookLists.size();
		}
		return size;
	}

	@Override
	public Object getItem(int position) {
		return bookLists == null ? null : bookLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Every position reports the cover type, so in getView only the TYPE_1 branches run.
		return TYPE_1;
	}
	
	@Override
	public int getViewTypeCount() {
		// Two types are declared so that the widget keeps separate recycle pools and hands getView
		// a convertView whose tag matches the position's type.
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		GoViewHolder goHolder = null;
		int type = getItemViewType(position);
		if(convertView == null){
			switch (type) {
			case TYPE_1:
			convertView = inflater.inflate(R.layout.layout_my_list_books_item, null);
			holder = new ViewHolder();
			holder.imageBook = (ImageView)convertView.findViewById(R.id.image_list_book);
			holder.textListName = (TextView)convertView.findViewById(R.id.text_list_books_name);
			holder.textListBookCount = (TextView)convertView.findViewById(R.id.text_list_books_number);
			
			holder.imageBook.setLayoutParams(lp);
			convertView.setTag(holder);
			break;
		case TYPE_2:
			Log.e("getView", "======================================");
			convertView = inflater.inflate(R.layout.layout_my_list_books_item2, null);
			goHolder = new GoViewHolder();
			goHolder.layoutMore = (LinearLayout)convertView.findViewById(R.id.layout_more_list);
			goHolder.layoutMore.setLayoutParams(lp);
			convertView.setTag(goHolder);
			break;
		}
			
		} else {
			switch (type) {
			case TYPE_1:
				holder = (ViewHolder)convertView.getTag();
				break;
			case TYPE_2:
				goHolder = (GoViewHolder)convertView.getTag();
				break;
			}
		}
		
		switch (type) {
		case TYPE_1:
			//图片
			String sImage = bookLists.get(position).getPic();
			// A non-empty pic path is loaded from the base image URL with the shared
			// ImageLoadUtils options. Otherwise the no_img drawable is set, which also replaces
			// any image a recycled row still shows.
			if (sImage != null&&!sImage.equals("")) {
				String imgUrl = String.format(AppUtility.getMetadataConfig().getBaseImageUrl()+"%s", sImage);
				Log.e("imgUrl", imgUrl);
				ImageLoader.getInstance().displayImage(imgUrl, holder.imageBook, ImageLoadUtils.getOptions());
			} else {
				holder.imageBook.setImageResource(R.drawable.no_img);
			}
			
			holder.textListName.setText(bookLists.get(position).getShelfname());
			// The count label wraps shelfnum in fixed text; for example, shelfnum 4 becomes "共4本".
			holder.textListBookCount.setText("共"+bookLists.get(position).getShelfnum()+"本");
			
			holder.imageBook.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//进入书单详情页面
					Intent intent = new Intent(context, MyListDetailActivity.class);
					// The list goes into the extra through a Serializable cast, so MyStudyBookList
					// has to implement Serializable or the tap throws ClassCastException.
					intent.putExtra("bookList", (Serializable)bookLists.get(position));
					intent.putExtra("isAddCover", true);
					// The result goes to the activity given at construction, not to the adapter,
					// so that activity's onActivityResult must handle request code 15.
					mActivity.startActivityForResult(intent, 15);
				}
			});
			break;
		case TYPE_2:
			goHolder.layoutMore.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The "more" tile uses the same request code 15, so the receiving activity
					// cannot tell from the code which tile started it.
					Intent intent = new Intent(context, MyListActivity.class);
					mActivity.startActivityForResult(intent, 15);
				}
			});
			break;
		}
		
		return convertView;
	}
	
	class ViewHolder {
		ImageView imageBook;//图片
		TextView textListName;//书单名称
		TextView textListBookCount;//书单中书的数量
	}
	
	class GoViewHolder {
		LinearLayout layoutMore;//查看更多
	}

}
