/*
 * Runnable that takes every stored event record from UmengEventDao and reports each one to the
 * analytics agent as many times as its count says, so a record with count 3 becomes three onEvent
 * calls and a count of 0 sends nothing.
 */
package protect.eye.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

import protect.eye.filterv.config.UmengEvent;
import protect.eye.filterv.config.UmengEventDao;

class EventUploadTask implements Runnable {
	private final Context context;

	EventUploadTask(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		List<UmengEvent> eventList = UmengEventDao.getInstance(context).takeAllEvents();
		for (int i = 0; i < eventList.size(); i++) {
			UmengEvent event = eventList.get(i);
			for (int n = 0; n < event.count; n++)
				MobclickAgent.onEvent(context, event.eventId);
		}
	}
}
