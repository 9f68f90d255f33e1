/*
 * Robolectric tests that drive the reminder path from end to end. Events are stored through
 * GlobalEvents, and a simulated app start runs InitAlarmService, which schedules the next reminder
 * in the shadow AlarmManager. A fired alarm leads to the AlarmNotifier activity and a posted
 * notification, and the AlarmNotifications screen lists reminders that fell since a stored last
 * visit. Reminder codes are strings: here "0" sets no alarm, "1" an alarm at the start, "3" one
 * fifteen minutes before, "4" an hour before and "6" a week before.
 */
package com.sec.jewishcalendar;

import static com.sec.jewishcalendar.TestSupport.startCalendar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;

import com.sec.jewishcalendar.events.DateAndTime;
import com.sec.jewishcalendar.events.EventProperties;
import com.sec.jewishcalendar.events.GlobalEvents;
import com.sec.jewishcalendar.events.alarm.AlarmNotifications;
import com.sec.jewishcalendar.events.alarm.AlarmNotifier;
import com.sec.jewishcalendar.events.alarm.InitAlarmService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** Reminders: scheduling at start, firing into a notification, and the list of reminders that fell. */
@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

    /**
     * MINUTE is a long, so products such as 8 * 24 * 60 * MINUTE are computed in long arithmetic.
     */
    private static final long MINUTE = 60 * 1000;
    private Application mApp;
    private ShadowAlarmManager mAlarms;

    @Before
    public void reset() {
        TestSupport.resetStatics();
        mApp = RuntimeEnvironment.getApplication();
        mAlarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
    }

    private void save(DateAndTime start, String description, String reminder) {
        // Each saved event lasts 30 minutes and does not repeat (recurrence "0"); only the start,
        // the description and the reminder code vary.
        GlobalEvents.addToDb(mApp, new EventProperties(mApp, start, start.getMilliSecondsAfterDateAndTime(30 * MINUTE),
                description, "0", reminder));
    }

    private static long millis(DateAndTime time) {
        // Epoch milliseconds of a DateAndTime, to compare with the trigger times recorded by the
        // shadow AlarmManager.
        return time.toTime().toMillis(false);
    }

    /** A new process: the app starts, its broadcast starts the service, the service schedules. */
    private void startApp() {
        // Static state is cleared first, so the calendar start must load the events back from the
        // provider, as a new process would.
        TestSupport.resetStatics();
        startCalendar();
        // Idling lets queued main-thread work run; Robolectric only records the service start, so
        // the test then creates the service and gives it a start command by hand.
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(mApp).getNextStartedService();
        assertEquals(InitAlarmService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(InitAlarmService.class, service).create().startCommand(0, 1);
    }

    @Test
    public void theStartSchedulesTheNextReminderAndChangesRescheduleIt() {
        DateAndTime inTwoDays = new DateAndTime().getMilliSecondsAfterDateAndTime(2 * 24 * 60 * MINUTE);
        // An event two days out with no reminder has to leave nothing scheduled.
        save(inTwoDays, "no reminder", "0");
        startApp();
        assertNull(mAlarms.peekNextScheduledAlarm());

        save(inTwoDays, "an hour before", "4");
        DateAndTime inTenDays = inTwoDays.getMilliSecondsAfterDateAndTime(8 * 24 * 60 * MINUTE);
        save(inTenDays, "a week before", "6");
        // Worked case: the hour-before reminder falls 48 h - 1 h = 47 h from now and the
        // week-before one 240 h - 168 h = 72 h from now, so only the 47 h alarm is set.
        startApp();
        assertEquals(millis(inTwoDays) - 60 * MINUTE, mAlarms.peekNextScheduledAlarm().triggerAtTime);
        assertEquals(1, mAlarms.getScheduledAlarms().size());

        // Index 1 is the hour-before event in load order; after the list is reloaded and
        // rescheduled, the week-before reminder (ten days minus seven) becomes next.
        GlobalEvents.deleteDbRow(mApp, GlobalEvents.mEventList.getEventProperties(1));
        GlobalEvents.initFromDb(mApp, TestSupport.rows());
        GlobalEvents.initEventAlarm(mApp, true);
        assertEquals(millis(inTenDays) - 7 * 24 * 60 * MINUTE, mAlarms.peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void aFiringAlarmPostsTheNotificationAndSetsTheNext() throws Exception {
        // The due reminder is at the current minute: keep clear of its end.
        while (new DateAndTime().m_nSecond > 50)
            Thread.sleep(1000);
        DateAndTime now = new DateAndTime(new DateAndTime());
        save(now, "", "1");
        // Fifteen minutes before a start 20 minutes away gives now + 5 minutes, the expected next
        // alarm; the first event's reminder at now is not the one scheduled.
        save(now.getMilliSecondsAfterDateAndTime(20 * MINUTE), "later", "3");
        startApp();
        assertEquals(millis(now) + 5 * MINUTE, mAlarms.peekNextScheduledAlarm().triggerAtTime);

        // As scheduled a minute ago, the reminder of the first event falls now, and the host fires it.
        GlobalEvents.mEventAlarm.setAlarm(millis(now));
        // Firing the due alarm and idling delivers its broadcast, which is expected to start
        // AlarmNotifier.
        mAlarms.fireAlarm(mAlarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        Intent notifier = shadowOf(mApp).getNextStartedActivity();
        assertEquals(AlarmNotifier.class.getName(), notifier.getComponent().getClassName());
        // Setup runs the notifier, which is expected to finish at once; the notification checked
        // below must exist after it.
        AlarmNotifier activity = Robolectric.buildActivity(AlarmNotifier.class, notifier).setup().get();
        assertTrue(activity.isFinishing());

        NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 1 is the notification the test expects: an empty description gives the no_subject
        // title, the text carries the start time, and the tap intent opens AlarmNotifications.
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals(mApp.getString(R.string.no_subject), shadowOf(notification).getContentTitle().toString());
        assertTrue(shadowOf(notification).getContentText().toString().contains(now.toTimeString()));
        assertEquals(AlarmNotifications.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // After firing, the later event's reminder at now + 5 minutes is still the next alarm.
        assertEquals(millis(now) + 5 * MINUTE, mAlarms.peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void theReminderListShowsWhatFellSinceTheLastVisit() {
        DateAndTime now = new DateAndTime();
        DateAndTime lastVisit = now.getMilliSecondsBeforeDateAndTime(10 * MINUTE);
        // The last visit is stored ten minutes back, as separate year, month, day, hour and minute
        // entries in the screen's preferences.
        mApp.getSharedPreferences("events.alarm.AlarmNotifications", Context.MODE_PRIVATE).edit()
                .putInt("year", lastVisit.m_nYear).putInt("month", lastVisit.m_nMonth).putInt("day", lastVisit.m_nDay)
                .putInt("hour", lastVisit.m_nHour).putInt("minute", lastVisit.m_nMinute).commit();
        // Its reminder at its start, 20 minutes ago, fell before the last visit, so it must not be
        // listed.
        save(now.getMilliSecondsBeforeDateAndTime(20 * MINUTE), "before the visit", "1");
        save(now.getMilliSecondsAfterDateAndTime(2 * MINUTE), "second", "2");
        // The reminder of "first" is at its start five minutes ago, inside the window; the list is
        // expected to show it ahead of "second".
        save(now.getMilliSecondsBeforeDateAndTime(5 * MINUTE), "first", "1");

        AlarmNotifications list = Robolectric.buildActivity(AlarmNotifications.class,
                new Intent(mApp, AlarmNotifications.class)).setup().get();
        ListView view = (ListView) list.findViewById(R.id.event_alarm_list_view);
        assertEquals(2, view.getAdapter().getCount());
        assertTrue(view.getAdapter().getItem(0).toString().startsWith("first\n"));
        assertTrue(view.getAdapter().getItem(1).toString().startsWith("second\n"));

        // Row 1 is "second", the event saved at index 1, so the click selects id 1 and opens the
        // Event screen.
        shadowOf(view).performItemClick(1);
        assertEquals(1, GlobalEvents.m_nSelectedEventId);
        assertEquals("com.sec.jewishcalendar.events.Event",
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        // After Back, and with the static flag set to 0, a new screen is expected to show no rows,
        // since no reminder fell after this visit.
        list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        GlobalEvents.m_bIsDateAndTimeOfLastNotificationBarClickInitialized = 0;
        AlarmNotifications again = Robolectric.buildActivity(AlarmNotifications.class,
                new Intent(mApp, AlarmNotifications.class)).setup().get();
        assertEquals(0, ((ListView) again.findViewById(R.id.event_alarm_list_view)).getAdapter().getCount());
    }
}
