package com.sec.jewishcalendar;

import com.sec.jewishcalendar.calculation.HdateClass;
import com.sec.jewishcalendar.calculation.JewishCal;

/**
 * The Hebrew month grid, in the month numbering of JewishCal.
 */
public class TwDayOfJewishMonthCursor implements TwDayOfMonthCursorInterface {

    private final int mOffset;
    private final int mNumDays;
    private final int mNumDaysInPrevMonth;

    public TwDayOfJewishMonthCursor(int hyear, int hmonth, int hday) {
        HdateClass first = new HdateClass();
        JewishCal.SetHdate(first, 1, hmonth, hyear);
        mOffset = first.hDayWeek - 1;
        mNumDays = JewishCal.GetDayOfMonth(first);
        JewishCal.MoveToPrevMonth(first);
        mNumDaysInPrevMonth = JewishCal.GetDayOfMonth(first);
    }

    /** The day number that the box would hold if the month ran on, from below 1 to above its end. */
    private int dayNumber(int row, int col) {
        return row * 7 + col - mOffset;
    }

    public boolean isInCurrentMonth(int row, int col) {
        int day = dayNumber(row, col);
        return day >= 1 && day <= mNumDays;
    }

    public int getDayAtPlace(int row, int col) {
        int day = dayNumber(row, col);
        if (day < 1)
            return mNumDaysInPrevMonth + day;
        if (day > mNumDays)
            return day - mNumDays;
        return day;
    }
}
