package com.renlavan.mylib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A bottom menu tab: an icon above a label. initBtn sets both; setImgResource swaps only the icon,
 * which is how the selected tab is marked.
 */
public class MenuButton extends LinearLayout {

	private ImageView imageMenu;
	private TextView textMenu;

	public MenuButton(Context context) {
		super(context);
		init(context);
	}

	public MenuButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setClickable(true);
		imageMenu = new ImageView(context);
		LayoutParams imageParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		addView(imageMenu, imageParams);
		textMenu = new TextView(context);
		textMenu.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		textMenu.setGravity(Gravity.CENTER);
		addView(textMenu, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Sets the icon and the label (a string resource).
	 */
	public void initBtn(int imgResId, int textResId) {
		imageMenu.setImageResource(imgResId);
		textMenu.setText(textResId);
	}

	public void setImgResource(int imgResId) {
		imageMenu.setImageResource(imgResId);
	}
}
