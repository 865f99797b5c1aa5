/*
 * Runnable that takes all stored event-value records from UmengEventValueDao and sends each one to
 * the analytics agent exactly once, with its id, attribute map and duration; unlike
 * EventUploadTask, there is no count to repeat by.
 */
package protect.eye.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

import protect.eye.filterv.config.UmengEventValue;
import protect.eye.filterv.config.UmengEventValueDao;

class EventValueUploadTask implements Runnable {
	private final Context context;

	EventValueUploadTask(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		UmengEventValueDao dao = UmengEventValueDao.getInstance(context);
		
		List<UmengEventValue> eventValueList = dao.takeAllEventValues();
		for (int i = 0; i < eventValueList.size(); i++) {
			UmengEventValue event = eventValueList.get(i);
			MobclickAgent.onEventValue(context, event.eventId, event.map, event.duration);
		}
	}
}
