package protect.eye.schedule;

import java.util.Calendar;
import java.util.Locale;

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
		boolean reset = false;
        long millisecond = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTimeInMillis(millisecond);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        if (hour >= 7 && hour < 18) { // 白天7点到18点之间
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
        }
        
        return reset;
    }
}
