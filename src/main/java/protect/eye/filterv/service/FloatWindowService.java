/*
 * Runs a long-lived foreground service that keeps a tinted screen overlay and a custom control
 * notification (id 1) in step with values stored in PrefStore. Notification buttons, other
 * components and screen on/off events all send broadcasts to a receiver registered in onCreate,
 * and handleAction dispatches them: it updates keys such as "state", "isAuto" and "filtercount",
 * shows or hides the overlay through FilterOverlay, and patches or rebuilds the RemoteViews before
 * reposting. Filter strength 0..100 is turned into a color and applied either at once or through a
 * shared ARGB ObjectAnimator. While the screen is on, a Timer runs ForegroundWatchTask every
 * refreshInterval milliseconds. Static fields hold the current color, the animator and the
 * main-thread handler, so they outlive any single call.
 */
package protect.eye.filterv.service;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.stericson.shell.Shell;
import com.umeng.analytics.AnalyticsConfig;

import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;

import protect.eye.filterv.ConfigActivity;
import protect.eye.filterv.R;
import protect.eye.filterv.config.ConfigManager;
import protect.eye.filterv.net.DebugFlags;
import protect.eye.schedule.AutoFilterPlan;
import protect.eye.schedule.RuleSelector;
import protect.eye.util.PrefStore;
import protect.eye.util.ReportScheduler;
import protect.eye.util.RomUtils;
import protect.eye.util.StabilityTester;
import com.jaredrummler.android.processes.models.Cgroup;
import com.jaredrummler.android.processes.models.ControlGroup;

public class FloatWindowService extends Service {
    /**
     * Last level accepted by setFilterLevel or autoRefreshFilter; the animated path compares it
     * with the new level to size the animation.
     */
    private static int filterLevel;
    /**
     * Period in milliseconds of the foreground-watch timer, used by both startTimer and
     * onStartCommand.
     */
    private static long refreshInterval = 2000L;
    private final int msgCodeOne = 1;
    private final int msgCodeTwo = 2;
    /**
     * After autoRefreshFilter computes a color it sends this code to uiHandler, so the overlay is
     * repainted on the main thread rather than by the caller.
     */
    private final int msgApplyColor = 4;
    /**
     * msgStateChanged and msgCountChanged are sent to eventHandler after the on/off state or the
     * level changes on a request that came from the notification.
     */
    private final int msgStateChanged = 5;
    private final int msgCountChanged = 6;
    /**
     * Color last applied or targeted; in the animated path a value of 0 is read as unknown, and
     * the start color is then reloaded from "gradual_color".
     */
    public static int currentColor;
    /**
     * One animator shared by all calls; it is cancelled before every new change, so two animations
     * never write the overlay color at once.
     */
    static ObjectAnimator colorAnimator;
    static Handler uiHandler;
    /**
     * Set once checkCpuUsage has shown its toast and closed the filter temporarily; cleared when
     * the filter is opened again through the toggle broadcast.
     */
    static boolean tempWarned = false;
    private static boolean torchOn = false;
    /**
     * While true, the control notification is removed and buildNotification only records the state
     * text.
     */
    static boolean cleanMode = false;
    /**
     * Remote callback registrations; all are released by kill() in onDestroy.
     */
    final RemoteCallbackList<IRemoteCallback> callbacks;
    String foregroundName;
    String label;
    private Notification notification;
    private RemoteViews remoteViews;
    View guideView;
    private boolean autoMode = false;
    private boolean noShowInNotify = false;
    private int iconResId;

    private NotificationManager notificationManager;
    private BroadcastReceiver screenReceiver;
    private String lastText;
    private Timer timer;
    private ForegroundWatchTask refreshTask;
    /**
     * null means the watched process has not been observed yet; after that it holds whether it was
     * in the foreground at the last check.
     */
    private Boolean installerFocused;
    /**
     * A null or non-positive value makes checkCpuUsage run a "ps" shell command instead of reading
     * a cgroup.
     */
    Integer installerPid;
    /**
     * Chooses the palette passed to FilterOverlay.computeTintColorDefault; refreshed from
     * FilterOverlay.isSleepTime whenever startTimer runs.
     */
    boolean sleepPalette;
    /**
     * Base tint color loaded from pref "color"; a toggle intent carrying a "color" extra replaces
     * and persists it.
     */
    int savedColor;
    /**
     * -1 means not yet loaded from pref "currentDay"; otherwise a day number from 1 (Monday) to 7
     * (Sunday) as computed in checkDayChange.
     */
    private int savedDay;
    private WindowManager.LayoutParams overlayParams;
    private TelephonyManager telephonyManager;
    private CallStateListener callStateListener;
    private Camera camera;
    boolean vivoOppoFlag;
    private boolean oppoFlagged;
    /**
     * When true, screen on/off broadcasts neither stop nor start the timer.
     */
    boolean keepOnScreenOff;
    boolean filterEnabled;
    private String channel;
    /**
     * Starts at -1 so the first configuration change always counts as an orientation change.
     */
    private int lastOrientation;
    private int dayOfWeek;
    private String country;
    private String appVersion;
    int filterCount;
    boolean pendingState;
    private boolean pendingDayCheck;
    boolean running;
    final String tag;
    /**
     * Computed at the end of onCreate and persisted as "isAndroid5WithOutRoot".
     */
    boolean android5NoRoot;
    private boolean sdk23Plus;
    private RuleSelector ruleSelector;
    /**
     * Returned from onBind only for the remote-service action.
     */
    private final RemoteServiceStub binder;
    /**
     * Bound to the main looper, so its messages run on the UI thread whichever thread sends them.
     */
    final Handler eventHandler;
    /**
     * Posted to uiHandler when the watched process disappears or leaves the foreground.
     */
    private final Runnable restoreRunnable;

    /**
     * True only while handleAction is running.
     */
    static boolean receiving = false;


