/*
 * Click handler that creates a shortcut unless the GuideActivity's started flag is set, then opens
 * ConfigActivity and finishes the guide.
 */
package protect.eye.filterv;

import android.content.Intent;
import android.view.View;

class GuideNextListener implements View.OnClickListener {
    final GuideActivity guideActivity;

    GuideNextListener(GuideActivity guideActivity) {
        this.guideActivity = guideActivity;
    }

    @Override
    public void onClick(View v) {
        // Any shortcut failure is swallowed, so navigation still proceeds.
        try {
            if (!guideActivity.started) {
                guideActivity.createShortcut();
            }
        } catch (Exception ignored) {
        }

        guideActivity.startActivity(new Intent(guideActivity, ConfigActivity.class));
        guideActivity.finish();
    }
}
