/*
 * Base for records read from a JSON object and written out as ContentValues; fromJson reports
 * whether parsing succeeded.
 */
package protect.eye.util;

import android.content.ContentValues;

import org.json.JSONObject;

public abstract class SerializableRecord {

	public abstract boolean fromJson(JSONObject object);

	public abstract ContentValues toContentValues();

}
