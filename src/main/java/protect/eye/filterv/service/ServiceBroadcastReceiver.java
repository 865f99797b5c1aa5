/*
 * Forwards every intent it receives, with its context, to the owning FloatWindowService's
 * handleAction.
 */
package protect.eye.filterv.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ServiceBroadcastReceiver extends BroadcastReceiver {
    final FloatWindowService service;

    ServiceBroadcastReceiver(FloatWindowService s) {
        service = s;
    }

    @Override
    public void onReceive(Context c, Intent i) {
        service.handleAction(c, i);
    }
}
