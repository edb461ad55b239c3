package com.cylalix.ic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.cylalix.ic.config.Config;
import com.cylalix.ic.dialog.LoadingDialog;
import com.cylalix.ic.dialog.SearchDialog;
import com.cylalix.ic.view.WebPage;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PageCommandTest extends AppTestBase {

	/**
	 * Same host prefix the app builds its URLs from, so expected URLs match exactly.
	 */
	private static final String HOST = Config.getUrlHost();

	private MainActivity main;

	/**
	 * Signs in, opens the main screen, clicks the given tab button and returns the top page once
	 * the click has been processed; sets main as a side effect.
	 */
	private WebPage signedInTab(int tab) {
		signIn("T1", "u1");
		main = openMain();
		main.findViewById(tab).performClick();
		idle();
		return topPage(main);
	}

	@Test
	public void loadingShowsAndHides() {
		WebPage page = topPage(openMain());
		follow(page, "ihjics://show_loading");
		assertTrue(LoadingDialog.isDialogShowing());
		follow(page, "ihjics://hide_loading");
		assertFalse(LoadingDialog.isDialogShowing());
	}

	@Test
	public void showImagesOpensTheViewerAtTheIndexWithDownloadProgress() throws Exception {
		// Both served files are the app's own logo PNG so the viewer decodes real image data.
		byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/logo.png"));
		server.putFile("/media/a1", "image/png", png);
		server.putFile("/media/a2", "image/png", png);
		main = openMain();
		// o lists media ids and i the starting index, so i=1 opens on a2.
		follow(topPage(main), "ihjics://show_images?o=a1,a2&i=1");
		Intent intent = shadowOf(main).getNextStartedActivity();
		ArrayList<?> urls = (ArrayList<?>) intent.getSerializableExtra("al");
		// Each extra entry is a String array whose first element is host, media path and source=1.
		assertEquals(HOST + "/media/a2?source=1", ((String[]) urls.get(1))[0]);
		ImageZoomFragmentActivity viewer = Robolectric.buildActivity(ImageZoomFragmentActivity.class, intent).setup().get();
		idle();
		TextView title = (TextView) viewer.findViewById(R.id.title_text);
		// The title counts from 1, so index 1 of two images reads as the second of two.
		assertEquals("第2张，共2张", title.getText().toString());
		// Waits until some page shows a finished 100% progress text, meaning a download completed.
		waitFor(() -> findProgress(viewer) != null);
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) viewer.findViewById(R.id.activity_imagezoom_viewpager);
		pager.setCurrentItem(0);
		assertEquals("第1张，共2张", title.getText().toString());
		// Each tap on the pager toggles the title bar between invisible and visible.
		pager.performClick();
		assertEquals(View.INVISIBLE, viewer.findViewById(R.id.head_title).getVisibility());
		pager.performClick();
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.head_title).getVisibility());

		// A single id gives a one-image viewer whose title reads the first of one.
		follow(topPage(main), "ihjics://show_images?o=a1&i=0");
		ImageZoomFragmentActivity single = Robolectric.buildActivity(ImageZoomFragmentActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("第1张，共1张", ((TextView) single.findViewById(R.id.title_text)).getText().toString());
	}

	/** The progress text of a downloaded page, shown or hidden. */
	private static TextView findProgress(Activity viewer) {
		// Breadth-first walk: the list doubles as the queue, read by index while children are
		// appended to its end, so every view in the window is visited once without recursion.
		ArrayList<View> views = new ArrayList<View>();
		views.add(viewer.getWindow().getDecorView());
		for (int i = 0; i < views.size(); i++) {
			View view = views.get(i);
			// The id check comes first, so the cast to TextView is only applied to the progress
			// view.
			if (view.getId() == R.id.fragment_image_zoom_tv_progressbar && "100%".equals(((TextView) view).getText().toString())) {
				return (TextView) view;
			}
			if (view instanceof android.view.ViewGroup) {
				for (int c = 0; c < ((android.view.ViewGroup) view).getChildCount(); c++) {
					views.add(((android.view.ViewGroup) view).getChildAt(c));
				}
			}
		}
		return null;
	}

	@Test
	public void customButtonShowsItsIconAndRunsItsScript() {
		WebPage page = topPage(openMain());
		// types and icons are parallel arrays: each t value must show the icon at the same index.
		String[] types = { "add", "edit", "search", "stop", "refresh", "list", "filter", "more" };
		int[] icons = { R.drawable.btn_add, R.drawable.btn_edite, R.drawable.btn_search, R.drawable.btn_stop,
				R.drawable.reload, R.drawable.list, R.drawable.filter, R.drawable.more };
		ImageView icon = (ImageView) page.getView().findViewById(R.id.webpage_img_reload);
		for (int i = 0; i < types.length; i++) {
			follow(page, "ihjics://set_custom_button?t=" + types[i] + "&cb=fn");
			assertEquals(View.VISIBLE, icon.getVisibility());
			// getCreatedFromResId tells which drawable resource the icon was set from.
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
		// The reload area runs the last set callback, wrapped as an eval of fn() in a javascript:
		// URL.
		page.getView().findViewById(R.id.webpage_layout_reload).performClick();
		assertEquals("javascript:eval('fn();');", lastUrl(page));
	}

	private void showMenu(WebPage page) throws Exception {
		// menu1 fills the left spinner with three choices, one keyed by a full URL; menu2 fills
		// the right spinner with one; menu3 holds one entry keyed by the publish URL.
		String menus = "{\"menu1\":[{\"name\":\"全部\",\"key\":\"all\"},{\"name\":\"小区\",\"key\":\"c1\"},"
				+ "{\"name\":\"详情\",\"key\":\"" + HOST + "/menu/detail\"}],\"menu2\":[{\"name\":\"我的\",\"key\":\"myCom\"}],"
				+ "\"menu3\":[{\"name\":\"发布\",\"key\":\"" + HOST + "/publish\"}]}";
		// URL-encoding keeps the JSON's quotes and braces intact as the d parameter; cb names the
		// page function for callbacks.
		follow(page, "ihjics://show_menu?d=" + URLEncoder.encode(menus, "UTF-8") + "&cb=fn");
	}

	@Test
	public void showMenuFillsTheSpinnersAndChoicesCallBackOrOpen() throws Exception {
		WebPage page = signedInTab(R.id.main_rb_location);
		showMenu(page);
		Spinner left = (Spinner) page.getView().findViewById(R.id.spinner_left);
		Spinner right = (Spinner) page.getView().findViewById(R.id.spinner_right);
		assertEquals(3, left.getAdapter().getCount());
		assertEquals(1, right.getAdapter().getCount());

		// With the menu shown, the reload area opens the menu3 URL as the top page; back then
		// returns to the tab page.
		page.getView().findViewById(R.id.webpage_layout_reload).performClick();
		idle();
		assertEquals(HOST + "/publish", lastUrl(topPage(main)));
		main.onBackPressed();
		idle();

		// A spinner reports its first selection when it is laid out: that one is no choice.
		left.getOnItemSelectedListener().onItemSelected(left, null, 0, 0);
		// A plain key calls fn with the key twice, but the all key sends 0 as its second argument,
		// and a key that is a URL opens as the top page instead of calling back.
		choose(left, 1);
		assertEquals("javascript:fn('c1','c1')", lastUrl(page));
		choose(left, 0);
		assertEquals("javascript:fn('all','0')", lastUrl(page));
		choose(left, 2);
		assertEquals(HOST + "/menu/detail", lastUrl(topPage(main)));

		// A reply without the second and third menus fills the first and leaves the others empty.
		follow(page, "ihjics://show_menu?d=" + URLEncoder.encode("{\"menu1\":[{\"name\":\"全部\",\"key\":\"all\"}]}", "UTF-8") + "&cb=fn");
		assertEquals(1, left.getAdapter().getCount());
		assertEquals(0, right.getAdapter().getCount());
	}

	/**
	 * Hands the selection straight to the listener with position and id equal, then lets posted
	 * work run.
	 */
	private static void choose(Spinner spinner, int position) {
		spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
		idle();
	}

	@Test
	public void theSearchDialogCallsTheSearchCallbackOrCancels() throws Exception {
		WebPage page = signedInTab(R.id.main_rb_location);
		showMenu(page);
		// With a menu shown on this tab, the back area opens the search dialog.
		page.getView().findViewById(R.id.webpage_layout_back).performClick();
		assertTrue(SearchDialog.isDialogShowing());
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		TextView button = (TextView) dialog.findViewById(R.id.search_btn_title);
		((EditText) dialog.findViewById(R.id.search_edit_title)).setText("park");
		// With text typed, the button shows the search label; clicking it calls fn with search and
		// the text, then closes the dialog.
		assertEquals("搜索", button.getText().toString());
		button.performClick();
		assertEquals("javascript:fn('search','park')", lastUrl(page));
		assertFalse(SearchDialog.isDialogShowing());

		page.getView().findViewById(R.id.webpage_layout_back).performClick();
		dialog = ShadowDialog.getLatestDialog();
		button = (TextView) dialog.findViewById(R.id.search_btn_title);
		// On the reopened dialog the button shows the cancel label, and clicking it only closes
		// the dialog.
		assertEquals("取消", button.getText().toString());
		button.performClick();
		assertFalse(SearchDialog.isDialogShowing());
	}

	@Test
	public void eachShareTargetEndsInItsToastAndCancelCloses() {
		WebPage page = signedInTab(R.id.main_rb_member);
		// On the member tab the back area opens the share popup; each target must toast the
		// success text, close the popup and start a chooser.
		int[] targets = { R.id.view_addshare_btn1, R.id.view_addshare_btn2, R.id.view_addshare_btn3 };
		for (int target : targets) {
			page.getView().findViewById(R.id.webpage_layout_back).performClick();
			PopupWindow popup = shadowOf((android.app.Application) app).getLatestPopupWindow();
			// Reset between targets so each check sees only that target's toast.
			ShadowToast.reset();
			popup.getContentView().findViewById(target).performClick();
			assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
			assertFalse(popup.isShowing());
			Intent chooser = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		}
		page.getView().findViewById(R.id.webpage_layout_back).performClick();
		PopupWindow popup = shadowOf((android.app.Application) app).getLatestPopupWindow();
		TextView cancel = (TextView) popup.getContentView().findViewById(R.id.btn_cancel);
		assertEquals("取消", cancel.getText().toString());
		cancel.performClick();
		assertFalse(popup.isShowing());
	}

	@Test
	public void getLocationGivesThePageTheLocationOrNothing() {
		WebPage page = topPage(openMain());
		follow(page, "ihjics://get_location?cb=fn");
		// With no known location the callback gets an empty quoted string.
		assertEquals("javascript:fn('');", lastUrl(page));

		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(30.5);
		location.setLongitude(114.25);
		location.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		follow(page, "ihjics://get_location?cb=fn");
		// Once GPS has a last known fix, the callback gets lat and lon as an object literal inside
		// the quoted string.
		assertEquals("javascript:fn('{lat:30.5,lon:114.25}');", lastUrl(page));
	}

	@Test
	public void uploadSendsThePickedPictureAndCallsBackOrNothingWhenCancelled() throws Exception {
		signIn("T1", "u1");
		main = openMain();
		WebPage page = topPage(main);
		// p is the server upload path and cb the callback; the command starts SelectActivity for a
		// result, which in turn starts the gallery pick.
		follow(page, "ihjics://upload?p=/upload&cb=fn");
		Intent select = shadowOf(main).getNextStartedActivityForResult().intent;
		SelectActivity picker = Robolectric.buildActivity(SelectActivity.class, select).setup().get();
		Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		// The picked file lives in the cache dir because the pick result only carries its file
		// URI.
		File picture = new File(app.getCacheDir(), "photo.png");
		Files.copy(Paths.get("src/main/res/drawable/logo.png"), picture.toPath());
		shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// The picker turns the picked URI into a photo_path extra, which main receives through its
		// own activity result.
		assertEquals(picture.getPath(), shadowOf(picker).getResultIntent().getStringExtra("photo_path"));
		shadowOf(main).receiveResult(select, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		waitFor(() -> lastUrl(page).startsWith("javascript:fn("));
		assertTrue(lastUrl(page), lastUrl(page).contains("\"ok\":true"));
		// Pulls the mid value out of the callback JSON and checks the server stored exactly as
		// many bytes as the file has.
		assertEquals(Files.size(picture.toPath()), server.getFile("/media/" + lastUrl(page).replaceAll(".*\"mid\":\"([^\"]*)\".*", "$1")).length);

		follow(page, "ihjics://upload?p=/upload&cb=fn");
		select = shadowOf(main).getNextStartedActivityForResult().intent;
		picker = Robolectric.buildActivity(SelectActivity.class, select).setup().get();
		pick = shadowOf(picker).getNextStartedActivityForResult().intent;
		// A cancelled pick must not upload again: the server still counts one hit on /upload.
		shadowOf(picker).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
		shadowOf(main).receiveResult(select, shadowOf(picker).getResultCode(), null);
		idle();
		assertEquals(1, server.hits("/upload"));
	}

	@Test
	public void paymentCallsThePageBackWithTheBillingAnswer() {
		main = openMain();
		WebPage page = topPage(main);
		follow(page, "ihjics://payment?c=fn&orderID=1&total_fee=0.01&subject=x");
		// With an orderID the page is called back with that id and the unpaid state.
		assertEquals("javascript:fn('1','unpaid')", lastUrl(page));
	}

	@Test
	public void paymentWithoutOrderIdPaysNothing() {
		WebPage page = topPage(openMain());
		String before = lastUrl(page);
		follow(page, "ihjics://payment?c=fn&total_fee=0.01&subject=x");
		// Without orderID no callback is sent, so the page's last URL is unchanged.
		assertEquals(before, lastUrl(page));
	}

	@Test
	public void telDials() {
		main = openMain();
		// A tel: link goes to the dialer with ACTION_DIAL and the same URI instead of loading in
		// the page.
		follow(topPage(main), "tel:123");
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:123", dial.getDataString());
	}
}
