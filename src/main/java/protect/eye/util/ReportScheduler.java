/*
 * Queues analytics data in the DAO and schedules its upload: recordEvent stores an id, and the two
 * schedule methods post EventUploadTask or EventValueUploadTask to run 3000 ms later.
 */
package protect.eye.util;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import protect.eye.filterv.config.UmengEventDao;

public class ReportScheduler {

	public static void scheduleEventUpload(final Context context) {
		// new Handler() binds to the calling thread's Looper, so this must be called on a thread
		// that has one, and the task later runs on that same thread.
		Handler dbHandler = new Handler();
		EventUploadTask task = new EventUploadTask(context);
		dbHandler.postDelayed(task, 3000);
	}

	public static void recordEvent(final Context context, String eventId) {
		// Null or empty ids are ignored.
		if (!TextUtils.isEmpty(eventId)) {
			UmengEventDao dao = UmengEventDao.getInstance(context);
			dao.recordEvent(eventId);
		}
	}
	
	public static void scheduleEventValueUpload(Context context) {
		Handler dbHandler = new Handler();
		EventValueUploadTask task = new EventValueUploadTask(context);
		dbHandler.postDelayed(task, 3000);
	}

}
