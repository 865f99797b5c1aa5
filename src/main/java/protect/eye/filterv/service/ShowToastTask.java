/*
 * Shows the short temp_warn toast for the given service; Toast requires this to run on a thread
 * with a Looper.
 */
package protect.eye.filterv.service;

import android.widget.Toast;

import protect.eye.filterv.R;

class ShowToastTask implements Runnable {
    final FloatWindowService service;


    ShowToastTask(FloatWindowService s) {
        service = s;
    }

    @Override
    public void run() {
        Toast.makeText(service, service.getApplication().getString(R.string.temp_warn), Toast.LENGTH_SHORT).show();
    }
}
