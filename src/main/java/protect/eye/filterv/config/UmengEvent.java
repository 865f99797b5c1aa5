/*
 * One counted analytics event; toContentValues maps it to the eventId and count columns of
 * UmengEventDao's table.
 */
package protect.eye.filterv.config;

import android.content.ContentValues;

public class UmengEvent {
	public String eventId;
	public int count;
	
	public ContentValues toContentValues() {
		ContentValues contentValues = new ContentValues();
		contentValues.put("eventId", eventId);
		contentValues.put("count", count);
		return contentValues;
	}
}
