/*
 * Covers the start page's countdown, skip and back, and the guide's dots and last button.
 * runImageService runs the download for the start-page config URL synchronously. launch builds
 * LogoActivity and returns the class it starts next. The countdown tests move the main looper's
 * clock in whole seconds, read the remaining time, and check that the main screen opens exactly
 * once and never after the page was left.
 */
package com.cylalix.ic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylalix.ic.config.Config;
import com.cylalix.ic.service.DownLoadImageService;
import com.cylalix.ic.util.ImageCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

public class StartPageTest extends AppTestBase {

	private void runImageService() {
		Intent intent = new Intent(app, DownLoadImageService.class).putExtra("requesturl", Config.URL_NAVIGATION_PAGE_PHONE);
		Robolectric.buildIntentService(DownLoadImageService.class, intent).handleIntent();
	}

	private String launch() {
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		return shadowOf(logo).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void theStartPageCountsDownItsSecondsWithTheCachedImageThenOpensTheMainScreen() throws Exception {
		server.putFile("/img/start.png", "image/png", java.nio.file.Files.readAllBytes(
				java.nio.file.Paths.get("src/main/res/drawable/logo.png")));
		server.setStartPage(true, 2, "/img/start.png");
		// The first launch's target is ignored; once the service has cached the image, a launch
		// opens NavigationPageActivity.
		launch();
		runImageService();
		assertNotNull(ImageCache.getCacheFilePath(Config.getUrlHost() + "/img/start.png", app));
		assertEquals(NavigationPageActivity.class.getName(), launch());

		NavigationPageActivity page = Robolectric.buildActivity(NavigationPageActivity.class).setup().get();
		idle();
		TextView time = (TextView) page.findViewById(R.id.activity_navigation_page_tv_time);
		// Starts at the configured 2 seconds; each idled second takes one off, and at 0 the main
		// screen opens and the page finishes.
		assertEquals("2秒", time.getText().toString());
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals("1秒", time.getText().toString());
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals("0秒", time.getText().toString());
		assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		assertTrue(page.isFinishing());
	}

	@Test
	public void skipOpensTheMainScreenAtOnceAndOnlyOnce() throws Exception {
		// A missing image path still lets the page open, so skip is tested on a 3-second
		// countdown.
		server.setStartPage(true, 3, "/img/missing.png");
		runImageService();
		NavigationPageActivity page = Robolectric.buildActivity(NavigationPageActivity.class).setup().get();
		page.findViewById(R.id.activity_navigation_page_btn_skip).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		// Idling past the countdown must not start the main screen a second time.
		ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void backDuringTheCountdownOpensNothingLater() throws Exception {
		server.setStartPage(true, 3, "/img/missing.png");
		runImageService();
		ActivityController<NavigationPageActivity> page = Robolectric.buildActivity(NavigationPageActivity.class).setup();
		page.get().onBackPressed();
		// Back and then destroy must stop the countdown, so nothing starts during five idle
		// seconds.
		page.pause().stop().destroy();
		ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
		assertNull(shadowOf(page.get()).getNextStartedActivity());
	}

	@Test
	public void theGuideDotsFollowThePageAndItsLastButtonOpensTheMainScreen() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		idle();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.activity_guide_viewpager);
		ViewGroup dots = (ViewGroup) guide.findViewById(R.id.guide_index);
		// Five pages; the dot at the current index uses the selected drawable and the others the
		// normal one.
		assertEquals(5, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		assertEquals(R.drawable.guide_page_index_selecte, dotImage(dots, 2));
		assertEquals(R.drawable.guide_page_index_normal, dotImage(dots, 0));
		pager.setCurrentItem(4);
		idle();
		assertEquals(R.drawable.guide_page_index_normal, dotImage(dots, 2));

		// The view with id 99999 is the last page's button; clicking it opens the main screen and
		// finishes the guide.
		guide.findViewById(99999).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	/**
	 * Returns the drawable resource the dot at index was created from.
	 */
	private static int dotImage(ViewGroup dots, int index) {
		return shadowOf(((ImageView) dots.getChildAt(index)).getDrawable()).getCreatedFromResId();
	}
}
