/*
 * Keeps the app's event state in static fields shared by every screen and receiver: the event list
 * loaded from the events content provider, one alarm scheduler, the selected event index and the
 * time of the last notification-bar click. initEventAlarm loads the list from the provider on its
 * first call and creates the EventAlarm, then, if asked, schedules a wakeup for the next event
 * that has an alarm. When that alarm fires, handleAlarm starts AlarmNotifier for the event due now
 * and calls initEventAlarm again to schedule the following one. addToDb reloads the whole list
 * after inserting, while updateDbRow and deleteDbRow change only the provider and leave mEventList
 * as it was.
 */
package com.sec.jewishcalendar.events;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import com.sec.jewishcalendar.R;
import com.sec.jewishcalendar.events.alarm.AlarmNotifier;

public class GlobalEvents
{
	/**
	 * Used as a 0/1 flag: initEventAlarm sets it to 1 after the first load, and nothing here sets
	 * it back to 0.
	 */
	public static int m_bIsInitialized = 0;
	public static EventList mEventList;
	public static EventAlarm mEventAlarm;
	/**
	 * Index into mEventList of the event chosen for editing; AlarmNotifications sets it before it
	 * starts the Event activity without extras.
	 */
	public static int m_nSelectedEventId = 0;
	/**
	 * 0/1 flag; while it is 0, setNotificationBarClickTime reads the saved time instead of saving
	 * the current one.
	 */
	public static int m_bIsDateAndTimeOfLastNotificationBarClickInitialized = 0;
	public static DateAndTime mDateAndTimeOfLastNotificationBarClick;

	public static class EventAlarm
	{
		private Context mContext = null;
		private AlarmManager mAlarmManager = null;
		private PendingIntent mPendingIntent = null;
		private boolean m_bIsInitialized = false;
		
		/**
		 * The broadcast PendingIntent uses a fixed action and request code 0, so every EventAlarm
		 * built this way gets an equal pending intent, and AlarmManager.set replaces the earlier
		 * alarm instead of adding a second one.
		 */
		public EventAlarm(Context context)
		{
			Log.d("BUG", "entered EventAlarm constructor");

			mContext = context;
			mAlarmManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);

			final String ALARM_ACTION = ".events.alarm.EventAlarm";
			Intent mIntent = new Intent(ALARM_ACTION);
			mPendingIntent = PendingIntent.getBroadcast(mContext, 0, mIntent, 0);
			m_bIsInitialized = true;

			Log.d("BUG", "exiting EventAlarm constructor");
		}

		/**
		 * Expects initEventAlarm to have loaded mEventList first, which EventAlarmReceiver does
		 * just before it calls this.
		 */
		public void handleAlarm()
		{
			Log.d("BUG", "entered handleAlarm");
    		DateAndTime currentDateAndTime = new DateAndTime();
    		ConcreteDateEvent concreteDateEvent = mEventList.findCurrentAlarmConcreteDateEvent(currentDateAndTime);
    		
    		if (concreteDateEvent != null)
    		{
    			Log.d("BUG", "concreteDateEvent != null");
    			Intent alarmNotifierIntent = new Intent(mContext, AlarmNotifier.class);
    			alarmNotifierIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			String eventDescription = concreteDateEvent.getEventDescription();
    			
    			// A null or empty description is shown as the localized "no subject" text, so the
    			// notification title is never blank.
    			if ((eventDescription == null) || (eventDescription.equals("")))
    				eventDescription = mContext.getString(R.string.no_subject); 
    			
    			alarmNotifierIntent.putExtra("EVENT_DESCRIPTION", eventDescription);
    			alarmNotifierIntent.putExtra("EVENT_START_DATE_AND_TIME", concreteDateEvent.getEventStartDateAndTime());
    			
    			Log.d("BUG", "going to start alarmNotifierIntent.startActivity");
    			mContext.startActivity(alarmNotifierIntent);
    		}
    		else
    			Log.d("BUG", "eventExists() is false");	
    		
    		//set next alarm
			Log.d("BUG", "going to call initEventAlarm");
			// Passing true schedules the next alarm, so alarms keep chaining one after another;
			// since the list is already loaded, this call only reuses mEventAlarm and searches for
			// the next event.
			initEventAlarm(mContext, true);
		}
		
