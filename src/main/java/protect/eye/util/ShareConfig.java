/*
 * Holds app-wide public static values: share texts with fallback defaults, a hint string,
 * counters, flags and pending strings that any class can read and write directly. The three
 * getters ask ConfigManager for an online parameter and fall back to the matching default text
 * when the value is null or empty.
 */
package protect.eye.util;

import android.content.Context;

import protect.eye.filterv.config.ConfigManager;

public class ShareConfig {

	public static String wxAppId = "YOUR_WX_APP_ID";
	
	public static String defaultWxLink = "安卓护眼宝过滤有害光线 http://m.app.so.com/detail/index?pname=protect.eye&id=1585644";

	public static String defaultFbLink = "安卓護眼寶過濾有害光 https://play.google.com/store/apps/details?id=protect.eye";
	
	public static String defaultOtherLink = "android Eye Protection filter unsafe light! https://play.google.com/store/apps/details?id=protect.eye";
	
	public static String shareHint = "【分享】请点我下载免费使用";
	
	/**
	 * Example: when "on_line_para_other_click_link" is missing or "", defaultOtherLink is
	 * returned; any non-empty value, even whitespace, is returned unchanged.
	 */
	public static String getOtherShareLink(Context context) {
		ConfigManager configManager = ConfigManager.getInstance(context);
		String shareLink = configManager.getValue(context, "on_line_para_other_click_link");
		if (shareLink == null || shareLink.equals(""))
			shareLink = defaultOtherLink;
		return shareLink;
	}
	
	public static String getWxShareLink(Context context) {
		ConfigManager configManager = ConfigManager.getInstance(context);
		String shareLink = configManager.getValue(context, "on_line_para_wx_click_link");
		if (shareLink == null || shareLink.equals(""))
			shareLink = defaultWxLink;
		return shareLink;
	}
	
	public static String getFbShareLink(Context context) {
		ConfigManager configManager = ConfigManager.getInstance(context);
		String shareLink = configManager.getValue(context, "on_line_para_fb_click_link");
		if (shareLink == null || shareLink.equals(""))
			shareLink = defaultFbLink;
		return shareLink;
	}

	/**
	 * These counters and flags only carry their starting values here; nothing in this class
	 * changes them.
	 */
	public static int countFirst = 0;
	public static int countSecond = 0;
	public static int countThird = 0;
	public static int countFourth = 0;
	
	public static boolean hasShownHint = false;

	public static boolean isFirstRun = true;
	
	public static float maxBrightness = 99999;
	
	public static boolean isEnabledByDefault = true;
	
	public static int lastStateValue = 0;
	
	public static int lastIndexValue = 0;

	public static String pendingText = "";
	public static String pendingTitle = "";
	public static String pendingSummary = "";
	/**
	 * channel starts as null, unlike the empty pending strings, so readers must handle null.
	 */
	public static String channel = null;
	
}
