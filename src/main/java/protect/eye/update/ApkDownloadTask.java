/*
 * Downloads a file over HTTP on a background thread into savePath and mirrors its progress in a
 * custom-layout notification. doInBackground resolves the file name, follows 302 redirects and
 * streams the body through copyStream. copyStream publishes progress at most about once a second,
 * and onProgressUpdate feeds those values into updateNotification. The cancelled flag is shared
 * between cancel on the UI thread and the copy loop on the worker thread. onPostExecute removes
 * the notification after a success or a cancel. ApkDownloader.context must be set before any
 * notification update, since every text lookup goes through it.
 */
package protect.eye.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import protect.eye.filterv.R;

public class ApkDownloadTask extends AsyncTask<Object, Integer, Object> {

	private String url;
	protected String savePath;
	protected String fileName;
	/**
	 * Content length of the final response, set in doInBackground; it is both the progress bar
	 * maximum and the divisor for percent.
	 */
	private int totalLength;
	private Notification notification;
	private NotificationManager notificationManager;
	private int notificationId;
	private int iconRes = android.R.drawable.stat_sys_download;
	/**
	 * Set by cancel and polled once per chunk by the copy loop.
	 */
	public boolean cancelled = false;
	private String sizeText;
	private int progress;
	/**
	 * Set at the end of onPostExecute, so a later cancel removes the notification itself.
	 */
	private boolean finished = false;

	public ApkDownloadTask(String url, String savePath, String fileName,
			boolean overwrite, NotificationManager notificationManager,
			int notificationId, Notification notification) {
		this.url = url;
		this.savePath = savePath;
		this.fileName = fileName;
		this.notificationManager = notificationManager;
		this.notificationId = notificationId;
		this.notification = notification;
	}

	/**
	 * Follows only HTTP 302, recursively, resolving a relative Location against the current URL.
	 * Any other status, a missing Location or an IOException returns the connection in hand.
	 */
	private HttpURLConnection followRedirects(HttpURLConnection conn) {
		try {
			int responseCode = conn.getResponseCode();
			if (302 != responseCode)
				return conn;// 判断是否是重定向
			String location = conn.getHeaderField("Location");
			if (location == null)
				return conn;
			URL newUrl = new URL(conn.getURL(), location);
			HttpURLConnection redirectedConnection = (HttpURLConnection) newUrl
					.openConnection();
			return followRedirects(redirectedConnection); // 迭代重定向
		} catch (IOException e) {
			e.printStackTrace();
		}
		return conn;
	}

	/**
	 * The action selects the view: 1 shows progress, 2 shows completion with a tap-to-install
	 * intent, and 3 and -1 show error text with an empty bar. Every action, even an unknown one,
	 * still reposts the notification under notificationId.
	 */
	private void updateNotification(Serializable speed, Serializable percent,
			int totalSize, int action) {
		switch (action) {
		case 1:
			StringBuilder sb = new StringBuilder();
			sb.append(ApkDownloader.context.getText(R.string.download_speed))
					.append(speed).append(" KB/S");
			notification.contentView.setTextViewText(R.id.tv_speed,
					sb.toString());
			sb.delete(0, sb.length());

			// Before doInBackground sets sizeText, as in the onPreExecute call, the size shows as
			// "0 MB".
			String sizeStr = TextUtils.isEmpty(sizeText) ? "0" : sizeText;
			sb.append(sizeStr).append(" MB");
			notification.contentView.setTextViewText(R.id.tv_downloadsize,
					sb.toString());

			// The bar's maximum is the byte total, and its position is the progress field, which
			// holds the downloaded byte count from updateProgress.
			notification.contentView.setProgressBar(R.id.pb_download,
					totalSize, progress, false);

			Intent it = new Intent();
			PendingIntent pd = PendingIntent.getActivity(ApkDownloader.context,
					0, it, PendingIntent.FLAG_CANCEL_CURRENT);
			notification.contentIntent = pd;
			break;
		case 2: // download completed
			notification.contentView.setTextViewText(R.id.tv_speed,
					ApkDownloader.context.getText(R.string.downloadcompleted));
			notification.contentView.setTextViewText(R.id.tv_downloadsize, "");
			notification.contentView.setProgressBar(R.id.pb_download, 100, 100,
					false);
			notification.contentView.setImageViewResource(R.id.iv_downloadicon,
					iconRes);

			// Uses fileName as renamed in doInBackground, so the intent points at the file
			// actually written.
			File apkFile = new File(savePath, fileName);// 下载完成的安装包文件
			Intent intent2 = new Intent(Intent.ACTION_VIEW)
					.setDataAndType(Uri.fromFile(apkFile),
							"application/vnd.android.package-archive");
			intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pendingIntent = PendingIntent.getActivity(
					ApkDownloader.context, 0, intent2,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentIntent = pendingIntent;
			notification.icon = iconRes;
			break;
		case 3:
			notification.contentView.setTextViewText(R.id.tv_speed,
					ApkDownloader.context.getText(R.string.errordownload));
			notification.contentView.setTextViewText(R.id.tv_downloadsize, "");
			notification.contentView.setProgressBar(R.id.pb_download, 0, 0,
					false);
			break;
		case -1:
			notification.contentView.setTextViewText(R.id.tv_speed,
					ApkDownloader.context.getText(R.string.errordownload));
			notification.contentView.setTextViewText(R.id.tv_downloadsize, "");
			notification.contentView.setProgressBar(R.id.pb_download, 0, 0,
					false);
			break;
		default:
			break;
		}
		notificationManager.notify(notificationId, notification);
	}

	public static void disableKeepAlive() {
		// The keep-alive property is changed only on API levels below 8.
		if (Build.VERSION.SDK_INT < 8) {
			System.setProperty("http.keepAlive", "false");
		}
	}

	public int getNotificationId() {
		return notificationId;
	}

	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}

