/*
 * Any failure from removeView, for example a guideView that is not attached, is caught and
 * ignored, so a second run does not throw.
 */
package protect.eye.filterv.service;

import android.content.Context;
import android.view.WindowManager;

/**
 * 从窗口中移除 guideView
 */
class RemoveViewTask implements Runnable {
    final FloatWindowService service;

    RemoveViewTask(FloatWindowService s) {
        service = s;
    }

    @Override
    public void run() {
        try {
            WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
            wm.removeView(service.guideView);
        } catch (Exception e) {
        }
    }
}