    /**
     * Sets start values for the instance fields; both handlers are bound to the main looper here,
     * before onCreate runs.
     */
    public FloatWindowService() {
        sleepPalette = FilterOverlay.isSleepTime();
        autoMode = false;
        noShowInNotify = false;
        filterEnabled = true;
        keepOnScreenOff = false;
        vivoOppoFlag = true;
        oppoFlagged = false;
        channel = "";
        lastOrientation = -1;
        country = "";
        savedDay = -1;
        pendingDayCheck = false;
        installerPid = null;
        installerFocused = null;
        pendingState = false;
        tag = FloatWindowService.class.getSimpleName();
        callbacks = new RemoteCallbackList();
        foregroundName = "";
        binder = new RemoteServiceImpl(this);
        eventHandler = new ServiceMessageHandler(this, Looper.getMainLooper());
        android5NoRoot = false;
        sdk23Plus = false;
        restoreRunnable = new TriggerResetTask(this);
        running = true;
    }

    /**
     * Binds a view to the toggle broadcast; "isFromSrv" true marks the request as coming from the
     * service's notification, and "notGradual" false asks for an animated show.
     */
    private void bindToggleClick(int viewId) {
        Intent notifyIntent = new Intent("triggle.protect.filterv").putExtra("isFromSrv", true);
        notifyIntent.putExtra("notGradual", false);
        notifyIntent.putExtra("notifyTouch", true);
        PendingIntent pending = PendingIntent.getBroadcast(this, 0, notifyIntent, 0);
        this.remoteViews.setOnClickPendingIntent(viewId, pending);
    }

    /**
     * Applies a level in 0..100 and persists it; values outside the range are ignored with nothing
     * saved. Without animation the color is set directly; with animation it moves from
     * currentColor to the new color.
     */
    @SuppressLint("NewApi")
    synchronized void setFilterLevel(int level, boolean animate) {

        if (level < 0 || level > 100) {
            return;
        }

        // Non-animated path: stops any running animation first, or it would overwrite the color
        // set here on its next frame.
        if (!animate) {
            if (colorAnimator != null) {
                colorAnimator.cancel();
            }
            filterLevel = level;
            currentColor = FilterOverlay.computeTintColorDefault(level, this.savedColor, this.sleepPalette);
            if (FilterOverlay.overlay != null) {
                FilterOverlay.overlay.setBackgroundColor(currentColor);
            }
            saveFilterCount(level);

        } else {
            int previous = filterLevel;
            filterLevel = level;
            if (FilterOverlay.overlay != null) {

                // ObjectAnimator needs API 11, so older systems get the color directly.
                if (Build.VERSION.SDK_INT < 11) {
                    FilterOverlay.overlay.setBackgroundColor(FilterOverlay.computeTintColorDefault(level, this.savedColor, this.sleepPalette));
                    saveFilterCount(level);
                    return;
                }

                int requestedColor = FilterOverlay.computeTintColorDefault(level, this.savedColor, this.sleepPalette);
                // In a fresh process currentColor is 0, so the last animated target persisted in
                // "gradual_color" is used as the start color.
                if (currentColor == 0) {
                    currentColor = PrefStore.getInt("gradual_color", 0);
                }
                // Persists the target before animating, so a later process starts from the color
                // this call ends on.
                PrefStore.putInt("gradual_color", requestedColor);
                int fromColor = currentColor;
                currentColor = requestedColor;

                if (colorAnimator != null) {
                    colorAnimator.cancel();
                }

                // Same start and end color: nothing to animate, so it is set directly.
                if (requestedColor == fromColor) {
                    FilterOverlay.overlay.setBackgroundColor(FilterOverlay.computeTintColorDefault(level, this.savedColor, this.sleepPalette));
                    saveFilterCount(level);
                    return;
                }

                // Animates the overlay's "color" property, so it relies on the overlay view
                // exposing a setter of that name; ArgbEvaluator blends each channel separately.
                colorAnimator = ObjectAnimator.ofInt(FilterOverlay.overlay, "color", fromColor, requestedColor);
                colorAnimator.setEvaluator(new ArgbEvaluator());
                colorAnimator.setStartDelay(0L);

                // The duration is 1000 ms when coming from level 0 or staying at the same level,
                // otherwise 20 ms per level step; 45 to 75 gives 600 ms, 50 to 40 gives 200 ms.
                if (previous == 0 || previous == level) {
                    colorAnimator.setDuration(1000L);

                } else {
                    long duration = 20L * Math.abs(previous - level);
                    colorAnimator.setDuration(duration);
                }

                colorAnimator.addUpdateListener(new ColorAnimatorListener(this));
                colorAnimator.start();
            }


            // The level is persisted even when no overlay exists and nothing was painted.
            saveFilterCount(level);
        }

    }


    /**
     * Only when oppoFlagged was set in onCreate; it replaces all notification flags with
     * FLAG_FOREGROUND_SERVICE rather than adding to them.
     */
    private void applyFlags(Notification target) {
        if (this.oppoFlagged && target != null) {
            target.flags = Notification.FLAG_FOREGROUND_SERVICE;
        }
    }


    /**
     * Reads the level from the preference (default 50) rather than filterCount, so callers must
     * save first; eventHandler hears of it only when the request came from the notification.
     */
    private void updateFilterText(Intent intent) {
        int value = PrefStore.getInt("filtercount", 50);
        this.remoteViews.setTextViewText(R.id.notify_level, value + "%");

        if (intent.getBooleanExtra("isFromSrv", false)) {
            eventHandler.sendEmptyMessage(msgCountChanged);
        }
    }

    /**
     * Launcher-style intent for the given activity; FLAG_UPDATE_CURRENT refreshes any matching
     * pending intent that already exists.
     */
    private void bindActivityClick(Class<?> activityType, int viewId) {
        Intent intent = new Intent(this, activityType);
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(viewId, pendingIntent);
    }

