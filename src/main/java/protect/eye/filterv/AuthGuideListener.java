/*
 * Sends the "guide.background.auth.filterv" broadcast from the held ConfigActivity when the user
 * confirms, and discards any exception the send raises.
 */
package protect.eye.filterv;

import android.content.Intent;

import protect.eye.util.ActionCallback;

class AuthGuideListener implements ActionCallback {
    final ConfigActivity activity;

    AuthGuideListener(ConfigActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        try {
            activity.sendBroadcast(new Intent("guide.background.auth.filterv"));
        } catch (Exception ignored) {

        }
    }
}
