/*
 * Handles the update dialog's OK button. It reads the download URL from the config key
 * newVersionUrl2, then either starts the download or reports an error through the checker's
 * handler.
 */
package protect.eye.update;

import android.content.DialogInterface;
import android.os.Message;
import android.util.Log;

import protect.eye.filterv.R;
import protect.eye.filterv.config.ConfigManager;

class DownloadClickListener implements DialogInterface.OnClickListener {
	final UpdateChecker checker;

	DownloadClickListener(UpdateChecker checker) {
		this.checker = checker;
	}

	public void onClick(DialogInterface dialog, int which) {
		Log.i("CheckUpdate", "下载APK，更新");
		String appTitle = checker.context.getResources().getString(
				R.string.app_name);
		String downloadUrl = ConfigManager.getInstance(checker.context).getValue(checker.context, "newVersionUrl2");
		// An empty URL sends arg1 4, which UpdateHandler shows as the version-error toast unless
		// the checker is silent. The download is started with no callback.
		if (downloadUrl.length() == 0) {
			Message msg = new Message();
			msg.arg1 = 4;
			checker.handler.sendMessage(msg);
		} else {
			ApkDownloader.download(checker.context, appTitle, downloadUrl, null);
		}
	}
}
