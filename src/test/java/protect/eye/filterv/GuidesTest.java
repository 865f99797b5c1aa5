package protect.eye.filterv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import protect.eye.filterv.service.FilterOverlay;
import protect.eye.util.PrefStore;

@RunWith(RobolectricTestRunner.class)
public class GuidesTest {
	private static final String SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
	}

	private Activity panel() {
		PrefStore.putBoolean(ConfigActivity.startedKey, true);
		return host.launch();
	}

	private Intent sent(String action) {
		for (Intent i : shadowOf(host.app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				return i;
			}
		}
		return null;
	}

	private Intent last() {
		return host.outside.get(host.outside.size() - 1);
	}

	/** The launcher opens the guide, which marks the app started; Next makes the shortcut and opens the panel. */
	@Test
	public void firstRun() {
		Activity guide = host.launch();
		assertTrue(guide instanceof GuideActivity);
		assertTrue(host.activities.get(0).get().isDestroyed());
		assertTrue(PrefStore.getBoolean(ConfigActivity.startedKey, false));
		guide.findViewById(R.id.guide_next).performClick();
		assertTrue(host.settle() instanceof ConfigActivity);
		assertTrue(guide.isDestroyed());
		Intent target = sent(SHORTCUT).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(ConfigActivity.class.getName(), target.getComponent().getClassName());
	}

	/** After an earlier version's start ("started") Next makes no second shortcut. */
	@Test
	public void guideAfterEarlierStart() {
		PrefStore.putBoolean("started", true);
		host.launch().findViewById(R.id.guide_next).performClick();
		assertTrue(host.settle() instanceof ConfigActivity);
		assertNull(sent(SHORTCUT));
	}

	/** Closing the panel without the overlay permission opens the tips; their OK ends them for good, and the permission skips them. */
	@Test
	public void overlayTips() {
		panel().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Activity tips = host.settle();
		assertTrue(tips instanceof TipsActivity);
		tips.findViewById(R.id.tips_ok).performClick();
		assertTrue(PrefStore.getBoolean("hasShowTips", false));
		assertNull(host.settle());
		panel().onBackPressed();
		assertNull(host.settle());
		PrefStore.remove("hasShowTips");
		ShadowSettings.setCanDrawOverlays(true);
		panel().onBackPressed();
		assertNull(host.settle());
	}

	/** The overlay-permission dialog's OK opens that permission's settings for the app. */
	@Test
	public void overlayPermissionDialog() {
		FilterOverlay.showPermissionDialog(panel());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.settle();
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, last().getAction());
		assertEquals("package:protect.eye.filterv", last().getDataString());
	}

	/** On MIUI the panel opens the Xiaomi guide; its buttons open the permission settings, the status then says done, its link shows the mi dialog, whose OK opens them too. */
	@Test
	public void xiaomiGuide() {
		ResolveInfo home = new ResolveInfo();
		home.activityInfo = new ActivityInfo();
		home.activityInfo.packageName = "com.miui.home";
		shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
		Activity mi = panel();
		assertTrue(mi instanceof XiaoMiActivity);
		mi.findViewById(R.id.permission_authorize).performClick();
		mi.findViewById(R.id.permission_step1).performClick();
		host.settle();
		assertEquals(2, host.outside.size());
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, last().getAction());
		assertEquals("package:protect.eye.filterv", last().getDataString());
		host.activities.get(1).pause().resume();
		TextView status = (TextView) mi.findViewById(R.id.permission_status_textview);
		assertEquals(mi.getText(R.string.xiaomi_open_done_tips).toString(), status.getText().toString());
		status.performClick();
		assertTrue(host.settle() instanceof ConfigActivity);
		assertTrue(mi.isDestroyed());
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_confirm).performClick();
		host.settle();
		assertFalse(dialog.isShowing());
		assertEquals(3, host.outside.size());
	}

	/** The mi dialog needs MIUI; the huawei dialog's OK opens the float-window monitor, and then it is not shown again. */
	@Test
	public void permissionDialogsByBroadcast() {
		panel();
		host.app.sendBroadcast(new Intent("show.miDialog.filterv"));
		host.settle();
		assertNull(ShadowDialog.getLatestDialog());
		host.app.sendBroadcast(new Intent("show.huaweiDialog.filterv"));
		host.settle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ShadowBuild.setManufacturer("HUAWEI");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.settle();
		assertEquals(new ComponentName("com.huawei.systemmanager",
				"com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity"), last().getComponent());
		host.app.sendBroadcast(new Intent("show.huaweiDialog.filterv"));
		host.settle();
		assertSame(dialog, ShadowDialog.getLatestDialog());
	}
}
