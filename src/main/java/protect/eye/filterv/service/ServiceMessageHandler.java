/*
 * Handler bound to the given Looper that applies level changes on the service and relays filter
 * state and filter count changes to the remote callbacks registered with the service.
 */
package protect.eye.filterv.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

/**
 * Message codes: 2 applies level arg1, animated when arg2 is 1. Codes 5 and 6 fan out to every
 * registered callback.
 */
class ServiceMessageHandler extends Handler {
    final FloatWindowService service;

    ServiceMessageHandler(FloatWindowService s, Looper l) {
        super(l);
        service = s;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 2:
            boolean animate = msg.arg2 == 1;
            service.setFilterLevel(msg.arg1, animate);
            break;
        case 5: {
            // beginBroadcast must be paired with finishBroadcast before the list can be broadcast
            // again. A RemoteException from one callback is logged, and the loop continues with
            // the rest.
            int N = service.callbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    service.callbacks.getBroadcastItem(i).onStateChanged(service.filterEnabled);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            service.callbacks.finishBroadcast();
            break;
        }
        case 6: {
            int N = service.callbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    Log.i(service.tag, "start    change100FilterCount();    ");
                    service.callbacks.getBroadcastItem(i).onFilterCountChanged();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            service.callbacks.finishBroadcast();
            break;
        }
        default:
            // Other codes go to Handler's default handling, which does nothing.
            super.handleMessage(msg);
        }
    }
}
