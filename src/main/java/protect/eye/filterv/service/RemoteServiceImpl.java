package protect.eye.filterv.service;

import android.os.Message;

import protect.eye.util.PrefStore;

/**
 * Binder-side implementation. Level changes are handed to eventHandler as message 2, with arg1 as
 * the level and arg2 as the animate flag.
 */
class RemoteServiceImpl extends RemoteServiceStub {
    final FloatWindowService service;

    RemoteServiceImpl(FloatWindowService s) {
        service = s;
    }

    @Override
    public void setColor(int color) {
        service.savedColor = color;
        PrefStore.putInt("color", color);
        Message msg = service.eventHandler.obtainMessage();
        msg.what = 2;
        // Reapplies the current level, animated, so the new colour shows right away.
        msg.arg1 = service.filterCount;
        msg.arg2 = 1;
        msg.sendToTarget();
    }

    @Override
    public void setLevel(int level, boolean animate) {
        service.filterCount = level;
        // Drops queued level changes so that only the latest level is applied.
        service.eventHandler.removeMessages(2);

        Message msg = service.eventHandler.obtainMessage();
        msg.what = 2;
        msg.arg1 = level;
        msg.arg2 = animate ? 1 : 0;
        msg.sendToTarget();
    }

    @Override
    public void registerCallback(IRemoteCallback cb) {
        if (cb != null) service.callbacks.register(cb);
    }

    @Override
    public void setSleepPalette(boolean sleepPalette) {
        // The tint computation reads sleepPalette when ViewMessageHandler reapplies the level;
        // filterEnabled is not written.
        service.sleepPalette = sleepPalette;
        FloatWindowService.uiHandler.sendEmptyMessage(5);
    }

    @Override
    public void unregisterCallback(IRemoteCallback cb) {
        if (cb != null) service.callbacks.unregister(cb);
    }
}
