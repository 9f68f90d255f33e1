/*
 * Robolectric tests of events, from storage through to the screens. Events are either saved
 * directly through GlobalEvents or entered on NewEvent, Event and DayEvents by clicking their
 * views and answering their dialogs. They are then checked as provider rows, as GlobalEvents'
 * in-memory list, as marks from MonthEvents and the calendar grid, or as list rows. DateAndTime
 * and the date pickers take a 0-based month, while the stored text shows it 1-based, so month 11
 * is stored as "12". Recurrence codes run "0" none, "1" daily, "2" weekly, "3" monthly, "4" Hebrew
 * monthly, "5" yearly and "6" Hebrew yearly, as the saved descriptions name them.
 */
package com.sec.jewishcalendar;

import static com.sec.jewishcalendar.TestSupport.column;
import static com.sec.jewishcalendar.TestSupport.follow;
import static com.sec.jewishcalendar.TestSupport.latestDialog;
import static com.sec.jewishcalendar.TestSupport.menu;
import static com.sec.jewishcalendar.TestSupport.pickTime;
import static com.sec.jewishcalendar.TestSupport.press;
import static com.sec.jewishcalendar.TestSupport.rows;
import static com.sec.jewishcalendar.TestSupport.startCalendar;
import static com.sec.jewishcalendar.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.res.Configuration;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import com.sec.jewishcalendar.calculation.HdateClass;
import com.sec.jewishcalendar.calculation.JewishCal;
import com.sec.jewishcalendar.events.DateAndTime;
import com.sec.jewishcalendar.events.DayEvents;
import com.sec.jewishcalendar.events.Event;
import com.sec.jewishcalendar.events.EventProperties;
import com.sec.jewishcalendar.events.GlobalEvents;
import com.sec.jewishcalendar.events.MonthEvents;
import com.sec.jewishcalendar.events.NewEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Events: storage in the provider, the grid's marks, the NewEvent, Event and DayEvents screens. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    /**
     * The calendar activity each test starts from; the helpers open its menus and follow the
     * activities it starts.
     */
    private JewishCalendarView mCalendar;

    @Before
    public void start() {
        TestSupport.resetStatics();
        mCalendar = startCalendar();
    }

    /** Saves an event through GlobalEvents, as NewEvent.createEvent does. */
    private static void save(DateAndTime from, DateAndTime to, String description, String recurrence, String reminder) {
        GlobalEvents.addToDb(RuntimeEnvironment.getApplication(), new EventProperties(RuntimeEnvironment.getApplication(),
                from, to, description, recurrence, reminder));
    }

    private static void chooseItem(int item) {
        // Picks a row of the newest list dialog, as used for the repeat and reminder choices; the
        // row index is the code that gets stored.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private NewEvent newEventOn(int day, int month, int year) {
        // The type menu switches the calendar to Gregorian mode, so GGoTo's 0-based month selects
        // the day that create_event then passes to NewEvent.
        menu(mCalendar, R.id.type);
        mCalendar.GGoTo(day, month, year);
        menu(mCalendar, R.id.create_event);
        return follow(mCalendar, NewEvent.class);
    }

    @Test
    public void aSavedEventIsARowAndIsLoadedAgainAfterARestart() {
        NewEvent screen = newEventOn(18, 11, 2029);
        ((EditText) screen.findViewById(R.id.new_event_edit)).setText("Dentist");
        screen.findViewById(R.id.new_event_ok).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // With no picker touched, the new event is expected from 09:00 to 10:00 on the chosen day,
        // with no repeat and reminder code 1.
        Cursor cursor = rows();
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("Dentist", column(cursor, "eventDescription"));
        assertEquals("18-12-2029 09:00", column(cursor, "fromDateAndTime"));
        assertEquals("18-12-2029 10:00", column(cursor, "toDateAndTime"));
        assertEquals("0", column(cursor, "_recurrence"));
        assertEquals("1", column(cursor, "_reminder"));

        // A restart after clearing statics has to rebuild the list from the provider alone.
        TestSupport.resetStatics();
        startCalendar();
        assertEquals(1, GlobalEvents.mEventList.mEventsProperties.size());
        assertEquals("Dentist", GlobalEvents.mEventList.getEventProperties(0).getEventDescription());
    }

    @Test
    public void editingAndRemovingChangeTheRow() {
        save(new DateAndTime(2026, 11, 16, 9, 0), new DateAndTime(2026, 11, 16, 10, 0), "Dentist", "0", "1");
        save(new DateAndTime(2026, 11, 17, 9, 0), new DateAndTime(2026, 11, 17, 10, 0), "Bank", "0", "1");
        // Event reads the event to edit from this static index; 1 is Bank, the second one saved.
        GlobalEvents.m_nSelectedEventId = 1;
        Event screen = org.robolectric.Robolectric.buildActivity(Event.class).setup().get();
        assertEquals("Bank", ((EditText) screen.findViewById(R.id.event_edit)).getText().toString());
        ((EditText) screen.findViewById(R.id.event_edit)).setText("Bank manager");
        // Repeat choice 2 is weekly; after OK the second row holds both changes.
        screen.findViewById(R.id.repeat_container).performClick();
        chooseItem(2);
        screen.findViewById(R.id.event_ok).performClick();
        Cursor cursor = rows();
        cursor.moveToPosition(1);
        assertEquals("Bank manager", column(cursor, "eventDescription"));
        assertEquals("2", column(cursor, "_recurrence"));

        // Removing list index 0 deletes the Dentist row and leaves only Bank manager.
        GlobalEvents.deleteDbRow(RuntimeEnvironment.getApplication(), GlobalEvents.mEventList.getEventProperties(0));
        cursor = rows();
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("Bank manager", column(cursor, "eventDescription"));
    }

    @Test
    public void theGridMarksEveryRecurrence() {
        // The daily event starts on 30 December 2026, which is why every day of January 2027 is
        // expected to be marked.
        save(new DateAndTime(2026, 11, 30, 10, 0), new DateAndTime(2026, 11, 30, 11, 0), "daily", "1", "0");
        save(new DateAndTime(2026, 11, 16, 10, 0), new DateAndTime(2026, 11, 16, 11, 0), "weekly", "2", "0");
        save(new DateAndTime(2027, 0, 31, 10, 0), new DateAndTime(2027, 0, 31, 11, 0), "monthly", "3", "0");
        // 30 Kislev 5787 is 10 December 2026; Tevet has 29 days and Shvat 30.
        save(new DateAndTime(2026, 11, 10, 10, 0), new DateAndTime(2026, 11, 11, 11, 0), "hebrew monthly", "4", "0");
        save(new DateAndTime(2028, 1, 29, 10, 0), new DateAndTime(2028, 1, 29, 11, 0), "yearly", "5", "0");
        // Purim of the leap year 5784 (14 Adar II) recurs on 14 Adar, then 14 Adar II again.
        save(new DateAndTime(2024, 2, 24, 10, 0), new DateAndTime(2024, 2, 24, 11, 0), "hebrew yearly", "6", "0");

        MonthEvents december = new MonthEvents(2026, 11);
        // In December only 16 and 23 come from the weekly event; 15 and 17 fall before the daily
        // start and off the weekly day, so they stay unmarked.
        assertFalse(december.doesDayContainEvents(15));
        assertTrue(december.doesDayContainEvents(16));
        assertFalse(december.doesDayContainEvents(17));
        assertTrue(december.doesDayContainEvents(23));
        // The Hebrew monthly event spans 10 to 11 December, and both days are marked.
        assertTrue(december.doesDayContainEvents(10));
        assertTrue(december.doesDayContainEvents(11));
        MonthEvents january = new MonthEvents(2027, 0);
        for (int day = 1; day <= 31; day++)
            assertTrue("January " + day, january.doesDayContainEvents(day));
        // Worked dates: 30 Kislev is 10 December, so 29 Tevet, the last day of Tevet, is 8 January
        // and 30 Shvat is 7 February 2027. The monthly event from 31 January meets shorter months
        // on 28 February and 30 April. The yearly one from 29 February 2028 meets a common year in
        // 2029 (28 February) and a leap year in 2032.
        assertTrue(new MonthEvents(2027, 1).doesDayContainEvents(28));
        assertTrue(new MonthEvents(2027, 1).doesDayContainEvents(7));
        assertTrue(new MonthEvents(2027, 3).doesDayContainEvents(30));
        assertTrue(new MonthEvents(2027, 4).doesDayContainEvents(31));
        assertTrue(new MonthEvents(2029, 1).doesDayContainEvents(28));
        assertTrue(new MonthEvents(2032, 1).doesDayContainEvents(29));
        // Month 6 is Adar and 14 is Adar II: Purim recurs in Adar in 5785 and 5786 and in Adar II
        // in the leap year 5787. SetHdate fills the Gregorian fields, and gmonth is 1-based, hence
        // the - 1.
        for (int[] purim : new int[][] {{14, 6, 5785}, {14, 6, 5786}, {14, 14, 5787}}) {
            HdateClass h = new HdateClass();
            JewishCal.SetHdate(h, purim[0], purim[1], purim[2]);
            assertTrue(purim[2] + "", new MonthEvents(h.gyear, h.gmonth - 1).doesDayContainEvents(h.gday));
        }

        // 6 Tevet 5787 is 16 December, the weekly event's day, so the selected box uses the event
        // form of the selected background.
        mCalendar.HGoTo(6, 4, 5787);
        assertTrue(TestSupport.backgroundName(TestSupport.box(mCalendar, "ו׳")).endsWith("selected_background_event"));
    }

    @Test
    public void theNextReminderIsTheEarliestAlarmOfEventsThatHaveOne() {
        // Worked case with now at 16 December 12:00: the hour-before reminder of 20 December 10:00
        // falls at 09:00. The weekly event from 1 December has code 5, and its 22 December
        // occurrence alarms at 21 December 10:00. So the earliest alarm after now is 20 December
        // 09:00.
        save(new DateAndTime(2026, 11, 20, 10, 0), new DateAndTime(2026, 11, 20, 11, 0), "hour before", "0", "4");
        save(new DateAndTime(2026, 11, 18, 10, 0), new DateAndTime(2026, 11, 18, 11, 0), "no reminder", "0", "0");
        save(new DateAndTime(2026, 11, 1, 10, 0), new DateAndTime(2026, 11, 1, 11, 0), "weekly", "2", "5");
        DateAndTime now = new DateAndTime(2026, 11, 16, 12, 0);
        assertEquals("20-12-2026 09:00",
                GlobalEvents.mEventList.findNextConcreteDateEventWithAlarm(now).getConcreteEventAlarmDateAndTime().toString());
        assertEquals("hour before", GlobalEvents.mEventList
                .findCurrentAlarmConcreteDateEvent(new DateAndTime(2026, 11, 20, 9, 0)).getEventDescription());
        assertEquals("weekly", GlobalEvents.mEventList
                .findCurrentAlarmConcreteDateEvent(new DateAndTime(2026, 11, 21, 10, 0)).getEventDescription());
        // At 18 December 10:00 only the event with code 0 starts, so no alarm is due.
        assertNull(GlobalEvents.mEventList.findCurrentAlarmConcreteDateEvent(new DateAndTime(2026, 11, 18, 10, 0)));
    }

    @Test
    public void aNewEventTakesItsDatesTimesRepeatAndReminderFromThePickers() {
        NewEvent screen = newEventOn(18, 11, 2029);
        ((EditText) screen.findViewById(R.id.new_event_edit)).setText("Trip");
        // DatePickerDialog months are 0-based, so 11 is December.
        screen.findViewById(R.id.new_event_set_from_date_button).performClick();
        DatePickerDialog date = (DatePickerDialog) latestDialog();
        date.updateDate(2026, 11, 20);
        press(date, AlertDialog.BUTTON_POSITIVE);
        screen.findViewById(R.id.new_event_set_from_time_button).performClick();
        pickTime(8, 30);
        // To followed From: 20-12-2026 09:30.
        assertEquals("20-12-2026", text(screen, R.id.new_event_set_to_date_button));
        screen.findViewById(R.id.new_event_set_to_date_button).performClick();
        date = (DatePickerDialog) latestDialog();
        date.updateDate(2026, 11, 22);
        press(date, AlertDialog.BUTTON_POSITIVE);
        screen.findViewById(R.id.repeat_container).performClick();
        // Repeat item 4 is Hebrew monthly, and reminder item 6 is stored as "6".
        chooseItem(4);
        screen.findViewById(R.id.reminder_container).performClick();
        chooseItem(6);
        assertEquals(screen.getString(R.string.jewish_monthly_repeat), text(screen, R.id.repeat_type));
        screen.findViewById(R.id.new_event_ok).performClick();

        Cursor cursor = rows();
        cursor.moveToFirst();
        // From moved to 08:30 while To keeps the 09:30 it had followed, now on 22 December.
        assertEquals("20-12-2026 08:30", column(cursor, "fromDateAndTime"));
        assertEquals("22-12-2026 09:30", column(cursor, "toDateAndTime"));
        assertEquals("4", column(cursor, "_recurrence"));
        assertEquals("6", column(cursor, "_reminder"));
        // 21 December lies inside the 20 to 22 December span, so its box is marked although
        // nothing starts there.
        mCalendar.GGoTo(21, 11, 2026);
        assertTrue(TestSupport.backgroundName(TestSupport.box(mCalendar, "21")).endsWith("selected_background_event"));
    }

    @Test
    public void anEndBeforeTheStartOrAnOverlapIsRefusedUnlessConfirmed() {
        NewEvent screen = newEventOn(18, 11, 2029);
        // Setting To to 08:00 puts it before the default 09:00 From, so OK shows the error and
        // neither saves nor closes.
        screen.findViewById(R.id.new_event_set_to_time_button).performClick();
        pickTime(8, 0);
        screen.findViewById(R.id.new_event_ok).performClick();
        assertEquals(screen.getString(R.string.from_must_be_earlier_than_to),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, rows().getCount());
        assertFalse(screen.isFinishing());

        // 09:00 to 10:00 overlaps the stored 09:30 to 10:30 meeting; the row is written only after
        // the overlap dialog is confirmed.
        save(new DateAndTime(2029, 11, 18, 9, 30), new DateAndTime(2029, 11, 18, 10, 30), "meeting", "0", "1");
        screen.findViewById(R.id.new_event_set_to_time_button).performClick();
        pickTime(10, 0);
        screen.findViewById(R.id.new_event_ok).performClick();
        AlertDialog overlap = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.overlapping_events), shadowOf(overlap).getMessage().toString());
        assertEquals(1, rows().getCount());
        press(overlap, AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, rows().getCount());

        // Cancel closes with RESULT_CANCELED and writes no row.
        NewEvent cancelled = newEventOn(19, 11, 2029);
        cancelled.findViewById(R.id.new_event_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertEquals(2, rows().getCount());
    }

    @Test
    public void aDaysListEditsRemovesAndAddsEvents() {
        // On 16 December the day holds "second" at 09:00, "first" at 08:00 and the daily event
        // from 14 December at 08:00, so there are three rows with "first" and "daily" ahead of
        // "second".
        save(new DateAndTime(2026, 11, 16, 9, 0), new DateAndTime(2026, 11, 16, 10, 0), "second", "0", "1");
        save(new DateAndTime(2026, 11, 16, 8, 0), new DateAndTime(2026, 11, 16, 8, 30), "first", "0", "1");
        save(new DateAndTime(2026, 11, 14, 8, 0), new DateAndTime(2026, 11, 14, 8, 30), "daily", "1", "1");
        mCalendar.HGoTo(6, 4, 5787);
        // HGoTo has already selected 6 Tevet, and a tap on that box is expected to open DayEvents.
        TestSupport.box(mCalendar, "ו׳").performClick();
        DayEvents day = follow(mCalendar, DayEvents.class);
        assertEquals("Wed 6 Tevet 5787", text(day, R.id.list_view_jewish_title));
        assertEquals("16-12-2026", text(day, R.id.list_view_greg_title));
        ListView list = (ListView) day.findViewById(R.id.ListViewId);
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("first\n"));
        assertTrue(list.getAdapter().getItem(1).toString().startsWith("daily\n"));

        // Row 2 is "second"; choice 0 edits it, which selects id 0 because it was saved first.
        shadowOf(list).performItemClick(2);
        chooseItem(0);
        assertEquals(0, GlobalEvents.m_nSelectedEventId);
        follow(day, Event.class);

        // Row 0 is "first"; choice 1 removes it from both the list and the provider.
        shadowOf(list).performItemClick(0);
        chooseItem(1);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(2, rows().getCount());

        // Confirming remove-all also deletes the daily event, so no provider rows remain.
        day.findViewById(R.id.remove_all_events).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, rows().getCount());

        day.findViewById(R.id.create_new_event).performClick();
        NewEvent added = follow(day, NewEvent.class);
        added.findViewById(R.id.new_event_ok).performClick();
        // Robolectric does not deliver the result itself, so the day screen gets RESULT_OK by hand
        // and is expected to reload its list.
        shadowOf(day).receiveResult(shadowOf(day).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void bothScreensKeepTypedValuesAcrossARotation() {
        Configuration landscape = new Configuration(mCalendar.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        NewEvent screen = newEventOn(18, 11, 2029);
        ((EditText) screen.findViewById(R.id.new_event_edit)).setText("typed");
        screen.findViewById(R.id.reminder_container).performClick();
        chooseItem(3);
        // onConfigurationChanged is called directly; the typed text and the 15-minutes-before
        // reminder (item 3) must remain.
        screen.onConfigurationChanged(landscape);
        assertEquals("typed", text(screen, R.id.new_event_edit));
        assertEquals(screen.getString(R.string.reminder_15_min_before), text(screen, R.id.reminder_type));

        save(new DateAndTime(2026, 11, 16, 9, 0), new DateAndTime(2026, 11, 16, 10, 0), "stored", "0", "1");
        // Event edits the stored event; its typed text and the 11:00 To time must survive the same
        // call.
        Event edit = org.robolectric.Robolectric.buildActivity(Event.class).setup().get();
        ((EditText) edit.findViewById(R.id.event_edit)).setText("edited");
        edit.findViewById(R.id.change_to_time_button).performClick();
        pickTime(11, 0);
        edit.onConfigurationChanged(landscape);
        assertEquals("edited", text(edit, R.id.event_edit));
        assertEquals("11:00AM", text(edit, R.id.change_to_time_button));
    }
}
