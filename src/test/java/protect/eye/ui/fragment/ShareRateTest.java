/*
 * Robolectric tests for the share panel's Share and Rate buttons. setUp launches the host's panel,
 * opens the share panel through filter_share and settles it, so every test starts with shareButton
 * and rateButton on screen. Each test then presses a button through click, which hands back the
 * intent the host recorded as leaving the app, so the assertions look only at that intent or at
 * the toast.
 */
package protect.eye.ui.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import protect.eye.filterv.AppHost;
import protect.eye.filterv.ConfigActivity;
import protect.eye.filterv.R;
import protect.eye.util.PrefStore;
import protect.eye.util.ShareConfig;

@RunWith(RobolectricTestRunner.class)
public class ShareRateTest {
	private final AppHost host = new AppHost();
	private Activity panel;

	@Before
	public void setUp() {
		// Set before launch so the launched screen is the panel holding filter_share rather than
		// the first-run guide that Start walks through.
		PrefStore.putBoolean(ConfigActivity.startedKey, true);
		panel = host.launch();
		panel.findViewById(R.id.filter_share).performClick();
		host.settle();
	}

	/**
	 * Presses a button and settles the host so the click's work runs before the result is read.
	 */
	private Intent click(int button) {
		panel.findViewById(button).performClick();
		host.settle();
		// Removes the newest outside intent so each click consumes only its own; null means the
		// click started nothing, as when Rate finds no store.
		return host.outside.isEmpty() ? null : host.outside.remove(host.outside.size() - 1);
	}

	/** Share from the panel's menu sends the link for the country: TW to fb, CN to wx, others the other link. */
	@Test
	public void shareTextByCountry() {
		Resources r = panel.getResources();
		// Locale and expected text in pairs, read at i and i + 1, which is why the loop steps by
		// 2.
		Object[] cases = { Locale.TAIWAN, ShareConfig.defaultFbLink, Locale.CHINA, ShareConfig.defaultWxLink, Locale.UK, ShareConfig.defaultOtherLink };
		for (int i = 0; i < cases.length; i += 2) {
			// Copies the current configuration and pushes it back through updateConfiguration, so
			// the next click reads the new locale from the same Resources.
			Configuration c = new Configuration(r.getConfiguration());
			c.setLocale((Locale) cases[i]);
			r.updateConfiguration(c, r.getDisplayMetrics());
			Intent send = click(R.id.shareButton);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals("text/plain", send.getType());
			assertEquals(cases[i + 1], send.getStringExtra(Intent.EXTRA_TEXT));
		}
	}

	/** Rate shows a toast when no store resolves market://, and opens the store once one does. */
	@Test
	public void rateOpensMarketOrToast() {
		// Makes a startActivity that no activity resolves fail instead of being recorded, so the
		// first Rate click takes the no-store path and click returns null.
		shadowOf(host.app).checkActivities(true);
		assertNull(click(R.id.rateButton));
		assertEquals(host.app.getString(R.string.install_app_market), ShadowToast.getTextOfLatestToast());
		ComponentName store = new ComponentName("com.store", "com.store.Details");
		IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
		f.addCategory(Intent.CATEGORY_DEFAULT);
		f.addDataScheme("market");
		shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(store);
		shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(store, f);
		Intent market = click(R.id.rateButton);
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Uri.parse("market://details?id=protect.eye.filterv"), market.getData());
	}
}
