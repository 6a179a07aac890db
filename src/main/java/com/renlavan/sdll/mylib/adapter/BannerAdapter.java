package com.renlavan.sdll.mylib.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renlavan.mylib.util.AppUtility;
import com.renlavan.mylib.util.HandlerSliderUtil;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.data.SliderMo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页轮播图: one page per slide showing its picture. A tap opens the slide through
 * HandlerSliderUtil; a web ("URL") slide tapped by a guest asks the SlideListener for a login
 * first, since the page is opened with the user's token.
 */
public class BannerAdapter extends PagerAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<SliderMo> slideList;
	private SlideListener listener;

	public BannerAdapter(Context context, SlideListener listener) {
		this.context = context;
		this.listener = listener;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * The list is copied: the home and borrow tabs both hand in AppUtility's one slider list, which
	 * each slider reply refills, and a pager's count may change only through setData and
	 * notifyDataSetChanged. A null list shows no pages.
	 */
	public void setData(List<SliderMo> slideList) {
		this.slideList = slideList == null ? null : new ArrayList<SliderMo>(slideList);
	}

	@Override
	public int getCount() {
		return slideList == null ? 0 : slideList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Every page is rebuilt on notifyDataSetChanged, so a new slide list always shows.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View view = inflater.inflate(R.layout.banner_item, container, false);
		ImageView imageBanner = (ImageView) view.findViewById(R.id.banner);
		final SliderMo slider = slideList.get(position);

		String picUrl = slider.getPicurl();
		if (picUrl != null && !picUrl.equals("")) {
			// A relative path is joined to the configured image base URL.
			if (!picUrl.startsWith("http")) {
				picUrl = String.format(AppUtility.getMetadataConfig().getBaseImageUrl() + "%s", picUrl);
			}
			ImageLoader.getInstance().displayImage(picUrl, imageBanner);
		} else {
			imageBanner.setImageResource(R.drawable.no_img);
		}

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("URL".equals(slider.getSlidertype()) && AppUtility.user == null) {
					listener.login(position);
				} else {
					HandlerSliderUtil.goSlideView(context, slider);
				}
			}
		});
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * Asked to log the user in before the slide at clikPos is opened.
	 */
	public interface SlideListener {
		public void login(int clikPos);
	}
}
