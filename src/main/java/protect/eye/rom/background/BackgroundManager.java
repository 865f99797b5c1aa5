package protect.eye.rom.background;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import protect.eye.R;
import protect.eye.util.DialogHelper;

public class BackgroundManager {

    /**
     * Known auto-start / protected-apps screens as package and activity pairs; the first that
     * resolves is used.
     */
    private static final String[][] SCREENS = {
            {"com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
            {"com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"},
    };

    /**
     * True when one of the known background settings screens is on the device.
     */
    public static boolean needsGuide(Context context) {
        return findSettingsIntent(context) != null;
    }

    /**
     * Returns silently without any dialog when no known screen is on the device. On confirm, the
     * dialog runs TrustSettingCallback.
     */
    public static void showGuide(Activity activity) {
        if (!needsGuide(activity))
            return;

        DialogHelper.createConfirmDialog(activity,
                activity.getString(R.string.notification_title),
                activity.getString(R.string.notification_desc),
                activity.getString(R.string.notification_btn),
                new TrustSettingCallback(activity));
    }

    /**
     * Not guarded: with no known screen or a failed launch it throws, so callers check needsGuide
     * first.
     */
    public static void openBackgroundSettings(Activity activity) {
        Intent intent = findSettingsIntent(activity);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * The explicit intent of the first known screen that resolves, or null; any error counts as
     * not installed.
     */
    private static Intent findSettingsIntent(Context context) {
        for (String[] screen : SCREENS) {
            try {
                Intent intent = new Intent();
                intent.setClassName(screen[0], screen[1]);
                if (context.getPackageManager().resolveActivity(intent, 0) != null)
                    return intent;
            } catch (Exception e) {
            }
        }
        return null;
    }

}
