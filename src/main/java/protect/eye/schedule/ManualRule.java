package protect.eye.schedule;

import protect.eye.util.PrefStore;

/**
 * Any hour: the level the user last set.
 */
public class ManualRule extends ScheduleRule {

	@Override
	public int getLevel() {
		return PrefStore.getInt("filtercount", 45);
	}

	@Override
	public boolean resetIfDue(boolean isLoop) {
		return resetWhen(true, isLoop);
	}
}
