package calendar;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * A Gregorian date in the Persian (Solar Hijri) calendar: the month (1 to 12) and day of month,
 * and the Gregorian day on which that Persian year began (1 Farvardin).
 */
public class PersianCalendar {
    // Persian years at which the 33-year leap pattern shifts
    private static final int[] BREAKS = {-61, 9, 38, 199, 426, 686, 756, 818, 1111, 1181, 1210,
            1635, 2060, 2097, 2192, 2262, 2324, 2394, 2456, 3178};
    private static final long DAY = 86400000L;
    // Julian day number of 1 January 1970
    private static final int EPOCH_JULIAN_DAY = 2440588;

    public int month;
    public int dayOfMonth;
    private final Calendar yearStart;

    public PersianCalendar(GregorianCalendar gregorian) {
        int gy = gregorian.get(Calendar.YEAR);
        long day = epochDay(gy, gregorian.get(Calendar.MONTH), gregorian.get(Calendar.DAY_OF_MONTH));
        int py = gy - 621;
        long start = epochDay(gy, Calendar.MARCH, marchDay(py));
        if (day < start) {
            py--;
            start = epochDay(gy - 1, Calendar.MARCH, marchDay(py));
        }
        yearStart = fromJulianDay((int) (start + EPOCH_JULIAN_DAY));
        int k = (int) (day - start);
        if (k <= 185) {
            month = 1 + k / 31;
            dayOfMonth = k % 31 + 1;
        } else {
            k -= 186;
            month = 7 + k / 30;
            dayOfMonth = k % 30 + 1;
        }
    }

    /** The Gregorian day on which this date's Persian year began. */
    public Calendar yearStartGregorian() {
        return (Calendar) yearStart.clone();
    }

    /** The Gregorian date of a Julian day number. */
    public Calendar fromJulianDay(int julianDay) {
        Calendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis((julianDay - (long) EPOCH_JULIAN_DAY) * DAY);
        return new GregorianCalendar(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH));
    }

    private static long epochDay(int year, int month, int day) {
        Calendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(year, month, day);
        return Math.floorDiv(utc.getTimeInMillis(), DAY);
    }

    /** The day in March of Gregorian year py + 621 on which Persian year py begins. */
    static int marchDay(int py) {
        int gy = py + 621;
        int leapJ = -14;
        int jp = BREAKS[0];
        int jump = 0;
        for (int i = 1; i < BREAKS.length; i++) {
            int jm = BREAKS[i];
            jump = jm - jp;
            if (py < jm) break;
            leapJ += jump / 33 * 8 + jump % 33 / 4;
            jp = jm;
        }
        int n = py - jp;
        leapJ += n / 33 * 8 + (n % 33 + 3) / 4;
        if (jump % 33 == 4 && jump - n == 4) leapJ++;
        int leapG = gy / 4 - (gy / 100 + 1) * 3 / 4 - 150;
        return 20 + leapJ - leapG;
    }
}
