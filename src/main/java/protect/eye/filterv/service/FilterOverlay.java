/*
 * Manages one full-screen tinted window, with its state kept in static fields shared by every
 * caller. showFilter decides once whether to use a toast-type window and builds layoutParams once.
 * It then creates the view, colors it from the stored preset and strength through
 * computeTintColor, and adds it to the window manager. hideFilter removes the view and clears
 * overlay. updateLayoutParams rebuilds the parameters for the live view, so it must follow a
 * successful showFilter. computeTintColor turns a 0–100 strength into ARGB by interpolating
 * per-preset endpoints and can warm the result by time of day.
 */
package protect.eye.filterv.service;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.umeng.analytics.AnalyticsConfig;

import java.util.Calendar;
import java.util.Locale;

import protect.eye.R;
import protect.eye.filterv.config.ConfigManager;
import protect.eye.util.PermissionChecker;
import protect.eye.util.PrefStore;
import protect.eye.util.RomUtils;

/**
 * Static utility class for working with our global overlay.
 */
public class FilterOverlay {
    /**
     * Holds the stored "color" preference, which showFilter passes as mainColor to pick a preset
     * in computeTintColor. The default 0xffffffff is -1, so it selects the default preset.
     */
    public static int currentColor = 0xffffffff;
    
    /**
     * Set from the first context given to getWindowManager and reused for every later add, update
     * and remove.
     */
    private static WindowManager windowManager;
    
    /**
     * Built once by showFilter and kept across hideFilter. Only updateLayoutParams replaces it, so
     * height changes after the first show apply only through that method.
     */
    public static WindowManager.LayoutParams layoutParams;
    
    /**
     * Non-null from a showFilter whose window was added until hideFilter, which resets it so the
     * next show builds a new view.
     */
    public static FloatWindowView overlay;

    /**
     * Null until the first showFilter sets it from the "USE_TOAST" preference or from
     * shouldUseToast. updateLayoutParams unboxes it, so it must run after showFilter.
     */
    public static Boolean useToast = null;
    
    /**
     * filterCount is clamped to 0..100 and each channel is interpolated from its From value to its
     * To value. Example with the default preset at 45: a = 0.45*160 = 72, r = 200-0.45*120 = 146,
     * g = 180-58.5 = 121 after truncation, b = 60-27 = 33, so without adjustment the result is
     * argb(72,146,121,33).
     */
    public static int computeTintColor(int filterCount, int mainColor,
            double intensity, boolean toAdjust) {
        if (filterCount < 0) {
            filterCount = 0;
        }
        else if (filterCount > 100) {
            filterCount = 100;
        }

        // 根据mainColor确定alpha值min和max、red差值初定值、green初定值、blue初定值（toAdjust时用默认值）
        float alphaFrom;
        float alphaTo;
        float rTo;
        float rFrom;
        float gTo;
        float gFrom;
        float bFrom;

        // With toAdjust the switch sees -1, so the default preset is used whatever mainColor is.
        switch (toAdjust ? -1 : mainColor) {
            default :
                alphaFrom = 0f;
                alphaTo = 160f;
                rTo = 80f;
                rFrom = 200f;
                gTo = 50f;
                gFrom = 180f;
                bFrom = 60f;
                break;
            case 1 :
                alphaFrom = 0f;
                alphaTo = 160f;
                rTo = 90f;
                rFrom = 180f;
                gTo = 90f;
                gFrom = 180f;
                bFrom = 0f;
                break;
            case 2 :
                alphaFrom = 0f;
                alphaTo = 160f;
                rTo = 60f;
                rFrom = 180f;
                gTo = 90f;
                gFrom = 180f;
                bFrom = 0f;
                break;
            case 3 :
                alphaFrom = 0f;
                alphaTo = 160f;
                rTo = 130f;
                rFrom = 200f;
                gTo = 25f;
                gFrom = 0f;
                bFrom = 0f;
                break;
            case 4 :
                alphaFrom = 0f;
                alphaTo = 200f;
                rTo = 0f;
                rFrom = 50f;
                gTo = 0f;
                gFrom = 50f;
                bFrom = 0f;
                break;
        }
        int rLevel = 0;
        int gLevel = 0;
        int bLevel = 0;
        int aLevel = 0;

        // 计算percetage之后的rgba difference
        aLevel = (int) (alphaFrom + (filterCount / 100.0 * (alphaTo - alphaFrom)));
        rLevel = (int) (rFrom + (filterCount / 100.0 * (rTo - rFrom)));
        gLevel = (int) (gFrom + (filterCount / 100.0 * (gTo - gFrom)));
        // Blue has no separate end value and always falls to 0 at full strength; presets 1–4 start
        // blue at 0.
        bLevel = (int) (bFrom + (filterCount / 100.0 * (0f - bFrom)));

        return adjustArgb(aLevel, rLevel, gLevel, bLevel, intensity, toAdjust);
    }

