package com.sec.jewishcalendar.events;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * The loaded events. A position in mEventsProperties is the "global events index" that
 * ConcreteDateEvent and the screens use to find an event.
 */
public class EventList
{
	public List<EventProperties> mEventsProperties = new ArrayList<EventProperties>();

	/** The list starts empty; GlobalEvents.initFromDb adds one EventProperties per row of the cursor. */
	public EventList(Cursor cursor)
	{
	}

	public void AddEvent(EventProperties eventProperties)
	{
		mEventsProperties.add(eventProperties);
	}

	public EventProperties getEventProperties(int globalEventsIndex)
	{
		return mEventsProperties.get(globalEventsIndex);
	}

	/** The occurrence whose alarm is due at this minute, or null. */
	public ConcreteDateEvent findCurrentAlarmConcreteDateEvent(DateAndTime currentDateAndTime)
	{
		for (int i = 0; i < mEventsProperties.size(); i++)
		{
			if (!hasReminder(mEventsProperties.get(i)))
				continue;
			ConcreteDateEvent concreteDateEvent = mEventsProperties.get(i).getCurrentAlarmConcreteEvent(currentDateAndTime, i);
			if (concreteDateEvent != null)
				return concreteDateEvent;
		}
		return null;
	}

	/** The occurrence with the earliest alarm after the given time over all events, or null. */
	public ConcreteDateEvent findNextConcreteDateEventWithAlarm(DateAndTime currentDateAndTime)
	{
		ConcreteDateEvent nextConcreteDateEvent = null;
		for (int i = 0; i < mEventsProperties.size(); i++)
		{
			if (!hasReminder(mEventsProperties.get(i)))
				continue;
			ConcreteDateEvent concreteDateEvent = mEventsProperties.get(i).getNextConcreteEventWithAlarm(currentDateAndTime, i);
			if (concreteDateEvent != null && (nextConcreteDateEvent == null || concreteDateEvent.compareAlarmTimeTo(nextConcreteDateEvent) < 0))
				nextConcreteDateEvent = concreteDateEvent;
		}
		return nextConcreteDateEvent;
	}

	/** Reminder "0" is "no reminder". */
	private boolean hasReminder(EventProperties eventProperties)
	{
		return Integer.valueOf(eventProperties.getEventReminder()) != 0;
	}
}
