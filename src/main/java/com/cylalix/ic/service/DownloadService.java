/*
 * Runs file downloads in the background and shows each one in a notification. A start intent
 * queues MESSAGE_START_DOWNLOAD and launches a DownloadTask that is given this service's handler,
 * and the handler handles the refresh, complete and fail codes for it. Tasks are kept in taskMap
 * under downloadable.hashCode(). The handler redraws one shared Notification and RemoteViews and
 * posts them under tag Config.ACTION_DOWNLOAD_APK with that id. Completion, failure and a stop
 * intent each drop the task from the map, and the service stops itself once the map is empty.
 */
package com.cylalix.ic.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.cylalix.ic.R;
import com.cylalix.ic.config.Config;
import com.cylalix.ic.network.DownloadTask;
import com.cylalix.ic.network.Downloadable;
import com.cylalix.ic.util.FileUtil;
import com.cylalix.ic.util.LogUtil;
import com.cylalix.ic.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 文件下载的service
 * 
 */
public class DownloadService extends Service {

	// notification ui更新的handler的辨识符
	public static final int MESSAGE_REFRESH_RATIO = 1;

	/**
	 * Codes read from msg.what. Every message must carry its Downloadable in msg.obj, and the
	 * refresh and fail codes carry a percentage in arg1 for a bar whose maximum is 100.
	 */
	public static final int MESSAGE_START_DOWNLOAD = 0;

	public static final int MESSAGE_NOTIFY_COMPLETE = 2;

	public static final int MESSAGE_NOTIFY_FAIL = 3;

	private NotificationManager notificationManager;

	/**
	 * Created anew on each start command and shared by all tasks; each notify call reposts this
	 * one object under a task's own id.
	 */
	private Notification notification;

	/**
	 * Built in onCreate and rebuilt in the handler if null; the complete and fail cases replace it
	 * with notification.contentView.
	 */
	private RemoteViews view;

	// 任务列表
	private Map<Integer, DownloadTask> taskMap;

