/*
 * Gives each Robolectric test a fresh app state and helpers to drive it. freshApp resets the
 * shared server, static singletons, cookies and Config fields before every test. The helpers open
 * the main screen, reach its flipper, top page and WebView, follow links, and wait on background
 * work while the main looper runs on a paused clock.
 */
package com.cylalix.ic;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import android.app.Activity;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.cylalix.ic.config.Config;
import com.cylalix.ic.view.AnimationViewFlipper;
import com.cylalix.ic.view.WebPage;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowChoreographer;

import standin.StandInServer;

/**
 * Starts each test on a fresh app and an empty stand-in server: the app's singletons keep the
 * context of the test that made them, so they are dropped here.
 */
@RunWith(AppTestBase.Runner.class)
public abstract class AppTestBase {

	/**
	 * Robolectric's runner, with HttpClient's classes taken from the class path: android-all's own
	 * org.apache.http.conn.ssl classes would stand in for HttpClient's and break its https scheme.
	 */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage("org.apache.http.").build();
		}
	}

	/**
	 * Class name and static field of each singleton to set to null; a renamed class or field makes
	 * every test fail in freshApp.
	 */
	private static final String[][] SINGLETONS = {
			{ "com.cylalix.ic.util.PreferencesManager", "instance" },
			{ "com.cylalix.ic.db.DBHelper", "mDBHelper" },
			{ "com.cylalix.ic.db.SDCardDBHelper", "instance" },
			{ "com.cylalix.ic.share.BaiduShare", "mBaiduShare" },
			{ "com.cylalix.ic.dialog.LoadingDialog", "mLoadingDialog" },
			{ "com.cylalix.ic.dialog.SearchDialog", "mSearchDialog" },
			{ "com.cylalix.ic.location.Location", "location" },
			{ "com.cylalix.ic.util.ActivityManagerUtils", "instance" } };

	/**
	 * One server shared by all tests, emptied before each.
	 */
	protected StandInServer server;
	protected Context app;

	@Before
	public void freshApp() throws Exception {
		// The loading dialog's spinner repeats without end: frames run only as idle() moves the clock.
		ShadowChoreographer.setPaused(true);
		server = StandInServer.get();
		server.reset();
		app = RuntimeEnvironment.getApplication();
		for (String[] singleton : SINGLETONS) {
			Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
			field.setAccessible(true);
			// A null receiver sets the static field.
			field.set(null, null);
		}
		CookieManager.getInstance().removeAllCookie();
		// Tests assert on these static fields, so each test starts from "".
		Config.msg_targetId = "";
		Config.redirectUrl = "";
		// Every test starts with billing answering "unpaid".
		billing.BillingStandIn.answerForTest("unpaid");
	}

	/** Runs the main looper until the condition holds, while other threads do their work. */
	protected void waitFor(BooleanSupplier condition) {
		// Ten seconds from now; past that, the loop fails with an AssertionError.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling first lets results that other threads posted to the main looper land before
			// the condition is checked.
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				// The pause gives background threads time to run between checks.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected MainActivity openMain() {
		// setup runs create, start and resume and makes the activity visible; idle then runs what
		// those steps posted.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return main;
	}

	/** Runs what is due on the main looper, moving its clock one frame on so that views lay out. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	protected static AnimationViewFlipper flipper(Activity main) {
		return (AnimationViewFlipper) main.findViewById(R.id.main_viewflipper);
	}

	protected static WebPage topPage(Activity main) {
		// Null before the first tab is shown.
		return flipper(main).getCurrentWebPage(flipper(main).getCurrentTag());
	}

	protected static WebView webView(WebPage page) {
		return (WebView) page.getView().findViewById(R.id.webpage_webview);
	}

	/** What the page's WebView last loaded, scripts included. */
	protected static String lastUrl(WebPage page) {
		return shadowOf(webView(page)).getLastLoadedUrl();
	}

	/** The page follows a link, as its WebView would ask its client. */
	protected static boolean follow(WebPage page, String url) {
		// Returns true when the app handled the link itself instead of letting the WebView load
		// it.
		boolean handled = shadowOf(webView(page)).getWebViewClient().shouldOverrideUrlLoading(webView(page), url);
		idle();
		return handled;
	}

	protected void signIn(String token, String userId) {
		// commit writes at once, so call this before opening an activity that reads the token;
		// mode 0 is MODE_PRIVATE.
		app.getSharedPreferences("token_file", 0).edit().putString("token", token).putString("userid", userId).commit();
	}
}
