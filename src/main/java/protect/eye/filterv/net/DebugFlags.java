package protect.eye.filterv.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class DebugFlags {
	/**
	 * The result of the last isEnabled call; false until it first runs.
	 */
	public static boolean enabled;

	/**
	 * True when a network is connected. The answer is also kept in enabled.
	 */
	public static boolean isEnabled(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		enabled = info != null && info.isConnected();
		return enabled;
	}
}
