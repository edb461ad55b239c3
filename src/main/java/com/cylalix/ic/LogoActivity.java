/*
 * Entry screen with no layout of its own. It starts DownLoadImageService with the start-page URL
 * for the device size, picks one next screen from preferences, and finishes so that Back does not
 * return to it.
 */
package com.cylalix.ic;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.cylalix.ic.config.Config;
import com.cylalix.ic.service.DownLoadImageService;
import com.cylalix.ic.util.PreferencesManager;

/**
 * The launcher: refreshes the start page in the background, then opens the intro pager on the
 * first run, the start page while it is to be shown (state 0), or else the main screen.
 */
public class LogoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Large and extra-large screen layouts get the pad URL; small and normal ones get the
		// phone URL.
		boolean pad = (getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		Intent service = new Intent(this, DownLoadImageService.class);
		service.putExtra("requesturl", pad ? Config.URL_NAVIGATION_PAGE_PAD : Config.URL_NAVIGATION_PAGE_PHONE);
		startService(service);

		PreferencesManager preferences = PreferencesManager.getInstance(getApplicationContext());
		Class<?> next;
		// The guide flag is cleared as it is read, so the intro pager opens only once. The
		// start-page state is read from preferences as they stand now, because the service just
		// started runs in the background.
		if (preferences.getGuidePageInfo()) {
			preferences.saveGuidePageInfo(false);
			next = GuideActivity.class;
		} else if (preferences.getNavigationPageInfo().getState() == 0) {
			next = NavigationPageActivity.class;
		} else {
			next = MainActivity.class;
		}
		startActivity(new Intent(this, next));
		finish();
	}
}
