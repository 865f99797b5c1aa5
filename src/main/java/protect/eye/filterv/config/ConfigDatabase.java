/*
 * Singleton SQLiteOpenHelper for the "imagedb" database, which holds a config table of text key
 * and value pairs. A reference count shares one writable handle across nested calls. openDatabase
 * opens the handle on the first acquire and closeDatabase closes it on the last release, so each
 * openDatabase needs a matching closeDatabase. insertConfigs updates or inserts records through
 * hasKey and updateValue, and queryConfigs reads pairs back.
 */
package protect.eye.filterv.config;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import protect.eye.util.SerializableRecord;
import protect.eye.util.StringPair;

public class ConfigDatabase extends SQLiteOpenHelper {
	private SQLiteDatabase db;
	/**
	 * Counts openDatabase calls not yet matched by closeDatabase; db is usable only while this is
	 * above zero.
	 */
	private AtomicInteger openCount = new AtomicInteger();
	private static ConfigDatabase instance;
	private int version = 7;

	private ConfigDatabase(Context context) {
		super(context, "imagedb", null, 7);
	}

	public static synchronized ConfigDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new ConfigDatabase(context);
		}
		return instance;
	}

	/**
	 * Uses db without opening it, so it must run between openDatabase and closeDatabase, as it
	 * does inside insertConfigs.
	 */
	private synchronized boolean hasKey(String key) {
		boolean result = false;

		String sql = "SELECT * FROM config WHERE key_string = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(key) });
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				result = true;
				cursor.close();
			} else {
				cursor.close();
			}
		}

		return result;
	}

	protected synchronized int updateValue(ContentValues values) {
		int result = 0;
		// Inside insertConfigs this raises the count from 1 to 2, and the close drops it back to
		// 1, so the shared handle stays open.
		openDatabase();
		result += db.update("config", values, "key_string=?",
				new String[] { values.getAsString("key_string") });
		closeDatabase();

		return result;
	}

	protected synchronized long insertConfigs(String tableName,
			ArrayList<SerializableRecord> records) {
		// Only the last record's outcome is returned: its row id from insert (-1 on failure) or
		// its updated row count. An empty list gives 0, and an exception is logged and skips the
		// remaining records.
		long result = 0;
		openDatabase();
		try {
			// The packet table is cleared first, so its contents are replaced wholesale.
			if (tableName.equals("packet")) {
				db.execSQL("DELETE FROM packet");
			}

			ContentValues values;
			for (SerializableRecord record : records) {
				values = record.toContentValues();
				if (tableName.equals("config")
						&& hasKey(values.getAsString("key_string"))) {
					result = updateValue(values);
				} else {
					result = db.insert(tableName, null, values);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		closeDatabase();

		return result;
	}

	public synchronized SQLiteDatabase openDatabase() {
		if (openCount.incrementAndGet() == 1) {
			// Opening new database
			db = instance.getWritableDatabase();
		}
		return db;
	}

	protected synchronized ArrayList<StringPair> queryConfigs(String... keys) {
		ArrayList<StringPair> pairs = new ArrayList<StringPair>();
		Cursor cursor = null;
		String sql = "SELECT * FROM config";
		String[] args = null;
		// Only keys[0] filters; further keys are ignored, and passing no keys returns every row.
		if (keys.length > 0) {
			sql += " WHERE key_string=?";
			args = new String[] { String.valueOf(keys[0]) };
		}
		openDatabase();
		try {
			cursor = db.rawQuery(sql, args);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					pairs.add(new StringPair(cursor.getString(cursor
							.getColumnIndex("key_string")), cursor
							.getString(cursor.getColumnIndex("value_string"))));
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		closeDatabase();

		return pairs;
	}

	public synchronized void closeDatabase() {
		if (openCount.decrementAndGet() == 0) {
			// Closing database
			db.close();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS config("
				+ "key_string TEXT PRIMARY KEY," + "value_string TEXT" + ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		version = oldVersion;
		// The table is created with IF NOT EXISTS, so an upgrade keeps the existing config rows.
		onCreate(db);
	}
}
