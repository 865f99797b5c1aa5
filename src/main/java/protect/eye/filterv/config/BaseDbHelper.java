/*
 * Abstract SQLiteOpenHelper base that adds tableExists, which subclasses use during an upgrade to
 * create a table only when it is missing.
 */
package protect.eye.filterv.config;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class BaseDbHelper extends SQLiteOpenHelper {
	public BaseDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	/**
	 * True only when sqlite_master lists a table of this name; a null name, or a null or closed
	 * db, returns false without a query.
	 */
	public boolean tableExists(SQLiteDatabase db, String tableName) {
		boolean tableExists = false;

		if (tableName == null || db == null || !db.isOpen()) {
			return false;
		}

		Cursor c = db
				.rawQuery(
						"SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?",
						new String[] { "table", tableName });
		if (c.moveToFirst()) {
			int count = c.getInt(0);
			c.close();
			if (count > 0) {
				tableExists = true;
			}
		}
		return tableExists;
	}
}
