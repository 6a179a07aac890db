/*
 * Shows books as cells with a square cover, title and author, sizing every cover once from the
 * screen width. The constructor computes the side as half of the screen width minus one margin,
 * and each newly inflated cell's image receives that size. setData replaces the list by reference,
 * and each bind loads the cover from the base image URL plus the book's path or falls back to a
 * placeholder drawable.
 */
package com.renlavan.sdll.mylib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlavan.mylib.util.AppUtility;
import com.renlavan.mylib.util.ImageLoadUtils;
import com.renlavan.mylib.util.LogUtil;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.data.BookList;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ShowBooksAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Null until setData; getCount then reports zero.
	 */
	private List<BookList> bookLists;
	
	/**
	 * Shared by the image view of every inflated cell; built once here, so a screen width change
	 * after construction does not resize cells.
	 */
	RelativeLayout.LayoutParams imagelp1 ;
	public ShowBooksAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		 
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth(); 
		
		// Example: a 1080-pixel-wide screen and a 16-pixel margin give (1080 - 16) / 2 = 532
		// pixels per side; integer division drops an odd pixel.
		int lW = (width - context.getResources().getDimensionPixelSize(R.dimen.margin_8))/2;
		
		int i = lW*40/51;
	    
		LogUtil.e("ShowBooksAdapter", "====imageW:"+lW+"=====imageH:"+lW);
		
		// Width and height are both the computed side, making every cover square.
		imagelp1 =  new RelativeLayout.LayoutParams(lW, lW);
	}

	public void setData(List<BookList> bookLists) {
		this.bookLists = bookLists;
	}
	
	@Override
	public int getCount() {
		return bookLists == null? 0: bookLists.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Layout params are applied only when a cell is first inflated; recycled cells keep them.
		if(null == convertView){
			convertView = inflater.inflate(R.layout.layout_show_book_item, null);
			holder = new ViewHolder();
			holder.imageBook = (ImageView) convertView.findViewById(R.id.image_book_item);
			holder.textBookName = (TextView) convertView.findViewById(R.id.text_book_name);
			holder.textBookAuther = (TextView)convertView.findViewById(R.id.text_book_auther);
			
			holder.imageBook.setLayoutParams(imagelp1);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		String sImage = bookLists.get(position).getBookjpgs();
		// Only a non-empty path starting with a slash is treated as a cover path; anything else
		// uses the placeholder drawable.
		if(null != sImage && !sImage.equals("") && sImage.startsWith("/")){
			String imgUrl = String.format(AppUtility.getMetadataConfig().getBaseImageUrl()+"%s", sImage);
			ImageLoader.getInstance().displayImage(imgUrl, holder.imageBook, ImageLoadUtils.getOptions());
		}else{
			// Setting the placeholder explicitly replaces any cover left in a recycled cell.
			holder.imageBook.setImageResource(R.drawable.no_img);
		}
		holder.textBookName.setText(bookLists.get(position).getTitle());
		holder.textBookAuther.setText(bookLists.get(position).getAuthor());
		return convertView;
	}

	class ViewHolder{
		ImageView imageBook;
		TextView textBookName;
		TextView textBookAuther;
	}
}
