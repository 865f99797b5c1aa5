/*
 * Starts APK downloads and installs through shared static state. That state is the context and
 * title used by every notification, one NotificationManager, the list of running tasks, and the
 * next notification id, which starts at 0x111 and grows by one per download. download stores the
 * context and title first and builds a notification whose cancel button broadcasts its id. It then
 * runs an InstallDownloadTask and records it so cancelTask can stop it by id.
 */
package protect.eye.update;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.File;
import java.util.ArrayList;

import protect.eye.filterv.R;
import protect.eye.util.StoragePathResolver;

public class ApkDownloader {

	private static NotificationManager notificationManager; // 通知管理
	private static ArrayList<ApkDownloadTask> tasks;

	public static Context context;
	
	private static int nextNotificationId = 0x111;
	private static String defaultUrl = 
			"http://download.example/data/apks/app_16.apk";
	public static String appTitle = "New!";


	/**
	 * 构建通知
	 */
	@SuppressLint("NewApi")
	public static Notification buildNotification(Context context,
			String msgTitle, int notificationId) {
		Notification notify = null;
		SharedPreferences shared = context.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		// Text is read through the static context, so download must set it before calling this
		// method. Before API 11 the legacy constructor is used, and from 11 on
		// Notification.Builder.
		if (Build.VERSION.SDK_INT < 11) {
			notify = new Notification(android.R.drawable.stat_sys_download,
					ApkDownloader.context.getText(R.string.downloadBeginCaption) + ApkDownloader.appTitle,
					System.currentTimeMillis());
			notify.setLatestEventInfo(ApkDownloader.context, ApkDownloader.appTitle,
					ApkDownloader.context.getText(R.string.downloadCaption), null);
		} else {
			Notification.Builder build = new Notification.Builder(
					context);
			build.setContentTitle(ApkDownloader.appTitle).setContentText(
					ApkDownloader.context.getText(R.string.downloadCaption));
			build.setTicker(ApkDownloader.context.getText(
					R.string.downloadBeginCaption) + ApkDownloader.appTitle);
			build.setLargeIcon(BitmapFactory.decodeResource(
					context.getResources(),
					android.R.drawable.stat_sys_download));
			build.setSmallIcon(android.R.drawable.stat_sys_download);
			notify = build.getNotification();
		}
		
		// The custom layout replaces the standard content view, with the bar at 0 of 100 and the
		// title in tv_downloadname.
		notify.contentView = new RemoteViews(context.getPackageName(),
				R.layout.notify_download);
		notify.contentView.setProgressBar(R.id.pb_download, 100, 0, false);
		notify.contentView.setTextViewText(R.id.tv_downloadname, msgTitle);
		// Stores the title mapped to this id in user_info; a repeated title overwrites the earlier
		// id.
		shared.edit().putInt(msgTitle, notificationId).commit();

		// Using the id as the request code keeps each notification's cancel PendingIntent
		// distinct, and the broadcast carries the id under the extra "id".
		Intent intent = new Intent("stop.download.filterv");
		intent.putExtra("id", notificationId);
		PendingIntent btIntent = PendingIntent.getBroadcast(context,
				notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notify.contentView.setOnClickPendingIntent(R.id.btn_cancle, btIntent);
		return notify;
	}

	private static void ensureTaskList() {
		if (tasks == null) {
			tasks = new ArrayList<ApkDownloadTask>();
		}
	}

	/**
	 * Ids at or below zero are ignored; ids handed out here start at 0x111.
	 */
	public static void cancelTask(int notificationId) {
		if (tasks == null) {
			return;
		}
		if (notificationId <= 0) {
			return;
		}

		for (ApkDownloadTask t : tasks) {
			if (t != null && t.getNotificationId() == notificationId) {
				t.cancel();
				// Breaking right after the removal stops the for-each from continuing over a list
				// it just modified, which would throw ConcurrentModificationException.
				tasks.remove(t);
				break;
			}
		}
	}

	/**
	 * 下载安装包，下载完成后安装
	 * 
	 * @param context
	 *            上下文
	 * @param appTitle
	 *            通知标题
	 * @param downloadUrl
	 *            下载地址
	 * @param callback
	 *            下载结束回调
	 */
	public static void download(Context context,
								String appTitle, String downloadUrl, DownloadCallback callback) {
		
		// These shared fields are overwritten, so a later download call changes the title and
		// context used by the text lookups of tasks already running.
		defaultUrl = downloadUrl;
		ApkDownloader.context = context;
		ApkDownloader.appTitle = appTitle;

		if (notificationManager == null) {
			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		// When no storage path is found, nothing is started and the callback is never called.
		String savePath = StoragePathResolver.getStoragePath(context, "/apks");
		if (!TextUtils.isEmpty(savePath)) {
			String fileName = null;
			boolean overwrite = false;
			// A null file name makes the task derive one from the URL. The id used here is read
			// before the counter is incremented.
			InstallDownloadTask task = new InstallDownloadTask(defaultUrl,
					savePath, fileName, overwrite, notificationManager,
					nextNotificationId, buildNotification(context,
							ApkDownloader.appTitle, nextNotificationId), callback);
			task.setIconRes(android.R.drawable.stat_sys_download_done);
			nextNotificationId++;
			task.execute();
			addTask(task);
		}
	}

	/**
	 * 安装应用
	 * 
	 * @param apkFile
	 *            安装包文件
	 */
	public static void installApk(File apkFile) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW)
					.setDataAndType(Uri.fromFile(apkFile),
							"application/vnd.android.package-archive");
			// NEW_TASK is needed to start an activity from a non-activity context such as the
			// stored one; any failure is only logged.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			Log.e("ProgressAsyncTask", "Install Error", e);
		}
	}

	private static void addTask(ApkDownloadTask task) {
		ensureTaskList();
		tasks.add(task);
	}
}
