/*
 * Forwards color, level and sleep-palette changes to an IRemoteService without making callers
 * handle binder failures. Each setter returns quietly when the service is null, and it prints a
 * RemoteException instead of rethrowing it. setLevelAnimated is setLevel with animate set to true.
 */
package protect.eye.filterv.service;

import android.os.RemoteException;

public class CallbackNotifier {
    
    public static void setColor(IRemoteService remoteService, int color) {
        if (remoteService == null) {
            return;
        }
        try {
            remoteService.setColor(color);
        } catch (RemoteException re) {
            re.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void setLevel(IRemoteService remoteService,
            int level, boolean animate) {
        if (remoteService == null) {
            return;
        }
        try {
            remoteService.setLevel(level, animate);
        } catch (RemoteException re) {
            re.printStackTrace();
            return;
        }
    }
    
    public static void setSleepPalette(IRemoteService remoteService, boolean sleepPalette) {
        if (remoteService == null) {
            return;
        }
        try {
            remoteService.setSleepPalette(sleepPalette);
        } catch (RemoteException re) {
            re.printStackTrace();
            return;
        }
    }
    
    public static void setLevelAnimated(IRemoteService remoteService, int level) {
        setLevel(remoteService, level, true);
    }
}
