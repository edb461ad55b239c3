/*
 * Drives MainActivity's tabbed web screen. The tests check which URL and left button each tab
 * shows with and without a token, and how sub pages are pushed onto and popped off a tab's stack
 * through links and the back and stop buttons. They also cover how stacks survive tab changes,
 * back-to-exit, pull-to-refresh, and the error page's results, all by calling the pages' WebView
 * clients directly.
 */
package com.cylalix.ic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.cylalix.ic.config.Config;
import com.cylalix.ic.view.WebPage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTestBase {

	private static final String HOST = Config.getUrlHost();

	private static View tabBar(Activity main) {
		return main.findViewById(R.id.main_rg_tab);
	}

	@Test
	public void withoutTokenTheTabBarHidesAndTheFirstTabAsksForNewIndex() {
		MainActivity main = openMain();
		// Without signIn there is no token, so the tab bar is hidden.
		assertEquals(View.GONE, tabBar(main).getVisibility());
		assertEquals(HOST + "/newIndex", lastUrl(topPage(main)));
	}

	@Test
	public void withTokenEachTabLoadsItsOwnUrlAndLeftButton() {
		signIn("T1", "u1");
		MainActivity main = openMain();
		assertEquals(View.VISIBLE, tabBar(main).getVisibility());
		// Expected URL start, radio button and left icon for each tab; 0 means the left button is
		// hidden.
		String[] urls = { "/dynamic?deviceid=", "/member", "/service", "/shopping" };
		int[] tabs = { R.id.main_rb_location, R.id.main_rb_member, R.id.main_rb_service, R.id.main_rb_shopping };
		int[] icons = { R.drawable.btn_search, R.drawable.btn_share, 0, 0 };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			idle();
			WebPage page = topPage(main);
			assertTrue(lastUrl(page), lastUrl(page).startsWith(HOST + urls[i]));
			View left = page.getView().findViewById(R.id.webpage_layout_back);
			ImageView icon = (ImageView) page.getView().findViewById(R.id.webpage_img_back);
			if (icons[i] == 0) {
				assertEquals(View.GONE, left.getVisibility());
			} else {
				assertEquals(View.VISIBLE, left.getVisibility());
				// The shown icon must come from the expected drawable.
				assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
			}
		}
		assertTrue(lastUrl(topPage(main)).endsWith("/shopping"));
		main.findViewById(R.id.main_rb_location).performClick();
		idle();
		// Coming back to the first tab, its URL now ends with the signed-in token.
		assertTrue(lastUrl(topPage(main)).endsWith("&sign_token=T1"));
	}

	@Test
	public void subPagesOpenAndGoBackWithTheTabBar() {
		signIn("T1", "u1");
		MainActivity main = openMain();
		WebPage root = topPage(main);
		// follow returns true because the app pushes a sub page for the link instead of loading it
		// in the root.
		assertTrue(follow(root, HOST + "/detail/1"));
		WebPage sub = topPage(main);
		assertEquals(HOST + "/detail/1", lastUrl(sub));
		assertEquals(2, flipper(main).getChildCount());
		// A sub page hides the tab bar and shows the stop button that pushView turned on.
		assertEquals(View.GONE, tabBar(main).getVisibility());
		assertEquals(View.VISIBLE, sub.getView().findViewById(R.id.webpage_btn_stop).getVisibility());

		// Back pops the sub page and brings the tab bar back.
		main.onBackPressed();
		idle();
		assertEquals(1, flipper(main).getChildCount());
		assertEquals(View.VISIBLE, tabBar(main).getVisibility());

		follow(root, HOST + "/detail/2");
		int reloads = shadowOf(webView(root)).getReloadInvocations();
		// /go?back pops to the root and reloads it once.
		follow(topPage(main), HOST + "/go?back");
		assertEquals(root, topPage(main));
		assertEquals(reloads + 1, shadowOf(webView(root)).getReloadInvocations());

		follow(root, HOST + "/detail/3");
		// /go?home leaves a single new root page and destroys the old root's WebView.
		follow(topPage(main), HOST + "/go?home");
		assertEquals(1, flipper(main).getChildCount());
		assertNotSame(root, topPage(main));
		assertTrue(shadowOf(webView(root)).wasDestroyCalled());

		WebPage home = topPage(main);
		follow(home, HOST + "/detail/4");
		// The stop button on a sub page returns to one page that loads /newIndex.
		topPage(main).getView().findViewById(R.id.webpage_btn_stop).performClick();
		idle();
		assertEquals(1, flipper(main).getChildCount());
		assertEquals(HOST + "/newIndex", lastUrl(topPage(main)));
	}

	@Test
	public void eachTabKeepsItsStackAcrossATabChange() {
		signIn("T1", "u1");
		MainActivity main = openMain();
		main.findViewById(R.id.main_rb_member).performClick();
		idle();
		follow(topPage(main), HOST + "/detail/1");
		WebPage sub = topPage(main);
		main.findViewById(R.id.main_rb_service).performClick();
		idle();
		// The service tab shows only its own root.
		assertEquals(1, flipper(main).getChildCount());
		assertTrue(lastUrl(topPage(main)).endsWith("/service"));
		main.findViewById(R.id.main_rb_member).performClick();
		idle();
		assertEquals(2, flipper(main).getChildCount());
		// The member tab's stack, with its sub page on top, is laid out again unchanged.
		assertSame(sub, topPage(main));
	}

	@Test
	public void backTwiceWithinTwoSecondsOnTheRootExits() {
		MainActivity main = openMain();
		main.onBackPressed();
		// The first back on the root only shows a toast.
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void pullingThePageDownReloadsIt() {
		MainActivity main = openMain();
		WebPage page = topPage(main);
		View refreshable = page.getView().findViewById(R.id.refreshable_view);
		long t = SystemClock.uptimeMillis();
		// Down at y 100, moved and released at y 300: a 200 px pull, above 60 dp at any density up
		// to 3.
		refreshable.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		refreshable.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 300, 0));
		refreshable.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 300, 0));
		// One reload for the long pull.
		assertEquals(1, shadowOf(webView(page)).getReloadInvocations());

		refreshable.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// A 20 px pull stays below the threshold, so the count stays at 1.
		refreshable.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_MOVE, 100, 120, 0));
		refreshable.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 120, 0));
		assertEquals(1, shadowOf(webView(page)).getReloadInvocations());
	}

	@Test
	public void aFailedPageOpensTheErrorPageWhoseRetryPopsOrReloads() {
		MainActivity main = openMain();
		WebPage root = topPage(main);
		follow(root, HOST + "/detail/1");
		// The WebView client is told that the sub page failed to load.
		shadowOf(webView(topPage(main))).getWebViewClient().onReceivedError(webView(topPage(main)), -2, "down", HOST + "/detail/1");
		idle();
		// The failure starts ErrorActivity for a result.
		Intent error = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(ErrorActivity.class.getName(), error.getComponent().getClassName());

		ErrorActivity errorPage = Robolectric.buildActivity(ErrorActivity.class, error).setup().get();
		// Retry finishes the error page with result code 2.
		errorPage.findViewById(R.id.error_btn_retry).performClick();
		assertTrue(errorPage.isFinishing());
		assertEquals(2, shadowOf(errorPage).getResultCode());
		// Given code 2, the main screen pops the failed sub page back to the root.
		shadowOf(main).receiveResult(error, 2, null);
		idle();
		assertEquals(root, topPage(main));

		ErrorActivity back = Robolectric.buildActivity(ErrorActivity.class, error).setup().get();
		back.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
		// A canceled result reloads nothing.
		shadowOf(main).receiveResult(error, Activity.RESULT_CANCELED, null);
		assertEquals(0, shadowOf(webView(root)).getReloadInvocations());
		// Code 2 with only the root left reloads the root once instead of popping.
		shadowOf(main).receiveResult(error, 2, null);
		idle();
		assertEquals(root, topPage(main));
		assertEquals(1, shadowOf(webView(root)).getReloadInvocations());
	}

	@Test
	public void logo2ButtonOpensTheMainScreen() {
		Logo2Activity logo = Robolectric.buildActivity(Logo2Activity.class).setup().get();
		// The guide button starts MainActivity.
		logo.findViewById(R.id.btnguide).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(logo).getNextStartedActivity().getComponent().getClassName());
	}
}
