/*
 * Checks that counted analytics events are stored locally and uploaded later. The Agent shadow
 * replaces MobclickAgent's two static methods and writes what they receive into a static list, and
 * instrumentedPackages lets Robolectric shadow that third-party class. setUp clears the list
 * because it outlives each test. Tests record events through ReportScheduler.recordEvent, insert
 * event-value rows straight into their table, and read both tables back through their DAOs' take
 * methods.
 */
package protect.eye.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCloseGuard;

import protect.eye.filterv.AppHost;
import protect.eye.filterv.ConfigActivity;
import protect.eye.filterv.config.UmengEvent;
import protect.eye.filterv.config.UmengEventDao;
import protect.eye.filterv.config.UmengEventValueDao;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CountersTest.Agent.class, instrumentedPackages = "com.umeng.analytics")
public class CountersTest {
	/** Records what reaches the analytics SDK. */
	@Implements(MobclickAgent.class)
	public static class Agent {
		/**
		 * Static because the shadow methods are static; setUp clears it before each test.
		 */
		static final List<String> sent = new ArrayList<String>();

		@Implementation
		protected static void onEvent(Context c, String id) {
			sent.add(id);
		}

		@Implementation
		protected static void onEventValue(Context c, String id, Map<String, String> map, int du) {
			// Joins id, the map's text and du; for the row inserted below this is "use" + "{k=1}"
			// + 7, giving "use{k=1}7".
			sent.add(id + map + du);
		}
	}

	private final AppHost host = new AppHost();

	@Before
	public void setUp() {
		Agent.sent.clear();
		PrefStore.putBoolean(ConfigActivity.startedKey, true);
	}

	/** Counted events (each as often as counted) and queued event values go to MobclickAgent 3 s after the panel opens, and leave the tables. */
	@Test
	public void panelUploadsCountersAndEmptiesTables() {
		// Clearing earlier errors means only resources left open by the recordEvent calls below
		// are checked.
		ShadowCloseGuard.reset();
		ReportScheduler.recordEvent(host.app, "a");
		ReportScheduler.recordEvent(host.app, "a");
		ReportScheduler.recordEvent(host.app, "a");
		ReportScheduler.recordEvent(host.app, "b");
		// Fails if any resource left unclosed was opened along a stack passing through
		// UmengEventDao.
		for (Throwable open : ShadowCloseGuard.getErrors()) {
			String trace = Log.getStackTraceString(open);
			assertFalse(trace, trace.contains("UmengEventDao"));
		}
		ContentValues v = new ContentValues();
		v.put("eventId", "use");
		v.put("map", "{\"k\":1}");
		v.put("du", 7);
		UmengEventValueDao.getInstance(host.app).getWritableDatabase().insert("umeng_on_event_value", null, v);
		host.launch();
		// Nothing is sent at launch; the upload waits for the 3 s advanced on the next line.
		assertFalse(Agent.sent.contains("a"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(Agent.sent.containsAll(Arrays.asList("a", "b", "use{k=1}7")));
		// Three recorded "a" events become three separate onEvent calls, not one call carrying a
		// count.
		assertEquals(3, Collections.frequency(Agent.sent, "a"));
		// After the upload both tables are empty, so this take returns no rows.
		assertTrue(UmengEventDao.getInstance(host.app).takeAllEvents().isEmpty());
		assertTrue(UmengEventValueDao.getInstance(host.app).takeAllEventValues().isEmpty());
	}

	/** recordEvent keeps one row per event and counts it; an empty id is not recorded. */
	@Test
	public void recordEventCountsPerEvent() {
		ReportScheduler.recordEvent(host.app, "a");
		ReportScheduler.recordEvent(host.app, "a");
		ReportScheduler.recordEvent(host.app, "b");
		// The empty id is skipped, so only two rows remain: "a" and "b".
		ReportScheduler.recordEvent(host.app, "");
		List<UmengEvent> events = UmengEventDao.getInstance(host.app).takeAllEvents();
		assertEquals(2, events.size());
		for (UmengEvent e : events) {
			// "a" was recorded twice, "b" once.
			assertEquals(e.eventId.equals("a") ? 2 : 1, e.count);
		}
	}
}
