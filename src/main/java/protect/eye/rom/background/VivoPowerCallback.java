/*
 * Confirm action that calls openVivoPowerManager, then sets hasSetBackGroundManager to true; if
 * the launch throws, the preference is never written.
 */
package protect.eye.rom.background;

import android.app.Activity;

import protect.eye.util.ActionCallback;
import protect.eye.util.PrefStore;

class VivoPowerCallback implements ActionCallback {

    private final Activity activity;

    VivoPowerCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        VivoPowerHelper.openVivoPowerManager(activity);
        PrefStore.putBoolean("hasSetBackGroundManager", true);
    }
}
