/*
 * Dialog button handler that opens a permission screen chosen by the ROM version, then stores
 * "huaweiFloatWinPermi" as true in PrefStore.
 */
package protect.eye.filterv;

import android.content.DialogInterface;

import protect.eye.util.PrefStore;
import protect.eye.util.RomUtils;

class HuaweiPermissionListener implements DialogInterface.OnClickListener {
    final ConfigActivity activity;

    HuaweiPermissionListener(ConfigActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // A version such as 2.3 opens the add-view monitor, and 3.0 or above opens
            // notification settings; if either throws, the flag is not stored.
            if (RomUtils.getEmuiVersion() < 3.0) {
                RomUtils.openHuaweiAddViewMonitor(activity);
            } else {
                RomUtils.openHuaweiNotificationSettings(activity);
            }
            PrefStore.putBoolean("huaweiFloatWinPermi", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