    /**
     * With adjustment, red and green are rescaled by the local hour, and alpha and blue are
     * untouched. From 21:00 to 03:59 green is scaled by 0.7 and red by 1+0.3*intensity. From 04:00
     * to 07:59 the scaling eases back to none. From 19:00 to 20:59 it ramps up to the night
     * values, so there are no jumps at 21:00 or 04:00. From 08:00 to 18:59 nothing changes.
     */
    private static int adjustArgb(int a, int r, int g, int b, double intensity, boolean shouldAdjust) {
        if (!shouldAdjust) {
            return Color.argb(a, r, g, b);
        }
        
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        
        // 加色温
        if (!(21 > hour && hour >= 4)) {
            // 夜间色温：r*(1+0.3x)，g*(0.7)
            g *= 0.7;
            r *= (1 + 0.3 * intensity);
        } else if (4 <= hour && hour < 8) { // 4-8，渐变r*(1+0.3x)->r，g*(0.7)->g
            hour -= 4;
            // Example at 06:30: (2*60+30)/240 = 0.625, so green is scaled by 0.8875 and red by
            // 1.1125 at intensity 1.
            double g_change_ratio = (hour * 60 + minute) / 240.0; // 0.0~1.0
            
            double reverseRatio = 1.0 - g_change_ratio;
            
            g = (int) (g * (0.7 + 0.3 * g_change_ratio));
            r = (int) ((reverseRatio * (0.3 * intensity) + 1.0) * r);
        } else if (19 <= hour) { // 19-21，渐变r->r*(1+0.3x)，g->g*(0.7)
            hour -= 19;
            // Example at 20:00: 60/120 = 0.5, so green is scaled by 0.85 and red by 1.15 at
            // intensity 1.
            double r_change_ratio = (hour * 60 + minute) / 120.0; // 0.0~1.0
            
            g = (int) (g * (1.0 - 0.3 * r_change_ratio));
            r = (int) ((r_change_ratio * (0.3 * intensity) + 1.0) * r);
        }

        return Color.argb(a, r, g, b);
    }

    public static int computeTintColorDefault(int filterCount, int mainColor, boolean shouldAdjust) {
        return computeTintColor(filterCount, mainColor, 1, shouldAdjust);
    }

