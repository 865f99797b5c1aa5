package protect.eye.schedule;

import java.util.Calendar;
import java.util.Locale;

/**
 * 18:00 to 24:00: rising from the daytime 30 to 75 at midnight.
 */
public class SunsetRule extends ScheduleRule {
	
	@Override
	public int getLevel() {
        long millisecond = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTimeInMillis(millisecond);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        int startOfDay = 30;
        int endOfDay = 75;

        int nowSeconds = hour * 60 * 60 + minute * 60 + second;
        int startSeconds = 18 * 60 * 60;
        int endSeconds = 24 * 60 * 60;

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

        if (hour >= 18) { // 晚上18点到24点之间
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
