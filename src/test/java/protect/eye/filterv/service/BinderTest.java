/*
 * Drives the service's binder interface through RemoteServiceProxy against a live
 * FloatWindowService. It checks that each call changes the service's fields, stored preferences
 * and overlay, and that a registered callback is called back and can be removed.
 */
package protect.eye.filterv.service;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.IInterface;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import protect.eye.filterv.AppHost;
import protect.eye.filterv.ConfigActivity;
import protect.eye.util.PrefStore;

@RunWith(RobolectricTestRunner.class)
public class BinderTest {
	/** Proxied transactions reach the running service's RemoteServiceImpl, and its callbacks come back through a proxy. */
	@Test
	public void transactions() throws Exception {
		AppHost host = new AppHost();
		PrefStore.putBoolean(ConfigActivity.startedKey, true);
		host.launch();
		FloatWindowService s = host.service;
		IRemoteService p = new RemoteServiceProxy(s.onBind(new Intent(AppHost.ACTION)));
		final StringBuilder log = new StringBuilder();
		RemoteServiceCallbackStub cb = new RemoteServiceCallbackStub() {
			// Returning null keeps the service from taking this stub as a local object, so its
			// callbacks travel through a proxy.
			public IInterface queryLocalInterface(String d) {
				return null;
			}
			public void onStateChanged(boolean b) {
				log.append(b);
			}
			public void onFilterCountChanged() {
				log.append('c');
			}
		};
		// The count before registering is the baseline; the service already holds at least one
		// callback.
		int n = s.callbacks.getRegisteredCallbackCount();
		assertTrue(n > 0);
		p.registerCallback(cb);
		assertEquals(n + 1, s.callbacks.getRegisteredCallbackCount());
		s.filterEnabled = false;
		// Once settled, the two messages must call the state callback with the cleared flag and
		// then the count callback, in that order, giving "falsec".
		s.eventHandler.sendEmptyMessage(5);
		s.eventHandler.sendEmptyMessage(6);
		host.settle();
		assertEquals("falsec", log.toString());

		p.setLevel(60, false);
		host.settle();
		assertEquals(60, PrefStore.getInt("filtercount", 0));
		int c = FilterOverlay.computeTintColorDefault(60, s.savedColor, s.sleepPalette);
		assertEquals(c, FilterOverlay.overlay.getColor());
		// The live tint is on the overlay, while the stored gradual colour must hold some other
		// value.
		assertNotEquals(c, PrefStore.getInt("gradual_color", c));
		p.setColor(3);
		host.settle();
		assertEquals(3, s.savedColor);
		assertEquals(3, PrefStore.getInt("color", 0));
		// No settle is needed here: the palette flag changes as soon as the call returns.
		p.setSleepPalette(true);
		assertTrue(s.sleepPalette);
		p.setSleepPalette(false);
		assertFalse(s.sleepPalette);
		p.unregisterCallback(cb);
		assertEquals(n, s.callbacks.getRegisteredCallbackCount());
	}
}
