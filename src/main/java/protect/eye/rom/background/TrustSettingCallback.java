/*
 * Confirm action that calls BackgroundManager.openBackgroundSettings, then sets
 * hasSetBackGroundManager to true, the same preference key the other dialog callbacks write.
 */
package protect.eye.rom.background;

import android.app.Activity;

import protect.eye.util.ActionCallback;
import protect.eye.util.PrefStore;

class TrustSettingCallback implements ActionCallback {

    private final Activity activity;

    TrustSettingCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        BackgroundManager.openBackgroundSettings(activity);
        PrefStore.putBoolean("hasSetBackGroundManager", true);
    }
}
