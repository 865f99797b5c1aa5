/*
 * Declares two int constants, tray_authority and tray_authority_filter, that other code can refer
 * to by name.
 */
package protect.eye.res;

public final class TrayIds {

	public static final int tray_authority = 2131361805;
	public static final int tray_authority_filter = 2131361806;
}
