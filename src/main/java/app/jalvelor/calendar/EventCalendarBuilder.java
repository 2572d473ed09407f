/*
 * Works out which named events fall on each day of one Gregorian year and groups them into
 * per-month buckets. addYearEvents walks the year one day at a time and asks every is* predicate
 * about the same Calendar. The predicates read month, day, weekday or year fields, or convert the
 * instant to ICU's ChineseCalendar to get lunar dates, and none of them modifies the Calendar it
 * is given. Easter-based days come from the nested EasterCalculator, and the two solstice tables
 * choose between two candidate days. The output list belongs to the caller; it is appended to and
 * never cleared here.
 */
package app.jalvelor.calendar;

import android.content.Context;

import com.ibm.icu.util.ChineseCalendar;

import galdafen.jalvelor.AnimalApplication;
import galdafen.jalvelor.R;

import java.util.ArrayList;
import java.util.Calendar;

public class EventCalendarBuilder {

    // Years in which the winter solstice event falls on December 21 (otherwise December 22)
    private static final int[] dongjiYears = {1996, 2000, 2004, 2008, 2012, 2016, 2020, 2024, 2028, 2029, 2032};
    // Years in which the summer solstice event falls on June 22 (otherwise June 21)
    private static final int[] hajiYears = {1999, 2003, 2007, 2011, 2015, 2019, 2023};

    /**
     * Appends one MonthEvents per month, January to December, in order. A bucket is pushed each
     * time the month field changes, and the December bucket is pushed after the loop, so a month
     * with no events still gets an empty entry. Titles for the same day are added in the order of
     * the checks below, and that order carries through to the displayed rows.
     */
    public static void addYearEvents(int year, ArrayList<MonthEvents> events) {
        MonthEvents monthEvents;
        Calendar calendar = Calendar.getInstance();
        // Only year, month and day are set. The time of day stays as Calendar.getInstance() left
        // it, and the lunar checks pass the whole instant on.
        calendar.set(year, Calendar.JANUARY, 1);
        Context context = AnimalApplication.getInstance();
        monthEvents = new MonthEvents(Calendar.JANUARY);
        int currentYear = year;
        while (currentYear == year) {
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // Months only move forward, so the finished bucket is pushed before the first day of
            // the next month is recorded.
            if (monthEvents.month != month) {
                events.add(monthEvents);
                monthEvents = new MonthEvents(month);
            }
            if (EventCalendarBuilder.isNewYear(calendar)) {
                monthEvents.addEvent(day, context.getString(R.string.newyear));
            }
            if (EventCalendarBuilder.isCarnival(calendar)) {
                monthEvents.addEvent(day, context.getString(R.string.carnival));
            }
            if (EventCalendarBuilder.isEaster(calendar)) {
                monthEvents.addEvent(day, context.getString(R.string.easter));
            }
            if (EventCalendarBuilder.isAprilFools(calendar)) {
                monthEvents.addEvent(day, context.getString(R.string.foolday));
            }
            if (EventCalendarBuilder.isFestival(calendar)) {
                monthEvents.addEvent(day, context.getString(R.string.festival));
            }
            if (EventCalendarBuilder.isWeddingDay(calendar)) {
                monthEvents.addEvent(day, context.getString(R.string.weedingday));
            }
            if (EventCalendarBuilder.isHalloween(calendar)) {
                monthEvents.addEvent(day, context.getString(R.string.halloween));
            }
            if (EventCalendarBuilder.isThanksgiving(calendar)) {
                monthEvents.addEvent(day, context.getString(R.string.thanksgivingday));
            }
            if (EventCalendarBuilder.isChristmasEve(calendar)) {
                monthEvents.addEvent(day, context.getString(R.string.christmaseve));
            }
            if (EventCalendarBuilder.isCountdown(calendar)) {
                monthEvents.addEvent(day, context.getString(R.string.countdown));
            }
            if (EventCalendarBuilder.isFishingFree(calendar)) {
                monthEvents.addEvent(day, context.getString(R.string.fishing_free));
            }
            if (EventCalendarBuilder.isFishingLimit(calendar)) {
                monthEvents.addEvent(day, context.getString(R.string.fishing_limit));
            }
            if (EventCalendarBuilder.isInsectCollection(calendar)) {
                monthEvents.addEvent(day, context.getString(R.string.insectcollection));
            }
            if (EventCalendarBuilder.isArborDay(calendar)) {
                monthEvents.addEvent(day, context.getString(R.string.arborday));
            }
            if (EventCalendarBuilder.isTeachersDay(calendar)) {
                monthEvents.addEvent(day, context.getString(R.string.teachersday));
            }
            if (EventCalendarBuilder.isNewYearLunar(calendar)) {
                monthEvents.addEvent(day, context.getString(R.string.newyear2));
            }
            if (EventCalendarBuilder.isFullMoonJanuary(calendar)) {
                monthEvents.addEvent(day, context.getString(R.string.fullmoon));
            }
            if (EventCalendarBuilder.isHarvestMoon(calendar)) {
                monthEvents.addEvent(day, context.getString(R.string.harvest));
            }
            if (EventCalendarBuilder.isSummerSolstice(calendar)) {
                monthEvents.addEvent(day, context.getString(R.string.haji));
            }
            if (EventCalendarBuilder.isWinterSolstice(calendar)) {
                monthEvents.addEvent(day, context.getString(R.string.dongji));
            }
            // add() carries into the next month and year. December 31 therefore becomes January 1
            // of year + 1, and that ends the loop.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            currentYear = calendar.get(Calendar.YEAR);
        }
        events.add(monthEvents);
    }

