/*
 * Exercises FloatWindowService through broadcasts, its foreground watch and its overlay. start
 * sets the reported screen state, starts the service and drains queued work, and send does the
 * same for a broadcast, so each assertion sees the settled result. The tests cover the boot
 * receiver and the start-on-boot switch, and hiding the filter while a package installer is in
 * front, found by process name or by a ps listing. They also cover clean mode, the hidden
 * notification, screen off and on during a call, a refused overlay window and rotation. tearDown
 * kills any child process and destroys the service if one started.
 */
package protect.eye.filterv.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Collections;

import com.stericson.shell.Shell;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewConfiguration;
import org.robolectric.util.ReflectionHelpers;

import protect.eye.filterv.AppHost;
import protect.eye.filterv.ConfigActivity;
import protect.eye.filterv.R;
import protect.eye.util.PrefStore;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
	AppHost host;
	FloatWindowService svc;
	Process child;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
	}

	@After
	public void tearDown() {
		// The child process from the ps test runs a 30-second sleep, so it is killed here even
		// when that test stops early.
		if (child != null) child.destroyForcibly();
		if (host.service != null) host.serviceController.destroy();
	}

	private void start(boolean screenOn) {
		shadowOf(host.app.getSystemService(PowerManager.class)).setIsInteractive(screenOn);
		host.app.startService(new Intent(AppHost.ACTION).setPackage(host.app.getPackageName()));
		host.settle();
		svc = host.service;
	}

	private void send(Intent i) {
		host.app.sendBroadcast(i);
		host.settle();
	}

	private boolean notified() {
		return shadowOf(host.app.getSystemService(NotificationManager.class)).getNotification(1) != null;
	}

	/**
	 * Makes the named process the only running one, which the foreground watch reads.
	 */
	private void foreground(String process) {
		shadowOf(host.app.getSystemService(ActivityManager.class)).setProcesses(
				Collections.singletonList(new RunningAppProcessInfo(process, 1, null)));
	}

	/**
	 * timer is private, so it is read by reflection; null here goes with a stopped watch.
	 */
	private Object timer() throws Exception {
		Field f = FloatWindowService.class.getDeclaredField("timer");
		f.setAccessible(true);
		return f.get(svc);
	}

	/** The panel's start-on-boot switch flips bootAuto and its icon. */
	@Test
	public void bootSwitch() {
		PrefStore.putBoolean(ConfigActivity.startedKey, true);
		Activity panel = host.launch();
		ImageView icon = (ImageView) panel.findViewById(R.id.filter_boot_auto_icon);
		assertEquals(R.drawable.switchoff, shadowOf(icon.getDrawable()).getCreatedFromResId());
		panel.findViewById(R.id.filter_boot_auto).performClick();
		assertTrue(PrefStore.getBoolean("bootAuto", false));
		assertEquals(R.drawable.switchon, shadowOf(icon.getDrawable()).getCreatedFromResId());
		panel.findViewById(R.id.filter_boot_auto).performClick();
		assertFalse(PrefStore.getBoolean("bootAuto", true));
		assertEquals(R.drawable.switchoff, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	/** Boot with bootAuto off starts the service in clean mode: no overlay, no control notification. */
	@Test
	public void bootStartsCleanService() {
		PrefStore.putBoolean("bootAuto", false);
		host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The receiver runs on the main looper, and the service it starts only exists after
		// settle.
		ShadowLooper.idleMainLooper();
		assertTrue(BootBroadCastNew.serviceStarted);
		assertTrue(PrefStore.getBoolean("cleanMode", false));
		assertTrue(PrefStore.getBoolean("tempCleanMode", false));
		assertEquals(2.4f, PrefStore.getFloat("lastVersion", 0f), 0f);
		host.settle();
		assertNotNull(host.service);
		assertTrue(FloatWindowService.cleanMode);
		assertFalse(FilterOverlay.isShowing());
		assertFalse(notified());
	}

	/** The installer as foreground process hides the filter with the warning; it comes back after. */
	@Test
	public void installerByProcessName() {
		start(false);
		ForegroundWatchTask task = new ForegroundWatchTask(svc);
		// A first run with the default process list sets a baseline before the installer appears.
		task.run();
		foreground("com.android.packageinstaller");
		task.run();
		host.settle();
		assertFalse(FilterOverlay.isShowing());
		// The overlay is hidden, yet the stored state stays on.
		assertTrue(PrefStore.getBoolean("state", false));
		assertEquals(host.app.getString(R.string.temp_warn), ShadowToast.getTextOfLatestToast());
		foreground(host.app.getPackageName());
		task.run();
		host.settle();
		assertTrue(FilterOverlay.isShowing());
		// Returning to this package restores the overlay and clears the warned flag.
		assertFalse(FloatWindowService.tempWarned);
	}

	/** The ps/cgroup path: the installer's pid from ps, its cpu cgroup, the warning and the restore. */
	@Test
	public void installerByPsAndCgroup() throws Exception {
		start(false);
		long jvm = ProcessHandle.current().pid();
		// ps lists user, pid and args only for children of the test JVM. None is named as the
		// installer yet, so installerPid becomes -1.
		PackageInstallerCommand ps = new PackageInstallerCommand(svc, 0, false, "ps -o user,pid,args --ppid " + jvm);
		Shell.open(false).run(ps);
		assertEquals(Integer.valueOf(-1), svc.installerPid);
		// exec -a sets the name that ps shows to the installer's, while sleep keeps the process
		// alive.
		child = new ProcessBuilder("bash", "-c", "exec -a com.android.packageinstaller sleep 30").start();
		ps = new PackageInstallerCommand(svc, 0, false, "ps -o user,pid,args --ppid " + jvm);
		Shell.open(false).run(ps);
		assertEquals(Integer.valueOf((int) child.pid()), svc.installerPid);
		host.settle();
		assertFalse(FilterOverlay.isShowing());
		assertEquals(1, ShadowToast.shownToastCount());
		// Waiting for the kill makes sure the pid is gone before checkCpuUsage looks at it.
		// checkCpuUsage then restores the overlay and clears installerPid.
		child.destroyForcibly().waitFor();
		svc.checkCpuUsage();
		host.settle();
		assertTrue(FilterOverlay.isShowing());
		assertNull(svc.installerPid);
		// Pointing installerPid at the live JVM makes checkCpuUsage find a running installer
		// again. The overlay hides, the stored state stays on and a second warning toast appears.
		svc.installerPid = (int) jvm;
		svc.checkCpuUsage();
		host.settle();
		assertFalse(FilterOverlay.isShowing());
		assertTrue(PrefStore.getBoolean("state", false));
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(host.app.getString(R.string.temp_warn), ShadowToast.getTextOfLatestToast());
	}

	/** Clean mode and hiding the notification, each on and off again. */
	@Test
	public void cleanModeAndHiddenNotification() {
		start(true);
		// Clean mode on hides both the overlay and the notification; turning it off brings both
		// back.
		send(new Intent("change.cleanmode.filterv").putExtra("flag", true));
		assertTrue(PrefStore.getBoolean("cleanMode", false));
		assertFalse(FilterOverlay.isShowing());
		assertFalse(notified());
		send(new Intent("change.cleanmode.filterv").putExtra("flag", false));
		assertFalse(PrefStore.getBoolean("cleanMode", true));
		assertTrue(FilterOverlay.isShowing());
		assertTrue(notified());
		// The preference is written first because this broadcast carries no extra.
		PrefStore.putBoolean("noShowInNotify", true);
		send(new Intent("change.noShowInNotify.filterv"));
		assertFalse(notified());
		assertTrue(FilterOverlay.isShowing());
		PrefStore.putBoolean("noShowInNotify", false);
		send(new Intent("change.noShowInNotify.filterv"));
		assertTrue(notified());
	}

	/** Screen off stops the watch and rebuilds the notification, screen on restarts it; a call keeps it running. */
	@Test
	public void screenOffOnAndCall() throws Exception {
		start(true);
		NotificationManager nm = host.app.getSystemService(NotificationManager.class);
		Object before = shadowOf(nm).getNotification(1);
		assertNotNull(timer());
		send(new Intent(Intent.ACTION_SCREEN_OFF));
		assertNull(timer());
		// Screen off posts a new notification object, not the one from start.
		assertNotSame(before, shadowOf(nm).getNotification(1));
		send(new Intent(Intent.ACTION_SCREEN_ON));
		assertNotNull(timer());
		// During an off-hook call, screen off leaves the watch running; back at idle it stops
		// again.
		shadowOf(host.app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		send(new Intent(Intent.ACTION_SCREEN_OFF));
		assertNotNull(timer());
		shadowOf(host.app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_IDLE);
		send(new Intent(Intent.ACTION_SCREEN_OFF));
		assertNull(timer());
	}

	/** A window the system refuses leaves no overlay behind, so the next switch-on adds it. */
	@Test
	public void refusedWindowIsAddedNextTime() {
		start(false);
		// The first trigger switches the running filter off, so the next one tries to add the
		// window.
		send(new Intent("triggle.protect.filterv"));
		WindowManager real = ReflectionHelpers.getStaticField(FilterOverlay.class, "windowManager");
		// The proxy throws on addView and passes every other call to the real manager.
		ReflectionHelpers.setStaticField(FilterOverlay.class, "windowManager", Proxy.newProxyInstance(
				WindowManager.class.getClassLoader(), new Class<?>[] { WindowManager.class }, (o, m, a) -> {
					if (m.getName().equals("addView")) throw new WindowManager.BadTokenException("permission denied");
					return m.invoke(real, a);
				}));
		try {
			// The exception reaches the test through send, and the overlay must not count as
			// showing.
			assertThrows(WindowManager.BadTokenException.class, () -> send(new Intent("triggle.protect.filterv")));
			assertFalse(FilterOverlay.isShowing());
		} finally {
			// Restoring in finally keeps the static manager from being left as the proxy if an
			// assertion fails.
			ReflectionHelpers.setStaticField(FilterOverlay.class, "windowManager", real);
		}
		send(new Intent("triggle.protect.filterv"));
		assertTrue(FilterOverlay.overlay.isAttachedToWindow());
	}

	/** A turn of the screen refits the overlay to the new height, and a turn while off is kept for the next show. */
	@Test
	public void turnRefitsOverlay() {
		ShadowViewConfiguration.setHasPermanentMenuKey(false);
		start(false);
		int portrait = FilterOverlay.overlay.getLayoutParams().height;
		RuntimeEnvironment.setQualifiers("+land");
		svc.onConfigurationChanged(host.app.getResources().getConfiguration());
		int land = FilterOverlay.overlay.getLayoutParams().height;
		// In landscape, the overlay's height is the screen height plus the navigation bar height,
		// which is less than in portrait.
		assertEquals(FilterOverlay.getScreenHeight(host.app) + FilterOverlay.getNavigationBarHeight(host.app), land);
		assertTrue(land < portrait);
		// Switches the filter off, so the turn back to portrait happens while hidden. The next
		// trigger shows the overlay at the portrait height.
		send(new Intent("triggle.protect.filterv"));
		RuntimeEnvironment.setQualifiers("+port");
		svc.onConfigurationChanged(host.app.getResources().getConfiguration());
		send(new Intent("triggle.protect.filterv"));
		assertEquals(portrait, FilterOverlay.overlay.getLayoutParams().height);
	}
}
