// Stand-in for GregorianLunarCalendar (cn.carbs.android): Chinese names of lunar months and days.
package cn.carbs.android.gregorianlunarcalendar.library.util;

public class Util {
    private static final String[] MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] DIGITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    /** 1-12; a negative month is a leap month ("闰"). */
    public static String getLunarNameOfMonth(int month) {
        int m = Math.abs(month);
        if (m < 1 || m > 12) return "";
        return (month < 0 ? "闰" : "") + MONTHS[m - 1];
    }

    /** 1-30: 初一 ... 初十, 十一 ... 二十, 廿一 ... 廿九, 三十. */
    public static String getLunarNameOfDay(int day) {
        if (day < 1 || day > 30) return "";
        if (day <= 10) return "初" + DIGITS[day - 1];
        if (day < 20) return "十" + DIGITS[day - 11];
        if (day == 20) return "二十";
        if (day < 30) return "廿" + DIGITS[day - 21];
        return "三十";
    }
}
