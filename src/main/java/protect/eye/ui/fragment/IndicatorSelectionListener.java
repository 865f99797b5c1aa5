/*
 * Handles the color indicator. A bounce shakes the color name. A selection records the index for
 * onPause analytics, shows the color name, shows the filter as on and applies the color.
 */
package protect.eye.ui.fragment;

import android.content.Intent;
import android.view.View;

import protect.eye.R;
import protect.eye.filterv.service.CallbackNotifier;
import protect.eye.ui.views.springIndicator.OnIndicatorSelectedListener;
import protect.eye.util.PrefStore;

class IndicatorSelectionListener implements OnIndicatorSelectedListener {
    final FilterFragment fragment;

    IndicatorSelectionListener(FilterFragment frag) {
        fragment = frag;
    }

    @Override
    public void playBounceAnimation() {
        fragment.colorNameText.clearAnimation();
        fragment.colorNameText.startAnimation(fragment.shakeAnimation);
    }

    @Override
    public void onColorSelected(int index) {
        fragment.colorIndex = index;
        fragment.colorNameText.setText(fragment.getColorName(index));
        FilterFragment.centerText(fragment.colorNameText);
        fragment.toggleButton.setSelected(true);
        fragment.rootLayout.setBackgroundColor(fragment.activity.getResources().getColor(R.color.activity_bg));
        fragment.autoButton.setVisibility(View.VISIBLE);
        // If auto mode is on or the stored level is 0, auto mode is switched on through doClick
        // unless already selected. Otherwise the bar animates to the stored level without
        // notifying the service.
        if (PrefStore.getBoolean("isAuto", false) || PrefStore.getInt("filtercount", 45) == 0) {
            fragment.seekBar.setEnabled(true);
            if (!fragment.autoButton.isSelected()) {
                fragment.doClick(fragment.autoButton);
            }
        } else {
            fragment.setFilterCountWithSave(PrefStore.getInt("filtercount", 45), false);

            if (!PrefStore.getBoolean("state", false)) {
                fragment.seekBar.setEnabled(true);
                fragment.getActivity().sendBroadcast(new Intent(
                        "triggle.protect.filterv").putExtra("isFromSrv",
                        false).putExtra("color", index));
                // The color travels in the broadcast, so setColor is skipped here.
                return;
            }
        }
        // Reached on the auto path, or when the filter is already on, so the service receives the
        // color directly.
        CallbackNotifier.setColor(fragment.filterService, index);
    }
}
