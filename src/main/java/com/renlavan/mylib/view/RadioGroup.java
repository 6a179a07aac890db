package com.renlavan.mylib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

/**
 * A RadioGroup whose radio buttons may sit inside nested layouts, not only as direct children.
 * Checking any of them unchecks the others and reports the checked id to this group's
 * OnCheckedChangeListener.
 */
public class RadioGroup extends android.widget.RadioGroup {

	private int checkedId = View.NO_ID;
	private boolean protectFromCheckedChange = false;
	private OnCheckedChangeListener onCheckedChangeListener;

	private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (protectFromCheckedChange) {
				return;
			}
			if (isChecked) {
				setCheckedId(buttonView.getId());
			} else if (buttonView.getId() == checkedId) {
				setCheckedId(View.NO_ID);
			}
		}
	};

	public RadioGroup(Context context) {
		super(context);
	}

	public RadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		hookRadioButtons(child);
	}

	/**
	 * Takes over every radio button in the subtree. A button that is already checked becomes the
	 * checked one.
	 */
	private void hookRadioButtons(View view) {
		if (view instanceof RadioButton) {
			RadioButton button = (RadioButton) view;
			if (button.getId() == View.NO_ID) {
				button.setId(View.generateViewId());
			}
			button.setOnCheckedChangeListener(childListener);
			if (button.isChecked()) {
				setCheckedId(button.getId());
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				hookRadioButtons(group.getChildAt(i));
			}
		}
	}

	private void setCheckedId(int id) {
		if (id == checkedId) {
			return;
		}
		int oldId = checkedId;
		checkedId = id;
		if (oldId != View.NO_ID) {
			setCheckedStateForView(oldId, false);
		}
		if (onCheckedChangeListener != null) {
			onCheckedChangeListener.onCheckedChanged(this, checkedId);
		}
	}

	private void setCheckedStateForView(int viewId, boolean checked) {
		View checkedView = findViewById(viewId);
		if (checkedView instanceof RadioButton) {
			protectFromCheckedChange = true;
			((RadioButton) checkedView).setChecked(checked);
			protectFromCheckedChange = false;
		}
	}

	@Override
	public void check(int id) {
		if (id == View.NO_ID) {
			clearCheck();
			return;
		}
		View view = findViewById(id);
		if (view instanceof RadioButton) {
			((RadioButton) view).setChecked(true);
		}
	}

	@Override
	public void clearCheck() {
		if (checkedId != View.NO_ID) {
			setCheckedStateForView(checkedId, false);
			setCheckedId(View.NO_ID);
		}
	}

	@Override
	public int getCheckedRadioButtonId() {
		return checkedId;
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.onCheckedChangeListener = listener;
	}

	/**
	 * Told the id of the newly checked button, or View.NO_ID when none is checked.
	 */
	public interface OnCheckedChangeListener {
		void onCheckedChanged(RadioGroup group, int checkedId);
	}
}
