/*
 * Tracks a click count and a day of month, and decides from them whether today's ad click check
 * passes.
 */
package galdafen.jalvelor.gson;

import java.util.Calendar;

public class AdClick {
    public int count = 0;
    public int day = -1;

    public boolean checkTodayAdClick() {
        Calendar c = Calendar.getInstance();
        int todayDay = c.get(Calendar.DAY_OF_MONTH);
        boolean result = true;

        // Only the day of month is compared, so the same date in another month also matches and
        // returns false.
        if (day == todayDay) {
            result = false;
        } else if (count < 4) {
            result = true;
        } else {
            day = todayDay;
            count = 0;
        }
        return result;
    }
}
