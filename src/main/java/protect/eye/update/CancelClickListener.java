/*
 * Handles the update dialog's cancel button; it only logs that the update was declined.
 */
package protect.eye.update;

import android.content.DialogInterface;
import android.util.Log;

class CancelClickListener implements DialogInterface.OnClickListener {
	final UpdateChecker checker;

	CancelClickListener(UpdateChecker checker) {
		this.checker = checker;
	}

	public void onClick(DialogInterface dialog, int which) {
		Log.i("CheckUpdate", "取消版本更新！");
	}
}