		/**
		 * RTC_WAKEUP takes absolute wall-clock epoch milliseconds and wakes the device when the
		 * alarm fires.
		 */
		public void setAlarm(long nextAlarmTimeInMilliSeconds)
		{
			mAlarmManager.set(AlarmManager.RTC_WAKEUP, nextAlarmTimeInMilliSeconds, mPendingIntent);
		}
		
		public boolean isInitialized()
		{
			return m_bIsInitialized;
		}
	};
	
	/**
	 * On the first call it loads the saved click time from preferences, with every field 0 if
	 * nothing was saved; each later call records the current time and saves it. The context must
	 * be an Activity because of the getPreferences cast.
	 */
	public static void setNotificationBarClickTime(Context context)
	{
		if (m_bIsDateAndTimeOfLastNotificationBarClickInitialized == 0)
		{
			mDateAndTimeOfLastNotificationBarClick  = new DateAndTime(); 
			getNotficationDateAndTimeCursorFromPreferences(context);
   
			m_bIsDateAndTimeOfLastNotificationBarClickInitialized = 1;
		}
		else
		{
			mDateAndTimeOfLastNotificationBarClick = new DateAndTime();
			writeNotificationDateAndTimeCursorToPreferences(context);
		}
	}
	
	/**
	 * Safe to call repeatedly: the provider is queried only while m_bIsInitialized is 0, and a new
	 * EventAlarm is created only when none exists or it isn't initialized. Pass bSetAlarm false to
	 * load state without scheduling.
	 */
	public static void initEventAlarm(Context context, boolean bSetAlarm)
	{
		Log.d("BUG", "entered initEventAlarm bSetAlarm is " + bSetAlarm);

		if (m_bIsInitialized == 0)
		{
			Log.d("BUG", "m_bIsInitialized == 0 going to initFromDb");
			ContentResolver contentResolver = context.getContentResolver();
			Cursor cursor = contentResolver.query(EventsProvider.CONTENT_URI, null, null, null, null); 
			initFromDb(context, cursor);
			m_bIsInitialized = 1;
			
			// The click time is set to now at load time and the flag is set, so after this
			// setNotificationBarClickTime overwrites the saved time rather than reading it.
			mDateAndTimeOfLastNotificationBarClick  = new DateAndTime(); 
			m_bIsDateAndTimeOfLastNotificationBarClickInitialized = 1;
		}
		else
		{
			Log.d("BUG", "m_bIsInitialized == 1 SKIPPED going to initFromDb");
		}

		if (mEventAlarm == null)
			Log.d("BUG", "mEventAlarm == null");
		else
			Log.d("BUG", "mEventAlarm != null");
		
		if (mEventAlarm != null && mEventAlarm.isInitialized())
			Log.d("BUG", "didn't create new EventAlarm");
		else
		{
			Log.d("BUG", "mEventAlarm != null || !mEventAlarm.isInitialized() going to create new EventAlarm");
			mEventAlarm = new EventAlarm(context);
    	}

		if (bSetAlarm)
		{
    		DateAndTime currentDateAndTime = new DateAndTime();
    		// When no later event has an alarm, nothing is scheduled here.
    		ConcreteDateEvent concreteDateEvent = mEventList.findNextConcreteDateEventWithAlarm(currentDateAndTime);
    
    		if (concreteDateEvent != null)
    		{
    			Log.d("BUG", "concreteDateEvent != null going to set an alarm");
    			// Converts the occurrence's alarm moment to epoch milliseconds, which setAlarm
    			// hands to AlarmManager.
    			long nextConcreteEventAlarmTimeInMilliseconds = concreteDateEvent.getConcreteEventAlarmDateAndTime().toTime().toMillis(false);
    			mEventAlarm.setAlarm(nextConcreteEventAlarmTimeInMilliseconds);
    		}
    		else
    			Log.d("BUG", "concreteDateEvent == null NOT going to set an alarm");
		}
	}
	
    /**
     * Replaces mEventList as a whole. Each row becomes one EventProperties, in cursor order, and
     * an empty cursor gives an empty list. The cursor must not be null, and it is closed here.
     */
    public static void initFromDb(Context context, Cursor cursor)
    {
    	mEventList = new EventList(cursor);
	    // On an empty cursor moveToFirst fails, isAfterLast is already true and the loop adds
	    // nothing.
	    cursor.moveToFirst();
	
	    while (!cursor.isAfterLast()) 
	    {
	    	mEventList.AddEvent(new EventProperties(context, cursor));
	    	cursor.moveToNext();
	    }
	    cursor.close();
    }
    
    /**
     * After the insert, the whole table is queried again and mEventList is rebuilt, so the new row
     * appears in the list with its id from the provider.
     */
    public static void addToDb(Context context, EventProperties eventProperties)
    {
    	ContentValues newRow = getContentValues(context, eventProperties);
    	ContentResolver contentResolver = context.getContentResolver();
    	contentResolver.insert(EventsProvider.CONTENT_URI, newRow);
	    Cursor cursor = contentResolver.query(EventsProvider.CONTENT_URI, null, null, null, null);
	    initFromDb(context, cursor);
    }
    
    public static void updateDbRow(Context context, EventProperties eventProperties)
    {
	    // Builds a selection like _id='7' for event id 7, matching the rows whose _id equals the
	    // event id.
	    String updateDbRowClause = new String("_id" +
									"=" +
									"'" +
									eventProperties.getEventId() +
									"'");

	    ContentValues newRow = getContentValues(context, eventProperties);
	    ContentResolver contentResolver = context.getContentResolver();
	    contentResolver.update(EventsProvider.CONTENT_URI, newRow, updateDbRowClause, null);
    }
    
    public static void deleteDbRow(Context context, EventProperties eventProperties)
    {
	    // Same _id selection as updateDbRow; the deleted event stays in mEventList until the list
	    // is reloaded.
	    String deleteDbRowClause = new String("_id" +
									"=" +
									"'" +
									eventProperties.getEventId() +
									"'");

	    ContentResolver contentResolver = context.getContentResolver();
	    contentResolver.delete(EventsProvider.CONTENT_URI, deleteDbRowClause, null);
    }
    
    /**
     * The keys must match the provider's column names; each date is stored as
     * DateAndTime.toDbString.
     */
    private static ContentValues getContentValues(Context context, EventProperties eventProperties)
    {
    	ContentValues newRow = new ContentValues();

    	newRow.put("fromDateAndTime", eventProperties.getEventStartDateAndTime().toDbString());
    	newRow.put("toDateAndTime", eventProperties.getEventEndDateAndTime().toDbString());
    	newRow.put("eventDescription", eventProperties.getEventDescription());
    	newRow.put("_recurrence", eventProperties.getEventRecurrence());
    	newRow.put("_reminder", eventProperties.getEventReminder());
    	newRow.put("lastOccurenceFromDateAndTime", eventProperties.getEventLastOccurenceStartDateAndTime().toDbString());
    	newRow.put("lastOccurenceToDateAndTime", eventProperties.getEventLastOccurenceEndDateAndTime().toDbString());
    	
    	return newRow;
    }
    
    private static void writeNotificationDateAndTimeCursorToPreferences(Context context)
    {
    	// Activity.getPreferences gives a private file for this activity class, so only the same
    	// activity class reads these values back.
    	SharedPreferences preferences = ((Activity)context).getPreferences(Activity.MODE_PRIVATE);
    	SharedPreferences.Editor editor = preferences.edit(); // editor is used for modifying the preferences
    	
    	editor.putInt("year", mDateAndTimeOfLastNotificationBarClick.m_nYear);
    	editor.putInt("month", mDateAndTimeOfLastNotificationBarClick.m_nMonth);
    	editor.putInt("day", mDateAndTimeOfLastNotificationBarClick.m_nDay);
    	editor.putInt("hour", mDateAndTimeOfLastNotificationBarClick.m_nHour);
    	editor.putInt("minute", mDateAndTimeOfLastNotificationBarClick.m_nMinute);

    	// commit writes the values synchronously before returning.
    	editor.commit(); // commits and updates the SharedPreferences
    }
      
    private static void getNotficationDateAndTimeCursorFromPreferences(Context context)
    {
    	// A missing key reads as 0, so a click time that was never saved loads with all five
    	// fields at 0.
    	SharedPreferences preferences = ((Activity)context).getPreferences(Activity.MODE_PRIVATE);
    	
    	mDateAndTimeOfLastNotificationBarClick.m_nYear = preferences.getInt("year", 0);
    	mDateAndTimeOfLastNotificationBarClick.m_nMonth = preferences.getInt("month", 0);
    	mDateAndTimeOfLastNotificationBarClick.m_nDay = preferences.getInt("day", 0);
    	mDateAndTimeOfLastNotificationBarClick.m_nHour = preferences.getInt("hour", 0);
    	mDateAndTimeOfLastNotificationBarClick.m_nMinute = preferences.getInt("minute", 0);
    }
}
