/*
 * Confirm callback that opens the permission settings screen by passing its ConfigActivity to
 * ConfigActivity.openPermissionSettings.
 */
package protect.eye.filterv;

import protect.eye.util.ActionCallback;

class ConfigActionListener implements ActionCallback {
    final ConfigActivity activity;

    ConfigActionListener(ConfigActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        ConfigActivity.openPermissionSettings(activity);
    }
}
