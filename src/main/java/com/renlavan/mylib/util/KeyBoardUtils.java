/*
 * Hides the soft keyboard by asking the input method service to close it for the view that
 * currently has focus in the activity's window.
 */
package com.renlavan.mylib.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.renlavan.sdll.mylib.base.MyActivity;

public class KeyBoardUtils {
	// 关闭软键盘
	public static void hideKeyboard(Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The context must be a MyActivity, or the cast throws. When there is no window or no
		// focused view, nothing happens.
		if (((MyActivity) context).getWindow() != null) {
			if (((MyActivity) context).getWindow().getCurrentFocus() != null) {
				imm.hideSoftInputFromWindow(((MyActivity) context).getWindow()
						.getCurrentFocus().getWindowToken(), 0);
			}
		}
	}
	
}
