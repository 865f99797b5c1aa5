/*
 * Binder callback the service invokes for filter state and filter count changes.
 */
package protect.eye.filterv.service;

import android.os.IInterface;
import android.os.RemoteException;

public interface IRemoteCallback extends IInterface
{
    public void onStateChanged(boolean newState) throws RemoteException;
    public void onFilterCountChanged() throws RemoteException;
}
