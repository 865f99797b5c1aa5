/*
 * Device helpers for reading system properties through the getprop command, parsing version
 * strings from them, detecting the system family, opening settings activities with fallbacks, and
 * tinting the status bar. Many of these methods catch their own exceptions and fall back to a
 * default such as false, 0, null or a toast. isEmui and getEmuiVersion read the same property, and
 * isFlymeOsAbove457 depends on getSystemProperty returning the first output line.
 */
package protect.eye.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;

import protect.eye.R;

public class RomUtils {

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5
     * + 0.5, which truncates to 28, where truncation alone would give 27.
     */
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Runs getprop in a child process and returns only the first line of its output. An
     * IOException gives null, and readLine also gives null when there is no output. The reader and
     * the process are closed in finally on every path.
     */
    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        Process p = null;
        try {
            p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
        } catch (IOException ex) {
            line = null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Log.e("getprop", "Exception while closing InputStream", e);
                }
            }
            if (p != null) {
                p.destroy();
            }
        }
        return line;
    }

    /**
     * Sets a translucent status bar, adds a colored view of status-bar height to the decor view,
     * then moves the first child of the content view down by that height. Below KitKat nothing
     * happens, and any exception stops the work part-way without reporting it.
     */
    @SuppressLint("NewApi")
    public static void setStatusBarColor(Activity activity, int statusColor) {
        int API = Build.VERSION.SDK_INT;
        try {
            if (API >= Build.VERSION_CODES.KITKAT) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                //创建与状态栏等高的色块
                View view = createStatusBarView(activity, statusColor);
                // createStatusBarView returns null when the dimension lookup fails, and in that
                // case the content view is left unchanged.
                if (view != null) {
                    //添加到decorView中
                    ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
                    decorView.addView(view);
                    //获取android.R.id.content的第一个子ViewGroup
                    ViewGroup contentView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                    //给contentView设置状态栏高度的顶部边距
                    int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
                    int statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);

                    // Replaces the child's existing layout params with match-parent size and a top
                    // margin equal to the status-bar height.
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    layoutParams.setMargins(0, statusBarHeight, 0, 0);
                    contentView.setLayoutParams(layoutParams);
                    contentView.setFitsSystemWindows(true);
                    contentView.setClipToPadding(true);

                }
            }
        } catch (Exception e) {
        }

    }


    /**
     * Tries the notification screen first. Only a SecurityException leads to the second attempt
     * with the main screen; any other failure, such as the activity not being found, goes straight
     * to the unsupported toast.
     */
    public static void openHuaweiNotificationSettings(Context context) {

        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.notificationmanager.ui.NotificationManagmentActivity");
            intent.setComponent(comp);
            context.startActivity(intent);
        } catch (SecurityException e) {
            try {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.mainscreen.MainScreenActivity");
                intent.setComponent(comp);
                context.startActivity(intent);
            } catch (Exception exc) {
                Toast.makeText(context, R.string.notification_no_support, Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            Toast.makeText(context, R.string.notification_no_support, Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * 判断Flyme系统版本是否不低于4.5.7
     */
    public static boolean isFlymeOsAbove457() {
        // A null property or an empty string makes a call below throw, as does a part that is not
        // a number, and the catch turns each of these into false.
        try {
            String displayId = RomUtils.getSystemProperty(
                    "ro.build.display.id").replace("Flyme OS ", "");
            displayId = displayId.replace("Flyme ", "");
            // Drops the last character after the prefixes are stripped: a value of "4.5.7A"
            // becomes "4.5.7" and splits into 4, 5 and 7, and since 7 >= 7 the result is true.
            String version = displayId.substring(0, displayId.length() - 1);
            if (version != null) {
                String[] versions = version.split("\\.");
                // With fewer than three dot-separated parts the result is false, even when the
                // first part is above 4; for example, "5.1" gives false.
                if (versions != null && versions.length >= 3) {
                    final int major = Integer.parseInt(versions[0]);
                    if (major >= 4) {
                        if (major > 4) { // 大于4
                            return true;
                        } else { // 等于4
                            final int minor = Integer.parseInt(versions[1]);
                            if (minor >= 5) {
                                if (minor > 5) { // 大于4.5
                                    return true;
                                } else { // 等于4.5
                                    return Integer.parseInt(versions[2]) >= 7; //修正版本号
                                }
                            } else { // 低于4.5
                                return false;
                            }
                        }
                    } else { // 低于4
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 创建与状态栏等高的纯色 View
     *
     * @param color 背景颜色
     * @return 状态栏色块 View，失败时为 null
     */
    private static View createStatusBarView(Activity activity, int color) {
        try {
            // getIdentifier returns 0 when the name isn't found, and getDimensionPixelSize then
            // throws, which the catch turns into a null result.
            int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            int result = activity.getResources().getDimensionPixelSize(resourceId);
            // 绘制一个和状态栏一样高的矩形

            View statusBarView = new View(activity);
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, result);
            statusBarView.setLayoutParams(layoutParams);
            statusBarView.setBackgroundColor(color);
            return statusBarView;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Uses the same fallback pattern as openHuaweiNotificationSettings: the second activity is
     * tried only after a SecurityException.
     */
    public static void openHuaweiAddViewMonitor(Context context) {
        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity");
            intent.setComponent(comp);
            context.startActivity(intent);
        } catch (SecurityException e) {
            try {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.SystemManagerMainActivity");
                intent.setComponent(comp);
                context.startActivity(intent);
            } catch (Exception exc) {
                Toast.makeText(context, R.string.notification_no_support, Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            Toast.makeText(context, R.string.notification_no_support, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * When the version property is empty or can't be read, falls back to checking
     * Build.MANUFACTURER for the literal. Otherwise the property must contain the marker text,
     * with both sides compared in lower case.
     */
    public static boolean isEmui() {
        String reason = getSystemProperty("ro.build.version.emui");
        return TextUtils.isEmpty(reason)
                ? Build.MANUFACTURER.toLowerCase(Locale.getDefault()).contains("huawei")
                : reason.toLowerCase(Locale.getDefault()).contains("emotionui");
    }

    /**
     * Takes the text after the first underscore, e.g. "EmotionUI_4.1" gives 4.1. With no
     * underscore the whole value is parsed. Returns 0 when not EMUI, when the property can't be
     * read, or when parsing fails.
     */
    public static float getEmuiVersion() {
        float emuiVersion = 0;
        if (isEmui()) {
            final String version = getSystemProperty("ro.build.version.emui");
            try {
                // indexOf gives -1 when there is no underscore, so substring starts at 0. A value
                // like "EmotionUI_4.1.1" fails Float.parseFloat, prints the stack trace and leaves
                // 0.
                String versionName = version.substring(version.indexOf("_") + 1);
                emuiVersion = Float.parseFloat(versionName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return emuiVersion;
    }

    /**
     * TW, HK and CN all count. If reading the locale throws, country defaults to CN, so the result
     * is then true.
     */
    public static boolean isChinaLocale(Context context) {
        String country;
        try {
            country = context.getResources().getConfiguration().locale.getCountry();
        } catch (Exception e) {
            country = "CN";
        }
        if (country.contains("TW") || country.contains("HK")) {
            return true;
        } else return country.contains("CN");
    }


    /**
     * Returns true when any home activity resolved with MATCH_DEFAULT_ONLY belongs to the package
     * in the literal, compared ignoring case; an empty list gives false.
     */
    public static boolean isMiuiHomeDefault(Context context) {
        final PackageManager packageManager = context.getPackageManager();

        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);

        final List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (final ResolveInfo resolveInfo : resolveInfos) {
            if (resolveInfo.activityInfo.packageName.equalsIgnoreCase("com.miui.home")) {
                return true;
            }
        }
        return false;
    }

    /**
     * One line naming the maker, model, Android version and app version (getAppVersion).
     */
    public static String getDeviceInfo(Context context) {
        // getAppVersion returns a float, so a version name it can't parse shows here as 0.0.
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + ", version " + getAppVersion(context);
    }

    /**
     * Parses versionName as a float, so "2.5" gives 2.5. A name of "2.5.1", a null name or a
     * missing package all leave the result at 0.
     */
    public static float getAppVersion(Context context) {
        float version = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            final String versionStr = packageInfo.versionName;
            try {
                version = Float.parseFloat(versionStr);
            } catch (Exception e) {
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (Exception e) {
        }
        return version;
    }
}
