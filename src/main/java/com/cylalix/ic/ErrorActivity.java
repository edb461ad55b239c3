/*
 * Holds no state: its only output is the result code set before finish, and the Back key leaves
 * the default RESULT_CANCELED.
 */
package com.cylalix.ic;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Shown when a page fails to load. Retry finishes with result code 2, which MainActivity reads
 * as "load again"; Back finishes without it.
 */
public class ErrorActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_error);
		findViewById(R.id.error_btn_retry).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The code must be set before finish to reach the caller.
				setResult(2);
				finish();
			}
		});
	}
}
