package com.sec.jewishcalendar;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;

import com.sec.jewishcalendar.events.EventsProvider;
import com.sec.jewishcalendar.events.GlobalEvents;
import com.sec.jewishcalendar.events.alarm.InitAlarmService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.fakes.RoboMenu;

/** Shared steps of the app's tests. */
public class TestSupport {

    /** The process-wide state that a fresh start of the app begins with. */
    public static void resetStatics() {
        GlobalEvents.m_bIsInitialized = 0;
        GlobalEvents.mEventList = null;
        GlobalEvents.mEventAlarm = null;
        GlobalEvents.m_nSelectedEventId = 0;
        GlobalEvents.m_bIsDateAndTimeOfLastNotificationBarClickInitialized = 0;
        GlobalEvents.mDateAndTimeOfLastNotificationBarClick = null;
        InitAlarmService.mBisRunning = false;
    }

    public static JewishCalendarView startCalendar() {
        return Robolectric.buildActivity(JewishCalendarView.class).setup().get();
    }

    /** The activity that the given one has just started, created from that intent. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        if (!type.getName().equals(intent.getComponent().getClassName()))
            fail("started " + intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The events table as the app's provider gives it. */
    public static Cursor rows() {
        return RuntimeEnvironment.getApplication().getContentResolver().query(EventsProvider.CONTENT_URI, null, null,
                null, null);
    }

    public static String column(Cursor cursor, String name) {
        return cursor.getString(cursor.getColumnIndex(name));
    }

    /** A dialog button's click reaches its listener through the main looper. */
    public static void press(Dialog dialog, int which) {
        ((android.app.AlertDialog) dialog).getButton(which).performClick();
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Sets the latest dialog, a time picker, to the time and presses its OK button. */
    public static void pickTime(int hour, int minute) {
        android.app.TimePickerDialog dialog = (android.app.TimePickerDialog) latestDialog();
        dialog.updateTime(hour, minute);
        press(dialog, android.app.AlertDialog.BUTTON_POSITIVE);
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static void menu(JewishCalendarView activity, int itemId) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(itemId));
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The visible day box of the shown month whose text is the given day. */
    public static Button box(Activity activity, String day) {
        int otherMonth = activity.getResources().getColor(R.color.month_other_month_day_number);
        for (int i = 0; i < 42; i++) {
            Button box = (Button) activity.findViewById(R.id.d1 + i);
            if (box.getVisibility() == View.VISIBLE && box.getText().toString().equals(day)
                    && box.getCurrentTextColor() != otherMonth)
                return box;
        }
        fail("no box " + day);
        return null;
    }

    /** The finger going down, as before a long press. */
    public static void touchDown(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
    }

    /** The day box's background: today or not, selected or not, with events or not. */
    public static String backgroundName(Button box) {
        return box.getResources().getResourceEntryName(Shadows.shadowOf(box.getBackground()).getCreatedFromResId());
    }

    public static void swipe(View view, float dx, float dy) {
        long now = SystemClock.uptimeMillis();
        touchDown(view);
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
    }
}
