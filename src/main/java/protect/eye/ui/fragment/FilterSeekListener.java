/*
 * Reacts to seek bar value changes. A drag by the user sets the level straight on the service and
 * leaves auto mode. A change not made by the user while the right knob is touched either switches
 * auto mode on, switches the filter off at 0, or applies the level and restarts
 * FloatWindowService. Any other change is ignored.
 */
package protect.eye.ui.fragment;

import android.content.Intent;
import android.view.View;

import protect.eye.R;
import protect.eye.filterv.service.CallbackNotifier;
import protect.eye.filterv.service.FloatWindowService;
import protect.eye.schedule.AutoFilterPlan;
import protect.eye.schedule.RuleSelector;
import protect.eye.ui.views.OnSeekValueChangeListener;
import protect.eye.ui.views.SeekBar;
import protect.eye.util.PrefStore;

class FilterSeekListener implements OnSeekValueChangeListener {
    final FilterFragment fragment;

    FilterSeekListener(FilterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSeekValueChanged(SeekBar seekBar, double progress, boolean fromUser, boolean leftKnobTouching,
                                   boolean rightKnobTouching) {
        // The double progress is truncated toward zero, so 12.7 becomes 12.
        int seekProgress = (int) progress;
        if (fromUser) {
            fragment.rootLayout.setBackgroundColor(fragment.activity.getResources().getColor(R.color.control_color_off));

            if (fragment.seekBar.isDisabledRange())
                fragment.seekBar.setDisabledRange(false);

            // Stamping the time stops a running ProgressAnimator so that it does not fight the
            // drag.
            fragment.updateLastTouchTime();

            CallbackNotifier.setLevel(fragment.filterService, seekProgress, false);
            // Any drag leaves auto mode, even while the filter is on.
            PrefStore.putBoolean("isAuto", false);
            // The filter is switched on only when both the state key and filterOff say it is off.
            // For example, dragging from 0 to 3 while off sends one broadcast with notGradual
            // true; later moves see filterOff as false and send nothing.
            if (seekProgress > 0 && !PrefStore.getBoolean("state", false)
                    && fragment.filterOff) {

                fragment.autoButton.setVisibility(View.VISIBLE);
                fragment.statusText.setText(R.string.action_opened);

                fragment.filterOff = false;
                fragment.getActivity().sendBroadcast(new Intent("triggle.protect.filterv").putExtra("isFromSrv", false).putExtra("notGradual", true));

                fragment.toggleButton.setSelected(true);
                fragment.rootLayout.setBackgroundColor(fragment.activity.getResources().getColor(R.color.activity_bg));
            }
        } else if (rightKnobTouching) {// 自动调节被触发
            // Auto path: relocks the range, shakes the status text, applies the triggered rule's
            // level with service notification, and broadcasts only if the stored state is off.
            if (fragment.autoButton.isSelected()) { // 若自动调节按钮选中
                fragment.seekBar.setDisabledRange(true); // 自定义控件刷新后，更改可调范围
                fragment.statusText.setText(R.string.action_opened);// 文字更改成开启
                fragment.statusText.clearAnimation();// 文字闪烁
                fragment.statusText.startAnimation(fragment.shakeAnimation);
                if (fragment.autoFilterManager == null)
                    fragment.autoFilterManager = new RuleSelector();
                AutoFilterPlan scheduleRule = fragment.autoFilterManager.findTriggeredRule(false);
                if (scheduleRule != null) { // 若符合条件，设置亮度
                    fragment.setFilterCount(scheduleRule.getLevel());
                }
                fragment.autoButton.setSelected(true);// 自动调节按钮变成√

                PrefStore.putBoolean("isAuto", true);

                if (!PrefStore.getBoolean("state", false))
                    fragment.getActivity().sendBroadcast(new Intent("triggle.protect.filterv").putExtra("isFromSrv", false));

            } else {
                // At 0 the filter is switched off. The broadcast is sent only if the state key is
                // on, the bar is disabled, and the return skips the active background set at the
                // end.
                if (seekProgress == 0) {
                    fragment.filterOff = true;
                    fragment.statusText.setText(R.string.action_closed);

                    fragment.autoButton.setVisibility(View.INVISIBLE);

                    if (PrefStore.getBoolean("state", false))
                        fragment.getActivity().sendBroadcast(new Intent(
                            "triggle.protect.filterv").putExtra(
                            "isFromSrv", false));
                    fragment.toggleButton.setSelected(false);
                    fragment.rootLayout.setBackgroundColor(fragment.activity.getResources().getColor(
                            R.color.control_color_off));

                    fragment.seekBar.setEnabled(false);
                    return;
                } else {
                    CallbackNotifier.setLevel(fragment.filterService,
                            seekProgress, false);
                    fragment.activity.startService(new Intent(
                            fragment.getActivity(), FloatWindowService.class).putExtra(
                            "auto", false));
                }
            }
            // Reached by the auto path and by a nonzero level.
            fragment.rootLayout.setBackgroundColor(fragment.activity.getResources().getColor(
                    R.color.activity_bg));

        }
    }
}
