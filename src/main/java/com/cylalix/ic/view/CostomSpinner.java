/*
 * Spinner subclass that adds no behavior; each constructor only forwards its arguments to the
 * matching Spinner constructor.
 */
package com.cylalix.ic.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Spinner;

public class CostomSpinner extends Spinner{

	public CostomSpinner(Context context) {
		super(context);
	}
	/**
	 * The mode constructors exist only from Honeycomb on, so callers must check the version first.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public CostomSpinner(Context context, int mode) {
		super(context, mode);
	}
	public CostomSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public CostomSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public CostomSpinner(Context context, AttributeSet attrs, int defStyle,
			int mode) {
		super(context, attrs, defStyle, mode);
	}

}
