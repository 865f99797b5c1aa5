/*
 * Steps the seek bar one unit every 20 ms toward the target on a background thread, posting a
 * message with what set to 0 for each step. For example, going from 40 to 45 sends 41 through 45
 * over about 100 ms, and an equal start and target sends nothing.
 */
package protect.eye.ui.fragment;

import android.os.Message;

class ProgressAnimator implements Runnable {
	final FilterFragment fragment;
	private final int targetProgress;

	ProgressAnimator(FilterFragment fragment, int progress) {
		this.fragment = fragment;
		this.targetProgress = progress;
	}

	@Override
	public void run() {
		// The loop stops early as soon as lastTouchTime no longer equals this stamp, which happens
		// after a drag, a toggle or a newer animator.
		long touchTime = fragment.lastTouchTime = System.currentTimeMillis();

		int progress = (int) fragment.seekBar.getProgress();
		if (progress <= targetProgress) {
			while (progress < targetProgress
					&& touchTime == fragment.lastTouchTime) {
				progress += 1;
				Message msg = Message.obtain();
				msg.what = 0;
				// The value is stepped before sending, so the last message carries the target.
				msg.arg1 = progress;
				fragment.handler.sendMessage(msg);
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} else {
			while (progress > targetProgress
					&& touchTime == fragment.lastTouchTime) {
				progress -= 1;
				Message msg = Message.obtain();
				msg.what = 0;
				msg.arg1 = progress;
				fragment.handler.sendMessage(msg);
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
