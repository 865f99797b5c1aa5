package protect.eye.filterv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import protect.eye.filterv.service.RemoteServiceStub;

/**
 * Binds ConfigActivity to the remote service and registers the activity's callback once connected.
 */
class ConfigServiceConnection implements ServiceConnection {
    final ConfigActivity activity;

    ConfigServiceConnection(ConfigActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        activity.service = RemoteServiceStub.asInterface(service);
        try {
            // If registration throws, the error is only logged, so service stays set without
            // the callback.
            if (activity.service != null) {
                activity.service.registerCallback(
                        activity.callback);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Cleared on disconnect, so every user of service must check for null.
        activity.service = null;
    }
}
