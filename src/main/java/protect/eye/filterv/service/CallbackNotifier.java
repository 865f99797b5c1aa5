package protect.eye.filterv.service;

import android.os.RemoteException;

/**
 * Forwards values to the remote service and swallows transport failures. A null service makes
 * every call a no-op.
 */
public class CallbackNotifier {
    
    public static void notifyInt(IRemoteService remoteService, int colorValue) {
        if (remoteService == null) {
            return;
        }
        try {
            remoteService.setColor(colorValue);
        } catch (RemoteException re) {
            re.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void notifyIntWithFlag(IRemoteService remoteService,
            int value, boolean flag) {
        if (remoteService == null) {
            return;
        }
        try {
            remoteService.setLevel(value, flag);
        } catch (RemoteException re) {
            re.printStackTrace();
            return;
        }
    }
    
    public static void notifyBool(IRemoteService remoteService, boolean value) {
        if (remoteService == null) {
            return;
        }
        try {
            remoteService.setSleepPalette(value);
        } catch (RemoteException re) {
            re.printStackTrace();
            return;
        }
    }
    
    public static void notifyIntDefault(IRemoteService remoteService, int value) {
        // Always passes true as the flag.
        notifyIntWithFlag(remoteService, value, true);
    }
}
