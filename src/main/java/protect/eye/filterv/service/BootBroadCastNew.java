/*
 * Handles boot-completed and media-mounted broadcasts, plus two app-specific actions. On boot or
 * mount it initialises PrefStore, records the app version, derives cleanMode and tempCleanMode
 * from bootAuto, and starts the remote service with an intent limited to this package. The other
 * actions either set a preference flag or cancel a download by its notification id.
 */
package protect.eye.filterv.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import protect.eye.update.ApkDownloader;
import protect.eye.util.PrefStore;
import protect.eye.util.RomUtils;

public class BootBroadCastNew extends BroadcastReceiver {

    /**
     * Static, so the flag lasts only as long as the process and is lost when the process is
     * killed.
     */
    public static boolean bootReceived = false;

    public static boolean serviceStarted = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("checkbug", "BootBroadCastNew . . intent.getAction() : " + intent.getAction());
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
                || Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
            PrefStore.init(context.getApplicationContext());
            PrefStore.putFloat("lastVersion", RomUtils.getAppVersion(context));
            bootReceived = true;
            // bootAuto defaults to true, so with no stored value cleanMode and tempCleanMode
            // become false; a stored bootAuto of false turns both on.
            boolean value = !PrefStore.getBoolean("bootAuto", true);
            PrefStore.putBoolean("cleanMode", value);
            PrefStore.putBoolean("tempCleanMode", value);
            Intent i = new Intent("protect.eye.filterv.REMOTE_SERVICE");
            i.setPackage(context.getPackageName());
            context.startService(i);
            serviceStarted = true;
            
        } else if ("sleep.helper.filterv".equals(intent.getAction())) {
            PrefStore.putBoolean("sleep.helper.filterv", true);
        } else if ("stop.download.filterv".equals(intent.getAction())) {
            try {
                int notificationId = intent.getIntExtra("id", -1);
                ApkDownloader.cancelTask(notificationId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            
        }
        
        
    }
}
