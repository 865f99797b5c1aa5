/*
 * Server-side binder base for IRemoteService. Subclasses supply the five operations. onTransact
 * switches on the transaction code, checks the interface token, reads arguments in the order
 * RemoteServiceProxy writes them, and calls the matching method. asInterface hands back the local
 * object for a same-process binder and otherwise wraps the binder in a RemoteServiceProxy.
 */
package protect.eye.filterv.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteServiceStub extends Binder implements IRemoteService {
    public RemoteServiceStub() {
        // Registering this object under DESCRIPTOR is what lets queryLocalInterface find it in
        // asInterface.
        attachInterface(this, DESCRIPTOR);
    }

    public static IRemoteService asInterface(IBinder obj) {
        if (obj == null) return null;
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        // A same-process binder yields the implementation itself, so its calls skip parcelling;
        // any other binder gets a proxy whose calls go through transact.
        if (iin != null && iin instanceof IRemoteService) return (IRemoteService) iin;

        return new RemoteServiceProxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
        case INTERFACE_TRANSACTION: {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        case TRANSACTION_registerCallback: {
            data.enforceInterface(DESCRIPTOR);
            IRemoteCallback callback = RemoteServiceCallbackStub.asInterface(data.readStrongBinder());
            registerCallback(callback);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_unregisterCallback: {
            data.enforceInterface(DESCRIPTOR);
            IRemoteCallback callback = RemoteServiceCallbackStub.asInterface(data.readStrongBinder());
            unregisterCallback(callback);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_setColor: {
            data.enforceInterface(DESCRIPTOR);
            int colorParam = data.readInt();
            setColor(colorParam);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_setLevel: {
            data.enforceInterface(DESCRIPTOR);
            int level = data.readInt();
            boolean animate = (0 != data.readInt());
            setLevel(level, animate);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_setSleepPalette: {
            data.enforceInterface(DESCRIPTOR);
            boolean sleepPalette = (0 != data.readInt());
            setSleepPalette(sleepPalette);
            reply.writeNoException();
            return true;
        }
        }
        // Unknown codes fall to Binder's default handling, which returns false for codes it does
        // not handle.
        return super.onTransact(code, data, reply, flags);
    }

    static final String DESCRIPTOR = "protect.eye.filterv.service.IRemoteService";

    /**
     * Codes run consecutively from FIRST_CALL_TRANSACTION and are shared by proxy and stub.
     * Reordering them changes which method a given number invokes for any caller built with
     * different values.
     */
    static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_setColor = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_setLevel = IBinder.FIRST_CALL_TRANSACTION + 3;
    static final int TRANSACTION_setSleepPalette = IBinder.FIRST_CALL_TRANSACTION + 4;
}
