/*
 * Shows the short temp_warn toast through the service of the owning ForegroundWatchTask, which
 * posts it to uiHandler.
 */
package protect.eye.filterv.service;

import android.widget.Toast;

import protect.eye.filterv.R;

class ShowWarningToastTask implements Runnable {
    final ForegroundWatchTask task;

    ShowWarningToastTask(ForegroundWatchTask t) {
        task = t;
    }

    @Override
    public void run() {
        Toast.makeText(task.service, task.service.getApplication().getString(R.string.temp_warn), Toast.LENGTH_SHORT).show();
    }
}
