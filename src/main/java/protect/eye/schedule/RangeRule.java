/*
 * A constant level; resetIfDue is true only from 07:00 up to, not including, 18:00, through
 * resetWhen.
 */
package protect.eye.schedule;

/**
 * 07:00 to 18:00: the daytime level, 30.
 */
public class RangeRule extends ScheduleRule {

	@Override
	public int getLevel() {
		return 30;
	}

	@Override
	public boolean resetIfDue(boolean isLoop) {
		int seconds = secondsOfDay();
		return resetWhen(seconds >= 7 * 60 * 60 && seconds < 18 * 60 * 60, isLoop);
	}
}
