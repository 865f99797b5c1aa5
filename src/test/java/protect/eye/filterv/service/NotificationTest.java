/*
 * Checks the control notification that the running service posts with id 1. The helpers start the
 * service or click a view inside the applied notification layout, then settle and reapply it, so
 * later reads see the newest posted notification. The tests cover status text, level, the toggle
 * and stop buttons, and the torch button when the device reports a flash. setUp reports the screen
 * as off before any start, and tearDown restores the time zone that the time-of-day helper moves.
 */
package protect.eye.filterv.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import protect.eye.filterv.AppHost;
import protect.eye.filterv.R;
import protect.eye.ui.fragment.FilterPanelTest;
import protect.eye.util.PrefStore;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
	private final TimeZone zone = TimeZone.getDefault();
	AppHost host;
	View view;

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		shadowOf(host.app.getSystemService(PowerManager.class)).setIsInteractive(false);
	}

	private void start() {
		host.app.startService(new Intent(AppHost.ACTION).setPackage(host.app.getPackageName()));
		host.settle();
		apply();
	}

	private void apply() {
		// The notification's RemoteViews are inflated into a throwaway parent. The result is a
		// snapshot, so it must be reapplied after every change.
		Notification n = shadowOf(host.app.getSystemService(NotificationManager.class)).getNotification(1);
		view = n.contentView.apply(host.app, new FrameLayout(host.app));
	}

	private String text(int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private int image(int id) {
		// Icons are compared by the drawable resource they were created from.
		return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Whether the view and every group it stands in are visible. */
	private boolean shown(int id) {
		// Walks from the view up through its parents; any one that is not visible hides it.
		for (View v = view.findViewById(id); v != null; v = (View) v.getParent()) {
			if (v.getVisibility() != View.VISIBLE) {
				return false;
			}
		}
		return true;
	}

	private void click(int id) {
		view.findViewById(id).performClick();
		host.settle();
		apply();
	}

	/** The notification's texts, +10, -10 down to 0 switching off, its toggle (in auto mode, at the hour's level) and stop. */
	@Test
	public void controls() {
		// At 21:00:30 with no stored level, the manual level reads 45.
		FilterPanelTest.at(21, 0, 30);
		start();
		assertEquals(host.app.getString(R.string.notify_opened), text(R.id.notify_status));
		assertEquals("45%", text(R.id.notify_level));
		assertEquals(R.drawable.notify_toggle_on, image(R.id.notify_toggle));
		assertEquals(View.VISIBLE, view.findViewById(R.id.notify_manual_group).getVisibility());
		assertTrue(shown(R.id.notify_stop));
		assertEquals(View.GONE, view.findViewById(R.id.notify_torch).getVisibility());
		// Increase adds 10, taking the level from 45 to 55, and stores it.
		click(R.id.notify_increase);
		assertEquals("55%", text(R.id.notify_level));
		assertEquals(55, PrefStore.getInt("filtercount", 0));
		// Setting the stored level to 10 makes one decrease reach 0, which switches the filter off
		// and clears the stored state.
		PrefStore.putInt("filtercount", 10);
		click(R.id.notify_decrease);
		assertFalse(FilterOverlay.isShowing());
		assertFalse(PrefStore.getBoolean("state", true));
		assertEquals("0%", text(R.id.notify_level));
		assertEquals(host.app.getString(R.string.notify_closed), text(R.id.notify_status));
		assertEquals(R.drawable.notify_toggle_off, image(R.id.notify_toggle));
		// Toggling on from off comes back in auto mode.
		click(R.id.notify_toggle);
		assertTrue(FilterOverlay.isShowing());
		assertEquals(host.app.getString(R.string.notify_auto), text(R.id.notify_status));
		assertEquals(R.drawable.notify_toggle_on, image(R.id.notify_toggle));
		host.app.sendBroadcast(new Intent("triggle.filter.stop"));
		host.settle();
		apply();
		assertFalse(FilterOverlay.isShowing());
		assertFalse(PrefStore.getBoolean("state", true));
		assertEquals(host.app.getString(R.string.notify_closed), text(R.id.notify_status));
		assertEquals(R.drawable.notify_toggle_off, image(R.id.notify_toggle));
		// After stop, the stop button or one of its parents is hidden.
		assertFalse(shown(R.id.notify_stop));
		FilterPanelTest.at(12, 30, 0);
		click(R.id.notify_toggle);
		// At 12:30 the hour's level is 30. Idling 1100 ms lets the tint animation finish before
		// the colour is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(FilterOverlay.computeTintColorDefault(30, 0, false), FilterOverlay.overlay.getColor());
	}

	/** With a flash the notification's torch turns the light on and off and its icon follows. */
	@Test
	public void torch() {
		// Reporting a camera flash makes the torch button appear; without it the controls test
		// sees the button gone.
		shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		start();
		assertEquals(View.VISIBLE, view.findViewById(R.id.notify_torch).getVisibility());
		assertEquals(R.drawable.notify_torch_off, image(R.id.notify_torch));
		click(R.id.notify_torch);
		assertEquals(R.drawable.notify_torch_on, image(R.id.notify_torch));
		click(R.id.notify_torch);
		assertEquals(R.drawable.notify_torch_off, image(R.id.notify_torch));
	}
}
