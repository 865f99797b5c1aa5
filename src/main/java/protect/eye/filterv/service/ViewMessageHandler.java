/*
 * Handler on the given Looper that repaints the overlay, reloads the filter level and records a
 * daily activity event. Code 4 applies the animated currentColor, and 6 applies a tint computed
 * from level arg1, the saved colour and sleepPalette. Code 5 reapplies the stored filter count
 * gradually, and 2 records the event and clears pendingState.
 */
package protect.eye.filterv.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import protect.eye.util.PrefStore;
import protect.eye.util.ReportScheduler;

class ViewMessageHandler extends Handler {
    final FloatWindowService service;

    ViewMessageHandler(FloatWindowService s, Looper l) {
        super(l);
        service = s;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 4:
            if (FilterOverlay.overlay != null) FilterOverlay.overlay.setBackgroundColor(FloatWindowService.currentColor);
            break;
        case 5:
            // With no stored filtercount, the level defaults to 45.
            int s = PrefStore.getInt("filtercount", 45);

            service.setFilterLevelGradual(s);
            break;
        case 6:
            if (FilterOverlay.overlay != null)
                FilterOverlay.overlay.setBackgroundColor(FilterOverlay.computeTintColorDefault(msg.arg1, service.savedColor, service.sleepPalette));
            break;
        case 2:
            try {
                if (FloatWindowService.cleanMode)
                    ReportScheduler.recordEvent(service, "active_today_cleanMode");
                else ReportScheduler.recordEvent(service, "active_today");

                
                service.pendingState = false;
            } catch (Exception e) {
            }
            break;
        }

    }
}
