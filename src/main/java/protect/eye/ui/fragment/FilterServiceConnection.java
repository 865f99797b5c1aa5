/*
 * Keeps fragment.filterService in step with the binding. On connect it converts the binder through
 * RemoteServiceStub and registers filterCallback. On disconnect it sets the field to null, so the
 * next onResume binds again and CallbackNotifier calls receive null in the meantime.
 */
package protect.eye.ui.fragment;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import protect.eye.filterv.service.RemoteServiceStub;

class FilterServiceConnection implements ServiceConnection {
    final FilterFragment fragment;

    FilterServiceConnection(FilterFragment f) {
        fragment = f;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        fragment.filterService = RemoteServiceStub.asInterface(service);
        try {
            if (fragment.filterService != null)
                fragment.filterService.registerCallback(fragment.filterCallback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        fragment.filterService = null;
    }
}
