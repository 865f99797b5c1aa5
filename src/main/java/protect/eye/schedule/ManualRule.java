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
		boolean reset = false;
        long millisecond = System.currentTimeMillis();

        if (!isLoop) {
        	markReset(millisecond);
        	reset = true;
        } else {
            long tDelta = millisecond - lastResetTime();
            if (tDelta < 0 || tDelta > intervalMillis()) {
            	markReset(millisecond);
            	reset = true;
            }
        }
        
        return reset;
    }
}
