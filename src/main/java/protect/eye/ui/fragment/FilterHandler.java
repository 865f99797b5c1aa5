/*
 * Applies filter UI changes on the handler's thread. Message 0 sets the seek bar progress from
 * arg1, as sent step by step by ProgressAnimator; message 3 shows the filter as on and message 4
 * as off. Any other code is ignored.
 */
package protect.eye.ui.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import protect.eye.R;
import protect.eye.schedule.AutoFilterPlan;
import protect.eye.schedule.RuleSelector;
import protect.eye.util.PrefStore;

class FilterHandler extends Handler {
    final FilterFragment fragment;

    FilterHandler(FilterFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                fragment.seekBar.setProgress(msg.arg1);
                break;
            case 3: // 滤镜已开启
                fragment.seekBar.setEnabled(true);
                fragment.autoButton.setVisibility(View.VISIBLE);
                fragment.toggleButton.setSelected(true);
                fragment.rootLayout.setBackgroundColor(fragment.activity.getResources().getColor(R.color.activity_bg));
                fragment.statusText.setText(R.string.action_opened);
                // In auto mode with a triggered rule, the range is locked and the bar animates to
                // the rule's level without notifying the service (animate is true). With no
                // triggered rule the bar keeps its progress. Outside auto mode the bar jumps to
                // the stored filtercount, which defaults to 45.
                if (PrefStore.getBoolean("isAuto", false)) {
                    fragment.autoButton.setSelected(true);
                    if (fragment.autoFilterManager == null)
                        fragment.autoFilterManager = new RuleSelector();
                    AutoFilterPlan scheduleRule = fragment.autoFilterManager.findTriggeredRule(false);
                    if (scheduleRule != null) {
                        fragment.seekBar.setDisabledRange(true);
                        fragment.applyFilterCount(scheduleRule.getLevel(), false, true);
                    }
                } else {
                    if (fragment.seekBar.isDisabledRange())
                        fragment.seekBar.setDisabledRange(false);
                    fragment.autoButton.setSelected(false);
                    fragment.seekBar.setProgress(PrefStore.getInt("filtercount", 45));
                }
                break;
            case 4:// 滤镜已关闭
                // Off: the bar is disabled and zeroed, and the auto button is cleared and hidden.
                fragment.seekBar.setEnabled(false);
                fragment.autoButton.setVisibility(View.INVISIBLE);
                fragment.toggleButton.setSelected(false);
                fragment.rootLayout.setBackgroundColor(fragment.activity.getResources().getColor(R.color.control_color_off));
                if (fragment.seekBar.isDisabledRange())
                    fragment.seekBar.setDisabledRange(false);
                fragment.seekBar.setProgress(0);
                fragment.autoButton.setSelected(false);
                fragment.statusText.setText(R.string.action_closed);
                break;
            default:
                break;
        }
    }
}
