package protect.eye.filterv.service;

import android.widget.Toast;

import protect.eye.filterv.R;

/**
 * Shows the temp_warn string. Toast needs a thread with a Looper.
 */
class ShowToastTask implements Runnable {
    final FloatWindowService service;


    ShowToastTask(FloatWindowService s) {
        service = s;
    }

    @Override
    public void run() {
    	CharSequence texts[] = new CharSequence[] { service.getApplication().getString(R.string.temp_warn) };
        // 0 equals Toast.LENGTH_SHORT.
        int duration  = 0;
        
    	Toast t = Toast.makeText(service, texts[0], duration);
        t.show();
    }
}
