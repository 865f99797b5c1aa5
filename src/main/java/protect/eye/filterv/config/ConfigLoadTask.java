/*
 * AsyncTask that downloads config JSON from the URL given as its first parameter and parses it
 * into records in the background. Back on the main thread it hands any non-null result to
 * ConfigManager.saveConfigs.
 */
package protect.eye.filterv.config;

import android.os.AsyncTask;

import java.util.ArrayList;

import protect.eye.filterv.net.DebugFlags;
import protect.eye.util.ConfigParser;
import protect.eye.util.SerializableRecord;
import protect.eye.util.StringPair;

public class ConfigLoadTask extends AsyncTask {
	public ConfigLoadTask(ConfigManager manager) {
		this.manager = manager;
	}

	@Override
	protected void onPreExecute() {

		super.onPreExecute();
	}

	protected ArrayList<SerializableRecord> fetchConfigs(String... params) {
		ArrayList<SerializableRecord> records = null;
		// While DebugFlags.enabled is false, nothing is fetched and null is returned, so
		// applyConfigs saves nothing.
		if(!DebugFlags.enabled){
			return records;
		}
		String jsonText = ConfigManager.fetch(params[0]);
		if (jsonText != null && jsonText.startsWith("\uFEFF")) {// strip a leading byte order mark
			jsonText = jsonText.substring(1);
		}
		ConfigParser parser = new ConfigParser();
		records = parser.parse(new StringPair(), jsonText);
		return records;
	}

	protected void applyConfigs(ArrayList<SerializableRecord> records) {
		super.onPostExecute(records);
		if (records != null)
			manager.saveConfigs(records);
	}

	final ConfigManager manager;

	@Override
	protected Object doInBackground(Object... params) {
		// Expects at least one String parameter, and params[0] is the URL.
		return fetchConfigs((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		applyConfigs((ArrayList<SerializableRecord>) result);
	}
}
