/*
 * Base screen whose create and destroy hooks keep the shared ActivityManagerUtils list in step
 * with the screens that are alive; a subclass that overrides either hook must call through to it.
 */
package com.cylalix.ic;

import android.app.Activity;
import android.os.Bundle;

import com.cylalix.ic.util.ActivityManagerUtils;

/**
 * Registers every screen with ActivityManagerUtils so that AppExit can close them all.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerUtils.getActivityManagerUtils().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		ActivityManagerUtils.getActivityManagerUtils().removeActivity(this);
		super.onDestroy();
	}
}
