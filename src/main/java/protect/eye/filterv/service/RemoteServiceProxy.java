/*
 * Client-side binder proxy for IRemoteService. Each method writes the interface token and its
 * arguments into a pooled Parcel and performs a blocking transact with the matching
 * RemoteServiceStub code. It then rethrows any exception the remote side wrote into the reply. The
 * order of writes here must match the order RemoteServiceStub.onTransact reads them.
 */
package protect.eye.filterv.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class RemoteServiceProxy implements IRemoteService {
    private IBinder remote;

    RemoteServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public void setColor(int color) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The stub checks this token with enforceInterface and rejects a parcel carrying a
            // different descriptor.
            data.writeInterfaceToken(RemoteServiceStub.DESCRIPTOR);
            data.writeInt(color);
            remote.transact(RemoteServiceStub.TRANSACTION_setColor, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void setLevel(int level, boolean animate) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(RemoteServiceStub.DESCRIPTOR);
            data.writeInt(level);
            // Booleans travel as int 1 or 0; the stub treats any non-zero int as true.
            data.writeInt(animate ? 1 : 0);
            remote.transact(RemoteServiceStub.TRANSACTION_setLevel, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void registerCallback(IRemoteCallback cb) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(RemoteServiceStub.DESCRIPTOR);
            // A null callback is written as a null binder rather than failing here.
            data.writeStrongBinder(cb != null ? cb.asBinder() : null);
            remote.transact(RemoteServiceStub.TRANSACTION_registerCallback, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void setSleepPalette(boolean sleepPalette) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(RemoteServiceStub.DESCRIPTOR);
            data.writeInt(sleepPalette ? 1 : 0);
            remote.transact(RemoteServiceStub.TRANSACTION_setSleepPalette, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public IBinder asBinder() {
        // Returns the wrapped remote binder, so asBinder identifies the service, not this wrapper.
        return remote;
    }

    @Override
    public void unregisterCallback(IRemoteCallback cb) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(RemoteServiceStub.DESCRIPTOR);
            data.writeStrongBinder(cb != null ? cb.asBinder() : null);
            remote.transact(RemoteServiceStub.TRANSACTION_unregisterCallback, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
