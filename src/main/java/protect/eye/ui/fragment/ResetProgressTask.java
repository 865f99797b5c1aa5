/*
 * Zeroes the fragment's seek bar when run; doClick posts it 25 ms after the filter is switched
 * off.
 */
package protect.eye.ui.fragment;

class ResetProgressTask implements Runnable {
    final FilterFragment fragment;

    ResetProgressTask(FilterFragment frag) {
        fragment = frag;
    }

    @Override
    public void run() {
        fragment.seekBar.setProgress(0);
    }
}
