package com.renlavan.sdll.mylib.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.renlavan.sdll.mylib.data.GalleryInfo;
import com.renlavan.sdll.mylib.R;

import java.util.List;

/**
 * 书房封面画廊: one cover per book for the GalleryFlow. Covers are loaded in the background into
 * each GalleryInfo, so every bind shows what has arrived so far; a book without a loaded cover
 * shows no_img.
 */
@SuppressWarnings("deprecation")
public class ImageAdapter extends BaseAdapter {

	private Context context;
	private List<GalleryInfo> galleryList;
	private int imageWidth;
	private int imageHeight;

	public ImageAdapter(Context context) {
		this.context = context;
		// Covers are 100 x 180dp: the reflected bitmaps are about one and a half covers tall.
		imageWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
				context.getResources().getDisplayMetrics());
		imageHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180,
				context.getResources().getDisplayMetrics());
	}

	public void setData(List<GalleryInfo> galleryList) {
		this.galleryList = galleryList;
	}

	@Override
	public int getCount() {
		return galleryList == null ? 0 : galleryList.size();
	}

	@Override
	public Object getItem(int position) {
		return galleryList == null ? null : galleryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView instanceof ImageView) {
			imageView = (ImageView) convertView;
		} else {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setLayoutParams(new Gallery.LayoutParams(imageWidth, imageHeight));
		}
		Bitmap cover = galleryList.get(position).getBookjpg();
		if (cover != null) {
			imageView.setImageBitmap(cover);
		} else {
			imageView.setImageResource(R.drawable.no_img);
		}
		return imageView;
	}
}
