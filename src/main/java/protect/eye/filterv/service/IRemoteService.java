package protect.eye.filterv.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Each method maps to a transaction code in RemoteServiceStub, and RemoteServiceProxy must marshal
 * the arguments in the same order.
 */
public interface IRemoteService extends IInterface {

    /** Register a callback interface. */
    public void registerCallback(IRemoteCallback cb) throws RemoteException;

    /** Remove a previously registered callback interface. */
    public void unregisterCallback(IRemoteCallback cb) throws RemoteException;

    /** 设置过滤颜色 */
    public void setColor(int color) throws RemoteException;

    /** 设置过滤强度 */
    public void setLevel(int level, boolean animate) throws RemoteException;

    /**
     * Whether the sleep-time palette applies. Sent over binder as int 1 or 0.
     */
    public void setSleepPalette(boolean sleepPalette) throws RemoteException;
}
