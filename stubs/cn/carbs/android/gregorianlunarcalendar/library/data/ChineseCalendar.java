// Stand-in for GregorianLunarCalendar (cn.carbs.android): a Gregorian date that also answers its Chinese lunar year/month/day (via android.icu).
package cn.carbs.android.gregorianlunarcalendar.library.data;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class ChineseCalendar extends GregorianCalendar {
    public static final int CHINESE_YEAR = 801;
    /** Lunar month 1-12; a leap month is negative. */
    public static final int CHINESE_MONTH = 802;
    public static final int CHINESE_DATE = 803;
    private static final int YEAR_OFFSET = 2637;

    public ChineseCalendar() {
        super();
    }

    /** month is zero-based, as in Calendar. */
    public ChineseCalendar(int year, int month, int dayOfMonth) {
        super(year, month, dayOfMonth);
    }

    private android.icu.util.ChineseCalendar lunar() {
        android.icu.util.ChineseCalendar c = new android.icu.util.ChineseCalendar();
        GregorianCalendar noon = new GregorianCalendar(super.get(YEAR), super.get(MONTH), super.get(DAY_OF_MONTH), 12, 0);
        c.setTimeInMillis(noon.getTimeInMillis());
        return c;
    }

    /**
     * Only get is overridden. Setting, adding or rolling CHINESE_YEAR, CHINESE_MONTH or
     * CHINESE_DATE goes to GregorianCalendar here, unlike the library's ChineseCalendar, which
     * also handles these fields in set, add and roll.
     */
    @Override
    public int get(int field) {
        switch (field) {
            case CHINESE_YEAR:
                return lunar().get(android.icu.util.ChineseCalendar.EXTENDED_YEAR) - YEAR_OFFSET;
            case CHINESE_MONTH: {
                android.icu.util.ChineseCalendar c = lunar();
                int m = c.get(android.icu.util.ChineseCalendar.MONTH) + 1;
                return c.get(android.icu.util.ChineseCalendar.IS_LEAP_MONTH) == 1 ? -m : m;
            }
            case CHINESE_DATE:
                return lunar().get(android.icu.util.ChineseCalendar.DAY_OF_MONTH);
            default:
                return super.get(field);
        }
    }

    private static android.icu.util.ChineseCalendar lunarStart(int lunarYear, int month) {
        android.icu.util.ChineseCalendar c = new android.icu.util.ChineseCalendar();
        c.clear();
        c.set(android.icu.util.ChineseCalendar.EXTENDED_YEAR, lunarYear + YEAR_OFFSET);
        c.set(android.icu.util.ChineseCalendar.MONTH, Math.abs(month) - 1);
        c.set(android.icu.util.ChineseCalendar.IS_LEAP_MONTH, month < 0 ? 1 : 0);
        c.set(android.icu.util.ChineseCalendar.DAY_OF_MONTH, 1);
        c.set(android.icu.util.ChineseCalendar.HOUR_OF_DAY, 12);
        return c;
    }

    /** The Gregorian date of a lunar date (month negative for a leap month). */
    public static ChineseCalendar fromLunar(int lunarYear, int month, int day) {
        android.icu.util.ChineseCalendar c = lunarStart(lunarYear, month);
        c.add(android.icu.util.ChineseCalendar.DAY_OF_MONTH, Math.min(day, daysInLunarMonth(lunarYear, month)) - 1);
        Calendar g = Calendar.getInstance();
        g.setTimeInMillis(c.getTimeInMillis());
        return new ChineseCalendar(g.get(YEAR), g.get(MONTH), g.get(DAY_OF_MONTH));
    }

    public static int daysInLunarMonth(int lunarYear, int month) {
        return lunarStart(lunarYear, month).getActualMaximum(android.icu.util.ChineseCalendar.DAY_OF_MONTH);
    }

    /** The months of a lunar year in order, a leap month as its negative number. */
    public static List<Integer> lunarMonths(int lunarYear) {
        List<Integer> months = new ArrayList<>();
        android.icu.util.ChineseCalendar c = lunarStart(lunarYear, 1);
        while (c.get(android.icu.util.ChineseCalendar.EXTENDED_YEAR) == lunarYear + YEAR_OFFSET && months.size() < 13) {
            int m = c.get(android.icu.util.ChineseCalendar.MONTH) + 1;
            months.add(c.get(android.icu.util.ChineseCalendar.IS_LEAP_MONTH) == 1 ? -m : m);
            c.add(android.icu.util.ChineseCalendar.DAY_OF_MONTH, c.getActualMaximum(android.icu.util.ChineseCalendar.DAY_OF_MONTH));
        }
        return months;
    }
}
