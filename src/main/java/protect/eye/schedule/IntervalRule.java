/*
 * Gets the level from rampLevel over hours 3 to 7, and gates resetIfDue on that window.
 */
package protect.eye.schedule;

/**
 * 03:00 to 07:00: falling from 90 to the daytime 30.
 */
public class IntervalRule extends ScheduleRule {

	@Override
	public int getLevel() {
		// At 05:00, progress 0.5 gives -60 * 0.5 + 90 = 60.
		return rampLevel(90, 30, 3, 7);
	}

	@Override
	public boolean resetIfDue(boolean isLoop) {
		int seconds = secondsOfDay();
		return resetWhen(seconds >= 3 * 60 * 60 && seconds < 7 * 60 * 60, isLoop);
	}
}
