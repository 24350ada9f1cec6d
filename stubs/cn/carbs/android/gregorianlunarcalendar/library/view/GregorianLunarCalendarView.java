// Stand-in for GregorianLunarCalendar (cn.carbs.android): year/month/day wheels that show a date in Gregorian or lunar terms.
package cn.carbs.android.gregorianlunarcalendar.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import cn.carbs.android.gregorianlunarcalendar.library.data.ChineseCalendar;
import cn.carbs.android.gregorianlunarcalendar.library.util.Util;

import java.util.Calendar;
import java.util.List;

public class GregorianLunarCalendarView extends LinearLayout {
    private static final int MIN_YEAR = 1901, MAX_YEAR = 2099;
    private final NumberPicker mYear, mMonth, mDay;
    private boolean mGregorian = true;
    private List<Integer> mLunarMonths;

    public GregorianLunarCalendarView(Context context) {
        this(context, null);
    }

    /**
     * attrs only reaches LinearLayout here, unlike the library's view, which reads its own styling
     * attributes from it. The wheels are plain NumberPickers.
     */
    public GregorianLunarCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mYear = addPicker();
        mMonth = addPicker();
        mDay = addPicker();
        NumberPicker.OnValueChangeListener l = (p, o, n) -> refresh(getCalendarData().getCalendar());
        mYear.setOnValueChangedListener(l);
        mMonth.setOnValueChangedListener(l);
        init(Calendar.getInstance(), true);
    }

    private NumberPicker addPicker() {
        NumberPicker p = new NumberPicker(getContext());
        p.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        addView(p, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return p;
    }

    public void init(Calendar calendar, boolean isGregorian) {
        mGregorian = isGregorian;
        refresh(new ChineseCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)));
    }

    public void toGregorianMode() {
        ChineseCalendar c = getCalendarData().getCalendar();
        mGregorian = true;
        refresh(c);
    }

    public void toLunarMode() {
        ChineseCalendar c = getCalendarData().getCalendar();
        mGregorian = false;
        refresh(c);
    }

    /** Shows the given date on the wheels in the current mode, clamping the day to the month's length. */
    private void refresh(ChineseCalendar c) {
        mYear.setDisplayedValues(null);
        mYear.setMinValue(MIN_YEAR);
        mYear.setMaxValue(MAX_YEAR);
        if (mGregorian) {
            mYear.setValue(c.get(Calendar.YEAR));
            setValues(mMonth, null, 12, c.get(Calendar.MONTH) + 1);
            setValues(mDay, null, c.getActualMaximum(Calendar.DAY_OF_MONTH), c.get(Calendar.DAY_OF_MONTH));
        } else {
            int year = c.get(ChineseCalendar.CHINESE_YEAR);
            mYear.setValue(year);
            mLunarMonths = ChineseCalendar.lunarMonths(year);
            String[] names = new String[mLunarMonths.size()];
            for (int i = 0; i < names.length; i++) names[i] = Util.getLunarNameOfMonth(mLunarMonths.get(i)) + "月";
            int month = c.get(ChineseCalendar.CHINESE_MONTH);
            setValues(mMonth, names, names.length, Math.max(1, mLunarMonths.indexOf(month) + 1));
            int days = ChineseCalendar.daysInLunarMonth(year, month);
            String[] dayNames = new String[days];
            for (int i = 0; i < days; i++) dayNames[i] = Util.getLunarNameOfDay(i + 1);
            setValues(mDay, dayNames, days, c.get(ChineseCalendar.CHINESE_DATE));
        }
    }

    private static void setValues(NumberPicker p, String[] names, int max, int value) {
        p.setDisplayedValues(null);
        p.setMinValue(1);
        p.setMaxValue(max);
        p.setDisplayedValues(names);
        p.setValue(Math.min(value, max));
    }

    public CalendarData getCalendarData() {
        int year = mYear.getValue();
        ChineseCalendar c;
        if (mGregorian) {
            Calendar first = new ChineseCalendar(year, mMonth.getValue() - 1, 1);
            c = new ChineseCalendar(year, mMonth.getValue() - 1, Math.min(mDay.getValue(), first.getActualMaximum(Calendar.DAY_OF_MONTH)));
        } else {
            List<Integer> months = mLunarMonths != null ? mLunarMonths : ChineseCalendar.lunarMonths(year);
            int month = months.get(Math.min(mMonth.getValue(), months.size()) - 1);
            if (!ChineseCalendar.lunarMonths(year).contains(month)) month = Math.abs(month);
            c = ChineseCalendar.fromLunar(year, month, mDay.getValue());
        }
        return new CalendarData(c);
    }

    public static class CalendarData {
        private final ChineseCalendar mCalendar;

        CalendarData(ChineseCalendar calendar) {
            mCalendar = calendar;
        }

        public ChineseCalendar getCalendar() {
            return mCalendar;
        }
    }
}
