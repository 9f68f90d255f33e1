package com.sec.jewishcalendar;

/**
 * The month grid as JewishCalendarView reads it: rows 0..5 and columns 1..7, Sunday to Saturday.
 * Boxes before the 1st hold the previous month's last days and boxes after the month's end the
 * next month's first days.
 */
public interface TwDayOfMonthCursorInterface {

    boolean isInCurrentMonth(int row, int col);

    int getDayAtPlace(int row, int col);
}
