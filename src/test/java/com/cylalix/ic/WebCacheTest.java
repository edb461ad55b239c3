package com.cylalix.ic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import com.cylalix.ic.config.Config;
import com.cylalix.ic.db.WebCacheBLL;
import com.cylalix.ic.entity.WebCacheInfo;
import com.cylalix.ic.util.StringUtil;
import com.cylalix.ic.view.WebPage;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class WebCacheTest extends AppTestBase {

	private static final String CSS = Config.getUrlHost() + "/css/a.css";

	private WebResourceResponse request(WebPage page, String url) {
		WebViewClient client = shadowOf(webView(page)).getWebViewClient();
		return client.shouldInterceptRequest(webView(page), url);
	}

	@Test
	public void aStaticResourceIsFetchedOnceIndexedAndServedFromItsFile() throws Exception {
		// The served type carries a charset parameter, while the response is expected to give the
		// bare "text/css".
		server.putFile("/css/a.css", "text/css; charset=utf-8", "body{color:red}".getBytes(StandardCharsets.UTF_8));
		WebPage page = topPage(openMain());
		WebResourceResponse first = request(page, CSS);
		assertEquals("text/css", first.getMimeType());
		assertEquals("body{color:red}", StringUtil.inputStreamToString(first.getData()));
		WebCacheInfo indexed = new WebCacheBLL(app).queryOneData(CSS);
		assertTrue(new File(indexed.getSdcardpath()).exists());
		assertTrue(indexed.getSdcardpath().contains("/webcache/"));

		WebResourceResponse second = request(page, CSS);
		assertEquals("body{color:red}", StringUtil.inputStreamToString(second.getData()));
		// The second answer comes from the saved file, so the server has seen only one request.
		assertEquals(1, server.hits("/css/a.css"));
	}

	@Test
	public void aPageIsNotCached() {
		server.putFile("/about", "text/html", "<p>about</p>".getBytes(StandardCharsets.UTF_8));
		WebPage page = topPage(openMain());
		// Null leaves the load to the WebView, and zero hits shows that the interceptor did not
		// fetch the page itself.
		assertNull(request(page, Config.getUrlHost() + "/about"));
		assertNull(new WebCacheBLL(app).queryOneData(Config.getUrlHost() + "/about"));
		assertEquals(0, server.hits("/about"));
	}

	@Test
	public void anEntryWhoseFileIsGoneIsFetchedAgain() throws Exception {
		server.putFile("/css/a.css", "text/css", "body{}".getBytes(StandardCharsets.UTF_8));
		WebPage page = topPage(openMain());
		request(page, CSS);
		// Only the file is deleted; its index row stays.
		new File(new WebCacheBLL(app).queryOneData(CSS).getSdcardpath()).delete();
		assertEquals("body{}", StringUtil.inputStreamToString(request(page, CSS).getData()));
		// Two hits show that the missing file caused a second fetch rather than an empty answer.
		assertEquals(2, server.hits("/css/a.css"));
	}
}
