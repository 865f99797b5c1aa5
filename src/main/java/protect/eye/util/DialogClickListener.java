/*
 * Button listener for the confirm dialog: it closes the dialog only when its activity is still
 * alive and the dialog is showing, then hands control to the caller's callback.
 */
package protect.eye.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

class DialogClickListener implements View.OnClickListener {
	private final Activity activity;
	private final AlertDialog dialog;
	private final ActionCallback callback;

	DialogClickListener(Activity activity, AlertDialog dialog, ActionCallback callback) {
		this.activity = activity;
		this.dialog = dialog;
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
		// With a null or finishing activity the dismiss is skipped, but the callback below still
		// runs in every case.
		if (activity != null && !activity.isFinishing() && dialog.isShowing()) {
			dialog.dismiss();
		}
		callback.onConfirm();
	}

}
