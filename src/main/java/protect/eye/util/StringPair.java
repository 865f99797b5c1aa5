/*
 * Key-value record that uses the same two field names, key_string and value_string, in JSON and in
 * ContentValues, so a row written by toContentValues matches the JSON read by fromJson.
 */
package protect.eye.util;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

public class StringPair extends SerializableRecord {
	private String key;
	private String value;

	public StringPair() {
	}

	public StringPair(String key, String value) {
		this.key = key;
		this.value = value;
	}

	@Override
	public boolean fromJson(JSONObject object) {
		try {
			// The key is set before the value is read, so a JSON object with only key_string
			// updates key, keeps the old value and returns false.
			this.key = object.getString("key_string");
			this.value = object.getString("value_string");
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e2) {
			e2.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("key_string", this.key);
		values.put("value_string", this.value);
		return values;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("{");
		// Example: key "a" and value null print as {key_string:"a", value_string:"null"}.
		builder.append("key_string:").append("\"").append(key).append("\", ");
		builder.append("value_string:").append("\"").append(value).append("\"");
		builder.append("}");
		return builder.toString();
	}

	public String getValue() {
		return value;
	}
}
