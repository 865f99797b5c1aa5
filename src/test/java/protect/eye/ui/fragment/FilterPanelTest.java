package protect.eye.ui.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import protect.eye.R;
import protect.eye.filterv.AppHost;
import protect.eye.filterv.ConfigActivity;
import protect.eye.filterv.service.FilterOverlay;
import protect.eye.filterv.service.FloatWindowService;
import protect.eye.util.PrefStore;

@RunWith(RobolectricTestRunner.class)
public class FilterPanelTest {
	private final TimeZone zone = TimeZone.getDefault();
	private AppHost host;
	private ConfigActivity activity;
	private FilterFragment panel;

	@Before
	public void setUp() {
		host = new AppHost();
		PrefStore.putBoolean(ConfigActivity.startedKey, true);
		PrefStore.putFloat("convertDataVer", 2.4f);
	}

	@After
	public void tearDown() {
		host.serviceController.destroy();
		TimeZone.setDefault(zone);
	}

	/** Sets the local time of day by moving the default time zone. */
	public static void at(int h, int m, int s) {
		long day = 86400000L, d = ((h * 60 + m) * 60 + s) * 1000L - System.currentTimeMillis();
		TimeZone.setDefault(new SimpleTimeZone((int) (Math.floorMod(d + day / 2, day) - day / 2), "T"));
	}

	private void open() {
		activity = (ConfigActivity) host.launch();
		panel = (FilterFragment) activity.getSupportFragmentManager().findFragmentByTag("frag_tag_mainseekbar");
		idle();
	}

