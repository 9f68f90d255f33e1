/*
 * Works out which days of one month have at least one event occurrence on them, using
 * GlobalEvents.mEventList, which must already be loaded. All the work happens in the constructor;
 * doesDayContainEvents is then only an array lookup.
 */
package com.sec.jewishcalendar.events;

import java.util.List;

public class MonthEvents
{
    private boolean[] mDayEventsExist = null;
    private int mYear = 0;
    private int mMonth = 0;

    public MonthEvents(int year, int month)
    {
    	mYear = year;
    	mMonth = month;
    	// 32 slots so day numbers 1 to 31 index the array directly; slot 0 is never used.
    	mDayEventsExist = new boolean[32];
    	initializeDayEventsArray();
    }

    private void initializeDayEventsArray()
    {	
    	for (int monthIterator = 1; monthIterator < 32; monthIterator++)
    		mDayEventsExist[monthIterator] = false;
    	
    	EventList eventList = GlobalEvents.mEventList;
    	List<EventProperties> eventsProperties = eventList.mEventsProperties;
    	
    	for (int eventIterator = 0; eventIterator < eventsProperties.size(); eventIterator++)
    	{
    		DateAndTime dateAndTime = new DateAndTime(mYear, mMonth, 0);
    		EventProperties eventProperties = eventsProperties.get(eventIterator);
    		// The loop below calls this again with the same arguments and stops only when it
    		// returns null.
    		ConcreteDateEvent concreteDateEvent = eventProperties.getNextConcreteEventOnMonth(dateAndTime, eventIterator);

    		while (concreteDateEvent != null)
    		{
    			DateAndTime concreteEventEndDateAndTime = concreteDateEvent.getConcreteEventEndDateAndTime();
    			DateAndTime concreteEventDateAndTimeCursor = new DateAndTime(concreteDateEvent.getConcreteEventStartDateAndTime());

    			// An occurrence that began before this month is clipped so marking starts at the
    			// month's start point.
    			if (concreteEventDateAndTimeCursor.compareToDay(dateAndTime) < 0)
    				concreteEventDateAndTimeCursor = new DateAndTime(dateAndTime);
    			
    			// Marks one day per step from the occurrence's start to its end day, stopping when
    			// the month ends; for example, an event from the 30th to the 2nd of the next month
    			// marks only 30 and 31.
    			while ((concreteEventDateAndTimeCursor.compareToDay(concreteEventEndDateAndTime) <= 0 ) &&
    				   concreteEventDateAndTimeCursor.isSameMonth(dateAndTime))
    			{
    				mDayEventsExist[concreteEventDateAndTimeCursor.m_nDay] = true;
    				concreteEventDateAndTimeCursor = concreteEventDateAndTimeCursor.getMilliSecondsAfterDateAndTime(24*60*60*1000);  
    			}

    			concreteDateEvent = eventProperties.getNextConcreteEventOnMonth(dateAndTime, eventIterator);
    		}
    	}
    }
    
    public boolean doesDayContainEvents(int day)
    {
    	// Day numbers outside 1 to 31 give false instead of an index error.
    	if ( (day < 1) || (day > 31) )
    		return false;
    	
    	return mDayEventsExist[day];
    }
}
