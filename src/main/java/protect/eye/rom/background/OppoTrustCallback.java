/*
 * Confirm action for the trust dialog: it calls addOppoTrust with the held activity, then sets the
 * hasSetBackGroundManager preference to true, in that order.
 */
package protect.eye.rom.background;

import android.app.Activity;

import protect.eye.util.ActionCallback;
import protect.eye.util.PrefStore;

class OppoTrustCallback implements ActionCallback {

    private final Activity activity;

    OppoTrustCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        OppoBackgroundHelper.addOppoTrust(activity);
        PrefStore.putBoolean("hasSetBackGroundManager", true);
    }
}
