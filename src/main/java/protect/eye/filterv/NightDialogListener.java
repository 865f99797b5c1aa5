/*
 * Confirm callback that toggles help-sleeping on ConfigActivity and then stores
 * "hasShownProtectNightDialog" as true in PrefStore.
 */
package protect.eye.filterv;

import protect.eye.util.ActionCallback;
import protect.eye.util.PrefStore;

class NightDialogListener implements ActionCallback {
    final ConfigActivity activity;

    NightDialogListener(ConfigActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        activity.toggleHelpSleeping();
        PrefStore.putBoolean("hasShownProtectNightDialog", true);
    }
}
