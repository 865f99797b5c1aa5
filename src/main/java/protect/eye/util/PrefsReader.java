/*
 * Returns every value stored in a named private SharedPreferences file, opened through the
 * application context; a name with no stored values yields an empty map.
 */
package protect.eye.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class PrefsReader {
	
	public static final Map<String, Object> getAllPrefs(Context context, String name) {
		// getAll yields Map<String, ?>; the unchecked cast only restates it with Object values.
		return (Map<String, Object>) getPrefs(context, name).getAll();
	}

	private static final SharedPreferences getPrefs(Context context, String name) {
		return context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
	}
}
