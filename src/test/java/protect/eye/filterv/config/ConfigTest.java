/*
 * Tests ConfigManager and ConfigLoadTask against a local HTTP server that setUp starts fresh for
 * each test and tearDown stops. The loader fetches a JSON array of key/value records, the manager
 * saves them, and getValue and ShareConfig read them back. Fetching only yields records while
 * DebugFlags is enabled.
 */
package protect.eye.filterv.config;

import protect.eye.filterv.AppHost;

import static org.junit.Assert.*;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import protect.eye.filterv.net.DebugFlags;
import protect.eye.util.SerializableRecord;
import protect.eye.util.ShareConfig;
import protect.eye.util.StringPair;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private HttpServer server;
	private String url;
	private ConfigManager manager;

	@Before
	public void setUp() throws Exception {
		AppHost.newProcess();
		manager = ConfigManager.getInstance(app);
		// Port 0 on loopback lets the system pick a free port, and url is built from the port
		// actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			// Only the /config path gets the two-record array; every other path gets a body that
			// is not JSON, which the bad-text check relies on.
			byte[] b = ("/config".equals(x.getRequestURI().getPath())
					? "[{\"key_string\":\"newVersion2\",\"value_string\":\"2.5\"},\n"
							+ "{\"key_string\":\"on_line_para_other_click_link\",\"value_string\":\"Try it http://a.b/c\"}]"
					: "{not json").getBytes("UTF-8");
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** ConfigLoadTask fetches the JSON config, saves it; getValue and the share links read it. */
	@Test
	public void loadTaskFetchesParsesAndSaves() throws Exception {
		assertTrue(DebugFlags.isEnabled(app));
		new ConfigLoadTask(manager).execute(new String[] { url + "/config" });
		// The task delivers its result asynchronously, so this polls up to 100 times at 50 ms,
		// about five seconds. Each round idles the main looper so work queued there can run, and
		// the loop ends early once the key reads non-empty.
		for (int i = 0; i < 100 && manager.getValue(app, "newVersion2").isEmpty(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals("2.5", manager.getValue(app, "newVersion2"));
		assertEquals("Try it http://a.b/c", ShareConfig.getOtherShareLink(app));
		// No record supplies this link, so its getter falls back to the default field.
		assertEquals(ShareConfig.defaultWxLink, ShareConfig.getWxShareLink(app));
		// A missing key reads as an empty string rather than null, which the polling loop above
		// depends on.
		assertEquals("", manager.getValue(app, "absent"));
	}

	/** Offline gives nothing to save; bad text gives no records. */
	@Test
	public void offlineOrBadTextGivesNoRecords() {
		ConfigLoadTask task = new ConfigLoadTask(manager);
		DebugFlags.enabled = false;
		// With the flag off, fetchConfigs gives null rather than a list. The flag is set back
		// before the next fetches.
		assertNull(task.fetchConfigs(url + "/config"));
		DebugFlags.enabled = true;
		assertTrue(task.fetchConfigs(url + "/bad").isEmpty());
		assertTrue(task.fetchConfigs(url + "/config").size() == 2);
	}

	/** Saving a key again updates its row; new keys are added. */
	@Test
	public void saveUpdatesOrInserts() {
		// The second save rewrites k and adds m, leaving k, j and m: three rows, with j still at
		// its first value.
		manager.saveConfigs(new ArrayList<SerializableRecord>(Arrays.asList(new StringPair("k", "1"), new StringPair("j", "x"))));
		manager.saveConfigs(new ArrayList<SerializableRecord>(Arrays.asList(new StringPair("k", "2"), new StringPair("m", "y"))));
		assertEquals(3, manager.queryConfigs().size());
		assertEquals("2", manager.getValue(app, "k"));
		assertEquals("x", manager.getValue(app, "j"));
	}
}
