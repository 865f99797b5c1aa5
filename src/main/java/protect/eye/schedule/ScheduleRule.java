package protect.eye.schedule;

import java.util.Calendar;
import java.util.Locale;

/**
 * A rule for one part of the day; remembers when it last answered.
 */
public abstract class ScheduleRule implements AutoFilterPlan {
	private long lastReset;

	/** True if the rule applies now; in a loop only once intervalMillis() has passed since the last reset. */
	public abstract boolean resetIfDue(boolean isLoop);

	void markReset(long millisecond) {
		lastReset = millisecond;
	}

	long lastResetTime() {
		return lastReset;
	}

	/** Ten minutes: about one refresh of the service's loop. */
	long intervalMillis() {
		return 10 * 60 * 1000;
	}

	/** Seconds since local midnight. */
	static int secondsOfDay() {
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		return calendar.get(Calendar.HOUR_OF_DAY) * 60 * 60 + calendar.get(Calendar.MINUTE) * 60 + calendar.get(Calendar.SECOND);
	}

	/** The level moving from start to end as the time goes from startHour to endHour. */
	static int rampLevel(int start, int end, int startHour, int endHour) {
		float progress = (secondsOfDay() - startHour * 60 * 60) * 1.0f / ((endHour - startHour) * 60 * 60);
		return (int) ((end - start) * progress) + start;
	}

	/** resetIfDue's answer, as NightScheduleRule gives it, for a rule whose hours are inHours. */
	boolean resetWhen(boolean inHours, boolean isLoop) {
		long millisecond = System.currentTimeMillis();
		long tDelta = millisecond - lastResetTime();
		if (inHours && (!isLoop || tDelta < 0 || tDelta > intervalMillis())) {
			markReset(millisecond);
			return true;
		}
		return false;
	}
}
