/*
 * Routes dialog broadcasts to its ConfigActivity: "show.miDialog.filterv" marks the permission
 * dialog as shown and opens the startup dialog, "show.huaweiDialog.filterv" opens the permission
 * dialog, and every other action is ignored.
 */
package protect.eye.filterv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 处理各种涉及弹窗的逻辑的 BroadcastReceiver
 */
class MiDialogReceiver extends BroadcastReceiver {
    final ConfigActivity activity;

    MiDialogReceiver(ConfigActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("show.miDialog.filterv".equals(intent.getAction())) {
            // The flag is set first, so it is already true when showStartupDialog runs.
            activity.permissionDialogShown = true;
            activity.showStartupDialog();
        } else if ("show.mzDialog.filterv".equals(intent.getAction())) {
            // no dialog is shown for this action
        } else if ("show.huaweiDialog.filterv".equals(intent.getAction())) {
            activity.showHuaweiPermissionDialog();
        }
    }
}
