/*
 * Turns the version-check result codes in arg1 into UI on the handler's thread. Code 1 opens the
 * update dialog, 2 shows the up-to-date toast and 4 the error toast; both toasts are skipped when
 * the checker is silent. Other codes are ignored.
 */
package protect.eye.update;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import protect.eye.filterv.R;

class UpdateHandler extends Handler {
	final UpdateChecker checker;

	UpdateHandler(UpdateChecker checker) {
		this.checker = checker;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.arg1) {
		case 1:
			// Exceptions from building or showing the dialog are printed and swallowed, so the
			// handler keeps running.
			try {
				checker.showUpdateDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 2:
			if (!checker.silent) {
				Toast.makeText(
						checker.context,
						checker.context.getResources().getString(
								R.string.newVersionNo), Toast.LENGTH_SHORT)
								.show();
			}
			break;
		case 4:
			if (!checker.silent) {
				Toast.makeText(
						checker.context,
						checker.context.getResources().getString(
								R.string.newVersionErr), Toast.LENGTH_SHORT)
								.show();
			}
			break;

		default:
			break;
		}
	}

}
