/*
 * Receiving side of the IRemoteCallback binder protocol: subclasses implement the two callbacks,
 * and onTransact checks the interface token and dispatches on the transaction code. asInterface
 * returns the local object when the binder lives in this process, and otherwise wraps it in a
 * RemoteServiceCallbackProxy that turns calls into transactions.
 */
package protect.eye.filterv.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteServiceCallbackStub extends Binder implements IRemoteCallback {
    /**
     * The proxy writes this same token, and enforceInterface throws a SecurityException when the
     * received token differs.
     */
    static final String DESCRIPTOR = "protect.eye.filterv.service.IRemoteServiceCallback";
    /**
     * These codes must match the ones RemoteServiceCallbackProxy sends, or calls reach the wrong
     * callback or fall through to Binder.
     */
    static final int TRANSACTION_onFilterCountChanged = 2;
    static final int TRANSACTION_onStateChanged = 1;
    
    public RemoteServiceCallbackStub() {
        // Registering this object under DESCRIPTOR lets queryLocalInterface return it, so
        // in-process callers skip parceling.
        attachInterface(this, DESCRIPTOR);
    }
    
    public static IRemoteCallback asInterface(IBinder binder) {
        if (binder == null)
            return null;
        IInterface iinterface = binder.queryLocalInterface(DESCRIPTOR);
        if(iinterface != null && (iinterface instanceof IRemoteCallback)) {
            return (IRemoteCallback)iinterface;
        } else {
            return new RemoteServiceCallbackProxy(binder);
        }
    }
    
    @Override
    public IBinder asBinder() {
        return this;
    }
    
    @Override
    public boolean onTransact(int actionCode, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch(actionCode) {
            // Answers the framework's descriptor query with DESCRIPTOR.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_onStateChanged: {
                data.enforceInterface(DESCRIPTOR);
                boolean flagBool = data.readInt() != 0;
                onStateChanged(flagBool);
                return true;
            }
            case TRANSACTION_onFilterCountChanged: {
                data.enforceInterface(DESCRIPTOR);
                onFilterCountChanged();
                return true;
            }
        }
        // Unknown codes go to Binder's default handling.
        return super.onTransact(actionCode, data, reply, flags);
    }
}
