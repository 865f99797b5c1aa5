/*
 * Close button handler that stores "hasShowTips" as true in PrefStore before finishing the
 * TipsActivity.
 */
package protect.eye.filterv;

import android.view.View;

import protect.eye.util.PrefStore;

class TipsCloseListener implements View.OnClickListener {
    final TipsActivity tipsActivity;

    TipsCloseListener(TipsActivity tipsActivity) {
        this.tipsActivity = tipsActivity;
    }

    @Override
    public void onClick(View v) {
        PrefStore.putBoolean("hasShowTips", true);
        tipsActivity.finish();
    }
}
