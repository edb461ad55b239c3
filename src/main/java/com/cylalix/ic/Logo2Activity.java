/*
 * Shows a landing screen whose button opens MainActivity, and closes the app through
 * ActivityManagerUtils only after two Back presses within two seconds.
 */
package com.cylalix.ic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.cylalix.ic.util.ActivityManagerUtils;

public class Logo2Activity extends BaseActivity {
	private Button btnguide = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_logo2);
		btnguide = (Button) findViewById(R.id.btnguide);
		if (btnguide != null) {
			btnguide.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Logo2Activity.this,
							MainActivity.class);
					startActivity(intent);
				}
			});
		}
	}
	/**
	 * Time of the last Back press that showed the prompt; 0 means there has been none yet.
	 */
	private long mExitTime = 0;	
	@Override
	public void onBackPressed() {
		// Example: a press at 10,000 ms shows the toast. A second press at 11,500 ms exits, while
		// one at 12,500 ms shows the toast again.
		if ((System.currentTimeMillis() - mExitTime) > 2000) {
			Toast.makeText(Logo2Activity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			mExitTime = System.currentTimeMillis();
		} else{
			ActivityManagerUtils.getActivityManagerUtils().AppExit(Logo2Activity.this);
		}
	}
}
