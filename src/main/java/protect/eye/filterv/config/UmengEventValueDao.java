/*
 * SQLite store in "umengOnEventValue.db" of analytics event rows, keyed by an autoincrement _id.
 * Each row holds an event id, a JSON text map of string attributes and an integer duration.
 * takeAllEventValues reads every row and turns the map column back into a Map with parseMap. It
 * then deletes the rows it read by _id in the same transaction.
 */
package protect.eye.filterv.config;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UmengEventValueDao extends BaseDbHelper {
	
	public UmengEventValueDao(Context context) {
		super(context, "umengOnEventValue.db", null, 1);
	}
	
	private static UmengEventValueDao instance;
	
	public static synchronized UmengEventValueDao getInstance(Context context) {
		if (instance == null) {
			instance = new UmengEventValueDao(context);
		}
		return instance;
	}
	
	/**
	 * Copies each top-level key of the JSON object into the map as a string, so {"a":"x"} gives a
	 * mapped to x; text that is not a JSON object is logged and yields an empty map.
	 */
	public static Map parseMap(String json) {
		Map map = new HashMap();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);
			Iterator<String> iterator = jsonObject.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				map.put(key, jsonObject.getString(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}
	
	@Override
	public void onDowngrade (SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// A downgrade drops the table and its rows, then recreates it empty.
		db.execSQL("DROP TABLE IF EXISTS umeng_on_event_value");
		onCreate(db);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS umeng_on_event_value ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "eventId TEXT,"
			+ "map TEXT,"
			+ "du INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Creates the table only if it is missing, so an upgrade keeps stored rows.
		if (!tableExists(db, "umeng_on_event_value")) {
			onCreate(db);
		}
	}
	
	/**
	 * 取出所有已记录的事件值，并从数据库中删除
	 *
	 * @return 取出的事件值
	 */
	public synchronized List<UmengEventValue> takeAllEventValues() {
		List<UmengEventValue> list = new ArrayList<UmengEventValue>();
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			db.beginTransaction();
			Cursor cursor = db.query("umeng_on_event_value", null, null, null, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					UmengEventValue umengOnEventValue = new UmengEventValue();
					umengOnEventValue.id = cursor.getInt(cursor.getColumnIndex("_id"));
					umengOnEventValue.eventId = cursor.getString(cursor.getColumnIndex("eventId"));
					umengOnEventValue.map = parseMap(cursor.getString(cursor.getColumnIndex("map")));
					umengOnEventValue.duration = cursor.getInt(cursor.getColumnIndex("du"));
					list.add(umengOnEventValue);
				}
				cursor.close();
				// Deletes by _id, so only the rows read above are removed. An exception skips
				// setTransactionSuccessful, and endTransaction rolls the deletes back.
				for (int i = 0; i < list.size(); i++) {
					db.delete("umeng_on_event_value", "_id = ?",
						new String[]{String.valueOf(list.get(i).id)});
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		return list;
	}
}
