/*
 * Client-side binder proxy for IRemoteCallback. Each call writes the interface token and its
 * arguments into a parcel and sends a one-way transaction, using the codes and descriptor
 * RemoteServiceCallbackStub expects in onTransact. The caller does not wait for the receiver and
 * gets no reply.
 */
package protect.eye.filterv.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class RemoteServiceCallbackProxy implements IRemoteCallback {
    private IBinder remote;
    
    RemoteServiceCallbackProxy(IBinder remote) {
        this.remote = remote;
    }
    
    @Override
    public void onFilterCountChanged() throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken(RemoteServiceCallbackStub.DESCRIPTOR);
            // One-way, hence no reply parcel.
            remote.transact( RemoteServiceCallbackStub.TRANSACTION_onFilterCountChanged, data, null, IBinder.FLAG_ONEWAY);
        }finally {
            // Recycling in finally returns the parcel to the pool even when transact throws.
            data.recycle();
        }
    }

    @Override
    public void onStateChanged(boolean flag) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken(RemoteServiceCallbackStub.DESCRIPTOR);
            // The boolean goes over as the int 1 or 0, which the stub reads back as readInt() !=
            // 0.
            data.writeInt(flag ? 1 : 0);
            remote.transact(RemoteServiceCallbackStub.TRANSACTION_onStateChanged, data, null, IBinder.FLAG_ONEWAY);
        }finally {
            data.recycle();
        }
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
