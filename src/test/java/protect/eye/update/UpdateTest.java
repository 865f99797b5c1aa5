/*
 * Tests the update flow against a local HttpServer on a free port that serves a fixed 65536-byte
 * random body in stages. The go latch holds back the last half until a test releases it, which
 * keeps a download in progress while the test inspects it, and tearDown releases it before
 * stopping the server. put writes key/value rows into ConfigDatabase's config table, which the
 * update check reads. One test runs the whole path from dialog to install, one cancels a download
 * by broadcast, and one checks that versions that are not newer show no dialog.
 */
package protect.eye.update;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import protect.eye.filterv.AppHost;
import protect.eye.filterv.ConfigActivity;
import protect.eye.filterv.R;
import protect.eye.filterv.config.ConfigDatabase;
import protect.eye.util.PrefStore;
import protect.eye.util.StringPair;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * 65536 bytes: the progress bar's max must equal this, and the saved file must match it byte
	 * for byte.
	 */
	private final byte[] body = new byte[65536];
	private final CountDownLatch go = new CountDownLatch(1);
	private HttpServer server;
	private String url;

	@Before
	public void setUp() throws Exception {
		AppHost.newProcess();
		PrefStore.putBoolean(ConfigActivity.startedKey, true);
		// The downloader saves under the external storage directory, which the test later reads at
		// apks/app_ID.apk.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Seed 1 gives the same body on every run.
		new Random(1).nextBytes(body);
		// Port 0 lets the OS pick a free port; url is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A quarter, a pause over 1 s (the task's progress interval), a quarter, then the rest once the test lets it go.
		server.createContext("/app.apk", x -> {
			// Declaring the length lets the download know its total, which shows up as the
			// progress bar's max of 65536.
			x.sendResponseHeaders(200, body.length);
			OutputStream o = x.getResponseBody();
			try {
				o.write(body, 0, 16384);
				o.flush();
				Thread.sleep(1100);
				o.write(body, 16384, 16384);
				o.flush();
				// Bounded wait, so the handler still ends within 10 s if a test never counts down.
				go.await(10, TimeUnit.SECONDS);
				o.write(body, 32768, 32768);
			} catch (Exception e) {
			}
			x.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk";
	}

	@After
	public void tearDown() {
		// Releases any handler blocked in await before stop(0) shuts the server down at once.
		go.countDown();
		server.stop(0);
	}

	private void put(String... kv) {
		SQLiteDatabase db = ConfigDatabase.getInstance(app).openDatabase();
		for (int i = 0; i < kv.length; i += 2) {
			// SQLite replace, so a row that clashes on a unique column is overwritten rather than
			// failing the insert.
			db.replace("config", null, new StringPair(kv[i], kv[i + 1]).toContentValues());
		}
		ConfigDatabase.getInstance(app).closeDatabase();
	}

	/**
	 * The sleep gives the download and check threads time to post their results; idling the main
	 * looper then runs what they posted.
	 */
	private static void idle() throws InterruptedException {
		Thread.sleep(50);
		ShadowLooper.idleMainLooper();
	}

	/** A newer newVersion2 opens the dialog on the panel; OK downloads newVersionUrl2 with progress, saves it and asks to install it. */
	@Test
	public void newerVersionDownloadsAndInstalls() throws Exception {
		put("country2Update", "US", "newVersion2", "2.5", "newVersionDesc2", "Faster", "newVersionUrl2", url);
		AppHost host = new AppHost();
		host.launch();
		// Android gives the panel's window focus once it shows; that first focus checks for an update.
		host.activities.get(host.activities.size() - 1).windowFocusChanged(true);
		AlertDialog d = null;
		// Polls up to 100 times with about 50 ms each, roughly 5 s, because the check posts the
		// dialog from off the main thread.
		for (int i = 0; i < 100 && (d = ShadowAlertDialog.getLatestAlertDialog()) == null; i++) {
			idle();
		}
		assertEquals("Faster", shadowOf(d).getMessage());
		// Read before the click, since this is the id the next download takes: it names both the
		// notification and the apks/app_ID.apk file.
		int id = ReflectionHelpers.getStaticField(ApkDownloader.class, "nextNotificationId");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		FrameLayout v = new FrameLayout(app);
		ProgressBar pb = null;
		// Each pass inflates the notification's current RemoteViews into v, because a progress bar
		// can only be read after the views are applied.
		for (int i = 0; i < 100 && (pb == null || pb.getProgress() == 0); i++) {
			idle();
			v.removeAllViews();
			v.addView(nm.getNotification(id).contentView.apply(app, v));
			pb = (ProgressBar) v.findViewById(R.id.pb_download);
		}
		assertEquals(65536, pb.getMax());
		// Only 32768 of 65536 bytes can have arrived before go is released, so the progress has to
		// fall strictly between 0 and the max.
		assertTrue(pb.getProgress() > 0 && pb.getProgress() < 65536);
		assertTrue(((TextView) v.findViewById(R.id.tv_speed)).getText().toString().endsWith(" KB/S"));
		// The rest comes over 1 s after the last progress update, so one more is published just before the end.
		Thread.sleep(1100);
		go.countDown();
		// Recording the size lets the loop spot the install intent as the first entry added after
		// this point.
		int before = host.outside.size();
		for (int i = 0; i < 100 && host.outside.size() == before; i++) {
			Thread.sleep(50);
			host.settle();
		}
		File apk = new File(Environment.getExternalStorageDirectory(), "apks/app_" + id + ".apk");
		assertArrayEquals(body, Files.readAllBytes(apk.toPath()));
		Intent install = host.outside.get(before);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The finished download leaves no notification behind under its id.
		assertNull(nm.getNotification(id));
	}

	/** Stop.download.filterv with the download's id cancels it: no install, no notification. */
	@Test
	public void stopBroadcastCancelsDownload() throws Exception {
		// Starts as this, not null, so a null afterwards proves the callback ran and was given
		// null.
		final Object[] result = { this };
		int id = ReflectionHelpers.getStaticField(ApkDownloader.class, "nextNotificationId");
		ApkDownloader.download(app, "app", url, f -> result[0] = f);
		// The newest entry in the static task list is the download just started.
		List<ApkDownloadTask> tasks = ReflectionHelpers.getStaticField(ApkDownloader.class, "tasks");
		ApkDownloadTask task = tasks.get(tasks.size() - 1);
		// The id extra picks which download to stop; idling the main looper delivers the
		// broadcast.
		app.sendBroadcast(new Intent("stop.download.filterv").putExtra("id", id));
		ShadowLooper.idleMainLooper();
		assertTrue(task.cancelled);
		// Releasing the server lets the cancelled task reach FINISHED before the results are
		// checked.
		go.countDown();
		for (int i = 0; i < 100 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
			idle();
		}
		assertNull(result[0]);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id));
	}

	/** A version not above versionName 2.4, none, or one that isn't a number shows no dialog; a check that isn't silent says it is the newest. */
	@Test
	public void versionNotNewerShowsNoDialog() {
		// "v3" is not a number, "" is empty, and "2.4" equals the versionName, so none of them is
		// newer.
		for (String v : new String[] { "v3", "", "2.4" }) {
			put("newVersion2", v);
			// run() performs the check on the test thread, so idling the main looper afterwards is
			// enough to show any dialog.
			new VersionCheckTask(new UpdateChecker(app, false)).run();
			ShadowLooper.idleMainLooper();
			// Passing v as the message names the case that failed.
			assertNull(v, ShadowAlertDialog.getLatestAlertDialog());
		}
		assertEquals(app.getString(R.string.newVersionNo), ShadowToast.getTextOfLatestToast());
	}
}
