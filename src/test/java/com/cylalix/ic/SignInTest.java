/*
 * Walks sign-in and sign-out through the app's web pages. Following /signin opens a sign-in page
 * over the tabs and keeps redirectUrl. Once the code cookie is set, /go?signed stores it as the
 * token, fetches the user id and binds push. It then opens the redirect, a ret_url or reloaded
 * tabs. /go?destroy clears token, user id, cookies and the bind flag, and hands over to
 * Logo2Activity.
 */
package com.cylalix.ic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.View;
import android.webkit.CookieManager;

import com.cylalix.ic.config.Config;
import com.cylalix.ic.util.Utils;
import com.cylalix.ic.view.WebPage;
import com.cylalix.ic.view.WebPageCreator;

import java.net.URLEncoder;

import org.junit.Test;

public class SignInTest extends AppTestBase {

	private static final String HOST = Config.getUrlHost();

	private SharedPreferences tokens() {
		return app.getSharedPreferences("token_file", 0);
	}

	@Test
	public void signInFromALinkStoresTheTokenFetchesTheUserBindsPushAndOpensTheRedirectOnce() throws Exception {
		server.addUser("tok9", "u9", "Nine");
		MainActivity main = openMain();
		// Config.redirectUrl keeps the redirect still URL-encoded; it is decoded only when opened.
		String redirect = URLEncoder.encode(HOST + "/member?tab=2", "UTF-8");
		follow(topPage(main), HOST + "/signin?redirectUrl=" + redirect);
		// The sign-in page is pushed as a second flipper child and the tab bar is hidden.
		assertEquals(2, flipper(main).getChildCount());
		assertEquals(View.GONE, main.findViewById(R.id.main_rg_tab).getVisibility());
		assertEquals(redirect, Config.redirectUrl);

		// The code cookie is where the token is read from at /go?signed.
		CookieManager.getInstance().setCookie(HOST, "code=tok9");
		follow(topPage(main), HOST + "/go?signed");
		assertEquals(HOST + "/member?tab=2", lastUrl(topPage(main)));
		assertEquals("tok9", tokens().getString("token", ""));
		// User fetch and push binding finish later, so wait for both the server binding and the
		// stored user id.
		waitFor(() -> server.getBinding("u9") != null && !tokens().getString("userid", "").isEmpty());
		assertEquals("u9", tokens().getString("userid", ""));
		assertTrue(Utils.hasBind(app));
		assertEquals("placeholder-api-key", server.getBinding("u9").getString("appid"));

		// Signed out and in again from a plain link, the tabs reload instead of the old redirect.
		follow(topPage(main), HOST + "/go?destroy");
		// The second sign-in came from a plain /signin, so the old redirect is not reused and the
		// single remaining page loads /newIndex.
		MainActivity again = openMain();
		follow(topPage(again), HOST + "/signin");
		CookieManager.getInstance().setCookie(HOST, "code=tok9");
		follow(topPage(again), HOST + "/go?signed");
		assertEquals(1, flipper(again).getChildCount());
		assertEquals(HOST + "/newIndex", lastUrl(topPage(again)));
	}

	@Test
	public void signedFromAFreshPageFollowsItsReturnUrl() throws Exception {
		server.addUser("tok9", "u9", "Nine");
		MainActivity main = openMain();
		CookieManager.getInstance().setCookie(HOST, "code=tok9");
		// A page made directly by WebPageCreator rather than through /signin; ret_url in the
		// signed link decides where the top page goes.
		WebPage fresh = WebPageCreator.newInstance(HOST + "/signin", main, main.commandHandler);
		follow(fresh, HOST + "/go?signed&ret_url=" + URLEncoder.encode(HOST + "/service", "UTF-8"));
		assertEquals(HOST + "/service", lastUrl(topPage(main)));
		assertEquals("tok9", tokens().getString("token", ""));
	}

	@Test
	public void signedWithoutRedirectReloadsTheTabsWithTheTabBarShown() {
		server.addUser("tok9", "u9", "Nine");
		MainActivity main = openMain();
		WebPage before = topPage(main);
		CookieManager.getInstance().setCookie(HOST, "code=tok9");
		follow(before, HOST + "/go?signed");
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_rg_tab).getVisibility());
		// A new page replaces the one that handled the signed link.
		assertTrue(before != topPage(main));
		assertEquals(HOST + "/newIndex", lastUrl(topPage(main)));
	}

	@Test
	public void destroyClearsTheSignInAndShowsLogo2() {
		signIn("tok9", "u9");
		CookieManager.getInstance().setCookie(HOST, "code=tok9");
		Utils.setBind(app, true);
		MainActivity main = openMain();
		follow(topPage(main), HOST + "/go?destroy");
		assertEquals("", tokens().getString("token", ""));
		assertEquals("", tokens().getString("userid", ""));
		assertNull(CookieManager.getInstance().getCookie(HOST));
		assertFalse(Utils.hasBind(app));
		assertTrue(main.isFinishing());
		assertEquals(Logo2Activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
