/*
 * Runnable that sends the "triggle.protect.filterv" broadcast from its XiaoMiActivity, which posts
 * it one second after creation.
 */
package protect.eye.filterv;

import android.content.Intent;

class TriggerBroadcastTask implements Runnable {
    final XiaoMiActivity activity;

    TriggerBroadcastTask(XiaoMiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.sendBroadcast(new Intent("triggle.protect.filterv"));
    }
}
