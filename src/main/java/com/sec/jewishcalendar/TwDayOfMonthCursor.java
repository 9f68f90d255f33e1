package com.sec.jewishcalendar;

import android.util.MonthDisplayHelper;

/**
 * The Gregorian month grid. The month is 0-based, as in android.text.format.Time.
 */
public class TwDayOfMonthCursor extends MonthDisplayHelper implements TwDayOfMonthCursorInterface {

    public TwDayOfMonthCursor(int year, int month, int day) {
        super(year, month);
    }

    public boolean isInCurrentMonth(int row, int col) {
        return isWithinCurrentMonth(row, col - 1);
    }

    public int getDayAtPlace(int row, int col) {
        return getDayAt(row, col - 1);
    }
}