    /**
     * Does nothing while overlay is non-null, so repeated calls don't stack windows.
     */
    @SuppressLint("NewApi")
    public static void showFilter(Context context, boolean showAnimation) {
        // The window-type decision is probed once ever and saved under "USE_TOAST"; later runs
        // read it back instead of probing again. A probe that throws counts as false.
        if (useToast == null) {
			if (!PrefStore.hasEntry("USE_TOAST")) {
                try {
                    useToast = shouldUseToast(context);
                } catch (Exception e) {
                    useToast = false;
                }
                PrefStore.putBoolean("USE_TOAST", useToast);
			} else {
                useToast = PrefStore.getBoolean("USE_TOAST", false);
			}
        }

        WindowManager windowManager = getWindowManager(context);
        
        if (overlay == null) {
            overlay = new FloatWindowView(context);
            
            if (layoutParams == null) {
                layoutParams = new WindowManager.LayoutParams();
                // The toast variant also sets FLAG_NOT_TOUCHABLE so touches pass through to the
                // apps below.
                if (!useToast) {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
                    layoutParams.format = PixelFormat.TRANSLUCENT;
                    layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE 
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            | WindowManager.LayoutParams.FLAG_FULLSCREEN;
                } else {
                    layoutParams.format = PixelFormat.TRANSLUCENT;
                    layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                    layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            |WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            |WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            |WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            |WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            |WindowManager.LayoutParams.FLAG_FULLSCREEN;
                }
                layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // When a software navigation bar is inferred, the height is the display height
                // plus the bar height, for example 1920+144 = 2064 px; otherwise the window just
                // matches its parent.
                if(hasNavigationBar(context)) {
                    layoutParams.height = getScreenHeight(context) + getNavigationBarHeight(context);
                }
                else {
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                }	
                
                
                // This remote-config value, together with API 23+ and a specific distribution
                // channel, overrides either height above with the display height minus
                // ui_dimen_48px.
                String shortFilter = ConfigManager.getInstance(context).getValue(context, "hw_short_filter");
                if ("1".equals(shortFilter) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && "huawei".equals(AnalyticsConfig.getChannel(context))) {
                    int height = getScreenHeight(context);
                    float uiHeight = context.getResources().getDimension(R.dimen.ui_dimen_48px);
                    layoutParams.height = (int) (height - uiHeight);
                }
            }
            
            overlay.setImage(null);
            overlay.setParams(layoutParams);
            
            int filterCount = getFilterCount(context);
            // The preset is re-read from preferences on every new show, so a changed "color"
            // preference takes effect here.
            currentColor = loadColor(context);
            
            // isSleepTime acts as toAdjust, so during sleep-help hours the preset is replaced by
            // the default one and the time-of-day warming applies.
            if (showAnimation && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                int adjustedColor = computeTintColorDefault(filterCount, currentColor, isSleepTime());
                // 记录当前值
                PrefStore.putInt("gradual_color", adjustedColor);
                // 给service层用的变量
                FloatWindowService.currentColor = adjustedColor;
                
                // ArgbEvaluator interpolates each channel separately rather than the raw int. The
                // animator reaches the view through its "color" property setter and runs for 1000
                // ms. It is stored on FloatWindowService, like the target color, for use outside
                // this class.
                ObjectAnimator transAnim = ObjectAnimator.ofInt(overlay, "color", Color.TRANSPARENT, adjustedColor);
                transAnim.setEvaluator(new ArgbEvaluator());
                transAnim.setDuration(1000);
                transAnim.start();
                FloatWindowService.colorAnimator = transAnim;
            } else {
                // This path sets the color directly and leaves "gradual_color" and
                // FloatWindowService.currentColor unchanged.
                overlay.setBackgroundColor(computeTintColorDefault(filterCount, currentColor, isSleepTime()));
            }

            try {
                windowManager.addView(overlay, layoutParams);
            } catch (RuntimeException e) {
                // A failed add leaves nothing showing, so the next show tries again.
                overlay = null;
                throw e;
            }
            
            
            // Runs only after addView succeeded.
            PrefStore.putBoolean("state", true);
        }
    }

    /**
     * True only when the "isHelpSleeping" preference is set and the hour is 19–23 or 0–7.
     */
    public static boolean isSleepTime() {
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        return PrefStore.getBoolean("isHelpSleeping", false) && (19 <= hour || hour <= 7);
    }
    
    /**
     * Infers a software navigation bar when the device reports neither a permanent menu key nor a
     * back key. Below API 11, or on any exception, the result is false.
     */
    @SuppressLint("NewApi")
    public static boolean hasNavigationBar(Context context) { 
        if (Build.VERSION.SDK_INT >= 11) { 
            try { 
                boolean hasMenuKey = ViewConfiguration.get(context) 
                        .hasPermanentMenuKey(); 
                boolean hasBackKey = KeyCharacterMap 
                        .deviceHasKey(KeyEvent.KEYCODE_BACK); 
                return !hasMenuKey && !hasBackKey; 
            } catch (Exception e) { 
                return false; 
            } 
        } 
        else { 
            return false; 
        } 
    } 
    
