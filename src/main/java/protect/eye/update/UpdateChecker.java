/*
 * Drives the update check: check either shows the permission dialog or starts a VersionCheckTask
 * on a new thread. That task's result message reaches UpdateHandler, which may call
 * showUpdateDialog. The handler is created along with the checker, so it binds to the constructing
 * thread's Looper, and the checker must be built on a thread that has one. silent suppresses the
 * informational toasts and the permission dialog.
 */
package protect.eye.update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;

import protect.eye.filterv.R;
import protect.eye.filterv.config.ConfigManager;
import protect.eye.filterv.net.DebugFlags;
import protect.eye.filterv.service.FilterOverlay;

public class UpdateChecker {
	
	String installedVersion;
	Context context;
	boolean silent = false;
	Handler handler = new UpdateHandler(this);

	public UpdateChecker(Context context, boolean silent) {
		this.context = context;
		this.silent = silent;
	}
	
	final void showUpdateDialog() {
		new AlertDialog.Builder(context)
		.setTitle(context.getResources().getString(R.string.alert_title))
		.setMessage(
				ConfigManager.getInstance(context).getValue(context, "newVersionDesc2"))
		.setPositiveButton(android.R.string.ok,
				new DownloadClickListener(this))
		.setNegativeButton(android.R.string.cancel,
				new CancelClickListener(this)).show();
	}

	public void check() {
		// With the flag off, no version check runs at all.
		if (!DebugFlags.enabled) {
			if (!silent) {
				FilterOverlay.showPermissionDialog(context);
			}
			return;
		}
		try {
			VersionCheckTask task = new VersionCheckTask(this);
			Thread thread = new Thread(task);
			thread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
