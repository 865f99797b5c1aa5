/*
 * Timer tick that does nothing while FloatWindowService.receiving is set or input is debouncing.
 * Otherwise it takes one branch per tick: it refreshes the filter when the cooldown runs out,
 * sends a pending state message to uiHandler, or, outside clean mode, checks the foreground app.
 * The check warns once through the static tempWarned flag, a toast and a temporary toggle
 * broadcast when the package installer comes up over a showing overlay. When the installer is gone
 * and the overlay is hidden, it sends the toggle again. Every exception is caught, so none reaches
 * the Timer thread, which would stop it.
 */
package protect.eye.filterv.service;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;

import java.util.TimerTask;

/**
 * 定期检测前台是否为系统安装器并提示用户
 */
class ForegroundWatchTask extends TimerTask {
    final FloatWindowService service;
    public int pollInterval = 3;
    private boolean debouncing = false;

    private long lastInputTime;


    private int ticks = 0;

    private void checkInstallerForeground() {
        // Before Lollipop the top activity's class name is matched; from Lollipop on, the
        // foreground process name is matched against the installer package.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && service.foregroundName.contains("PackageInstallerActivity")) ||
            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && service.foregroundName.contains("com.android.packageinstaller"))) {
            if (!FloatWindowService.tempWarned && FilterOverlay.isShowing()) {
                FloatWindowService.tempWarned = true;
                if (FloatWindowService.uiHandler != null) {
                    FloatWindowService.uiHandler.post(new ShowWarningToastTask(this));
                }
                Intent intent = new Intent("triggle.protect.filterv").putExtra("isFromSrv", true);
                intent.putExtra("temp", true);
                service.sendBroadcast(intent);
            }
        } else {
            if (FloatWindowService.tempWarned && !FilterOverlay.isShowing()) {
                Intent intent = new Intent("triggle.protect.filterv").putExtra("isFromSrv", true);
                intent.putExtra("temp", true);
                service.sendBroadcast(intent);
                FloatWindowService.tempWarned = false;
            }
        }
    }

    public int pollCount = 0;

    ForegroundWatchTask(FloatWindowService s) {
        service = s;
    }

    private int cooldown = 0;

    @Override
    public void run() {
        try {
            if (FloatWindowService.receiving) return;


            if (debouncing) {
                long now = System.currentTimeMillis();
                // Each debouncing tick records its time. Debouncing ends only when two consecutive
                // ticks are more than 800 ms apart, and the first tick, with lastInputTime still
                // 0, never ends it.
                if (lastInputTime != 0 && now - lastInputTime > 800) {
                    debouncing = false;
                }
                lastInputTime = now;
                return;
            }


            // Post-decrement: with cooldown at 0, the first run refreshes and sets 307. The next
            // 307 ticks read 307 down to 1 and take the other branches, and the tick that reads 0
            // refreshes again.
            if (cooldown-- <= 0) {
                try {
                    service.autoRefreshFilter();
                } catch (Exception e) {}
                cooldown = 307;
            } else if (service.pendingState && FloatWindowService.uiHandler != null) {
                try {
                    FloatWindowService.uiHandler.sendEmptyMessage(2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                service.pendingState = false;
            } else if (!FloatWindowService.cleanMode) {
                if (service.android5NoRoot) {
                    ticks++;
                    // On the no-root Android 5 path, the CPU check runs every third tick and only
                    // when vivoOppoFlag is set; ticks resets to 0 each time it runs.
                    if (service.vivoOppoFlag && ticks % 3 == 0) {
                        ticks = 0;
                        service.checkCpuUsage();
                    }

                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        service.foregroundName = FilterOverlay.getForegroundProcessName(service);
                    } else {
                        ComponentName componentInfo = FilterOverlay.getTopActivity(service);
                        service.foregroundName = componentInfo.getClassName();
                    }

                    if (service.foregroundName == null) return;
                    checkInstallerForeground();
                }


            }


        } catch (Exception e) {}
    }
}
