package protect.eye.filterv.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side marshaller. The write order must mirror the read order in
 * RemoteServiceStub.onTransact.
 */
class RemoteServiceProxy implements IRemoteService {
    private IBinder remote;

    RemoteServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public void setColor(int c) throws RemoteException {
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try {
            // The token goes first because the stub's enforceInterface checks it before reading
            // any arguments.
            d.writeInterfaceToken(RemoteServiceStub.DESCRIPTOR);
            d.writeInt(c);
            // Flags 0 make a blocking call that waits for the reply.
            remote.transact(RemoteServiceStub.TRANSACTION_setColor, d, r, 0);
            // Rethrows an exception reported by the service. A reply written with writeNoException
            // passes silently.
            r.readException();
        } finally {
            // The parcels are recycled even when transact throws.
            r.recycle();
            d.recycle();
        }
    }

    @Override
    public void setLevel(int l, boolean b) throws RemoteException {
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try {
            d.writeInterfaceToken(RemoteServiceStub.DESCRIPTOR);
            d.writeInt(l);
            // The boolean is sent as 1 or 0, matching the stub's non-zero test.
            d.writeInt(((b) ? (1) : (0)));
            remote.transact(RemoteServiceStub.TRANSACTION_setLevel, d, r, 0);
            r.readException();
        } finally {
            r.recycle();
            d.recycle();
        }
    }

    @Override
    public void registerCallback(IRemoteCallback cb) throws RemoteException {
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try {
            d.writeInterfaceToken(RemoteServiceStub.DESCRIPTOR);
            // A null callback is sent as a null binder.
            d.writeStrongBinder((((cb != null)) ? (cb.asBinder()) : (null)));
            remote.transact(RemoteServiceStub.TRANSACTION_registerCallback, d, r, 0);
            r.readException();
        } finally {
            r.recycle();
            d.recycle();
        }
    }

    @Override
    public void setSleepPalette(boolean sleepPalette) throws RemoteException {
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try {
            d.writeInterfaceToken(RemoteServiceStub.DESCRIPTOR);
            d.writeInt(((sleepPalette) ? (1) : (0)));
            remote.transact(RemoteServiceStub.TRANSACTION_setSleepPalette, d, r, 0);
            r.readException();
        } finally {
            r.recycle();
            d.recycle();
        }
    }

    @Override
    public IBinder asBinder() {
        // Returns the wrapped remote binder, not this proxy.
        return remote;
    }

    @Override
    public void unregisterCallback(IRemoteCallback cb) throws RemoteException {
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try {
            d.writeInterfaceToken(RemoteServiceStub.DESCRIPTOR);
            d.writeStrongBinder((((cb != null)) ? (cb.asBinder()) : (null)));
            remote.transact(RemoteServiceStub.TRANSACTION_unregisterCallback, d, r, 0);
            r.readException();
        } finally {
            r.recycle();
            d.recycle();
        }
    }
}
