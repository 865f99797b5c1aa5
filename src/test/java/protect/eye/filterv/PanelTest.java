package protect.eye.filterv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import protect.eye.filterv.service.FloatWindowService;
import protect.eye.util.PrefStore;

@RunWith(RobolectricTestRunner.class)
public class PanelTest {
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		ShadowSettings.setCanDrawOverlays(true);
		host = new AppHost();
		PrefStore.putBoolean(ConfigActivity.startedKey, true);
	}

	private static MotionEvent down() {
		return MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
	}

	private Intent last() {
		return host.outside.get(host.outside.size() - 1);
	}

	/** The panel shows the filter view, starts and binds the service, opens and closes its menu, comes Back from share and closes by its button. */
	@Test
	public void panel() {
		ConfigActivity panel = (ConfigActivity) host.launch();
		FragmentManager fm = panel.getSupportFragmentManager();
		Fragment filter = fm.findFragmentByTag("frag_tag_mainseekbar");
		assertTrue(filter.isVisible());
		assertNotNull(host.service);
		assertNotNull(panel.service);
		View menu = panel.findViewById(R.id.menu_layout);
		panel.findViewById(R.id.config_menu).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		panel.findViewById(R.id.menu_overlay).performClick();
		assertEquals(View.INVISIBLE, menu.getVisibility());
		panel.findViewById(R.id.filter_share).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(fm.findFragmentByTag("frag_tag_share").isVisible());
		assertTrue(filter.isHidden());
		panel.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertTrue(filter.isVisible());
		assertFalse(panel.isFinishing());
		panel.findViewById(R.id.config_close_btn).performClick();
		assertTrue(panel.isFinishing());
	}

	/** With no vendor background screen a touch outside closes the panel without a dialog and remembers that none is needed. */
	@Test
	public void touchOutsideWithoutVendorScreen() {
		Activity panel = host.launch();
		assertTrue(panel.onTouchEvent(down()));
		assertTrue(panel.isFinishing());
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(PrefStore.getBoolean("hasSetBackGroundManager", false));
	}

	/** On Oppo a touch outside keeps the panel with the trust dialog, shown whole; OK opens the trust screen and the service lays its guide view for 3 s. */
	@Test
	public void oppoGuide() throws Exception {
		ComponentName oppo = new ComponentName("com.oppo.purebackground",
				"com.oppo.purebackground.Purebackground_AddTrust_Activity");
		shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(oppo);
		Activity panel = host.launch();
		panel.onTouchEvent(down());
		assertFalse(panel.isFinishing());
		ShadowLooper.idleMainLooper();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(dialog.getWidth() >= 280 * panel.getResources().getDisplayMetrics().density);
		dialog.findViewById(R.id.btn_confirm).performClick();
		host.settle();
		assertEquals(oppo, last().getComponent());
		assertEquals("protect.eye.filterv", last().getStringArrayListExtra("mPkgNameList").get(0));
		assertTrue(PrefStore.getBoolean("hasSetBackGroundManager", false));
		Field f = FloatWindowService.class.getDeclaredField("guideView");
		f.setAccessible(true);
		View guide = (View) f.get(host.service);
		assertTrue(guide.isAttachedToWindow());
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertFalse(guide.isAttachedToWindow());
	}

	/** Another ROM's auto-start screen, then Vivo's power manager ahead of it, keep the panel with a dialog whose OK opens that screen. */
	@Test
	public void otherBackgroundGuides() {
		for (ComponentName screen : new ComponentName[] {
				new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
				new ComponentName("com.vivo.abe", "com.vivo.applicationbehaviorengine.ui.ExcessivePowerManagerActivity") }) {
			shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(screen);
			PrefStore.remove("hasSetBackGroundManager");
			Activity panel = host.launch();
			panel.onTouchEvent(down());
			assertFalse(panel.isFinishing());
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
			host.settle();
			assertEquals(screen, last().getComponent());
			assertTrue(PrefStore.getBoolean("hasSetBackGroundManager", false));
		}
	}
}
