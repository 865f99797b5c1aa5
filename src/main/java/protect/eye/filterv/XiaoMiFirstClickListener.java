/*
 * Click handler for XiaoMiActivity's authorize row that opens the permission settings via
 * ConfigActivity.openPermissionSettings.
 */
package protect.eye.filterv;

import android.view.View;

class XiaoMiFirstClickListener implements View.OnClickListener {
    final XiaoMiActivity activity;

    XiaoMiFirstClickListener(XiaoMiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ConfigActivity.openPermissionSettings(activity);
    }
}
