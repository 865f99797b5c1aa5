/*
 * SQLite store in "umengOnEvent.db" that keeps one counter row per analytics event id. recordEvent
 * reads the current count and writes it back plus one. takeAllEvents reads every row and deletes
 * them in the same transaction, handing the counts to the caller. Both methods are synchronized
 * and close the database at the end, so each call reopens it.
 */
package protect.eye.filterv.config;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class UmengEventDao extends BaseDbHelper {
	
	public UmengEventDao(Context context) {
		
		super(context, "umengOnEvent.db", null, 1);
	}
	
	private static UmengEventDao instance;
	
	public static synchronized UmengEventDao getInstance(Context context) {
		if (instance == null) {
			instance = new UmengEventDao(context);
		}
		return instance;
	}
	
	@Override
	public void onDowngrade (SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// A downgrade drops the table with all stored counts and recreates it empty.
		db.execSQL("DROP TABLE IF EXISTS umengOnEvent");
		onCreate(db);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS umengOnEvent ("
			+ "eventId TEXT PRIMARY KEY,"
			+ "count INTEGER)");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Creates the table only when it is missing, so an upgrade keeps existing counts.
		if (!tableExists(db, "umengOnEvent")) {
			onCreate(db);
		}
	}
	
	/**
	 * 取出所有已记录的事件，并从数据库中删除
	 *
	 * @return 取出的事件
	 */
	public synchronized List<UmengEvent> takeAllEvents() {
		List<UmengEvent> list = new ArrayList<UmengEvent>();
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			db.beginTransaction();
			Cursor cursor = db.query("umengOnEvent", null, null, null, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					UmengEvent umengEvent = new UmengEvent();
					umengEvent.eventId = cursor.getString(cursor.getColumnIndex("eventId"));
					umengEvent.count = cursor.getInt(cursor.getColumnIndex("count"));
					list.add(umengEvent);
				}
				cursor.close();
				
				if (list != null) {
					for (int i = 0; i < list.size(); i++) {
						db.delete("umengOnEvent", "eventId = ?", new String[]{list.get(i).eventId});
					}
				}
			}
			// Rows are deleted only after all of them are read. If anything throws, the
			// transaction is not marked successful and endTransaction rolls the deletes back,
			// though the partly filled list is still returned.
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
	
	private static final String[] columns = new String[] {"eventId", "count"};
	
	/**
	 * 记录一次事件，如果没有就创建，如果有则+1，保证一个eventId只会有一条记录。
	 */
	public synchronized void recordEvent(String eventId) {
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			db.beginTransaction();
			Cursor cursor = db.query("umengOnEvent", columns, "eventId = ?",
				new String[]{eventId}, null, null, null, null);
			UmengEvent umengEvent = new UmengEvent();
			umengEvent.eventId = eventId;
			// Returning here skips setTransactionSuccessful, so nothing is written; the finally
			// block still ends the transaction and closes the database.
			if (cursor == null) {
				return;
			}
			// With no row the count becomes 1, and an existing count of 3 becomes 4; replace
			// overwrites the row because eventId is the primary key.
			if (cursor.getCount() == 0) {
				umengEvent.count = 1;
			} else {
				cursor.moveToFirst();
				umengEvent.count = cursor.getInt(cursor.getColumnIndex("count"));
				umengEvent.count++;
			}
			cursor.close();
			db.replace("umengOnEvent", null, umengEvent.toContentValues());
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}
}