    /**
     * True only on April 1. Month values are the 0-based Calendar constants.
     */
    public static boolean isAprilFools(Calendar calendar) {
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return month == Calendar.APRIL && day == 1;
    }

    /**
     * True on the third Saturday of June through September. For example, June 1, 2024 is a
     * Saturday, so that month matches on June 15.
     */
    public static boolean isInsectCollection(Calendar calendar) {
        int month = calendar.get(Calendar.MONTH);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK_IN_MONTH counts the month's Saturdays from its first day, whatever the
        // locale's first day of week, so week 3 is always the month's third Saturday.
        int week = calendar.get(Calendar.DAY_OF_WEEK_IN_MONTH);
        return (month == Calendar.JUNE || month == Calendar.JULY || month == Calendar.AUGUST || month == Calendar.SEPTEMBER)
                && dayOfWeek == Calendar.SATURDAY && week == 3;
    }

    // Carnival is 48 days before Easter
    public static boolean isCarnival(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        int easterMonth = EasterCalculator.easterMonth(year);
        int easterDay = EasterCalculator.easterDay(year);

        // A copy of the instant is moved to Easter, with 1 subtracted because EasterCalculator's
        // month is 1-based, and then moved back 48 days. add() crosses month boundaries, so in
        // 2024 Easter on March 31 gives February 12, counting the leap day.
        Calendar evalute = Calendar.getInstance();
        evalute.setTimeInMillis(calendar.getTimeInMillis());
        evalute.set(year, easterMonth - 1, easterDay);
        evalute.add(Calendar.DAY_OF_MONTH, -48);
        // Adding 1 to both sides leaves the month comparison unchanged. The year needs no check
        // because Easter is never earlier than March 22, so 48 days back stays in the same year.
        return (month + 1 == evalute.get(Calendar.MONTH) + 1) && day == evalute.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * True on day 15 of the eighth lunar month. ICU's Chinese calendar numbers months from 0, so
     * Calendar.AUGUST (7) selects lunar month 8. The MONTH and DAY_OF_MONTH constants have the
     * same values in java.util.Calendar and ICU's Calendar.
     */
    public static boolean isHarvestMoon(Calendar calendar) {
        // A new ChineseCalendar is built on every call. Only the millisecond instant is copied,
        // and ICU works out the lunar date from it.
        com.ibm.icu.util.Calendar chinese = new ChineseCalendar();
        chinese.setTimeInMillis(calendar.getTimeInMillis());

        int month = chinese.get(Calendar.MONTH);
        int day = chinese.get(Calendar.DAY_OF_MONTH);

        return month == Calendar.AUGUST && day == 15;
    }

    /**
     * True only on December 31.
     */
    public static boolean isCountdown(Calendar calendar) {
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return day == 31 && month == Calendar.DECEMBER;
    }

    /**
     * True on day 15 of the first lunar month (MONTH 0 in ICU's Chinese calendar). Its Gregorian
     * date varies from year to year.
     */
    public static boolean isFullMoonJanuary(Calendar calendar) {
        com.ibm.icu.util.Calendar chinese = new ChineseCalendar();
        chinese.setTimeInMillis(calendar.getTimeInMillis());

        int month = chinese.get(Calendar.MONTH);
        int day = chinese.get(Calendar.DAY_OF_MONTH);

        return month == Calendar.JANUARY && day == 15;
    }

    /**
     * True on December 21 in the years listed in dongjiYears and on December 22 in every other
     * year, including years outside the table. For example, 2024 gives December 21 and 2025 gives
     * December 22.
     */
    public static boolean isWinterSolstice(Calendar calendar) {
        boolean isDongjiYear = false;
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Only December 21 and 22 reach the linear table scan; every other day returns false at
        // once.
        if ((day == 21 || day == 22) && month == Calendar.DECEMBER) {
            for (int dongjiYear : dongjiYears) {
                if (year == dongjiYear) {
                    isDongjiYear = true;
                    break;
                }
            }
            if (isDongjiYear) {
                return day == 21;
            } else {
                return day == 22;
            }
        } else {
            return false;
        }
    }

    /**
     * EasterCalculator returns a 1-based month, so the 0-based Calendar month is shifted by one
     * before comparing.
     */
    public static boolean isEaster(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return EasterCalculator.easterMonth(year) == month + 1 && EasterCalculator.easterDay(year) == day;
    }

    /**
     * True on the second Saturday of February, April, October and December. For example, February
     * 1, 2024 is a Thursday, so that month matches on February 10.
     */
    public static boolean isFishingFree(Calendar calendar) {
        int month = calendar.get(Calendar.MONTH);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int week = calendar.get(Calendar.DAY_OF_WEEK_IN_MONTH);

        // Same DAY_OF_WEEK_IN_MONTH rule as isInsectCollection: week 2 is the second Saturday,
        // and only the day-of-week value is compared.
        return (month == Calendar.FEBRUARY || month == Calendar.APRIL || month == Calendar.OCTOBER || month == Calendar.DECEMBER)
                && dayOfWeek == Calendar.SATURDAY && week == 2;
    }

    /**
     * True on the third Saturday of January, March, May and November, using the same
     * DAY_OF_WEEK_IN_MONTH count. January 2024 starts on a Monday, so that month matches on
     * January 20.
     */
    public static boolean isFishingLimit(Calendar calendar) {
        int month = calendar.get(Calendar.MONTH);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int week = calendar.get(Calendar.DAY_OF_WEEK_IN_MONTH);

        return (month == Calendar.JANUARY || month == Calendar.MARCH || month == Calendar.MAY || month == Calendar.NOVEMBER)
                && dayOfWeek == Calendar.SATURDAY && week == 3;
    }

    /**
     * True only on March 2.
     */
    public static boolean isWeddingDay(Calendar calendar) {
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return day == 2 && month == Calendar.MARCH;
    }

    /**
     * Works like isWinterSolstice with the defaults swapped: June 22 in the hajiYears years and
     * June 21 otherwise. For example, 2023 gives June 22 and 2024 gives June 21.
     */
    public static boolean isSummerSolstice(Calendar calendar) {
        boolean isHajiYear = false;
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        if ((day == 21 || day == 22) && month == Calendar.JUNE) {
            for (int hajiYear : hajiYears) {
                if (year == hajiYear) {
                    isHajiYear = true;
                    break;
                }
            }
            if (isHajiYear) {
                return day == 22;
            } else {
                return day == 21;
            }
        } else {
            return false;
        }
    }

    /**
     * True only on October 31.
     */
    public static boolean isHalloween(Calendar calendar) {
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return day == 31 && month == Calendar.OCTOBER;
    }

    /**
     * True on every Sunday of August, so that month gets four or five dates under one title. In
     * 2024 these are the 4th, 11th, 18th and 25th.
     */
    public static boolean isFestival(Calendar calendar) {
        int month = calendar.get(Calendar.MONTH);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        return dayOfWeek == Calendar.SUNDAY && month == Calendar.AUGUST;
    }

    // Fourth Thursday of November
    public static boolean isThanksgiving(Calendar calendar) {
        boolean isThanksgivingDay = false;
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // The copy keeps the input's year. DAY_OF_MONTH and MONTH are both set before any get(),
        // so the fields resolve together to November 1 of that year, whatever the input's month
        // and day were.
        Calendar evalute = Calendar.getInstance();
        evalute.setTimeInMillis(calendar.getTimeInMillis());
        evalute.set(Calendar.DAY_OF_MONTH, 1);
        evalute.set(Calendar.MONTH, Calendar.NOVEMBER);
        // Steps forward at most six days to reach the first Thursday.
        while (evalute.get(Calendar.DAY_OF_WEEK) != Calendar.THURSDAY) {
            evalute.set(Calendar.DAY_OF_MONTH, evalute.get(Calendar.DAY_OF_MONTH) + 1);
        }

        // Adding three more weeks gives the fourth Thursday. In 2024, November 1 is a Friday, so
        // the first Thursday is the 7th and the result is the 28th.
        evalute.set(Calendar.DAY_OF_MONTH, evalute.get(Calendar.DAY_OF_MONTH) + 21);

        // The year is equal by construction, so month and day alone decide.
        if (evalute.get(Calendar.MONTH) == month && evalute.get(Calendar.DAY_OF_MONTH) == day) {
            isThanksgivingDay = true;
        }

        return isThanksgivingDay;
    }

    /**
     * True only on January 1.
     */
    public static boolean isNewYear(Calendar calendar) {
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return month == Calendar.JANUARY && day == 1;
    }

    /**
     * True on day 1 of the first lunar month, using the same ICU conversion as isHarvestMoon.
     */
    public static boolean isNewYearLunar(Calendar calendar) {
        com.ibm.icu.util.Calendar chinese = new ChineseCalendar();
        chinese.setTimeInMillis(calendar.getTimeInMillis());

        int month = chinese.get(Calendar.MONTH);
        int day = chinese.get(Calendar.DAY_OF_MONTH);

        return month == Calendar.JANUARY && day == 1;
    }

    /**
     * True only on May 15.
     */
    public static boolean isTeachersDay(Calendar calendar) {
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return day == 15 && month == Calendar.MAY;
    }

    /**
     * True only on April 5.
     */
    public static boolean isArborDay(Calendar calendar) {
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return day == 5 && month == Calendar.APRIL;
    }

    /**
     * True only on December 24.
     */
    public static boolean isChristmasEve(Calendar calendar) {
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return day == 24 && month == Calendar.DECEMBER;
    }

    // Gregorian Easter date: day of month and month number (1-based)
    static class EasterCalculator {

        /**
         * Builds the day of month from fas1 with the month formula folded in: (fas1 + month + 19)
         * % 32 gives fas1 + 22 in March and fas1 - 9 in April. For 2024: age is 10, cent 20, prec1
         * 24, fas 4, lun 0 and fas1 9, which gives day 31.
         */
        public static int easterDay(int year) {
            int age = year % 19;
            int cent = year / 100;
            int prec1 = year % 100;

            int fas = (age * 19 + cent - cent / 4 - (cent * 8 + 13) / 25 + 15) % 30;
            int quarter = prec1 / 4;
            int lun = (fas * 11 + age) / 319;
            int fas1 = fas - lun + (cent % 4 * 2 + quarter * 2 - prec1 % 4 - fas + lun + 32) % 7;

            return (fas1 + (fas1 + 90) / 25 + 19) % 32;
        }

        /**
         * Repeats the steps of easterDay and returns (fas1 + 90) / 25. That is 3 (March) when fas1
         * is 9 or less and 4 (April) from 10 upward. For 2024, fas1 = 9 gives 99 / 25 = 3, so
         * Easter falls on March 31. A change to the shared steps must be made in both methods.
         */
        public static int easterMonth(int year) {
            int age = year % 19;
            int cent = year / 100;
            int prec1 = year % 100;

            int fas = (age * 19 + cent - cent / 4 - (cent * 8 + 13) / 25 + 15) % 30;
            int quarter = prec1 / 4;
            int lun = (fas * 11 + age) / 319;
            int fas1 = fas - lun + (cent % 4 * 2 + quarter * 2 - prec1 % 4 - fas + lun + 32) % 7;

            return (fas1 + 90) / 25;
        }
    }
}
