/*
 * Extends the download task to install the APK and report to an optional callback after the base
 * task has finished. Success means the background work returned true and no cancel happened. In
 * that case the file at savePath/fileName, using the name as renamed during the download, goes to
 * the installer and then to the callback. Otherwise the callback gets null.
 */
package protect.eye.update;

import android.app.Notification;
import android.app.NotificationManager;

import java.io.File;

class InstallDownloadTask extends ApkDownloadTask {

	private final DownloadCallback callback;

	InstallDownloadTask(String url, String savePath, String fileName,
			boolean overwrite, NotificationManager notificationManager,
			int notificationId, Notification notification, DownloadCallback callback) {
		super(url, savePath, fileName, overwrite, notificationManager,
				notificationId, notification);
		this.callback = callback;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (!super.cancelled && ((Boolean) result)) {
			File apkFile = new File(super.savePath, super.fileName);
			ApkDownloader.installApk(apkFile);
			if (callback != null) callback.onResult(apkFile);
		} else {
			if (callback != null) callback.onResult(null);
		}
	}
}
