/*
 * Runs off the main thread. It compares the advertised version from the config key newVersion2
 * with the installed versionName, both parsed as floats, and posts a result code to the checker's
 * handler.
 */
package protect.eye.update;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Message;
import android.util.Log;

import protect.eye.filterv.config.ConfigManager;

class VersionCheckTask implements Runnable {
	Message msg;
	final UpdateChecker checker;

	VersionCheckTask(UpdateChecker checker) {
		this.checker = checker;
		msg = new Message();
	}

	public void run() {
		PackageManager pm = checker.context.getPackageManager();
		String newVersionText = ConfigManager.getInstance(checker.context).getValue(
				checker.context,
				"newVersion2");
		// A missing value counts as "0", which is not newer than any installed version of 0 or
		// above.
		if (newVersionText == null || newVersionText.length() == 0) {
			newVersionText = "0";
		}
		float newVersion = 0;
		float currentVersion = 0;
		try {
			PackageInfo pi = pm.getPackageInfo(checker.context.getPackageName(),
					0);
			checker.installedVersion = pi.versionName;
			newVersion = Float.parseFloat(newVersionText);
			currentVersion = Float.parseFloat(checker.installedVersion);
		} catch (Exception e) {
			msg.arg1 = 4;
			checker.handler.sendMessage(msg);
			return;
		}

		// Float comparison means 1.25 is newer than 1.2, while 1.10 equals 1.1 and gives code 2.
		if (newVersion <= currentVersion) {
			Log.i("CheckUpdate", "已经是最新版本");
			msg.arg1 = 2;
			checker.handler.sendMessage(msg);
		} else if (newVersion > currentVersion) {
			Log.i("CheckUpdate", "发现新版本");
			msg.arg1 = 1;
			checker.handler.sendMessage(msg);
		}
	}
}
