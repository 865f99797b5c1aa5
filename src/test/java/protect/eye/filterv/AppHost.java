package protect.eye.filterv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import org.robolectric.util.ReflectionHelpers;

import protect.eye.filterv.config.ConfigDatabase;
import protect.eye.filterv.config.ConfigManager;
import protect.eye.filterv.config.UmengEventDao;
import protect.eye.filterv.config.UmengEventValueDao;
import protect.eye.filterv.service.BootBroadCastNew;
import protect.eye.filterv.service.FilterOverlay;
import protect.eye.filterv.service.FloatWindowService;
import protect.eye.update.ApkDownloader;
import protect.eye.util.PrefStore;

/**
 * Plays Android's part for the app under Robolectric: a fresh app process, which starts the app's
 * activities and its service when the app asks, and answers bindService with the real service's
 * binder.
 */
public class AppHost {
	public static final String ACTION = "protect.eye.filterv.REMOTE_SERVICE";
	public final Application app = RuntimeEnvironment.getApplication();
	public final ServiceController<FloatWindowService> serviceController;
	/** Null until the app starts the service. */
	public FloatWindowService service;
	public final List<ActivityController<? extends Activity>> activities = new ArrayList<ActivityController<? extends Activity>>();
	/** Intents for other apps (settings screens, share, market), which the host only records. */
	public final List<Intent> outside = new ArrayList<Intent>();
	private int startId;
	/** The service the last host started: its watch timer is a real thread, which a new process must not inherit. */
	private static FloatWindowService last;

	public AppHost() {
		newProcess();
		serviceController = Robolectric.buildService(FloatWindowService.class);
		Intent bind = new Intent(ACTION).setPackage(app.getPackageName());
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(app, FloatWindowService.class), serviceController.get().onBind(bind));
	}

	/** Puts the app's static state back as at a process start; the settings stay. */
	public static void newProcess() {
		if (last != null) {
			Timer timer = ReflectionHelpers.getField(last, "timer");
			if (timer != null) timer.cancel();
		}
		for (Class<?> type : new Class<?>[] { ConfigManager.class, ConfigDatabase.class, UmengEventDao.class, UmengEventValueDao.class }) {
			ReflectionHelpers.setStaticField(type, "instance", null);
		}
		ReflectionHelpers.setStaticField(PrefStore.class, "trayStore", null);
		ReflectionHelpers.setStaticField(FloatWindowService.class, "uiHandler", null);
		ReflectionHelpers.setStaticField(FloatWindowService.class, "cleanMode", false);
		ReflectionHelpers.setStaticField(FloatWindowService.class, "tempWarned", false);
		ReflectionHelpers.setStaticField(ApkDownloader.class, "notificationManager", null);
		FilterOverlay.overlay = null;
		FilterOverlay.layoutParams = null;
		FilterOverlay.useToast = null;
		BootBroadCastNew.serviceStarted = false;
		GuideActivity.instance = null;
		PrefStore.init(RuntimeEnvironment.getApplication());
	}

	/** Starts the app as the launcher does and follows what it starts. */
	public Activity launch() {
		return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	public Activity start(Intent intent) {
		shadowOf(app).clearNextStartedActivities();
		open(intent);
		return settle();
	}

	/** Serves every pending start of a service or an activity; gives the activity on top. */
	public Activity settle() {
		while (true) {
			ShadowLooper.idleMainLooper();
			Intent s = shadowOf(app).getNextStartedService();
			if (s != null) {
				if (service == null) {
					service = last = serviceController.create().get();
				}
				serviceController.withIntent(s).startCommand(0, ++startId);
				continue;
			}
			Intent a = shadowOf(app).getNextStartedActivity();
			if (a == null) {
				for (ActivityController<? extends Activity> running : activities) {
					if (running.get().isFinishing() && !running.get().isDestroyed()) {
						running.destroy();
					}
				}
				return top();
			}
			open(a);
		}
	}

	/** The newest activity that is not finishing, or null. */
	public Activity top() {
		for (int i = activities.size() - 1; i >= 0; i--) {
			Activity a = activities.get(i).get();
			if (!a.isFinishing() && !a.isDestroyed()) {
				return a;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private void open(Intent intent) {
		ComponentName c = intent.getComponent();
		if (c == null || !c.getPackageName().equals(app.getPackageName())) {
			outside.add(intent);
			return;
		}
		for (ActivityController<? extends Activity> running : activities) {
			if (running.get() == top()) {
				running.pause();
			}
		}
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(c.getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
			activities.add(controller);
			// An activity that finishes in onCreate is destroyed, not shown.
			if (controller.create().get().isFinishing()) {
				controller.destroy();
			} else {
				controller.start().postCreate(null).resume().visible();
			}
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
