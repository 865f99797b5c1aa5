package protect.eye.schedule;

/**
 * 18:00 to 24:00: rising from the daytime 30 to 75 at midnight.
 */
public class SunsetRule extends ScheduleRule {

	@Override
	public int getLevel() {
		return rampLevel(30, 75, 18, 24);
	}

	@Override
	public boolean resetIfDue(boolean isLoop) {
		return resetWhen(secondsOfDay() >= 18 * 60 * 60, isLoop);
	}
}
