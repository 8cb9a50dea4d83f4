// Small stand-in for com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar (Persian material
// date/time picker library), which no registry serves. It holds today's date in the Persian (Jalali) calendar,
// worked out with the arithmetic 33-year leap rule. Months are 0-based (0 = Farvardin), as the date picker's.
package com.mohamadamin.persianmaterialdatetimepicker.utils;

import java.util.Calendar;

public class PersianCalendar {

    // Julian day number from which the years of the arithmetic rule below are counted.
    private static final long EPOCH = 1948320;

    private int persianYear;
    private int persianMonth;
    private int persianDay;

    public PersianCalendar() {
        Calendar today = Calendar.getInstance();
        setGregorian(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
    }

    private void setGregorian(int gYear, int gMonth, int gDay) {
        long jdn = gregorianToJdn(gYear, gMonth, gDay);
        int year = (int) ((jdn - EPOCH) / 365.2424) + 1;
        while (firstDayOfYear(year + 1) <= jdn) year++;
        while (firstDayOfYear(year) > jdn) year--;
        int dayOfYear = (int) (jdn - firstDayOfYear(year));
        int month = dayOfYear < 186 ? dayOfYear / 31 : (dayOfYear - 6) / 30;
        persianYear = year;
        persianMonth = month;
        persianDay = dayOfYear - (month < 6 ? 31 * month : 30 * month + 6) + 1;
    }

    public int getPersianYear() {
        return persianYear;
    }

    public int getPersianMonth() {
        return persianMonth;
    }

    public int getPersianDay() {
        return persianDay;
    }

    // A year is leap when (25 * year + 11) mod 33 < 8; 30 Esfand exists only then.
    public static boolean isLeapYear(int year) {
        return (25 * year + 11) % 33 < 8;
    }

    public static int daysInMonth(int year, int month) {
        if (month < 6) return 31;
        if (month < 11) return 30;
        return isLeapYear(year) ? 30 : 29;
    }

    private static long firstDayOfYear(int year) {
        return EPOCH + 365L * (year - 1) + (8 * year + 21) / 33;
    }

    private static long gregorianToJdn(int year, int month, int day) {
        int a = (14 - month) / 12;
        long y = year + 4800 - a;
        int m = month + 12 * a - 3;
        return day + (153 * m + 2) / 5 + 365 * y + y / 4 - y / 100 + y / 400 - 32045;
    }
}