    /**
     * Looks up the platform dimension by name and returns 0 when it is absent or the lookup
     * throws.
     */
    public static int getNavigationBarHeight(Context context) {
        int result = 0;
        try {
            Resources res = context.getResources();
            int resourceId = res.getIdentifier("navigation_bar_height",
                    "dimen", "android");
            if (resourceId > 0) {                            
                result = res.getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * True from a successful showFilter until hideFilter.
     */
    public static boolean isShowing() {
        return overlay != null;
    }
    
    
    /**
     * Rebuilds the parameters with the same rules showFilter uses, then applies them to the live
     * view. updateViewLayout throws if overlay was never added, so callers must check isShowing
     * first.
     */
    public static void updateLayoutParams(Context context) {
        
        layoutParams = new WindowManager.LayoutParams();
        if (!useToast) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
            layoutParams.format = PixelFormat.TRANSLUCENT;
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE 
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            layoutParams.format = PixelFormat.TRANSLUCENT;
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    |WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    |WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    |WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    |WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    |WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        if(hasNavigationBar(context)) {
            layoutParams.height = getScreenHeight(context) + getNavigationBarHeight(context);
        }
        else {
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }   
        
        String shortFilter = ConfigManager.getInstance(context).getValue(
                context, "hw_short_filter");
        if ("1".equals(shortFilter) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && "huawei".equals(AnalyticsConfig.getChannel(context))) {
            int height = getScreenHeight(context);
            float uiHeight = context.getResources().getDimension(R.dimen.ui_dimen_48px);
            layoutParams.height = (int) (height - uiHeight);
        }
        getWindowManager(context).updateViewLayout(overlay, layoutParams);
    }
    
    
    public static int loadColor(Context context) {
        currentColor = PrefStore.getInt("color", 0xffffffff);
        return currentColor;
    }

    public static ComponentName getTopActivity( Context context){
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Returns the top activity of the most recent task, the first entry of a one-element list.
        return manager.getRunningTasks(1).get(0).topActivity;
    }

    public static String getForegroundProcessName(Context context){
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return manager.getRunningAppProcesses().get(0).processName;
    }
    
    /**
     * True when more than 3 app processes are listed; false when the query throws.
     */
    public static boolean hasMultipleProcesses(Context context){
        boolean result = false;
        try
        {
          ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
          int totalNumber = am.getRunningAppProcesses().size();
          result = totalNumber > 3;
        }
        catch (Exception e) {
          //ignore
        }
        return result;
    }
    

    /**
     * Clearing overlay makes the next showFilter create a fresh view, while layoutParams is kept
     * and reused.
     */
    public static void hideFilter(Context context) {
        if (overlay != null) {
            getWindowManager(context).removeView(overlay);
            overlay = null;
        }
    }
    
    /**
     * Whether this app may draw over other apps; the check is PermissionChecker.hasPermission.
     */
    public static boolean hasOverlayPermission(Context context) {
        return PermissionChecker.hasPermission(context);
    }

    /**
     * OK goes to PositiveClickListener with this context; Cancel only cancels the dialog.
     */
    public static void showPermissionDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.overlay_permission_dialog_title))
                .setMessage(context.getResources().getString(R.string.overlay_permission_dialog_msg))
                .setPositiveButton(android.R.string.ok, new PositiveClickListener(context))
                .setNegativeButton(android.R.string.cancel, new NegativeClickListener());
        builder.show();
    }
    
    public static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = getDisplayMetrics(context);
        return metrics.heightPixels;
    }

    // 使用toast方式
    private static Boolean shouldUseToast(Context context) {
        String manufacturer=null;
		try {
			manufacturer = Build.MANUFACTURER.toLowerCase(Locale.getDefault());
		} catch (Exception e) {
		}
		if ((manufacturer != null)
				&& ((manufacturer.contains("huawei")) || (manufacturer
						.contains("vivo")) || (manufacturer.contains("meizu")) || (manufacturer
						.contains("oppo")))) {
			if ((PrefStore.getBoolean("mzFloatWinPermi", false)) || (PrefStore.getBoolean("huaweiFloatWinPermi", false))) {
				return false;
			}
			if ((manufacturer.contains("meizu")) && (RomUtils.isFlymeOsAbove457())) {
				return true;
			}
			if (manufacturer.contains("huawei")) {
                // A ROM version of 3.0 or lower keeps the system overlay type.
                if(RomUtils.getEmuiVersion() <= 3.0){
                    return false;
                } else {
                    return true;
                }
			}
			if (manufacturer.contains("vivo")) {
				return true;
			}
			if (manufacturer.contains("oppo")) {
				String s = RomUtils.getSystemProperty("ro.build.version.opporom");
				// ROM builds whose version property contains "V1." keep the system overlay type;
				// later ones, or a missing property, use the toast type.
				if ((s != null) && (s.contains("V1."))) {
					return false;
				}
				return true;
			}
		}
		return false;
	}
    
    /**
     * A missing "filtercount" entry gives 45. Stored values are not checked here, because
     * computeTintColor clamps them.
     */
    private static int getFilterCount(Context context) {
        boolean hasEntry = PrefStore.getEntry("filtercount") != null;
        if (hasEntry) {
            return PrefStore.getInt("filtercount", 45);
        } else {
            return 45;
        }
    }
    
    private static WindowManager getWindowManager(Context context) {
        if (windowManager == null) {
            windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

}
