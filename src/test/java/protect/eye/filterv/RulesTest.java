/*
 * Checks computeTintColor by count, palette and hour, ConfigActivity's one-time moves of old
 * settings into PrefStore, and PrefStore's string-backed reads. setUp resets the app's static
 * state before each test, at shifts the default zone so the local clock reads a chosen time, and
 * tearDown restores the saved zone for later tests.
 */
package protect.eye.filterv;

import static org.junit.Assert.*;

import android.content.ContextWrapper;
import android.graphics.Color;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import protect.eye.filterv.service.FilterOverlay;
import protect.eye.util.PrefStore;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	/**
	 * Captured when the test instance is made, before any at call, so tearDown can put it back.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() throws Exception {
		AppHost.newProcess();
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	/**
	 * Drops the cached store and builds a new one, so later reads must come from what was
	 * persisted, not the old in-memory instance.
	 */
	private static void freshStore() throws Exception {
		Field f = PrefStore.class.getDeclaredField("trayStore");
		f.setAccessible(true);
		f.set(null, null);
		PrefStore.init(new ContextWrapper(RuntimeEnvironment.getApplication()));
	}

	/** Puts the current instant at h:m local time. */
	private static void at(int h, int m) {
		// Offset is the wanted millis of day minus the current UTC millis of day, with a day added
		// before % so it is never negative; at 10:00 UTC, 06:30 gives (23400000 - 36000000 +
		// 86400000) % 86400000 = 73800000.
		long day = 86400000L, off = ((h * 60 + m) * 60000L - new Date().getTime() % day + day) % day;
		// Offsets past half a day fold back by a day: 73800000 becomes -12600000, and 10:00 minus
		// 3.5 h is 06:30.
		TimeZone.setDefault(new SimpleTimeZone((int) (off > day / 2 ? off - day : off), "T"));
	}

	/** computeTintColor's palettes and the clamping of the count. */
	@Test
	public void tintColor() {
		assertEquals(Color.argb(72, 146, 121, 33), FilterOverlay.computeTintColor(45, -1, 1, false));
		// Counts of -5 and 130 check the clamping at both ends.
		assertEquals(Color.argb(0, 200, 180, 60), FilterOverlay.computeTintColor(-5, -1, 1, false));
		assertEquals(Color.argb(160, 80, 50, 0), FilterOverlay.computeTintColor(130, -1, 1, false));
		assertEquals(Color.argb(72, 139, 139, 0), FilterOverlay.computeTintColor(45, 1, 1, false));
		assertEquals(Color.argb(72, 168, 11, 0), FilterOverlay.computeTintColor(45, 3, 1, false));
		assertEquals(Color.argb(200, 0, 0, 0), FilterOverlay.computeTintColor(100, 4, 1, false));
	}

	/** The night adjustment by hour; toAdjust takes the default palette whatever mainColor is. */
	@Test
	public void nightAdjustment() {
		at(23, 0);
		// At 23:00 with 0.5 green falls from 121 to 84, a larger shift than at 06:30 or 20:00.
		assertEquals(Color.argb(72, 167, 84, 33), FilterOverlay.computeTintColor(45, -1, 0.5, true));
		at(6, 30);
		assertEquals(Color.argb(72, 162, 107, 33), FilterOverlay.computeTintColor(45, -1, 1, true));
		at(20, 0);
		assertEquals(Color.argb(72, 167, 102, 33), FilterOverlay.computeTintColor(45, -1, 1, true));
		// At noon the result equals the default-palette value above although mainColor is 3.
		at(12, 0);
		assertEquals(Color.argb(72, 146, 121, 33), FilterOverlay.computeTintColor(45, 3, 1, true));
	}

	/** ConfigActivity copies the four old stores as strings, keeps existing keys, then remaps the colour. */
	@Test
	public void oldPreferencesMigration() {
		AppHost host = new AppHost();
		host.app.getSharedPreferences("user_info", 0).edit().putInt("color", 6).putFloat("lastVersion", 1.5f)
				.putBoolean("isAuto", true).commit();
		host.app.getSharedPreferences("child_remind_act_sp", 0).edit().putBoolean("hasShowTips", true).commit();
		host.app.getSharedPreferences("default_sp", 0).edit().putInt("restMinutes", 4).commit();
		host.app.getSharedPreferences("log", 0).edit().putLong("Ad_Time", 123L).commit();
		// Set before launch so the check below shows the copy keeps a key the new store already
		// has.
		PrefStore.putBoolean("isAuto", false);
		PrefStore.putBoolean(ConfigActivity.startedKey, true);
		assertTrue(host.launch() instanceof ConfigActivity);
		assertEquals(2, PrefStore.getInt("color", 0));
		assertFalse(PrefStore.getBoolean("isAuto", true));
		assertTrue(PrefStore.getBoolean("hasShowTips", false));
		assertEquals(4, PrefStore.getInt("restMinutes", 0));
		assertEquals("123", PrefStore.getEntry("Ad_Time").value);
		assertFalse(PrefStore.getBoolean("canNotifyShare", true));
	}

	/** Version 2.2 remaps colour 1 to 3 and moves 100FilterCount; once convertDataVer is 2.4 nothing runs again. */
	@Test
	public void colorMigration() {
		// Written before AppHost, whose newProcess keeps settings, so the launch sees them as an
		// old install's.
		PrefStore.putString("lastVersion", "2.2");
		PrefStore.putInt("color", 1);
		PrefStore.putInt("100FilterCount", 30);
		PrefStore.putBoolean(ConfigActivity.startedKey, true);
		AppHost host = new AppHost();
		host.launch();
		assertEquals(3, PrefStore.getInt("color", 0));
		assertEquals(30, PrefStore.getInt("filtercount", 0));
		assertFalse(PrefStore.hasEntry("100FilterCount"));
		assertEquals(2.4f, PrefStore.getFloat("convertDataVer", 0f), 0f);
		PrefStore.putInt("color", 1);
		host.launch();
		assertEquals(1, PrefStore.getInt("color", 0));
	}

	/** PrefStore keeps strings, parses on read, gives the default for what doesn't parse, and persists. */
	@Test
	public void prefStoreStrings() throws Exception {
		PrefStore.putString("lastVersion", "2.4");
		assertEquals(2.4f, PrefStore.getFloat("lastVersion", 0f), 0f);
		PrefStore.putString("x", "abc");
		// "abc" parses as nothing, so each typed getter gives its default while the entry still
		// exists.
		assertEquals(7, PrefStore.getInt("x", 7));
		assertTrue(PrefStore.getBoolean("x", true));
		assertEquals(1f, PrefStore.getFloat("x", 1f), 0f);
		assertTrue(PrefStore.hasEntry("x"));
		assertNull(PrefStore.getEntry("none"));
		assertFalse(PrefStore.hasEntry("none"));
		PrefStore.putBoolean("b", true);
		// Reads after freshStore show the values were written through, not only cached.
		freshStore();
		assertTrue(PrefStore.getBoolean("b", false));
		assertEquals(2.4f, PrefStore.getFloat("lastVersion", 0f), 0f);
	}
}
