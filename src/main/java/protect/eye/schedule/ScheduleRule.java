package protect.eye.schedule;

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
}
