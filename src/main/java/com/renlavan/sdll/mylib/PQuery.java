package com.renlavan.sdll.mylib;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.androidquery.AQuery;

/**
 * The app's AQuery: ajax requests of ApiHelper and view binding of screens and list rows.
 * recycle returns a PQuery, so a list row can rebind the same object.
 */
public class PQuery extends AQuery {

	public PQuery(Activity act) {
		super(act);
	}

	/** Also used by AQuery itself (find, parent ...) to make a query on another view. */
	public PQuery(View root) {
		super(root);
	}

	public PQuery(Context context) {
		super(context);
	}

	public PQuery(Activity act, View root) {
		super(act, root);
	}

	@Override
	public PQuery recycle(View root) {
		super.recycle(root);
		return this;
	}
}
