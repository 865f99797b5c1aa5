package protect.eye.schedule;

import protect.eye.filterv.AppHost;

import static org.junit.Assert.*;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import protect.eye.util.PrefStore;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() {
		AppHost.newProcess();
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	/** Sets the local time of day by moving the default time zone. */
	static void at(int h, int m, int s) {
		long day = 86400000L, d = ((h * 60 + m) * 60 + s) * 1000L - System.currentTimeMillis();
		TimeZone.setDefault(new SimpleTimeZone((int) (Math.floorMod(d + day / 2, day) - day / 2), "T"));
	}

	/** Each part of the day gets its rule's level (night 75 to 90, falling to 30 by 07:00, 30 by day, rising to 75 at midnight), and the parts join. */
	@Test
	public void levelByHour() {
		int[][] table = { { 0, 0, 30, 75 }, { 1, 30, 30, 82 }, { 2, 59, 30, 89 }, { 3, 0, 30, 90 }, { 5, 0, 30, 60 },
				{ 6, 59, 30, 31 }, { 7, 0, 30, 30 }, { 12, 0, 0, 30 }, { 17, 59, 30, 30 }, { 18, 0, 30, 30 },
				{ 21, 0, 30, 52 }, { 23, 59, 30, 74 } };
		for (int[] t : table) {
			at(t[0], t[1], t[2]);
			assertEquals(t[0] + ":" + t[1], t[3], new RuleSelector().findTriggeredRule(false).getLevel());
		}
	}

	/** In a loop a rule answers again only after its interval (or a clock set back), ManualRule in between with "filtercount", 45 when unset. */
	@Test
	public void loopWaitsForInterval() {
		at(12, 0, 0);
		RuleSelector selector = new RuleSelector();
		ScheduleRule day = selector.findTriggeredRule(true);
		assertTrue(day instanceof RangeRule);
		ScheduleRule manual = selector.findTriggeredRule(true);
		assertTrue(manual instanceof ManualRule);
		assertEquals(45, manual.getLevel());
		PrefStore.putInt("filtercount", 60);
		assertEquals(60, manual.getLevel());
		assertNull(selector.findTriggeredRule(true));
		assertSame(day, selector.findTriggeredRule(false));
		day.markReset(System.currentTimeMillis() - 9 * 60000);
		assertNull(selector.findTriggeredRule(true));
		day.markReset(System.currentTimeMillis() - 11 * 60000);
		assertSame(day, selector.findTriggeredRule(true));
		day.markReset(System.currentTimeMillis() + 60000);
		assertSame(day, selector.findTriggeredRule(true));
	}
}