	/**
	 * The handler is created on the thread that constructs the service, the main thread, so every
	 * message runs there after the posting call returns. dispatchMessage is overridden, so the
	 * default routing to handleMessage or a message callback does not happen.
	 */
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {

			if (view == null) {
				view = new RemoteViews(getPackageName(),
						R.layout.downloadnotification);
			}

			int ratio;
			// msg.obj must be the Downloadable: its file name locates the file to install and its
			// name is shown in the view.
			Downloadable downloadable = (Downloadable) msg.obj;
			String fileName = downloadable.getFileName();
			String name = downloadable.getName();
			switch (msg.what) {
			case MESSAGE_START_DOWNLOAD:
				LogUtil.d("Notice start download");
				ratio = 0;

				view.setTextViewText(R.id.notification_txt_name, name);
				view.setTextViewText(R.id.notification_txt_hint, getResources()
						.getString(R.string.downloading));
				view.setTextViewText(R.id.notification_txt_cancel, getResources()
						.getString(R.string.click_to_cancel));
				// A finished download hid the cancel hint on the shared view.
				view.setViewVisibility(R.id.notification_txt_cancel, View.VISIBLE);
				view.setProgressBar(R.id.notification_pb_download, 100, ratio,
						false);
				view.setTextViewText(R.id.notification_txt_ratio, ratio + "%");

				// NO_CLEAR and ONGOING_EVENT keep the in-progress notification from being swiped
				// away.
				notification.flags = Notification.FLAG_NO_CLEAR
						| Notification.FLAG_AUTO_CANCEL
						| Notification.FLAG_ONGOING_EVENT;
				notification.contentView = view;

				Intent intent = new Intent();
				intent.setAction(Config.ACTION_SERVICE_STOP_DOWNLOAD);
				intent.setPackage(getPackageName());
				// downloadable.hashCode() is the one key for a task. It is used in taskMap, as the
				// notification id, as the stop intent's "id" extra and as its request code, so each
				// task's notification stops its own task, and two downloadables with equal hash
				// codes share one slot.
				intent.putExtra("id", downloadable.hashCode());
				PendingIntent contentIntent = PendingIntent.getService(
						DownloadService.this, downloadable.hashCode(), intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				notification.contentIntent = contentIntent;

				notificationManager.notify(
						Config.ACTION_DOWNLOAD_APK,
						downloadable.hashCode(), notification);
				break;
			// Refresh repeats the start layout with arg1 as the percentage; for example arg1 45
			// sets the bar to 45 of 100 and the text to "45%". The stop intent is rebuilt each
			// time.
			case MESSAGE_REFRESH_RATIO:
				ratio = msg.arg1;
				view.setTextViewText(R.id.notification_txt_name, name);
				view.setTextViewText(R.id.notification_txt_hint, getResources()
						.getString(R.string.downloading));
				view.setTextViewText(R.id.notification_txt_cancel, getResources()
						.getString(R.string.click_to_cancel));
				view.setProgressBar(R.id.notification_pb_download, 100, ratio,
						false);
				view.setTextViewText(R.id.notification_txt_ratio, ratio + "%");

				notification.flags = Notification.FLAG_NO_CLEAR
						| Notification.FLAG_AUTO_CANCEL
						| Notification.FLAG_ONGOING_EVENT;
				notification.contentView = view;

				intent = new Intent();
				intent.setAction(Config.ACTION_SERVICE_STOP_DOWNLOAD);
				intent.setPackage(getPackageName());
				intent.putExtra("id", downloadable.hashCode());
				contentIntent = PendingIntent.getService(DownloadService.this,
						downloadable.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
				notification.contentIntent = contentIntent;

				notificationManager.notify(
						Config.ACTION_DOWNLOAD_APK,
						downloadable.hashCode(), notification);

				break;

			case MESSAGE_NOTIFY_COMPLETE:
				ratio = 100;

				// Completion reuses the view attached to the current notification, fills the bar,
				// switches the hint to install and hides the cancel text.
				view = notification.contentView;
				view.setProgressBar(R.id.notification_pb_download, 100, ratio,
						false);
				view.setTextViewText(R.id.notification_txt_ratio, ratio + "%");
				view.setTextViewText(R.id.notification_txt_hint, getResources()
						.getString(R.string.click_to_install));
				view.setViewVisibility(R.id.notification_txt_cancel, View.GONE);

				notification.flags = Notification.FLAG_NO_CLEAR
						| Notification.FLAG_AUTO_CANCEL
						| Notification.FLAG_ONGOING_EVENT;

				// 点击通知安装下载好的apk
				intent = new Intent();
				// Tapping now opens the downloaded file with the package-archive MIME type,
				// located by passing fileName through StringUtil.getFileFromUrl and
				// FileUtil.getTargetFile.
				intent.setAction(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(
						Uri.fromFile(FileUtil.getTargetFile(StringUtil
								.getFileFromUrl(fileName))),
						"application/vnd.android.package-archive");
				contentIntent = PendingIntent.getActivity(DownloadService.this,
						0, intent, 0);
				notification.contentIntent = contentIntent;

				NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				nm.notify(Config.ACTION_DOWNLOAD_APK,
						downloadable.hashCode(), notification);

				// Removal ends tracking of this task, and the service stops once no tasks remain,
				// while the posted notification stays visible.
				taskMap.remove(downloadable.hashCode());

				if (taskMap.isEmpty()) {
					stopSelf();
				}
				break;
			case MESSAGE_NOTIFY_FAIL:
				LogUtil.d("Notice download fail");
				// The fail case keeps the percentage reached in arg1 and sets a stop intent, so
				// tapping the failed notification sends a stop command that finds no task and
				// cancels the notification.
				ratio = msg.arg1;

				view = notification.contentView;
				view.setTextViewText(R.id.notification_txt_hint, getResources()
						.getString(R.string.download_failed));
				view.setProgressBar(R.id.notification_pb_download, 100, ratio,
						false);
				view.setTextViewText(R.id.notification_txt_ratio, ratio + "%");

				intent = new Intent();
				intent.setAction(Config.ACTION_SERVICE_STOP_DOWNLOAD);
				intent.setPackage(getPackageName());
				intent.putExtra("id", downloadable.hashCode());
				contentIntent = PendingIntent.getService(DownloadService.this,
						downloadable.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
				notification.contentIntent = contentIntent;
				notificationManager.notify(
						Config.ACTION_DOWNLOAD_APK,
						downloadable.hashCode(), notification);
				taskMap.remove(downloadable.hashCode());

				if (taskMap.isEmpty()) {
					stopSelf();
				}
				break;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {

		// onCreate runs once before the first onStartCommand, so the folder, manager, view and map
		// exist for every command.
		FileUtil.createDownloadFolder();

		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		view = new RemoteViews(getPackageName(), R.layout.downloadnotification);
		taskMap = new HashMap<Integer, DownloadTask>();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.d("Download service on command");
		String action = intent.getAction();

		// Stop command
		if (action.equals(Config.ACTION_SERVICE_STOP_DOWNLOAD)) {
			LogUtil.d("Download service on command:start");
			// A missing extra gives id 0, which matches a task only if a downloadable hashes to 0;
			// the notification with this id is cancelled either way.
			int id = intent.getIntExtra("id", 0);

			DownloadTask task = taskMap.get(id);
			if (task != null) {
				task.stopDownload();
				taskMap.remove(id);
			}
			notificationManager.cancel(Config.ACTION_DOWNLOAD_APK, id);

			if (taskMap.isEmpty()) {
				stopSelf();
			}
		}
		// Start command
		else if (action.equals(Config.ACTION_SERVICE_DOWNLOAD)) {
			LogUtil.d("Download service on command:stop");
			// The downloadable arrives as a Serializable extra under the key
			// Config.ACTION_DOWNLOAD_APK.
			Downloadable downloadable = (Downloadable) intent.getSerializableExtra(Config.ACTION_DOWNLOAD_APK);
			
			// The start message is queued, not run: onStartCommand and the handler share the main
			// thread, so the message is handled only after this method returns, by which time the
			// notification below exists.
			Message msg = handler.obtainMessage();
			msg.what = MESSAGE_START_DOWNLOAD;
			msg.obj = downloadable;
			handler.sendMessage(msg);

			// The task starts at once, possibly before the queued start message is handled.
			startDownload(downloadable, handler);

			// Each start replaces the shared notification, and later handler calls for every task
			// draw on this new one.
			notification = new Notification(R.drawable.ic_launcher,
					getResources().getString(R.string.downloading),
					System.currentTimeMillis());
			notification.contentView = view;
		}

		// With START_NOT_STICKY the service is not recreated after its process is killed, so
		// interrupted downloads do not resume.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {

		// Every task still in the map is stopped here, whether the service ends through stopSelf
		// or through the system.
		for (DownloadTask task : taskMap.values()) {
			task.stopDownload();
		}

		taskMap.clear();

		super.onDestroy();
	}

	private void startDownload(Downloadable downloadable, Handler handler) {

		DownloadTask downloadTask = new DownloadTask(downloadable, handler);
		// The task is registered before it starts, so a stop command or the handler's cleanup can
		// find it; an equal hash code replaces the entry already in the map.
		this.taskMap.put(downloadable.hashCode(), downloadTask);
		downloadTask.start();

	}

}
