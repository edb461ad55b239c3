package com.cylalix.ic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.cylalix.ic.view.AnimationViewFlipper;
import com.cylalix.ic.view.WebPage;
import com.cylalix.ic.view.WebPageCreator;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class AnimationViewFlipperTest extends AppTestBase {

	private Activity activity;
	private AnimationViewFlipper flipper;
	private int pops;
	private int pushes;

	@Before
	public void makeFlipper() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		flipper = new AnimationViewFlipper(activity);
		flipper.setOnPopToRootListner(() -> pops++);
		flipper.setOnPushViewListner(() -> pushes++);
	}

	private WebPage page(String path) {
		return WebPageCreator.newInstance("http://app-host.example" + path, activity, new Handler(Looper.getMainLooper()));
	}

	/** Tab 1 shown with its root page. */
	private WebPage showTab() {
		WebPage root = page("/a");
		flipper.addTab(1, root);
		flipper.changeTab(1, false);
		return root;
	}

	@Test
	public void pushShowsTheNewTopAndPopReturnsToTheRoot() {
		WebPage root = showTab();
		WebPage sub = page("/b");
		flipper.pushView(1, sub, true);
		WebPage subSub = page("/c");
		flipper.pushView(1, subSub, false);
		assertEquals(3, flipper.getChildCount());
		assertSame(subSub.getView(), flipper.getCurrentView());
		assertEquals(2, pushes);

		flipper.popView(1, true);
		assertSame(sub, flipper.getCurrentWebPage(1));
		assertEquals(0, pops);
		assertTrue(shadowOf(webView(subSub)).wasDestroyCalled());
		flipper.popView(1, true);
		assertEquals(1, pops);
		flipper.popView(1, true);
		assertEquals(1, flipper.getChildCount());
		assertSame(root, flipper.getCurrentWebPage(1));
	}

	@Test
	public void unloadFromAnIndexKeepsThePagesBelowIt() {
		WebPage root = showTab();
		WebPage sub = page("/b");
		flipper.pushView(1, sub, false);
		flipper.pushView(1, page("/c"), false);
		flipper.viewDidUnload(1, true);
		assertEquals(1, flipper.getControllerStack().get(1).size());
		assertEquals(1, flipper.getChildCount());
		assertTrue(shadowOf(webView(sub)).wasDestroyCalled());
		assertSame(root, flipper.getCurrentWebPage(1));
	}

	@Test
	public void changingTabsKeepsEachTabsStackAndReloadsTheMarkedPage() {
		WebPage first = page("/a");
		WebPage second = page("/b");
		flipper.addTab(1, first);
		flipper.addTab(2, second);
		flipper.changeTab(1, false);
		flipper.pushView(1, page("/a/1"), false);
		flipper.reloadPrePage(1);
		flipper.changeTab(2, false);
		assertEquals(1, flipper.getChildCount());
		assertEquals(Integer.valueOf(2), flipper.getCurrentTag());
		flipper.changeTab(1, false);
		assertEquals(2, flipper.getChildCount());
		flipper.popView(1, false);
		assertEquals(1, shadowOf(webView(first)).getReloadInvocations());
	}
}
