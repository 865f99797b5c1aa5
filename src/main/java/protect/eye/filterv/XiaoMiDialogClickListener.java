/*
 * Sends the trigger and "show.miDialog.filterv" broadcasts, opens ConfigActivity and finishes the
 * XiaoMiActivity. This matches the back key's steps, but the activity is finished explicitly.
 */
package protect.eye.filterv;

import android.content.Intent;
import android.view.View;

class XiaoMiDialogClickListener implements View.OnClickListener {
    final XiaoMiActivity activity;

    XiaoMiDialogClickListener(XiaoMiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.sendBroadcast(new Intent("triggle.protect.filterv"));
        activity.sendBroadcast(new Intent("show.miDialog.filterv"));
        activity.startActivity(new Intent(activity, ConfigActivity.class));
        activity.finish();
    }
}