	/** Lets the overlay's colour animation end. */
	private void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		host.settle();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		host.settle();
	}

	private void tab(int i) {
		((ViewGroup) activity.findViewById(R.id.indicator_main)).getChildAt(i).performClick();
		host.settle();
	}

	/** Drags the level bar's knob between two fractions of its width; gives the level let go at. */
	private int drag(float from, float to) {
		View bar = panel.seekBar;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() * from, 10, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, bar.getWidth() * to, 10, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bar.getWidth() * to, 10, 0));
		int level = (int) panel.seekBar.getProgress();
		host.settle();
		return level;
	}

	private static int tint(int level, int color, boolean night) {
		return FilterOverlay.computeTintColorDefault(level, color, night);
	}

	private String colorName() {
		return panel.colorNameText.getText().toString();
	}

	/** The toggle takes the overlay away and brings it back with the saved level's tint. */
	@Test
	public void toggleSwitchesOverlay() {
		open();
		View shown = FilterOverlay.overlay;
		assertTrue(shown.isAttachedToWindow());
		click(R.id.button_toggle_all);
		assertFalse(FilterOverlay.isShowing());
		assertFalse(shown.isAttachedToWindow());
		assertFalse(PrefStore.getBoolean("state", true));
		assertFalse(panel.toggleButton.isSelected());
		click(R.id.button_toggle_all);
		assertEquals(tint(45, 0, false), FloatWindowService.currentColor);
		idle();
		assertTrue(FilterOverlay.overlay.isAttachedToWindow());
		assertEquals(tint(45, 0, false), FilterOverlay.overlay.getColor());
		assertTrue(PrefStore.getBoolean("state", false));
		assertTrue(panel.toggleButton.isSelected());
	}

	/** The level bar sets the tint; a drag to 0 switches the filter off, a touch at 0 while off leaves it off, a drag while off switches it on. */
	@Test
	public void levelBarDrivesOverlay() {
		open();
		int level = drag(0.5f, 0.8f);
		assertTrue(level > 45);
		assertEquals(level, PrefStore.getInt("filtercount", 0));
		assertEquals(tint(level, 0, false), FilterOverlay.overlay.getColor());
		assertEquals(0, drag(0.5f, 0));
		assertFalse(FilterOverlay.isShowing());
		assertFalse(PrefStore.getBoolean("state", true));
		assertFalse(panel.toggleButton.isSelected());
		assertEquals(0, drag(0, 0));
		assertFalse(FilterOverlay.isShowing());
		assertFalse(PrefStore.getBoolean("state", true));
		assertFalse(panel.toggleButton.isSelected());
		level = drag(0.5f, 0.3f);
		assertTrue(level > 0 && level < 45);
		assertTrue(FilterOverlay.overlay.isAttachedToWindow());
		assertEquals(tint(level, 0, false), FilterOverlay.overlay.getColor());
		assertTrue(panel.toggleButton.isSelected());
	}

	/** A tab of the indicator sets the service's palette, the overlay's tint and the colour name; a colour picked while off stays at the next level. */
	@Test
	public void indicatorPicksColour() {
		open();
		tab(2);
		assertEquals(2, PrefStore.getInt("color", 0));
		assertEquals(activity.getString(R.string.c2), colorName());
		assertEquals(tint(45, 2, false), FloatWindowService.currentColor);
		idle();
		assertEquals(tint(45, 2, false), FilterOverlay.overlay.getColor());
		click(R.id.button_toggle_all);
		tab(4);
		int level = drag(0.5f, 0.7f);
		assertEquals(tint(level, 4, false), FilterOverlay.overlay.getColor());
	}

	/** Auto mode takes the hour's level, and the bar comes to rest at it; the service's refresh moves the tint when the hour's level differs. */
	@Test
	public void autoFollowsSchedule() throws InterruptedException {
		at(12, 30, 0);
		open();
		click(R.id.button_auto);
		idle();
		Thread.sleep(1000); // the bar's animator steps on its own thread every 20 ms
		host.settle();
		assertEquals(30, (int) panel.seekBar.getProgress());
		assertTrue(panel.autoButton.isSelected());
		assertTrue(PrefStore.getBoolean("isAuto", false));
		assertEquals(30, PrefStore.getInt("filtercount", 0));
		assertEquals(tint(30, 0, false), FilterOverlay.overlay.getColor());
		at(21, 0, 30);
		ReflectionHelpers.callInstanceMethod(host.service, "autoRefreshFilter");
		host.settle();
		assertEquals(52, PrefStore.getInt("filtercount", 0));
		assertEquals(tint(52, 0, false), FloatWindowService.currentColor);
		assertEquals(tint(52, 0, false), FilterOverlay.overlay.getColor());
	}

	/** Sleep help asks first; at night the tint takes the night palette, the tip shows and taps on the indicator do nothing; later clicks toggle it at once; each screen-on takes the hour's palette. */
	@Test
	public void sleepHelpAtNight() {
		at(22, 30, 0);
		PrefStore.putInt("color", 3);
		open();
		click(R.id.filter_help_sleeping);
		assertFalse(PrefStore.getBoolean("isHelpSleeping", false));
		Dialog ask = ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.btn_confirm).performClick();
		host.settle();
		assertFalse(ask.isShowing());
		assertTrue(PrefStore.getBoolean("isHelpSleeping", false));
		String tip = activity.getString(R.string.multiple_color_filter_tip);
		assertEquals(tip, colorName());
		assertEquals(tint(45, 0, true), FloatWindowService.currentColor);
		idle();
		assertEquals(tint(45, 0, true), FilterOverlay.overlay.getColor());
		tab(1);
		assertEquals(3, PrefStore.getInt("color", 0));
		assertEquals(tip, colorName());
		click(R.id.filter_help_sleeping);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertFalse(PrefStore.getBoolean("isHelpSleeping", true));
		assertEquals(activity.getString(R.string.c3), colorName());
		assertEquals(tint(45, 3, false), FloatWindowService.currentColor);
		click(R.id.filter_help_sleeping);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertTrue(PrefStore.getBoolean("isHelpSleeping", false));
		for (int h : new int[] { 9, 19 }) {
			at(h, 30, 0);
			host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
			host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
			idle();
			assertEquals(tint(45, 3, h == 19), FilterOverlay.overlay.getColor());
		}
	}
}
