/*
 * Sends the user to another package's power-manager activity, either at once or after a confirm
 * dialog, and only when that activity resolves. showVivoPowerDialog checks isVivoPowerInstalled
 * first. Both of its paths end in openVivoPowerManager followed by setting hasSetBackGroundManager
 * to true, either directly or through VivoPowerCallback.
 */
package protect.eye.rom.background;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

import protect.eye.R;
import protect.eye.util.DialogHelper;
import protect.eye.util.PrefStore;

public class VivoPowerHelper {

    public static void showVivoPowerDialog(final Activity activity, boolean openPowerNow) {
        if(isVivoPowerInstalled(activity)) {
            // When openPowerNow is true no dialog is shown, and the preference is written only
            // after the launch returns without throwing.
            if(openPowerNow) {
                openVivoPowerManager(activity);
                PrefStore.putBoolean("hasSetBackGroundManager", true);
            } else {
                DialogHelper.createConfirmDialog(activity,
                        activity.getString(R.string.notification_title),
                        activity.getString(R.string.notification_desc),
                        activity.getString(R.string.notification_btn),
                        new VivoPowerCallback(activity));
            }
        }
    }

    public static boolean isVivoPowerInstalled(Context context) {
        try {
            Intent intent = new Intent();
            intent.setClassName("com.vivo.abe",
                    "com.vivo.applicationbehaviorengine.ui.ExcessivePowerManagerActivity");
            List<ResolveInfo> lstResolve = context.getPackageManager().queryIntentActivities(intent, 0);
            return lstResolve.size() > 0;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Unlike isVivoPowerInstalled, this catches nothing, so a failed launch reaches the caller.
     */
    static void openVivoPowerManager(Context context) {
        Intent intent = new Intent();
        intent.setClassName("com.vivo.abe",
                "com.vivo.applicationbehaviorengine.ui.ExcessivePowerManagerActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
