package protect.eye.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class PermissionChecker {
	/**
	 * True when the app may draw over other apps. Below API 23 the permission is granted at install.
	 */
	public static boolean hasPermission(Context context) {
		return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context);
	}
}