	/**
	 * Reads in 2 KB chunks and flushes each one. A cancel is noticed on the next chunk, and the
	 * copy then stops without writing it. elapsed is updated after its check, so a report fires on
	 * the first chunk after a gap of more than 1000 ms.
	 */
	public void copyStream(InputStream input, OutputStream output)
			throws IOException {
		byte[] buffer = new byte[1024 * 2];
		int bytesRead;
		int downloaded = 0;
		int recentBytes = 0;
		long elapsed = 0;
		long lastUpdate = System.currentTimeMillis();
		while ((bytesRead = input.read(buffer)) != -1) {
			if (cancelled) {
				break;
			}
			output.write(buffer, 0, bytesRead);
			output.flush();
			downloaded += bytesRead;
			recentBytes += bytesRead;
			// 每隔一秒以上更新一次
			if (elapsed > 1000) {
				// For example, 3,000,000 of 6,000,000 bytes gives 50. Speed is bytes per
				// millisecond, close to KB/s: 240,000 bytes over 1200 ms gives 200.
				int percent = downloaded * 100 / totalLength;
				int speed = (int) (recentBytes / elapsed);
				publishProgress(downloaded, percent, speed); // 更新进度条
				lastUpdate = System.currentTimeMillis();
				// Resetting lastUpdate and recentBytes makes the next speed cover only the
				// following interval.
				recentBytes = 0;
			}
			elapsed = System.currentTimeMillis() - lastUpdate;
		}
	}

	/**
	 * values arrive from copyStream as (downloaded bytes, percent, speed), and the byte count
	 * becomes the bar position.
	 */
	protected void updateProgress(Integer... values) {
		super.onProgressUpdate(values);
		progress = values[0];
		int speed = values[2];
		int percent = values[1];
		updateNotification(speed, percent, totalLength, 1);
	}

	/**
	 * Before the task finishes, the flag stops copyStream and onPostExecute removes the
	 * notification. Once finished, the notification is removed here directly.
	 */
	public void cancel() {
		cancelled = true;
		if (finished) {
			notificationManager.cancel(notificationId);
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		disableKeepAlive();
		BufferedInputStream input = null;
		FileOutputStream output = null;
		try {
			// A caller-supplied name wins; otherwise the last URL path segment is used.
			if (TextUtils.isEmpty(fileName)) {
				fileName = FileNameResolver.resolveFileName(url);
			}
			URL u = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) u.openConnection();
			conn.connect();
			conn = this.followRedirects(conn);
			// Read after redirects, so the length is that of the final response.
			totalLength = conn.getContentLength();

			// Converts bytes to megabytes with two decimals; for example, 5,242,880 becomes
			// "5.00".
			sizeText = String.format(Locale.CHINA, "%.2f",
					totalLength / 1024f / 1024f);

			input = new BufferedInputStream(conn.getInputStream());
			// The notification id is inserted before the first ".apk", e.g. app_16.apk with id 273
			// becomes app_16_273.apk, which keeps downloads with different ids apart. A name
			// without ".apk" is replaced by the current time in milliseconds plus ".apk".
			if (fileName.contains(".apk")) {
				fileName = fileName.substring(0, fileName.indexOf(".apk"))
						+ "_" + notificationId + ".apk";
			} else {
				fileName = System.currentTimeMillis() + ".apk";
			}
			File saveFile = new File(savePath, fileName);
			// 创建新文件，准备下载
			output = new FileOutputStream(saveFile);
			copyStream(input, output);
			// A cancelled copy still returns true, but no completion view is shown, and
			// onPostExecute sees cancelled and removes the notification.
			if (!cancelled) {
				updateNotification(0, 100, totalLength, 2);
			}
			return true;
		} catch (MalformedURLException e) {
			e.printStackTrace();
			updateNotification(0, 0, 0, -1);
		} catch (IOException e) {
			e.printStackTrace();
			updateNotification(0, 0, 0, -1);
		} catch (Exception e) {
			e.printStackTrace();
			updateNotification(0, 0, 0, 3);
		} finally {
			try {
				if (input != null) {
					input.close();
				}
				if (output != null) {
					output.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// Runs after every queued progress update, so none can post the notification again.
		if (cancelled || (Boolean) result) {
			notificationManager.cancel(notificationId);
		}
		finished = true;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Shows the progress layout at zero before the background work starts, with a bar maximum
		// of 100 and a size of "0 MB".
		updateNotification(0, 0, 100, 1);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		updateProgress(values);
	}
}
