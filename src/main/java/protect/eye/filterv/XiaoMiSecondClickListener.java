/*
 * Click handler for XiaoMiActivity's first step row; like the authorize row, it opens the
 * permission settings via ConfigActivity.
 */
package protect.eye.filterv;

import android.view.View;

class XiaoMiSecondClickListener implements View.OnClickListener {
    final XiaoMiActivity activity;

    XiaoMiSecondClickListener(XiaoMiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ConfigActivity.openPermissionSettings(activity);
    }
}
