/*
 * Static front for one shared TrayPrefs instance. init must run before any read or write takes
 * effect: until then every getter returns its default, getEntry returns null, and every put or
 * remove is dropped. Each call also swallows any exception from the store, so a failing read looks
 * the same as a missing key.
 */
package protect.eye.util;

import android.content.Context;

import protect.eye.traylib.TrayPrefs;
import protect.eye.traylib.core.TrayEntry;

public class PrefStore {

	private static TrayPrefs trayStore;

	/**
	 * Later calls keep the first instance, so the Context passed on the first call is the one
	 * used.
	 */
	public static void init(Context context) {
		if (trayStore == null)
			trayStore = new TrayPrefs(context);
	}

	public static int getInt(String key, int defaultValue) {
		int res = defaultValue;
		try {
			if (trayStore != null)
				res = trayStore.getInt(key, defaultValue);
		} catch (Exception e) {}
		return res;
	}

	public static float getFloat(String key, float defaultValue) {
		float res = defaultValue;
		try {
			if (trayStore != null)
				res = trayStore.getFloat(key, defaultValue);
		} catch (Exception e) {}
		return res;
	}

	public static TrayEntry getEntry(String key) {
		TrayEntry entry = null;
		try {
			// Null comes back when the store is not initialized, when the lookup throws, or when
			// the store itself returns null.
			entry = (trayStore == null) ? null : trayStore.getEntry(key);
		} catch (Exception e) {
		}
		return entry;
	}

	public static boolean getBoolean(String key, boolean defaultValue) {
		boolean res = defaultValue;
		try {
			if (trayStore != null)
				res = trayStore.getBoolean(key, defaultValue);
		} catch (Exception e) {}
		return res;
	}
	
	/**
	 * True only when getEntry returns a non-null entry, so an uninitialized store reports every
	 * key as absent.
	 */
	public static boolean hasEntry(String key) {
		boolean result = false;
		try {
			if (getEntry(key) != null)
				result = true;
		} catch (Exception e) {}
		return result;
	}
	
	public static void putInt(String key, int value) {
		try {
			if (trayStore != null)
				trayStore.putInt(key, value);
		} catch (Exception e) {}
	}
	
	public static void putFloat(String key, float value) {
		try {
			if (trayStore != null)
				trayStore.putFloat(key, value);
		} catch (Exception e) {}
	}
	
	public static void putLong(String key, long value) {
		try {
			if (trayStore != null)
				trayStore.putLong(key, value);
		} catch (Exception e) {}
	}

	public static void putString(String key, String value) {
		try {
			if (trayStore != null)
				trayStore.putString(key, value);
		} catch (Exception e) {}
	}
	
	public static void putBoolean(String key, boolean value) {
		try {
			if (trayStore != null)
				trayStore.putBoolean(key, value);
		} catch (Exception e) {}
	}
	
	public static void remove(String key) {
		try {
			if (trayStore != null)
				trayStore.remove(key);
		} catch (Exception e) {}
	}
	
}
