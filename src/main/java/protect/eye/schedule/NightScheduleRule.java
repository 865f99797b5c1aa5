/*
 * Computes a level for the hours after midnight and decides whether a reset is due. Both methods
 * read the current local time. The reset bookkeeping goes through the base ScheduleRule's
 * markReset, lastResetTime and intervalMillis.
 */
package protect.eye.schedule;

import java.util.Calendar;
import java.util.Locale;

public class NightScheduleRule extends ScheduleRule {
	
	@Override
	public int getLevel() {
        long millisecond = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTimeInMillis(millisecond);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        // The level climbs linearly from 75 at midnight toward 90 at 03:00. For example, at
        // 01:30:00 nowSeconds is 5400 of 10800, progress is 0.5, and the result is (int)(15 * 0.5)
        // + 75 = 82.
        int startOfDay = 75;
        int endOfDay = 90;

        int nowSeconds = hour * 60 * 60 + minute * 60 + second;
        int endSeconds = 3 * 60 * 60;

        float progress = nowSeconds * 1.0f / endSeconds;
        return (int) ((endOfDay - startOfDay) * progress) + startOfDay;
	}
	
	@Override
	public boolean resetIfDue(boolean isLoop) {
		boolean reset = false;
        long millisecond = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTimeInMillis(millisecond);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        if (hour < 3) { // 凌晨0点到3点之间
            // A one-off check resets at once. A looping check resets only when the last reset is
            // more than one interval old or lies in the future (negative delta, e.g. after a clock
            // change), so a looping caller resets at most about once per interval.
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
        
        // Outside 00:00–02:59 this is always false, whatever isLoop is.
        return reset;
    }
}