    /**
     * Rebuilds the notification from scratch and posts it only when showNotification is true;
     * onCreate and the clean-mode exit pass false because startForeground posts it. text, when not
     * null, replaces the state text as ticker.
     */
    @SuppressLint("NewApi")
    private void buildNotification(String text, boolean showNotification) {

        // In clean or hidden mode no views are built; only lastText and the manager are set, and
        // remoteViews and notification keep whatever values they had.
        if (cleanMode || noShowInNotify) {
            lastText = "";
            if (FilterOverlay.isShowing()) {
                lastText = getString(R.string.filter_on);
            } else {
                lastText = getString(R.string.filter_off);
            }


            if (text != null) {
                lastText = text;
            }
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            return;
        }

        lastText = "";
        remoteViews = new RemoteViews(this.getPackageName(), R.layout.notify_control);

        // On API 16 and later, locales other than TW, HK and CN get a 15 dip status text; country
        // is set by detectCountry in onCreate.
        if (Build.VERSION.SDK_INT >= 16 && !country.contains("TW") && !country.contains("HK") && !country.contains("CN"))
            this.remoteViews.setTextViewTextSize(R.id.notify_status, TypedValue.COMPLEX_UNIT_DIP, 15);
        iconResId = R.drawable.notify_icon_on;
        bindToggleClick(R.id.notify_toggle);
        bindToggleClick(R.id.notify_status);
        bindStopButton();
        if (FilterOverlay.isShowing()) {
            lastText = getString(R.string.filter_on);
            remoteViews.setImageViewResource(R.id.notify_icon, iconResId);
            remoteViews.setImageViewResource(R.id.notify_toggle, R.drawable.notify_toggle_on);
            if (PrefStore.getBoolean("state", false) && PrefStore.getBoolean("isAuto", false)) {
                remoteViews.setTextViewText(R.id.notify_status, getString(R.string.notify_auto));

            } else {
                remoteViews.setTextViewText(R.id.notify_status, getString(R.string.notify_opened));
            }

            // The percentage is filled in only when the filter is on in manual mode; otherwise the
            // level text keeps its layout value.
            if (PrefStore.getBoolean("state", false) && !PrefStore.getBoolean("isAuto", false)) {
                int value = PrefStore.getInt("filtercount", 45);
                remoteViews.setTextViewText(R.id.notify_level, value + "%");
            }

            updateAutoViews();
        } else {
            lastText = getString(R.string.filter_off);
            remoteViews.setImageViewResource(R.id.notify_icon, R.drawable.notify_icon_off);
            remoteViews.setImageViewResource(R.id.notify_toggle, R.drawable.notify_toggle_off);
            remoteViews.setTextViewText(R.id.notify_status, getString(R.string.notify_closed));

            updateAutoViews();
        }

        // Devices without a camera flash get no torch button.
        if (hasFlash()) {
            bindLightButton();
            if (remoteViews != null)
                if (torchOn) {
                    remoteViews.setImageViewResource(R.id.notify_torch, R.drawable.notify_torch_on);
                } else {
                    remoteViews.setImageViewResource(R.id.notify_torch, R.drawable.notify_torch_off);
                }
        } else {
            if (remoteViews != null) {
                remoteViews.setViewVisibility(R.id.notify_torch, View.GONE);
            }

        }


        bindBrightnessButtons();
        bindToggleButton();

        bindActivityClick(ConfigActivity.class, R.id.notify_icon);

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        try {
            // Cancels the old id 1 notification first; any failure is only logged so the rebuild
            // continues.
            notificationManager.cancel(1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        // API 11 and later take the custom view through the builder; older versions set the fields
        // on the Notification directly, with an empty broadcast as content intent.
        if (Build.VERSION.SDK_INT >= 11) {
            builder.setSmallIcon(R.drawable.notify_icon_on).setContent(remoteViews);
        }

        notification = builder.getNotification();
        if (Build.VERSION.SDK_INT < 11) {
            notification.contentView = remoteViews;
            notification.icon = R.drawable.notify_icon_on;
            notification.contentIntent = PendingIntent.getBroadcast(this, 0, new Intent(), 0);
        }

        if (text != null) {
            lastText = text;
        }
        notification.tickerText = lastText;

        if (showNotification) {

            try {

                applyFlags(notification);

                notificationManager.notify(1, notification);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    final synchronized void setFilterLevelGradual(int level) {
        this.setFilterLevel(level, true);
    }

    private void saveFilterCount(int value) {
        this.filterCount = value;
        PrefStore.putInt("filtercount", value);
    }


    private void ensureHandler() {
        if (uiHandler == null) {
            uiHandler = new ViewMessageHandler(this, Looper.getMainLooper());
        }
    }

    private void detectCountry() {
        country = "CN";
        try {
            Configuration config = getResources().getConfiguration();
            country = config.locale.getCountry();
        } catch (Exception ex) {
        }
    }

    /**
     * Three cases: filter disabled shows the auto group, enabled in manual mode shows the manual
     * group, enabled in auto mode shows the auto group; so manual controls appear only when the
     * filter is on and "isAuto" is false.
     */
    private void updateAutoViews() {
        if (remoteViews != null) {
            remoteViews.setViewVisibility(R.id.notify_group, View.VISIBLE);
            if (!filterEnabled) {
                remoteViews.setViewVisibility(R.id.notify_manual_group, View.GONE);
                remoteViews.setViewVisibility(R.id.notify_auto_group, View.VISIBLE);
            } else if (!PrefStore.getBoolean("isAuto", false) && filterEnabled) {
                remoteViews.setViewVisibility(R.id.notify_manual_group, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.notify_auto_group, View.GONE);
            } else {
                remoteViews.setViewVisibility(R.id.notify_manual_group, View.GONE);
                remoteViews.setViewVisibility(R.id.notify_auto_group, View.VISIBLE);
            }
        }
    }

    /**
     * The two buttons send different actions, so their pending intents stay separate even though
     * both use request code 0 and carry "isFromSrv" true.
     */
    private void bindBrightnessButtons() {
        Intent decreaseIntent = new Intent("bright.decrease.filterv");
        PendingIntent decreasePending = PendingIntent.getBroadcast(this, 0,
                decreaseIntent.putExtra("isFromSrv", true), 0);
        remoteViews.setOnClickPendingIntent(R.id.notify_decrease, decreasePending);


        Intent increaseIntent = new Intent("bright.increase.filterv");
        PendingIntent increasePending = PendingIntent.getBroadcast(this, 0,
                increaseIntent.putExtra("isFromSrv", true), 0);
        remoteViews.setOnClickPendingIntent(R.id.notify_increase, increasePending);
    }

    /**
     * Tapping the level text sends the toggle broadcast without "isFromSrv", so handleAction does
     * not treat it as a notification request.
     */
    private void bindToggleButton() {
        Intent intent = new Intent("triggle.protect.filterv");
        PendingIntent pending = PendingIntent.getBroadcast(this, 0, intent, 0);
        remoteViews.setOnClickPendingIntent(R.id.notify_level, pending);
    }

    private void bindStopButton() {
        Intent intent = new Intent("triggle.filter.stop");
        PendingIntent pending = PendingIntent.getBroadcast(this, 0, intent, 0);
        remoteViews.setOnClickPendingIntent(R.id.notify_stop, pending);
    }

    private void bindLightButton() {
        Intent torchIntent = new Intent("triggle.light.filterv");
        PendingIntent pending = PendingIntent.getBroadcast(this, 0, torchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.notify_torch, pending);
    }

    /**
     * Does nothing unless auto mode and the filter are both on. When the triggered rule's level
     * differs from filterCount, it broadcasts the new value to the seek bar and, if it lies in
     * 0..100, applies the color through uiHandler without animation and saves it; e.g. 45 with a
     * rule at 60 broadcasts 60, repaints and stores 60.
     */
    final void autoRefreshFilter() {

        if (!autoMode || !filterEnabled) {
            return;
        }
        AutoFilterPlan plan = ruleSelector.findTriggeredRule(true);
        if (plan == null) {
            return;
        }

        int newValue = plan.getLevel();
        if (filterCount != newValue) {

            sendBroadcast(new Intent("auto.refreshSeekBar").putExtra("filtercount", newValue));
            if (newValue >= 0 && newValue <= 100) {


                filterLevel = newValue;
                currentColor = FilterOverlay.computeTintColorDefault(newValue, savedColor, sleepPalette);
                uiHandler.sendEmptyMessage(msgApplyColor);
                saveFilterCount(newValue);

            }
        }
    }

    /**
     * Refreshes autoMode from "isAuto" as a side effect; a missing entry counts as false.
     */
    private boolean isAutoEnabled() {
        if (PrefStore.getEntry("isAuto") != null && PrefStore.getBoolean("isAuto", false)) {
            autoMode = true;
        } else {
            autoMode = false;
        }

        return autoMode;
    }

    /**
     * Reloads filterCount from the preference, default 45, and returns it.
     */
    private int loadFilterCount() {
        filterCount = PrefStore.getInt("filtercount", 45);
        return filterCount;
    }

    /**
     * Runs once per new day: saves the day, loads remote config at once if DebugFlags.isEnabled,
     * otherwise defers it through pendingDayCheck until DebugFlags.enabled is true, and records
     * "srv_act_today". Every exception is swallowed.
     */
    private void checkDayChange() {

        try {

            // The stored default of 0 lies outside 1..7, so the first run always counts as a new
            // day.
            if (savedDay == -1) {
                savedDay = PrefStore.getInt("currentDay", 0);
            }

            Calendar calendar = Calendar.getInstance();

            dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

            // Calendar numbers Sunday as 1 to Saturday as 7; this remaps to Monday 1 to Sunday 7,
            // e.g. Monday 2 becomes 1 and Sunday 1 becomes 7.
            if (dayOfWeek == Calendar.SUNDAY) {
                dayOfWeek = 7;
            } else {
                dayOfWeek = dayOfWeek - 1;
            }

            if (dayOfWeek != savedDay) {

                PrefStore.putInt("currentDay", dayOfWeek);
                savedDay = dayOfWeek;
                if (DebugFlags.isEnabled(this)) {
                    ConfigManager.getInstance(this).loadRemoteConfig(this);

                } else {
                    pendingDayCheck = true;
                }

                ReportScheduler.recordEvent(this, "srv_act_today");
            }

            if (pendingDayCheck && DebugFlags.enabled) {
                pendingDayCheck = false;
                ConfigManager.getInstance(this).loadRemoteConfig(this);

            }
        } catch (Exception ex) {

        }

    }

    /**
     * Cancels the timer, then removes every pending message and runnable on uiHandler, including a
     * queued restoreRunnable or guide removal, before reposting the notification. uiHandler must
     * exist, which onCreate ensures.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        uiHandler.removeCallbacksAndMessages(null);

        try {
            buildNotification(null, true);
        } catch (Exception ex) {
        }
    }

    /**
     * Re-applies the stored level with animation every time the screen turns on, even if a timer
     * is already running; a new timer is only created when none exists.
     */
    private void startTimer() {
        ensureHandler();
        sleepPalette = FilterOverlay.isSleepTime();
        setFilterLevelGradual(loadFilterCount());

        if (timer != null) {
            return;
        }

        try {
            timer = new Timer();
            refreshTask = new ForegroundWatchTask(this);

            // With the filter on in auto mode, "isAutoLight" is set before polling starts.
            if (PrefStore.getBoolean("state", false) && PrefStore.getBoolean("isAuto", false)) {
                PrefStore.putBoolean("isAutoLight", true);
            }
            timer.scheduleAtFixedRate(refreshTask, 0, refreshInterval);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Watches the process held in installerPid through its cpu cgroup. If the cgroup cannot be
     * read, the process is treated as gone: restoreRunnable is posted and the pid forgotten.
     * Without a pid, a non-root "ps" command runs through the shell library and errors are
     * ignored.
     */
    final void checkCpuUsage() {

        if (this.installerPid != null && this.installerPid > 0) {
            Cgroup cgroup = null;
            try {
                cgroup = Cgroup.get(this.installerPid);
            } catch (IOException ex) {
                ex.printStackTrace();
            }


            if (cgroup == null) {
                uiHandler.post(this.restoreRunnable);
                installerFocused = null;
                installerPid = null;
                return;
            }

            ControlGroup cpuGroup = cgroup.getGroup("cpu");
            if (cpuGroup == null) {
                return;
            }

            boolean isFocused;

            // a process outside bg_non_interactive runs in the foreground
            isFocused = !cpuGroup.group.contains("bg_non_interactive");

            // The warning branch runs only when the process is in the foreground now and was not
            // at the last check (or was never checked); a background process posts restoreRunnable
            // on every poll.
            if (this.installerFocused != null && this.installerFocused || !isFocused) {

                if (!isFocused) {
                    uiHandler.post(restoreRunnable);
                }

            } else if (!tempWarned && FilterOverlay.isShowing()) {
                tempWarned = true;
                if (uiHandler != null) {
                    uiHandler.post(new ShowToastTask(this));
                }

                Intent closeIntent = new Intent("triggle.protect.filterv");
                closeIntent.putExtra("isFromSrv", true);
                closeIntent.putExtra("temp", true);
                sendBroadcast(closeIntent);
            }

            this.installerFocused = isFocused;

        } else {

            try {
                PackageInstallerCommand command = new PackageInstallerCommand(this, 0, false, "ps");
                Shell.open(false).run(command);
            } catch (Exception ex) {
            }

        }
    }

    /**
     * Asks the package manager for FEATURE_CAMERA_FLASH; decides whether the torch button is shown
     * and whether turnLightOn tries the camera.
     */
    public Boolean hasFlash() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * Dispatches every broadcast registered in registerActions by action string; any action not
     * listed falls through and only toggles the receiving flag.
     */
    protected void handleAction(Context context, Intent intent) {
        receiving = true;

        // Screen off also checks for a new day; the timer is stopped and restarted with the screen
        // unless keepOnScreenOff is set.
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            checkDayChange();
            if (!keepOnScreenOff) {
                stopTimer();
            }
        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {

            if (!keepOnScreenOff) {
                startTimer();
            }
        } else if ("triggle.protect.filterv".equals(intent.getAction())) {
            // The toggle opens the filter when the overlay is hidden and closes it when showing. A
            // "temp" extra leaves the persisted "state" unchanged, so a temporary close does not
            // count as the user's choice.
            if (!FilterOverlay.isShowing()) {

                ReportScheduler.recordEvent(context, "notification_open_protect");
                tempWarned = false;

                if (!intent.getBooleanExtra("temp", false)) {
                    PrefStore.putBoolean("state", true);
                }

                filterEnabled = true;

                if (intent.hasExtra("color")) {
                    savedColor = intent.getIntExtra("color", 0);
                    PrefStore.putInt("color", savedColor);
                }

                if (intent.getBooleanExtra("notGradual", false)) {
                    FilterOverlay.showFilter(getApplicationContext(), false);
                } else {
                    FilterOverlay.showFilter(getApplicationContext(), true);
                }

                // Existing views are patched in place and reposted; without views the whole
                // notification is rebuilt.
                if (filterEnabled && this.remoteViews != null) {
                    this.remoteViews.setImageViewResource(R.id.notify_icon, this.iconResId);
                    this.remoteViews.setImageViewResource(R.id.notify_toggle, R.drawable.notify_toggle_on);
                    if (isAutoEnabled()) {
                        this.remoteViews.setTextViewText(R.id.notify_status, getString(R.string.notify_auto));

                        updateAutoViews();
                        // From the notification in auto mode, the triggered rule's level is stored
                        // and animated, or 0 when no rule matches.
                        if (intent.getBooleanExtra("isFromSrv", false)) {

                            AutoFilterPlan plan = ruleSelector.findTriggeredRule(false);
                            int level = plan != null ? plan.getLevel() : 0;

                            PrefStore.putInt("filtercount", level);
                            setFilterLevelGradual(level);
                            eventHandler.sendEmptyMessage(msgStateChanged);
                        }
                    } else {
                        this.remoteViews.setTextViewText(R.id.notify_status, getString(R.string.notify_opened));


                        if (intent.getBooleanExtra("isFromSrv", false)) {
                            int current = PrefStore.getInt("filtercount", 45);
                            // A stored level of 0, as left by the decrease branch, switches the
                            // filter into auto mode and applies the triggered rule's level; any
                            // other level clears auto mode.
                            if (current == 0) {
                                this.remoteViews.setTextViewText(R.id.notify_status, getString(R.string.notify_auto));
                                AutoFilterPlan plan = ruleSelector.findTriggeredRule(true);
                                if (plan != null) {
                                    setFilterLevelGradual(plan.getLevel());
                                }

                                PrefStore.putBoolean("isAuto", true);
                                autoMode = true;
                            } else {
                                PrefStore.putBoolean("isAuto", false);
                                autoMode = false;
                            }
                            eventHandler.sendEmptyMessage(msgStateChanged);
                        }
                        updateAutoViews();
                    }

                    if (PrefStore.getBoolean("state", false)) {
                        if (!this.isAutoEnabled()) {
                            int level = PrefStore.getInt("filtercount", 45);
                            this.remoteViews.setTextViewText(R.id.notify_level, level + "%");
                        }
                    }
                    // If reposting fails, for example with no notification object, the
                    // notification is rebuilt instead.
                    try {

                        applyFlags(this.notification);
                        this.notificationManager.notify(1, this.notification);
                    } catch (Exception ex) {
                        buildNotification(null, true);
                    }
                } else {
                    buildNotification(null, true);
                }
            } else {

                if (!intent.getBooleanExtra("temp", false)) {
                    PrefStore.putBoolean("state", false);
                }
                filterEnabled = false;
                FilterOverlay.hideFilter(getApplicationContext());


                if (this.remoteViews != null) {
                    this.remoteViews.setImageViewResource(R.id.notify_icon, R.drawable.notify_icon_off);
                    this.remoteViews.setTextViewText(R.id.notify_level, "0%");
                    this.remoteViews.setImageViewResource(R.id.notify_toggle, R.drawable.notify_toggle_off);

                    this.remoteViews.setTextViewText(R.id.notify_status, getString(R.string.notify_closed));


                    updateAutoViews();
                    try {

                        applyFlags(this.notification);
                        this.notificationManager.notify(1, this.notification);
                    } catch (Exception ex) {
                        buildNotification(null, true);
                    }
                } else {
                    buildNotification(null, true);
                }

                if (intent.getBooleanExtra("isFromSrv", false)) {
                    eventHandler.sendEmptyMessage(msgStateChanged);
                }

                // Resets the persisted start color, so an animated open in a fresh process starts
                // from 0, fully transparent, rather than from the last tint.
                PrefStore.putInt("gradual_color", 0);
            }
        } else if ("triggle.light.filterv".equals(intent.getAction())) {
            toggleLight();
        } else if ("change.cleanmode.filterv".equals(intent.getAction())) {
            // Entering clean mode drops the notification and views and hides the overlay while
            // staying in the foreground with an empty notification, using id 0 on API 18 and later
            // and id 1 before. The "flag" extra defaults to true.
            if (!cleanMode) {
                cleanMode = intent.getBooleanExtra("flag", true);
                if (cleanMode) {
                    this.notificationManager.cancel(1);
                    this.notification = null;
                    this.remoteViews = null;



                    if(Build.VERSION.SDK_INT>=18){
                        startForeground(0, new Notification());
                    }else {
                        startForeground(1, new Notification());
                    }
                    FilterOverlay.hideFilter(getApplicationContext());
                }
            } else {
                cleanMode = intent.getBooleanExtra("flag", true);
                // Leaving clean mode restores the overlay from "state" and, unless hidden mode is
                // on, rebuilds the notification and posts it through startForeground; refreshTask
                // must already exist for the pollInterval assignment.
                if (!cleanMode) {
                    filterEnabled = PrefStore.getBoolean("state", true);
                    if (filterEnabled) {
                        FilterOverlay.showFilter(getApplicationContext(), true);
                    }
                    if (!PrefStore.getBoolean("noShowInNotify", false)) {
                        buildNotification(null, false);
                        this.refreshTask.pollInterval = 3;
                        startForeground(1, this.notification);
                    }
                }
            }

            PrefStore.putBoolean("cleanMode", cleanMode);
        } else if ("change.noShowInNotify.filterv".equals(intent.getAction())) {
            // The new value comes from the "noShowInNotify" preference, not from the intent, so
            // the sender must save it before broadcasting.
            if (!noShowInNotify) {
                noShowInNotify = PrefStore.getBoolean("noShowInNotify", false);
                if (noShowInNotify) {
                    this.notificationManager.cancel(1);
                    this.notification = null;
                    this.remoteViews = null;

                    if(Build.VERSION.SDK_INT>=18){
                        startForeground(0, new Notification());
                    }else {
                        startForeground(1, new Notification());
                    }
                }
            } else {
                noShowInNotify = PrefStore.getBoolean("noShowInNotify", false);
                if (!noShowInNotify) {
                    buildNotification(null, true);
                    this.refreshTask.pollInterval = 3;
                    startForeground(1, this.notification);
                }
            }
        } else if ("bright.decrease.filterv".equals(intent.getAction())) {
            // Steps of 10 clamped to 0..100, e.g. 45 becomes 35 and 5 becomes 0. Any brightness
            // button leaves auto mode.
            loadFilterCount();
            filterCount = filterCount - 10;
            if (filterCount < 0) {
                filterCount = 0;
            } else if (filterCount > 100) {
                filterCount = 100;
            }

            setFilterLevelGradual(filterCount);

            if (autoMode) {
                autoMode = false;
                PrefStore.putBoolean("isAuto", autoMode);
            }
            if (this.remoteViews != null) {
                this.updateFilterText(intent);

                // Reaching 0 sends the toggle broadcast marked from the service and stores
                // "isAuto" true with "state" false, so the next open from the notification
                // switches to auto mode. This only happens while the notification views exist.
                if (filterCount == 0) {
                    Intent notifyIntent = new Intent("triggle.protect.filterv").putExtra("isFromSrv", true);
                    notifyIntent.putExtra("notifyTouch", false);
                    sendBroadcast(notifyIntent);
                    PrefStore.putBoolean("isAuto", true);
                    PrefStore.putBoolean("state", false);

                    PrefStore.putInt("filtercount", filterCount);
                    remoteViews.setTextViewText(R.id.notify_level, filterCount + "%");
                    remoteViews.setImageViewResource(R.id.notify_toggle, R.drawable.notify_toggle_off);
                    remoteViews.setTextViewText(R.id.notify_status, getString(R.string.notify_closed));
                    remoteViews.setImageViewResource(R.id.notify_icon, R.drawable.notify_icon_off);
                    Log.i(tag, "执行       setViewVisible  ");
                    updateAutoViews();

                }
                this.notificationManager.notify(1, this.notification);
            }
        } else if ("bright.increase.filterv".equals(intent.getAction())) {
            loadFilterCount();
            // Clamped at the top, e.g. 95 becomes 100.
            filterCount = filterCount + 10;
            if (filterCount < 0) {
                filterCount = 0;
            } else if (filterCount > 100) {
                filterCount = 100;
            }

            setFilterLevelGradual(filterCount);
            if (autoMode) {
                autoMode = false;
                PrefStore.putBoolean("isAuto", autoMode);
            }
            if (this.remoteViews != null) {
                this.updateFilterText(intent);
                applyFlags(this.notification);
                this.notificationManager.notify(1, this.notification);
            }
        } else if ("filtertext.change.filterv".equals(intent.getAction())) {

            // The preference is overwritten from the "filtercount" extra (default 10) unless
            // "isFromSev" is true; the notification text is then refreshed from it.
            if (!intent.getBooleanExtra("isFromSev", false)) {
                PrefStore.putInt("filtercount", intent.getIntExtra("filtercount", 10));
            }

            loadFilterCount();

            if (this.remoteViews != null) {
                this.updateFilterText(intent);
                try {

                    applyFlags(this.notification);
                    this.notificationManager.notify(1, this.notification);
                } catch (Exception ex) {
                    buildNotification(null, true);
                }
            }
        } else if ("triggle.filter.stop".equals(intent.getAction())) {

            // Persists the off state, shows the closed look in the views, and sends the toggle
            // broadcast marked from the service with "notifyTouch" false.
            PrefStore.putBoolean("state", false);
            updateAutoViews();

            if (this.remoteViews != null) {

                this.remoteViews.setImageViewResource(R.id.notify_toggle, R.drawable.notify_toggle_off);
                this.remoteViews.setImageViewResource(R.id.notify_icon, R.drawable.notify_icon_off);
                this.remoteViews.setTextViewText(R.id.notify_status, getString(R.string.notify_closed));
            }
            Intent notifyIntent = new Intent("triggle.protect.filterv").putExtra("isFromSrv", true);
            notifyIntent.putExtra("notifyTouch", false);
            sendBroadcast(notifyIntent);
            this.notificationManager.notify(1, this.notification);
            eventHandler.sendEmptyMessage(msgCountChanged);
        } else if ("guide.background.auth.filterv".equals(intent.getAction())) {

            // Shows a full-screen, transparent overlay that takes neither focus nor touches,
            // removed 3 seconds later by RemoveViewTask; while guideView is non-null, further
            // requests are ignored. TYPE_TOAST is used on API 19 and later, TYPE_SYSTEM_ALERT
            // before.
            try {
                if (this.guideView == null) {

                    LayoutInflater inflater = LayoutInflater.from(this);

                    guideView = inflater.inflate(R.layout.guide_overlay, null);
                    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

                    if (Build.VERSION.SDK_INT >= 19) {
                        layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                    } else {
                        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                    }

                    layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

                    layoutParams.format = PixelFormat.TRANSPARENT;
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    windowManager.addView(guideView, layoutParams);

                    uiHandler.postDelayed(new RemoveViewTask(this), 3000L);
                }
            } catch (Exception ex) {
            }

        }

        receiving = false;

    }

    /**
     * Lists every action handleAction handles; an action must be added here too, or its broadcasts
     * never reach the receiver.
     */
    protected void registerActions(IntentFilter filter) {

        filter.addAction("triggle.protect.filterv");
        filter.addAction("triggle.light.filterv");
        filter.addAction("change.cleanmode.filterv");
        filter.addAction("change.noShowInNotify.filterv");
        filter.addAction("bright.decrease.filterv");
        filter.addAction("bright.increase.filterv");
        filter.addAction("filtertext.change.filterv");
        filter.addAction("triggle.filter.stop");
        filter.addAction("guide.background.auth.filterv");
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
    }


    /**
     * Flips the torch, records the click, then updates the torch icon and reposts the notification
     * when views exist.
     */
    public void toggleLight() {
        if (!torchOn) {
            turnLightOn();
            ReportScheduler.recordEvent(this, "click_light_on");
        } else {
            turnLightOff();
            ReportScheduler.recordEvent(this, "click_light_off");
        }

        if (remoteViews != null) {
            if (torchOn) {
                remoteViews.setImageViewResource(R.id.notify_torch, R.drawable.notify_torch_on);
                this.notificationManager.notify(1, this.notification);
            } else {
                remoteViews.setImageViewResource(R.id.notify_torch, R.drawable.notify_torch_off);
                this.notificationManager.notify(1, this.notification);
            }
        }

    }

    /**
     * turnLightOff runs first and releases any held camera, so the camera is always opened fresh.
     * torchOn becomes true only once torch mode is set; any failure, including no camera opening,
     * shows a toast and leaves it false.
     */
    public void turnLightOn() {
        turnLightOff();
        try {
            if (hasFlash()) {
                if (camera == null) {
                    camera = Camera.open();
                    camera.startPreview();
                }

                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                if (camera != null) {
                    camera.setParameters(parameters);
                    torchOn = true;
                }
            }
        } catch (Exception ex) {
            Toast.makeText(this, getResources().getString(R.string.torch_failed), Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }
    }

    /**
     * Switches torch mode off if it is on, releases the camera and clears torchOn; exceptions are
     * swallowed.
     */
    public void turnLightOff() {
        try {
            if (camera != null) {
                Camera.Parameters param = camera.getParameters();
                if (param.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                    param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(param);
                }
                camera.release();
                camera = null;
            }
            torchOn = false;
        } catch (Exception e) {
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only binds for the remote-service action; any other action gets null and no binding.
        return ("protect.eye.filterv.REMOTE_SERVICE".equals(intent.getAction())) ? binder : null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {


        // Only an orientation change does anything: with the overlay showing, its layout is
        // recomputed; otherwise the cached FilterOverlay.layoutParams are cleared.
        if (this.lastOrientation != newConfig.orientation) {
            if (FilterOverlay.isShowing()) {
                try {
                    FilterOverlay.updateLayoutParams(this);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                FilterOverlay.layoutParams = null;
            }
        }

        this.lastOrientation = newConfig.orientation;
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // PrefStore is set up first because nearly every later step reads or writes preferences.
        PrefStore.init(getApplicationContext());
        screenReceiver = new ServiceBroadcastReceiver(this);
        final IntentFilter filter = new IntentFilter();
        registerActions(filter);
        // Priority 1000 asks for early delivery of ordered broadcasts among the registered
        // actions.
        filter.setPriority(1000);
        registerReceiver(screenReceiver, filter);


        this.channel = AnalyticsConfig.getChannel(this);

        this.appVersion = RomUtils.getAppVersion(getApplicationContext()) + "";
        detectCountry();
        this.savedColor = PrefStore.getInt("color", 0);

        // The static handler must exist before anything can post to it, such as stopTimer or
        // autoRefreshFilter.
        ensureHandler();
        ruleSelector = new RuleSelector();

        try {
            String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.getDefault());
            // For certain manufacturers vivoOppoFlag is cleared, unless the device matches one of
            // the two listed model or system-version exceptions; a separate manufacturer check
            // sets oppoFlagged, which makes applyFlags rewrite notification flags.
            if (!((Build.MANUFACTURER.contains("Xiaomi") && Build.MODEL.contains("MI 4LTE")) || (Build.MANUFACTURER.toLowerCase(Locale.getDefault()).contains("huawei") && RomUtils.getSystemProperty("ro.build.version.emui").contains("3.")))) {
                if (manufacturer.contains("vivo") || (manufacturer.contains("oppo"))) {
                    vivoOppoFlag = false;
                }
            }
            if (manufacturer.contains("oppo")) {
                this.oppoFlagged = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // "Ad_Time" records the first start time and is never overwritten here.
        if (PrefStore.getEntry("Ad_Time") == null) {
            PrefStore.putLong("Ad_Time", System.currentTimeMillis());
        }

        // A stored "tempCleanMode" forces clean mode on at start and persists it.
        if (PrefStore.getBoolean("tempCleanMode", false)) {
            cleanMode = true;
            PrefStore.putBoolean("cleanMode", cleanMode);
        }

        // The overlay starts shown only when "state" (default true) is set and clean mode is off.
        filterEnabled = PrefStore.getBoolean("state", true) && !cleanMode;

        if (filterEnabled) {
            FilterOverlay.showFilter(getApplicationContext(), true);
        }
        noShowInNotify = PrefStore.getBoolean("noShowInNotify", false);

        // Auto mode and level are loaded before the notification is built, so its views reflect
        // them.
        isAutoEnabled();
        loadFilterCount();

        buildNotification(null, false);
        // In visible mode the built notification goes to startForeground; otherwise an empty
        // notification keeps the service in the foreground, using id 0 on API 18 and later and id
        // 1 before.
        if (!cleanMode && !noShowInNotify) {
            if (notification != null) {
                applyFlags(this.notification);
                startForeground(1, notification);

            }
        } else {
            if (Build.VERSION.SDK_INT >= 18) {
                startForeground(0, new Notification());
            } else {
                startForeground(1, new Notification());
            }

        }

        checkDayChange();
        overlayParams = new WindowManager.LayoutParams();

        // Bottom-centered, wrap-content window parameters that neither take focus nor block
        // touches outside the window.
        this.overlayParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        this.overlayParams.format = PixelFormat.RGBA_8888;
        this.overlayParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        this.overlayParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        this.overlayParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        this.overlayParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        callStateListener = new CallStateListener(this);
        // Call-state listening starts here and is removed in onDestroy.
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        sdk23Plus = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        // The stored flag ends up true only when FilterOverlay.hasMultipleProcesses is false and
        // the API level is below 23; e.g. API 21 with no multiple processes stores true, API 23
        // always stores false.
        android5NoRoot = FilterOverlay.hasMultipleProcesses(this);
        android5NoRoot = android5NoRoot || sdk23Plus;
        android5NoRoot = !android5NoRoot;
        PrefStore.putBoolean("isAndroid5WithOutRoot", android5NoRoot);
        PrefStore.putString("lastVersion", appVersion);

    }

    @Override
    public void onDestroy() {
        // Tears down what onCreate and the timer set up: receiver, clean mode (persisted as
        // false), timer, callbacks, camera and the phone listener; the stop time is saved as
        // "last_rest_time_from_lock".
        super.onDestroy();
        unregisterReceiver(screenReceiver);
        cleanMode = false;
        PrefStore.putBoolean("cleanMode", cleanMode);

        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        PrefStore.putLong("last_rest_time_from_lock", System.currentTimeMillis());
        this.callbacks.kill();
        turnLightOff();
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The "stabletest" channel starts a stability test on every start command.
        if ("stabletest".equals(this.channel)) {
            StabilityTester stabilityTester = new StabilityTester(this, intent);
            stabilityTester.startStableTest(this.appVersion);
        }
        boolean isScreenOn = true;

        // If PowerManager fails, the screen is assumed on, so the timer still starts.
        try {
            PowerManager pm = (PowerManager) getSystemService(Service.POWER_SERVICE);
            isScreenOn = pm.isScreenOn();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Unlike startTimer, this path neither re-applies the stored level nor refreshes
        // sleepPalette; it only creates the timer when none exists.
        if (this.timer == null && isScreenOn) {

            try {
                this.timer = new Timer();
                this.refreshTask = new ForegroundWatchTask(this);
                this.timer.scheduleAtFixedRate(this.refreshTask, 0, refreshInterval);
            } catch (Exception ex) {
            }
        }

        // An "auto" extra refreshes the notification for the current mode; the extra is removed
        // once handled. Any failure turns auto mode off in memory and in "isAuto".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && intent != null) {
            try {
                if (intent.hasExtra("auto")) {
                    updateAutoViews();
                    if (isAutoEnabled()) {


                        if (remoteViews != null && PrefStore.getBoolean("state", true)) {
                            remoteViews.setImageViewResource(R.id.notify_toggle, R.drawable.notify_toggle_on);
                            if (PrefStore.getBoolean("state", false) && PrefStore.getBoolean("isAuto", false)) {
                                remoteViews.setTextViewText(R.id.notify_status, getString(R.string.notify_auto));
                            } else {
                                remoteViews.setTextViewText(R.id.notify_status, getString(R.string.notify_opened));
                            }
                            applyFlags(notification);
                            notificationManager.notify(1, notification);
                        }
                        if (remoteViews != null) {
                            updateAutoViews();
                        }

                    } else {
                        if (remoteViews != null && PrefStore.getBoolean("state", true)) {


                            loadFilterCount();
                            updateAutoViews();
                            int value = PrefStore.getInt("filtercount", 45);
                            remoteViews.setTextViewText(R.id.notify_level, value + "%");
                            remoteViews.setImageViewResource(R.id.notify_toggle, R.drawable.notify_toggle_on);

                            if (PrefStore.getBoolean("state", false) && PrefStore.getBoolean("isAuto", false)) {
                                remoteViews.setTextViewText(R.id.notify_status, getString(R.string.notify_auto));
                            } else {
                                remoteViews.setTextViewText(R.id.notify_status, getString(R.string.notify_opened));
                            }
                            applyFlags(notification);
                            notificationManager.notify(1, notification);
                        }
                    }

                    intent.removeExtra("auto");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e(tag, "error  " + ex);
                PrefStore.putBoolean("isAuto", false);
                this.autoMode = false;
            }
        }
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed, and then
        // onStartCommand may get a null intent, which the null check above covers.
        return START_STICKY;
    }
}
