/*
 * Runnable form of the reset branch in ForegroundWatchTask.checkInstallerForeground. Clearing the
 * static tempWarned here lets a later installer detection warn again.
 */
package protect.eye.filterv.service;

import android.content.Intent;

/**
 * 已发出临时提示且过滤层未显示时，发送切换广播并清除提示标记
 */
class TriggerResetTask implements Runnable {
    final FloatWindowService service;

    TriggerResetTask(FloatWindowService s) {
        service = s;
    }

    @Override
    public void run() {
        if (FloatWindowService.tempWarned && !FilterOverlay.isShowing()) {
            Intent intent = new Intent("triggle.protect.filterv").putExtra("isFromSrv", true);
            intent.putExtra("temp", true);
            service.sendBroadcast(intent);
            FloatWindowService.tempWarned = false;
        }
    }
}
