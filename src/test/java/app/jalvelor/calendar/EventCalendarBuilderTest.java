/*
 * Unit tests for EventCalendarBuilder's date checks and its yearly month list. They cover Easter
 * and carnival for fixed years, nth-Saturday events under two default locales, Thanksgiving, and
 * dates taken from the Chinese lunar calendar. The default locale is changed by one test and
 * restored after every test so later tests see the original.
 */
package app.jalvelor.calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EventCalendarBuilderTest {
    /**
     * Captured when the test instance is created, before any test body changes the default.
     */
    private final Locale defaultLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(defaultLocale);
    }

    private static Calendar day(int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // Months are passed 1-based and converted to Calendar's 0-based months; the time of day
        // stays at the current time.
        calendar.set(year, month - 1, dayOfMonth);
        return calendar;
    }

    @Test
    public void easterAndCarnivalOfKnownYears() {
        // {year, Easter month, day, carnival month, day}; 2000 and 2024 are leap years
        int[][] years = {{2000, 4, 23, 3, 6}, {2019, 4, 21, 3, 4}, {2024, 3, 31, 2, 12}, {2025, 4, 20, 3, 3}};
        for (int[] y : years) {
            // Each year also checks a neighbouring day, the day before Easter and the day after
            // carnival, so a check that always returns true fails.
            assertTrue("Easter " + y[0], EventCalendarBuilder.isEaster(day(y[0], y[1], y[2])));
            assertFalse(EventCalendarBuilder.isEaster(day(y[0], y[1], y[2] - 1)));
            assertTrue("carnival " + y[0], EventCalendarBuilder.isCarnival(day(y[0], y[3], y[4])));
            assertFalse(EventCalendarBuilder.isCarnival(day(y[0], y[3], y[4] + 1)));
        }
    }

    @Test
    public void nthSaturdayEventsDoNotDependOnTheLocalesWeek() {
        // US weeks start on Sunday and French weeks on Monday, so the same year is built under
        // both defaults.
        for (Locale locale : new Locale[]{Locale.US, Locale.FRANCE}) {
            Locale.setDefault(locale);
            ArrayList<MonthEvents> months = new ArrayList<>();
            EventCalendarBuilder.addYearEvents(2024, months);
            // The list holds one entry per month, with index 0 for January, so get(5) is June and
            // get(1) is February.
            assertEquals(12, months.size());
            // June 1st 2024 is a Saturday: the third Saturday is the 15th
            assertEquals(locale.toString(), Arrays.asList(15), daysOf(months.get(5), "Bug catching contest"));
            assertEquals(locale.toString(), Arrays.asList(10), daysOf(months.get(1), "Fishing tourney"));
            assertEquals(locale.toString(), Arrays.asList(20), daysOf(months.get(0), "Fishing tourney (size limit)"));
        }
    }

    private static ArrayList<Integer> daysOf(MonthEvents month, String title) {
        ArrayList<Integer> days = new ArrayList<>();
        // Collects every day whose event list contains the title, so a duplicate day would show up
        // as a second list entry.
        for (int day : month.eventsByDay.keySet()) {
            if (month.eventsByDay.get(day).contains(title)) {
                days.add(day);
            }
        }
        return days;
    }

    @Test
    public void thanksgivingIsTheFourthThursdayOfNovember() {
        // 2018 starts November on a Thursday, 2024 on a Friday
        assertTrue(EventCalendarBuilder.isThanksgiving(day(2018, 11, 22)));
        // With 2024's November starting on a Friday, the first Thursday is the 7th and the fourth
        // is the 28th; the 21st is only the third, and October 28 is in the wrong month.
        assertTrue(EventCalendarBuilder.isThanksgiving(day(2022, 11, 24)));
        assertTrue(EventCalendarBuilder.isThanksgiving(day(2024, 11, 28)));
        assertFalse(EventCalendarBuilder.isThanksgiving(day(2024, 11, 21)));
        assertFalse(EventCalendarBuilder.isThanksgiving(day(2024, 10, 28)));
    }

    @Test
    public void lunarDatesComeFromTheChineseCalendar() {
        // A different date is expected for each year, and January 1 2024 is checked to be false.
        assertTrue(EventCalendarBuilder.isNewYearLunar(day(2023, 1, 22)));
        assertTrue(EventCalendarBuilder.isNewYearLunar(day(2024, 2, 10)));
        assertFalse(EventCalendarBuilder.isNewYearLunar(day(2024, 1, 1)));
        assertTrue(EventCalendarBuilder.isFullMoonJanuary(day(2024, 2, 24)));
        assertTrue(EventCalendarBuilder.isHarvestMoon(day(2024, 9, 17)));
    }
}
