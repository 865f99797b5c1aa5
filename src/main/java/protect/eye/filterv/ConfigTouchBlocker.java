/*
 * Consumes every touch event on the view it is attached to by always returning true, so none goes
 * further.
 */
package protect.eye.filterv;

import android.view.MotionEvent;
import android.view.View;

class ConfigTouchBlocker implements View.OnTouchListener {
    final ConfigActivity activity;

    ConfigTouchBlocker(ConfigActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
