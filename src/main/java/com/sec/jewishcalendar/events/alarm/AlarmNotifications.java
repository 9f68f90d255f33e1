/*
 * Activity reached from the reminder notification that lists each alarm occurrence whose alarm
 * time lies between the last notification-bar click and now, sorted. Tapping a row stores that
 * event's index in GlobalEvents and opens the Event editor, and the list is rebuilt when the
 * editor returns RESULT_OK. Pressing Back records the current time as the new click time.
 */
package com.sec.jewishcalendar.events.alarm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sec.jewishcalendar.R;
import com.sec.jewishcalendar.events.ConcreteDateEvent;
import com.sec.jewishcalendar.events.DateAndTime;
import com.sec.jewishcalendar.events.Event;
import com.sec.jewishcalendar.events.EventProperties;
import com.sec.jewishcalendar.events.GlobalEvents;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlarmNotifications extends Activity
{
	static final int EDIT_EVENT = 0;
	/**
	 * Kept in the same order as the adapter's strings, so a list position is also an index here.
	 */
	private List<ConcreteDateEvent> mEventNotifications = new ArrayList<ConcreteDateEvent> (); 
	private ListView mEventAlarmListView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);

		setContentView(R.layout.alarm_list_view);
	    mEventAlarmListView = (ListView)findViewById(R.id.event_alarm_list_view);
	    mEventAlarmListView.setTextFilterEnabled(true);
	
	    initializeEventAlarmsArrayAndListView();
	    mEventAlarmListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
	    {
	    	@Override
	    	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	    	{
	    		editChosenEvent(position);	
	    	}
	  });
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
			GlobalEvents.setNotificationBarClickTime(this);
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(requestCode == EDIT_EVENT)
			if (resultCode == RESULT_OK)
				refreshEventAlarmsListView();
	}

	private void initializeEventAlarmsArrayAndListView()
	{
		// Loads the saved click time first, so the lower bound survives a process restart.
		if (GlobalEvents.m_bIsDateAndTimeOfLastNotificationBarClickInitialized == 0)
			GlobalEvents.setNotificationBarClickTime(this);

		DateAndTime lastAlarmTime = new DateAndTime(GlobalEvents.mDateAndTimeOfLastNotificationBarClick);
		DateAndTime currentTime = new DateAndTime(); 
		
		List<EventProperties> eventsPropertiesList = GlobalEvents.mEventList.mEventsProperties;
		
		for (int eventPropertiesIterator = 0; eventPropertiesIterator < eventsPropertiesList.size(); eventPropertiesIterator++)
		{
			EventProperties eventProperties = eventsPropertiesList.get(eventPropertiesIterator);
			// Each event starts its search from the same last-click time.
			DateAndTime lastEventAlarmTime = new DateAndTime(lastAlarmTime);
			ConcreteDateEvent concreteDateEvent = eventProperties.getNextConcreteEventWithAlarmInRegion(lastEventAlarmTime, currentTime, eventPropertiesIterator);

			while (concreteDateEvent != null) 
			{
				mEventNotifications.add(concreteDateEvent);
				// Moves the search start one minute past the alarm just found, so the next call
				// can't return the same occurrence again; an alarm at 10:00 makes the next search
				// start at 10:01.
				lastEventAlarmTime = concreteDateEvent.getConcreteEventAlarmDateAndTime().getMilliSecondsAfterDateAndTime(1 * 60 * 1000);
				concreteDateEvent = eventProperties.getNextConcreteEventWithAlarmInRegion(lastEventAlarmTime, currentTime, eventPropertiesIterator);
			}
		}

		// Sorts by ConcreteDateEvent's natural ordering, and the display strings below are built
		// after the sort so positions line up.
		Collections.sort(mEventNotifications);

		int numberOfConcreteEvents = mEventNotifications.size();
		String concreteEventToString[] = new String[numberOfConcreteEvents];

		for (int i = 0; i < numberOfConcreteEvents; i++) 
		{
			ConcreteDateEvent concreteDateEvent = mEventNotifications.get(i);
			concreteEventToString[i] = concreteDateEvent.toString();
		}

		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.eventlistitem, concreteEventToString);
		mEventAlarmListView.setAdapter(adapter);
	}
	
	private void refreshEventAlarmsListView()
	{
		// Clearing first keeps the rebuild from adding each occurrence a second time.
		mEventNotifications.clear();
		initializeEventAlarmsArrayAndListView();
	}

	private void editChosenEvent(int item)
	{
		// The position comes from the adapter, whose order matches mEventNotifications.
		ConcreteDateEvent concreteDateEvent = mEventNotifications.get(item);
	    GlobalEvents.m_nSelectedEventId = concreteDateEvent.getGlobalEventsIndex();

	    Intent editEventIntent = new Intent(getBaseContext(), Event.class);
	    startActivityForResult(editEventIntent, EDIT_EVENT);
	}
}
