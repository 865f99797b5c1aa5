/*
 * Lazily created singleton front for the config store. loadRemoteConfig starts a ConfigLoadTask,
 * whose parsed records come back through saveConfigs into ConfigDatabase. getValue and
 * queryConfigs read stored pairs from the same database, and fetch is the network step the task
 * uses.
 */
package protect.eye.filterv.config;

import android.content.Context;

import java.util.ArrayList;

import protect.eye.filterv.net.DebugFlags;
import protect.eye.filterv.net.UrlFetcher;
import protect.eye.util.DesCipher;
import protect.eye.util.SerializableRecord;
import protect.eye.util.StringPair;

public class ConfigManager {
	private ConfigDatabase database;
	private Context context;
	public static String valueColumn = "value_string";
	private static ConfigManager instance;

	public static ConfigManager getInstance(Context context) {
		if (instance == null) {
			instance = new ConfigManager(context);
		}

		return instance;
	}

	private ConfigManager(Context context) {
		this.context = context;
		database = ConfigDatabase.getInstance(context);
	}

	void saveConfigs(ArrayList<SerializableRecord> records) {
		try {
			// Records go into the config table, so keys that are already present are updated
			// rather than duplicated.
			database.insertConfigs("config", records);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Fetches the text at url through UrlFetcher.
	 */
	static String fetch(String url) {
		return UrlFetcher.fetchText(url);
	}

	/**
	 * Returns the first matching value, or an empty string when the key has no row or the query
	 * throws.
	 */
	public String getValue(Context context, String key) {
		String value = "";
		try {
			ArrayList<StringPair> list = queryConfigs(key);
			if (list.size() < 1)
				return "";
			value = list.get(0).getValue();
		} catch (Exception e) {
		}
		return value;
	}

	public ArrayList<StringPair> queryConfigs(String... keys) {
		return database.queryConfigs(keys);
	}

	public void loadRemoteConfig(Context context) {
		// Runs only when DebugFlags.isEnabled is true; the task's URL is the DesCipher decryption
		// of a fixed hex string.
		if (DebugFlags.isEnabled(context)) {
			new ConfigLoadTask(this)
					.execute(new String[] { decoder
							.decryptHex("6cc50d8190492bb574d6a440d5208777efef8c56940b4d0f53d0b055cf714aaffeb63df1f8d27383") });
		}
	}

	private String regionCodes[] = new String[] { "CN", "HK", "MO", "TW" };
	private DesCipher decoder = new DesCipher();
}
