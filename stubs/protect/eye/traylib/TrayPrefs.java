// Stand-in for the preferences library the app calls; not served by any registry.
package protect.eye.traylib;

import android.content.Context;
import android.content.SharedPreferences;

import protect.eye.traylib.core.TrayEntry;

/**
 * Settings kept as strings in one SharedPreferences file and parsed on read. A value that
 * doesn't parse throws.
 */
public class TrayPrefs {
	private final SharedPreferences prefs;

	public TrayPrefs(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences("tray", Context.MODE_PRIVATE);
	}

	/** The entry of key, or null when the key is absent. */
	public TrayEntry getEntry(String key) {
		String value = prefs.getString(key, null);
		return value == null ? null : new TrayEntry(value);
	}

	public int getInt(String key, int defaultValue) {
		String value = prefs.getString(key, null);
		return value == null ? defaultValue : Integer.parseInt(value);
	}

	public float getFloat(String key, float defaultValue) {
		String value = prefs.getString(key, null);
		return value == null ? defaultValue : Float.parseFloat(value);
	}

	/** Only "true" and "false" parse. */
	public boolean getBoolean(String key, boolean defaultValue) {
		String value = prefs.getString(key, null);
		if (value == null)
			return defaultValue;
		if (!value.equals("true") && !value.equals("false"))
			throw new IllegalArgumentException(key + " is not a boolean: " + value);
		return value.equals("true");
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).apply();
	}

	public void putInt(String key, int value) {
		putString(key, String.valueOf(value));
	}

	public void putFloat(String key, float value) {
		putString(key, String.valueOf(value));
	}

	public void putLong(String key, long value) {
		putString(key, String.valueOf(value));
	}

	public void putBoolean(String key, boolean value) {
		putString(key, String.valueOf(value));
	}

	public void remove(String key) {
		prefs.edit().remove(key).apply();
	}
}
