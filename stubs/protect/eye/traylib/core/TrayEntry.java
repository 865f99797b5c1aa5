// Stand-in for the preferences library the app calls; not served by any registry.
package protect.eye.traylib.core;

/**
 * A stored setting; TrayPrefs.getEntry gives one only for a present key.
 */
public class TrayEntry {
	public final String value;

	public TrayEntry(String value) {
		this.value = value;
	}
}
