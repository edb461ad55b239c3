/*
 * Launches whatever activity the manifest marks as the launcher and checks where it sends the user
 * on a first and a later run. Both launches are in one test, so state from the first carries over
 * to the second.
 */
package com.cylalix.ic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.cylalix.ic.config.Config;
import com.cylalix.ic.service.DownLoadImageService;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LauncherTest extends AppTestBase {

	private Activity launch() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// The first activity answering MAIN with LAUNCHER inside this package.
		ResolveInfo launcher = app.getPackageManager().queryIntentActivities(intent, 0).get(0);
		Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void firstRunOpensTheGuideThenLaterRunsTheMainScreen() throws Exception {
		Activity first = launch();
		// The first run starts DownLoadImageService for the navigation page URL as well as opening
		// the guide.
		Intent service = shadowOf(first).getNextStartedService();
		assertEquals(DownLoadImageService.class.getName(), service.getComponent().getClassName());
		assertEquals(Config.URL_NAVIGATION_PAGE_PHONE, service.getStringExtra("requesturl"));
		assertEquals(GuideActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

		// Nothing is reset between the two launches, so this one counts as a later run.
		Activity second = launch();
		assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
	}
}
