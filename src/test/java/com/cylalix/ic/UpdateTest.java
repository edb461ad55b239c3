package com.cylalix.ic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.cylalix.ic.config.Config;
import com.cylalix.ic.network.Downloadable;
import com.cylalix.ic.service.DownloadService;
import com.cylalix.ic.util.FileUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class UpdateTest extends AppTestBase {

	/**
	 * Download link handed out by the version check; the first test stores a file at the same path
	 * with putFile so the link resolves.
	 */
	private static final String APK = Config.getUrlHost() + "/files/app-1.1.apk";

	private AlertDialog updateDialog() {
		// Storage is set to mounted before the screen opens, so that the confirm path can reach
		// the download. withoutAnSdCardConfirmingOnlyToasts removes it only after the dialog is
		// already showing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		openMain();
		// The count must be exactly 1, so the server's hit counters must start from zero;
		// noDialogWhenTheServerOffersNothingNewer resets the server before each call for that
		// reason.
		waitFor(() -> server.hits("/service/v1/CheckVersion") == 1);
		// The dialog appears only after the reply is handled on the main looper, so the loop idles
		// for up to 1000 ms. Still null after that means no dialog was offered.
		long end = System.currentTimeMillis() + 1000;
		while (ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < end) {
			idle();
		}
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private Notification notification(Downloadable downloadable) {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The tag is the extra name, and the id is the downloadable's hashCode, so each download
		// has its own notification. A cancelled notification gives null here, which the tests use
		// to check that it is gone.
		return shadowOf(manager).getNotification("com_cylalix_ic_action_download_apk", downloadable.hashCode());
	}

	private String text(Notification notification, int id) {
		// Applying the RemoteViews inflates a real View; the cast assumes that the given id is a
		// TextView in that layout.
		View view = notification.contentView.apply(app, null);
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void aNewerVersionIsOfferedDownloadedAndReadyToInstall() throws Exception {
		// A 300000-byte body with one byte set at 12345 lets assertArrayEquals catch a write that
		// is shifted or cut short.
		byte[] apk = new byte[300000];
		apk[12345] = 7;
		server.putFile("/files/app-1.1.apk", "application/vnd.android.package-archive", apk);
		server.setVersion("1.1", "1. faster\n2. chat", APK);
		AlertDialog dialog = updateDialog();
		assertEquals("1. faster\n2. chat", ((TextView) dialog.findViewById(R.id.version_update_tv)).getText().toString());
		assertEquals(app.getString(R.string.update_confirm), shadowOf(dialog).getTitle().toString());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The positive button only starts a service; resolving the captured intent checks that it
		// targets DownloadService.
		Intent start = shadowOf((android.app.Application) app).getNextStartedService();
		assertEquals(DownloadService.class.getName(),
				app.getPackageManager().resolveService(start, 0).serviceInfo.name);
		// Robolectric records started services but does not run them, so the test builds the
		// service from the captured intent and delivers the start command itself.
		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, start).create();
		service.startCommand(0, 1);
		Downloadable downloadable = (Downloadable) start.getSerializableExtra("com_cylalix_ic_action_download_apk");
		// The download runs off the main thread; the service stopping itself marks that it has
		// finished.
		waitFor(() -> shadowOf(service.get()).isStoppedBySelf());

		File file = FileUtil.getTargetFile("app-1.1.apk");
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		Notification done = notification(downloadable);
		assertEquals(app.getString(R.string.click_to_install), text(done, R.id.notification_txt_hint));
		assertEquals(app.getString(R.string.app_name), text(done, R.id.notification_txt_name));
		assertEquals("100%", text(done, R.id.notification_txt_ratio));
		// Tapping the finished notification opens the saved file with ACTION_VIEW and the
		// package-archive type, which is Android's install prompt.
		Intent install = shadowOf(done.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(file.getAbsolutePath(), install.getData().getPath());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void noDialogWhenTheServerOffersNothingNewer() {
		// Versions compare part by part, and a part's trailing letters count for nothing.
		for (String offered : new String[] { "1.0", "0.9.9", "1.0-rc" }) {
			server.reset();
			server.setVersion(offered, "same", APK);
			assertNull(updateDialog());
		}
		// With no version set, CheckVersion answers an empty object, which must not offer a dialog
		// either.
		server.reset();
		assertNull(updateDialog());
	}

	@Test
	public void withoutAnSdCardConfirmingOnlyToasts() {
		server.setVersion("1.1", "", APK);
		AlertDialog dialog = updateDialog();
		// Storage is removed only after the dialog is up, so only the confirm path sees the
		// missing card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(app.getString(R.string.alert_no_sdcard), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf((android.app.Application) app).getNextStartedService());
	}

	@Test
	public void tappingTheProgressNotificationStopsTheDownloadAndAMissingPackageFails() throws Exception {
		server.putFile("/files/big.apk", "application/vnd.android.package-archive", new byte[100000]);
		// other.apk is never put on the server; its download is stopped before any request for it
		// gets an answer.
		Downloadable big = new Downloadable(Config.getUrlHost() + "/files/big.apk", "big");
		Downloadable other = new Downloadable(Config.getUrlHost() + "/files/other.apk", "other");
		// No intent is given at build time; each startCommand below carries its own intent through
		// withIntent, with start ids 1 to 4.
		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
		// The server answers no one while it is held, so the downloads are still at 0% when tapped.
		synchronized (server) {
			service.withIntent(new Intent("com_cylalix_ic_dev_action_service_download")
					.putExtra("com_cylalix_ic_action_download_apk", big)).startCommand(0, 1);
			idle();
			service.withIntent(new Intent("com_cylalix_ic_dev_action_service_download")
					.putExtra("com_cylalix_ic_action_download_apk", other)).startCommand(0, 2);
			idle();
			assertEquals("0%", text(notification(big), R.id.notification_txt_ratio));
			// Sending the progress notification's intent starts DownloadService again with a stop
			// request, which the next line captures and delivers.
			notification(big).contentIntent.send();
			service.withIntent(shadowOf((android.app.Application) app).getNextStartedService()).startCommand(0, 3);
			// Each notification stops its own download: the other one goes on.
			assertNull(notification(big));
			assertFalse(shadowOf(service.get()).isStoppedBySelf());
			notification(other).contentIntent.send();
			service.withIntent(shadowOf((android.app.Application) app).getNextStartedService()).startCommand(0, 4);
		}
		// The service stops itself only once both downloads are stopped.
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertNull(notification(other));
		// After the lock is released, the big download's request still reaches the server once,
		// and no file is left behind for it.
		waitFor(() -> server.hits("/files/big.apk") == 1 && !FileUtil.getTargetFile("big.apk").exists());
		assertNull(notification(big));

		// none.apk is not on the server, so the request gets a 404. The failure notification then
		// stays, unlike the stopped ones.
		Downloadable missing = new Downloadable(Config.getUrlHost() + "/files/none.apk", "none");
		ServiceController<DownloadService> second = Robolectric.buildService(DownloadService.class).create();
		second.withIntent(new Intent("com_cylalix_ic_dev_action_service_download")
				.putExtra("com_cylalix_ic_action_download_apk", missing)).startCommand(0, 1);
		waitFor(() -> shadowOf(second.get()).isStoppedBySelf());
		assertEquals(app.getString(R.string.download_failed), text(notification(missing), R.id.notification_txt_hint));
	}
}
