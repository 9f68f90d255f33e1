/*
 * Exercises the Hebrew date picker under Robolectric: a bare NumberPicker's wrapping, listener and
 * long-press repeat, a JewishDatePicker's default date and saved-state restore, and the picker
 * dialog opened from the calendar's Go To menu and from the two event screens. Each test starts
 * from cleared statics and builds activities through the TestSupport helpers. It moves a picker by
 * clicking the increment or decrement button of the day, month or year picker. It then checks the
 * dialog title, the calendar's text or the events table. Dialog OK presses go through press, which
 * idles the main looper so the listener has run before the check.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.sec.jewishcalendar.calculation.HdateClass;
import com.sec.jewishcalendar.calculation.JewishCal;
import com.sec.jewishcalendar.events.Event;
import com.sec.jewishcalendar.events.NewEvent;
import com.sec.jewishcalendar.hebDatePicker.JewishDatePicker;
import com.sec.jewishcalendar.hebDatePicker.JewishDatePickerDialog;
import com.sec.jewishcalendar.widget.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The Hebrew date picker, its number pickers, and the screens that open it. */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {

    @Before
    public void reset() {
        // The GlobalEvents fields and the alarm service flag live for the whole process, so
        // without this an event list or selected event left by one test would carry into the next.
        TestSupport.resetStatics();
    }

    /**
     * Clicks the child with that id, so the same helper drives a lone NumberPicker or one of a
     * JewishDatePicker's day, month and year pickers.
     */
    private static void step(View picker, int buttonId) {
        picker.findViewById(buttonId).performClick();
    }

    /**
     * The dialog rewrites its title on every change, so the title read through the shadow is the
     * date the picker currently holds.
     */
    private static String title(JewishDatePickerDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    @Test
    public void aNumberPickerWrapsAtItsEndsAndReportsEachStep() {
        NumberPicker picker = new NumberPicker(RuntimeEnvironment.getApplication(), null);
        final List<String> steps = new ArrayList<String>();
        picker.setOnChangeListener(new NumberPicker.OnChangedListener() {
            public void onChanged(NumberPicker p, int oldVal, int newVal) {
                steps.add(oldVal + ">" + newVal);
            }
        });
        picker.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);
        // Range 1..3 starting at 3: increment at the top wraps to 1, shown as "01" by the
        // two-digit formatter, and decrement at 1 wraps back to 3, which the listener records as
        // 3>1 and 1>3.
        picker.setRange(1, 3);
        picker.setCurrent(3);
        step(picker, R.id.increment);
        assertEquals("01", picker.getEditText().getText().toString());
        step(picker, R.id.decrement);
        // A range with display strings shows names in place of 5..7; the recorded 5>6 shows this
        // call left the value at 5 without calling the listener.
        picker.setRange(5, 7, new String[] {"five", "six", "seven"});
        step(picker, R.id.increment);
        assertEquals("six", picker.getEditText().getText().toString());
        assertEquals("[3>1, 1>3, 5>6]", steps.toString());

        // 100 ms between repeated steps while the button is held.
        picker.setSpeed(100);
        View increment = picker.findViewById(R.id.increment);
        increment.performLongClick();
        // 250 ms covers the steps at 100 and 200 ms but not one at 300; the up event then ends the
        // repeat, and the later 1000 ms idle would expose any further step as a value other than
        // six.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        long now = SystemClock.uptimeMillis();
        increment.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Steps at 0, 100 and 200 ms: six, seven, five, six.
        assertEquals("six", picker.getEditText().getText().toString());
    }

    @Test
    public void aPickerWithoutADateStartsOnToday() {
        java.util.Calendar now = java.util.Calendar.getInstance();
        HdateClass today = new HdateClass();
        // Calendar.MONTH counts from 0, so +1 gives SetGdate the 1..12 month it takes.
        JewishCal.SetGdate(today, now.get(java.util.Calendar.DAY_OF_MONTH), now.get(java.util.Calendar.MONTH) + 1,
                now.get(java.util.Calendar.YEAR));
        JewishDatePicker picker = new JewishDatePicker(RuntimeEnvironment.getApplication());
        assertEquals(today.hday + "/" + today.hmonth + "/" + today.hyear,
                picker.getDayOfMonth() + "/" + picker.getMonth() + "/" + picker.getYear());
    }

    @Test
    public void goToOpensThePickerOnTheViewedDateAndSetMovesTheGrid() {
        JewishCalendarView calendar = startCalendar();
        // Month 4 is Tevet in the app's numbering, which starts at Tishrei 1; the title shows the
        // day as a Hebrew letter before the month name and year.
        calendar.HGoTo(6, 4, 5787);
        menu(calendar, R.id.goTo);
        JewishDatePickerDialog dialog = (JewishDatePickerDialog) latestDialog();
        assertEquals("ו׳ Tevet 5787", title(dialog));
        View picker = dialog.findViewById(R.id.jewishDatePicker);
        step(picker.findViewById(R.id.day), R.id.increment);
        assertEquals("ז׳ Tevet 5787", title(dialog));
        View month = picker.findViewById(R.id.month);
        step(month, R.id.increment);
        assertEquals("ז׳ Shvat 5787", title(dialog));
        step(month, R.id.increment);
        assertEquals("ז׳ Adar I 5787", title(dialog));
        step(month, R.id.increment);
        assertEquals("ז׳ Adar II 5787", title(dialog));
        // Stepping the year down to the common year 5786 turns Adar II into plain Adar.
        step(picker.findViewById(R.id.year), R.id.decrement);
        assertEquals("ז׳ Adar 5786", title(dialog));
        step(month, R.id.increment);
        assertEquals("ז׳ Nisan 5786", title(dialog));
        // Nisan plus six steps is Iyar, Sivan, Tammuz, Av, Elul, then Tishrei: the month picker
        // wraps to Tishrei but leaves the year at 5786.
        for (int i = 0; i < 6; i++)
            step(month, R.id.increment);
        assertEquals("ז׳ Tishrei 5786", title(dialog));
        // Decrement from Tishrei wraps back to Elul of the same year.
        step(month, R.id.decrement);
        assertEquals("ז׳ Elul 5786", title(dialog));
        // OK moves the grid to the picked date; the info line gives 7 Elul 5786 with its Gregorian
        // date 20/8/2026 as day/month/year.
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Elul", text(calendar, R.id.month));
        assertTrue(text(calendar, R.id.info).startsWith(" 7 Elul 5786, 20/8/2026"));
    }

    @Test
    public void aPickerRestoredFromAParcelShowsItsDate() {
        JewishCalendarView calendar = startCalendar();
        JewishDatePicker picker = new JewishDatePicker(calendar);
        // saveHierarchyState keeps state only for views with an id, and restore looks the entry up
        // by that id, so both pickers need the same one.
        picker.setId(1);
        // Arguments are year, month, day: 7 Tevet 5800.
        picker.updateDate(5800, 4, 7);
        SparseArray<Parcelable> state = new SparseArray<>();
        picker.saveHierarchyState(state);
        Bundle saved = new Bundle();
        saved.putSparseParcelableArray("views", state);
        // The round trip through a Parcel makes the saved state really serialise, and it is read
        // back with the picker's class loader so its saved-state class can be found.
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(JewishDatePicker.class.getClassLoader());
        JewishDatePicker again = new JewishDatePicker(calendar);
        again.setId(1);
        again.restoreHierarchyState(restored.getSparseParcelableArray("views"));
        assertEquals(5800, again.getYear());
        // Restore must update the year picker's shown text as well as the stored year.
        assertEquals("5800", ((NumberPicker) again.findViewById(R.id.year)).getEditText().getText().toString());
    }

    @Test
    public void theEventScreensTakeHebrewDatesFromThePicker() {
        JewishCalendarView calendar = startCalendar();
        calendar.HGoTo(1, 4, 5790);
        // The create-event menu item starts NewEvent, which follow then builds from the started
        // intent.
        menu(calendar, R.id.create_event);
        NewEvent newEvent = follow(calendar, NewEvent.class);
        assertEquals(" 1 Tevet 5790", text(newEvent, R.id.new_event_set_from_date_button));
        newEvent.findViewById(R.id.new_event_set_from_date_button).performClick();
        JewishDatePickerDialog dialog = (JewishDatePickerDialog) latestDialog();
        // The dialog's findViewById searches its whole window, so the day picker is reached
        // without first finding the date picker.
        step(dialog.findViewById(R.id.day), R.id.increment);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        // To follows From.
        assertEquals(" 2 Tevet 5790", text(newEvent, R.id.new_event_set_from_date_button));
        assertEquals(" 2 Tevet 5790", text(newEvent, R.id.new_event_set_to_date_button));
        newEvent.findViewById(R.id.new_event_ok).performClick();
        Cursor cursor = rows();
        cursor.moveToFirst();
        // The row stores the date as Gregorian day-month-year without zero padding, then the time.
        assertEquals(gregorian(2, 4, 5790) + " 09:00", column(cursor, "fromDateAndTime"));

        // Built without extras, this Event screen edits the row just saved, as the later read of
        // the first row shows.
        Event event = Robolectric.buildActivity(Event.class).setup().get();
        event.findViewById(R.id.change_to_date_button).performClick();
        dialog = (JewishDatePickerDialog) latestDialog();
        // Two day steps take 2 Tevet to 4 Tevet.
        step(dialog.findViewById(R.id.day), R.id.increment);
        step(dialog.findViewById(R.id.day), R.id.increment);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(" 4 Tevet 5790", text(event, R.id.change_to_date_button));
        event.findViewById(R.id.event_ok).performClick();
        cursor = rows();
        cursor.moveToFirst();
        assertEquals(gregorian(4, 4, 5790) + " 10:00", column(cursor, "toDateAndTime"));
    }

    @Test
    public void theHebrewEndDateFollowsTheEndTimeAcrossMidnight() {
        startCalendar();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewEvent.class);
        // From 23:30, the end of the event falls after midnight, so the To button shows the next
        // Hebrew day.
        intent.putExtra("YEAR", 2029).putExtra("MONTH", 11).putExtra("DAY", 17).putExtra("HOUR", 23).putExtra("MINUTE", 30);
        NewEvent newEvent = Robolectric.buildActivity(NewEvent.class, intent).setup().get();
        assertEquals(" 11 Tevet 5790", text(newEvent, R.id.new_event_set_from_date_button));
        assertEquals(" 12 Tevet 5790", text(newEvent, R.id.new_event_set_to_date_button));
        // An earlier From time brings the end back before midnight; in Event a later one pushes it past.
        newEvent.findViewById(R.id.new_event_set_from_time_button).performClick();
        // Moving From back to 21:00 puts the end before midnight, so To returns to 11 Tevet.
        pickTime(21, 0);
        assertEquals(" 11 Tevet 5790", text(newEvent, R.id.new_event_set_to_date_button));
        newEvent.findViewById(R.id.new_event_set_to_date_button).performClick();
        // The picker opened from To starts on the date that button now shows, not on the earlier
        // 12.
        assertEquals(11, openedPicker().getDayOfMonth());
        newEvent.findViewById(R.id.new_event_ok).performClick();

        Event event = Robolectric.buildActivity(Event.class).setup().get();
        event.findViewById(R.id.change_from_time_button).performClick();
        // In Event, moving From to 23:30 again carries the end past midnight, and the To button
        // and its picker both follow.
        pickTime(23, 30);
        assertEquals(" 12 Tevet 5790", text(event, R.id.change_to_date_button));
        event.findViewById(R.id.change_to_date_button).performClick();
        assertEquals(12, openedPicker().getDayOfMonth());
    }

    private static JewishDatePicker openedPicker() {
        return (JewishDatePicker) latestDialog().findViewById(R.id.jewishDatePicker);
    }

    /**
     * Converts a Hebrew date (app month numbering) to the Gregorian form the events table stores,
     * so expected rows need no hard-coded Gregorian dates.
     */
    private static String gregorian(int day, int month, int year) {
        HdateClass h = new HdateClass();
        JewishCal.SetHdate(h, day, month, year);
        return h.gday + "-" + h.gmonth + "-" + h.gyear;
    }
}
