/*
 * Builds a full-screen confirm dialog from a layout resource, fills in title, body and button
 * text, and wires the button to DialogClickListener. The class also holds a table of year strings
 * built once at class load.
 */
package protect.eye.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import protect.eye.R;

public class DialogHelper {

	private static String[] yearOptions = null;

	static {
		// The list runs from 1900 up to and excluding 2100, so it holds 200 entries, "1900"
		// through "2099".
		if (yearOptions == null || yearOptions.length != 200) {
			List<String> arrayListYear = new ArrayList<String>();
			for (int i = 1900; i < 2100; i++) {
				arrayListYear.add(i + "");
			}
			yearOptions = arrayListYear.toArray(new String[arrayListYear.size()]);
		}
	}

	public static Dialog createConfirmDialog(Activity activity, String titleText, String contentText, String btnText, ActionCallback callback) {

		AlertDialog dialog = new AlertDialog.Builder(activity).create();
		// The dialog is shown before its content view is replaced, since an AlertDialog installs
		// its own layout when first shown; if the activity is finishing, the dialog is still
		// filled in and returned but not shown.
		if (activity != null && !activity.isFinishing())
			dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_fullscreen);

		TextView btnConfirm = (TextView) dialog.findViewById(R.id.btn_confirm);
		TextView txtTitle = (TextView) dialog.findViewById(R.id.txt_title);
		TextView txtContent = (TextView) dialog.findViewById(R.id.txt_content);
		txtTitle.setText(titleText);
		txtContent.setText(contentText);
		// A null or empty label keeps whatever text the layout defines for the button.
		if (!TextUtils.isEmpty(btnText)) {
			btnConfirm.setText(btnText);
		}
		btnConfirm.setOnClickListener(new DialogClickListener(activity, dialog, callback));
		// Only touches outside the dialog are blocked from closing it; the back key is not
		// affected by this setting.
		dialog.setCanceledOnTouchOutside(false);

		return dialog;
	}

}
