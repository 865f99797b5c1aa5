/*
 * Cancel-button listener for the overlay permission dialog; it only cancels the dialog.
 */
package protect.eye.filterv.service;

import android.content.DialogInterface;

class NegativeClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

}
