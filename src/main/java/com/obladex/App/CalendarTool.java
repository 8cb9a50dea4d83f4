/*
 * Keeps one date in both calendars: each setter stores its input, then converts through a Julian
 * day number to fill the other three fields. jalCal uses BREAKS to find Farvardin 1 of a Jalali
 * year in the Gregorian calendar and that year's leap status. jalaliToJdn and toJalali both build
 * on jalCal.
 */
package com.obladex.App;

/**
 * Jalali (Iranian) ⇄ Gregorian date converter. Set a date in one calendar, read it in either.
 * Conversion goes through the Julian day number; the Jalali leap years follow the 33-year
 * cycles with their historical break points (valid for Jalali years -61 to 3177).
 */
public class CalendarTool {

    /**
     * Sorted break years; jalCal walks them up to the first one above the requested year.
     */
    private static final int[] BREAKS = {-61, 9, 38, 199, 426, 686, 756, 818, 1111, 1181, 1210,
            1635, 2060, 2097, 2192, 2262, 2324, 2394, 2456, 3178};

    private int gregorianYear;
    private int gregorianMonth;
    private int gregorianDay;
    private int iranianYear;
    private int iranianMonth;
    private int iranianDay;

    public CalendarTool() {
    }

    public void setGregorianDate(int year, int month, int day) {
        gregorianYear = year;
        gregorianMonth = month;
        gregorianDay = day;
        // toJalali also rewrites the Gregorian fields from the day number.
        toJalali(gregorianToJdn(year, month, day));
    }

    public void setIranianDate(int year, int month, int day) {
        iranianYear = year;
        iranianMonth = month;
        iranianDay = day;
        toGregorian(jalaliToJdn(year, month, day));
    }

    public String getIranianDate() {
        return iranianYear + "/" + iranianMonth + "/" + iranianDay;
    }

    public String getGregorianDate() {
        return gregorianYear + "/" + gregorianMonth + "/" + gregorianDay;
    }

    public int getIranianYear() {
        return iranianYear;
    }

    public int getIranianMonth() {
        return iranianMonth;
    }

    public int getIranianDay() {
        return iranianDay;
    }

    // leap (0 = leap year... 4), Gregorian year of Farvardin 1 and its day in March
    private static int[] jalCal(int jy) {
        int gy = jy + 621;
        int leapJ = -14;
        int jp = BREAKS[0];
        int jump = 0;
        for (int i = 1; i < BREAKS.length; i++) {
            int jm = BREAKS[i];
            jump = jm - jp;
            if (jy < jm) {
                break;
            }
            // Each full 33-year span between breaks contributes 8 leap years, plus one for every 4
            // leftover years.
            leapJ = leapJ + jump / 33 * 8 + (jump % 33) / 4;
            jp = jm;
        }
        int n = jy - jp;
        leapJ = leapJ + n / 33 * 8 + ((n % 33) + 3) / 4;
        if (jump % 33 == 4 && jump - n == 4) {
            leapJ += 1;
        }
        int leapG = gy / 4 - (gy / 100 + 1) * 3 / 4 - 150;
        int march = 20 + leapJ - leapG;
        if (jump - n < 6) {
            n = n - jump + (jump + 4) / 33 * 33;
        }
        int leap = (((n + 1) % 33) - 1) % 4;
        if (leap == -1) {
            leap = 4;
        }
        return new int[]{leap, gy, march};
    }

    private static int gregorianToJdn(int gy, int gm, int gd) {
        // The 100100 offset keeps the operands positive, so integer division rounds down. (gm - 8)
        // / 6 is -1 for January and February and 0 for March to December, so those two months
        // count in the previous March-based year. (gm + 9) % 12 makes March 0 and January 10.
        int d = (gy + (gm - 8) / 6 + 100100) * 1461 / 4
                + (153 * ((gm + 9) % 12) + 2) / 5
                + gd - 34840408;
        d = d - (gy + 100100 + (gm - 8) / 6) / 100 * 3 / 4 + 752;
        return d;
    }

    private static int jalaliToJdn(int jy, int jm, int jd) {
        int[] r = jalCal(jy);
        // Counts the days before month jm: 31 for each of the first six months, 30 after that. For
        // example, jm = 7 gives 186 and jm = 8 gives 7 * 31 - 1 = 216.
        return gregorianToJdn(r[1], 3, r[2]) + (jm - 1) * 31 - jm / 7 * (jm - 7) + jd - 1;
    }

    private void toGregorian(int jdn) {
        int j = 4 * jdn + 139361631;
        j = j + (4 * jdn + 183187720) / 146097 * 3 / 4 * 4 - 3908;
        int i = (j % 1461) / 4 * 5 + 308;
        gregorianDay = (i % 153) / 5 + 1;
        gregorianMonth = (i / 153) % 12 + 1;
        gregorianYear = j / 1461 - 100100 + (8 - gregorianMonth) / 6;
    }

    private void toJalali(int jdn) {
        toGregorian(jdn);
        int jy = gregorianYear - 621;
        int[] r = jalCal(jy);
        int k = jdn - gregorianToJdn(gregorianYear, 3, r[2]);
        if (k >= 0) {
            // Offsets 0-185 lie in the six 31-day months; k = 185 gives month 6, day 31.
            if (k <= 185) {
                iranianYear = jy;
                iranianMonth = 1 + k / 31;
                iranianDay = k % 31 + 1;
                return;
            }
            k -= 186;
        } else {
            jy -= 1;
            // A negative k falls in the previous Jalali year and is counted from Mehr 1, where
            // months have 30 days. For example, k = -1 becomes 178, which gives month 12, day 29.
            k += 179;
            // A leap index of 1 marks the year right after a leap year. The year just left
            // therefore had a 30th of Esfand, and the offset moves by one.
            if (r[0] == 1) {
                k += 1;
            }
        }
        iranianYear = jy;
        iranianMonth = 7 + k / 30;
        iranianDay = k % 30 + 1;
    }
}
