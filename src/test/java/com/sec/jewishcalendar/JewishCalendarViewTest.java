/*
 * Robolectric tests of the JewishCalendarView month grid in Hebrew and Gregorian modes. They cover
 * the header, the day boxes with their colours and backgrounds, the info line, and navigation by
 * buttons, swipes and menu items. Range limits and rotation are checked too. Each test clears
 * statics and starts the activity, then reads views by id or by the text of a day box. HGoTo takes
 * a Hebrew day, month number and year; GGoTo takes a Gregorian day, a 0-based month and a year.
 */
package com.sec.jewishcalendar;

import static com.sec.jewishcalendar.TestSupport.box;
import static com.sec.jewishcalendar.TestSupport.menu;
import static com.sec.jewishcalendar.TestSupport.startCalendar;
import static com.sec.jewishcalendar.TestSupport.swipe;
import static com.sec.jewishcalendar.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.widget.Button;

import com.sec.jewishcalendar.calculation.HdateClass;
import com.sec.jewishcalendar.calculation.JewishCal;
import com.sec.jewishcalendar.events.NewEvent;
import com.sec.jewishcalendar.hebDatePicker.JewishDatePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class JewishCalendarViewTest {

    /**
     * Names indexed by Hebrew month number, with index 0 unused; 13 and 14 are the two Adars of a
     * leap year, and they must match the names the app shows.
     */
    private static final String[] MONTHS = {"", "Tishrei", "Cheshvan", "Kislev", "Tevet", "Shvat", "Adar", "Nisan",
            "Iyar", "Sivan", "Tammuz", "Av", "Elul", "Adar I", "Adar II"};

    @Before
    public void reset() {
        TestSupport.resetStatics();
    }

    @Test
    public void startsOnTodaysHebrewMonthWithTodayHolidaysAndInfoLine() {
        JewishCalendarView activity = startCalendar();
        Calendar now = Calendar.getInstance();
        HdateClass today = new HdateClass();
        // Calendar.MONTH is 0-based while SetGdate takes 1 to 12, hence the + 1.
        JewishCal.SetGdate(today, now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR));
        // Hebrew numerals indexed by day number, so today's box can be found by its text.
        String[] hdays = activity.getResources().getStringArray(R.array.JC_HDAY);

        assertEquals(MONTHS[today.hmonth], text(activity, R.id.month));
        assertEquals(Integer.toString(today.hyear), text(activity, R.id.year));
        // The Hebrew grid runs right to left: column w1 is Saturday and w7 is Sunday.
        assertEquals("Sun", text(activity, R.id.w7));
        assertEquals("Sat", text(activity, R.id.w1));
        assertEquals("today_selected_background", TestSupport.backgroundName(box(activity, hdays[today.hday])));
        // The info line is expected to show today as "day Month year, d/m/yyyy", with the
        // Gregorian day and month unpadded.
        assertTrue(text(activity, R.id.info).contains(today.hday + " " + MONTHS[today.hmonth] + " " + today.hyear + ", "
                + now.get(Calendar.DAY_OF_MONTH) + "/" + (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.YEAR)));

        // Tevet 5787 begins on a Friday, in the last days of Chanukah; 10 Tevet is a fast.
        activity.HGoTo(10, 4, 5787);
        // Worked layout: the first row runs from Saturday in d1 to Sunday in d7, so Friday's 1
        // Tevet is in d2. Counting back through the 30 days of Kislev, Sunday's d7 holds 26 Kislev
        // in the other-month colour.
        assertEquals("א׳", text(activity, R.id.d2));
        assertEquals("כ״ו", text(activity, R.id.d7));
        int other = activity.getResources().getColor(R.color.month_other_month_day_number);
        assertEquals(other, ((Button) activity.findViewById(R.id.d7)).getCurrentTextColor());
        // 1 Tevet is drawn in the holiday colour and the selected 10 Tevet in gold on the selected
        // background; the info line opens with a space and the holiday name.
        assertEquals(activity.getResources().getColor(R.color.jewish_holiday), box(activity, "א׳").getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.gold), box(activity, "י׳").getCurrentTextColor());
        assertTrue(TestSupport.backgroundName(box(activity, "י׳")).endsWith("selected_background"));
        assertEquals(" Asara B'Tevet, 10 Tevet 5787, 20/12/2026", text(activity, R.id.info));
    }

    @Test
    public void theGregorianChoiceIsDrawnAndSurvivesARestart() {
        JewishCalendarView activity = startCalendar();
        // The type menu switches to Gregorian mode, where the header's year view shows the month
        // name and its month view shows the year.
        menu(activity, R.id.type);
        activity.GGoTo(16, 11, 2026);
        assertEquals("December", text(activity, R.id.year));
        assertEquals("2026", text(activity, R.id.month));
        assertEquals("Sun", text(activity, R.id.w1));
        // 1 December 2026 is a Tuesday.
        assertEquals("29", text(activity, R.id.d1));
        // d1 and d2 hold 29 and 30 November, so the Tuesday box d3 holds 1 December.
        assertEquals("1", text(activity, R.id.d3));
        assertEquals(" 6 Tevet 5787, 16/12/2026", text(activity, R.id.info));

        // A second start has to keep Gregorian mode, showing the current year, so the choice
        // outlives the activity; the type menu then switches back to Hebrew.
        JewishCalendarView restarted = startCalendar();
        assertFalse(JewishCalendarView.isJewishCalendar());
        assertEquals(Integer.toString(Calendar.getInstance().get(Calendar.YEAR)), text(restarted, R.id.month));
        menu(restarted, R.id.type);
        assertTrue(JewishCalendarView.isJewishCalendar());
    }

    @Test
    public void buttonsAndSwipesStepMonthsAndYearsInBothModes() {
        JewishCalendarView activity = startCalendar();
        activity.HGoTo(6, 4, 5787);
        activity.findViewById(R.id.prev_month).performClick();
        assertEquals("Kislev", text(activity, R.id.month));
        activity.findViewById(R.id.next_month).performClick();
        activity.findViewById(R.id.next_month).performClick();
        assertEquals("Shvat", text(activity, R.id.month));
        activity.findViewById(R.id.prev_year).performClick();
        assertEquals("5786", text(activity, R.id.year));
        activity.findViewById(R.id.next_year).performClick();
        assertEquals("5787", text(activity, R.id.year));
        // Right to left is the previous month in the Hebrew grid; downwards the next year.
        swipe(activity.findViewById(R.id.d10), -100, 0);
        assertEquals("Tevet", text(activity, R.id.month));
        swipe(activity.findViewById(R.id.d10), 0, 100);
        assertEquals("5788", text(activity, R.id.year));

        menu(activity, R.id.type);
        activity.GGoTo(16, 11, 2026);
        // In Gregorian mode the expected steps run the other way: prev_month goes from December
        // 2026 to January 2027, next_month twice returns to November 2026, and prev_year goes to
        // November 2027.
        activity.findViewById(R.id.prev_month).performClick();
        assertEquals("January", text(activity, R.id.year));
        assertEquals("2027", text(activity, R.id.month));
        activity.findViewById(R.id.next_month).performClick();
        activity.findViewById(R.id.next_month).performClick();
        assertEquals("November", text(activity, R.id.year));
        activity.findViewById(R.id.prev_year).performClick();
        assertEquals("2027", text(activity, R.id.month));
        // A left-to-right swipe gives the previous month, October 2027, and an upward swipe gives
        // the previous year, 2026.
        swipe(activity.findViewById(R.id.d10), 100, 0);
        assertEquals("October", text(activity, R.id.year));
        swipe(activity.findViewById(R.id.d10), 0, -100);
        assertEquals("2026", text(activity, R.id.month));
    }

    @Test
    public void tappingDaysSelectsThemAndOpensTheirEvents() {
        JewishCalendarView activity = startCalendar();
        activity.HGoTo(6, 4, 5787);
        Button eighth = box(activity, "ח׳");
        // A first tap only selects 8 Tevet; a second tap on the selected day, which has no events,
        // opens NewEvent.
        eighth.performClick();
        assertTrue(TestSupport.backgroundName(box(activity, "ח׳")).endsWith("selected_background"));
        assertTrue(text(activity, R.id.info).startsWith(" 8 Tevet 5787"));
        eighth.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewEvent.class.getName(), started.getComponent().getClassName());
        // The extras are Gregorian with a 0-based month: 8 Tevet 5787 is 18 December 2026, two
        // days after 6 Tevet on the 16th.
        assertEquals(2026, started.getIntExtra("YEAR", 0));
        assertEquals(11, started.getIntExtra("MONTH", 0));
        assertEquals(18, started.getIntExtra("DAY", 0));

        // The first box holds 26 Kislev, so a tap there moves to that day of Kislev.
        activity.findViewById(R.id.d7).performClick();
        assertTrue(text(activity, R.id.info).startsWith(" Chanukah, 26 Kislev 5787"));

        Button third = box(activity, "ג׳");
        // The long press on 3 Kislev is expected to select it and open NewEvent in one step.
        TestSupport.touchDown(third);
        third.performLongClick();
        assertTrue(text(activity, R.id.info).startsWith(" 3 Kislev 5787"));
        assertEquals(NewEvent.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuItemsOpenTheirScreensAndDialogs() {
        JewishCalendarView activity = startCalendar();
        String today = text(activity, R.id.info);
        // Jumping far away first shows that the today item really brings back today's info line.
        activity.HGoTo(1, 1, 5800);
        menu(activity, R.id.today);
        assertEquals(today, text(activity, R.id.info));

        // In Hebrew mode goTo opens the Hebrew date picker; after the type menu it opens the
        // platform DatePickerDialog.
        menu(activity, R.id.goTo);
        assertTrue(ShadowDialog.getLatestDialog() instanceof JewishDatePickerDialog);
        menu(activity, R.id.zmanim);
        Intent zmanim = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZmanimActivity.class.getName(), zmanim.getComponent().getClassName());
        // Zmanim receives the selected date as the "date" extra.
        assertTrue(zmanim.hasExtra("date"));
        menu(activity, R.id.create_event);
        assertEquals(NewEvent.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // With no events on the selected day, the menu shows a message instead of a list.
        menu(activity, R.id.show_day_events);
        assertEquals(activity.getString(R.string.no_events_on_day),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        menu(activity, R.id.type);
        menu(activity, R.id.goTo);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
    }

    @Test
    public void goingPastTheRangeClampsAndSaysSo() {
        JewishCalendarView activity = startCalendar();
        // 5860 acts as the last Hebrew year: a step forward shows the high-boundary toast and
        // stays on 29 Elul 5860, the year's last day.
        activity.HGoTo(1, 1, 5860);
        activity.findViewById(R.id.next_year).performClick();
        assertEquals(activity.getString(R.string.high_jewish_boundary), ShadowToast.getTextOfLatestToast());
        assertTrue(text(activity, R.id.info).startsWith(" 29 Elul 5860"));

        menu(activity, R.id.type);
        activity.GGoTo(1, 0, 1900);
        // In Gregorian mode next_year steps back, as in the navigation test, so from January 1900
        // it hits the low boundary and the year stays 1900.
        activity.findViewById(R.id.next_year).performClick();
        assertEquals(activity.getString(R.string.low_gregorian_boundary), ShadowToast.getTextOfLatestToast());
        assertEquals("1900", text(activity, R.id.month));
    }

    @Test
    public void aRotationRedrawsTheSameMonth() {
        JewishCalendarView activity = startCalendar();
        activity.HGoTo(10, 4, 5787);
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // onConfigurationChanged is called directly for landscape; the month and the holiday info
        // for 10 Tevet must not change.
        activity.onConfigurationChanged(landscape);
        assertEquals("Tevet", text(activity, R.id.month));
        assertEquals(" Asara B'Tevet, 10 Tevet 5787, 20/12/2026", text(activity, R.id.info));
    }
}
