/*
 * Callback that DialogClickListener invokes when a confirm dialog's button is tapped.
 */
package protect.eye.util;

public interface ActionCallback {

	public void onConfirm();
	
}
