package protect.eye.util;

import org.json.JSONArray;

import java.util.ArrayList;

public class ConfigParser {
	/**
	 * Makes each object of the JSON array text into a new record of the template's class through
	 * fromJson. Empty, null or malformed text gives an empty list.
	 */
	public ArrayList<SerializableRecord> parse(SerializableRecord template, String text) {
		ArrayList<SerializableRecord> records = new ArrayList<SerializableRecord>();
		try {
			JSONArray array = new JSONArray(text);
			for (int i = 0; i < array.length(); i++) {
				SerializableRecord record = template.getClass().newInstance();
				if (record.fromJson(array.getJSONObject(i))) {
					records.add(record);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			records.clear();
		}
		return records;
	}
}
