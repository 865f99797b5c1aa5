package protect.eye.schedule;

import java.util.Calendar;
import java.util.Locale;

/**
 * 03:00 to 07:00: falling from 90 to the daytime 30.
 */
public class IntervalRule extends ScheduleRule {
	
	@Override
	public int getLevel() {
        long millisecond = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTimeInMillis(millisecond);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        int startOfDay = 90;
        int endOfDay = 30;

        int nowSeconds = hour * 60 * 60 + minute * 60 + second;
        int startSeconds = 3 * 60 * 60;
        int endSeconds = 7 * 60 * 60;

        float progress = (nowSeconds - startSeconds) * 1.0f / (endSeconds - startSeconds);
        return (int) ((endOfDay - startOfDay) * progress) + startOfDay;
	}
	
	@Override
	public boolean resetIfDue(boolean isLoop) {
		boolean reset = false;
        long millisecond = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTimeInMillis(millisecond);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        if (hour >= 3 && hour < 7) { // 凌晨3点到7点之间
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
