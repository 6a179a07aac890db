package com.renlavan.mylib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A tab-like text button. initBtn sets its background (a colour or drawable resource), its label
 * and the label colour; screens call it again with other values to show the selected state.
 */
public class SearchButton extends LinearLayout {

	private TextView textSearch;

	public SearchButton(Context context) {
		super(context);
		init(context);
	}

	public SearchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setGravity(Gravity.CENTER);
		setClickable(true);
		textSearch = new TextView(context);
		textSearch.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		textSearch.setGravity(Gravity.CENTER);
		textSearch.setSingleLine(true);
		int paddingH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
				context.getResources().getDisplayMetrics());
		int paddingV = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
				context.getResources().getDisplayMetrics());
		textSearch.setPadding(paddingH, paddingV, paddingH, paddingV);
		addView(textSearch, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
	}

	/**
	 * @param bgResId background, a colour or drawable resource
	 * @param text label
	 * @param textColorResId colour resource of the label
	 */
	public void initBtn(int bgResId, String text, int textColorResId) {
		setBackgroundResource(bgResId);
		textSearch.setText(text);
		textSearch.setTextColor(getResources().getColor(textColorResId));
	}
}
