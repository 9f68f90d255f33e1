package com.sec.jewishcalendar.events;

import android.content.Context;
import android.database.Cursor;
import android.text.format.Time;

import com.sec.jewishcalendar.calculation.HdateClass;
import com.sec.jewishcalendar.calculation.JewishCal;

import java.util.Calendar;

/**
 * An event with its recurrence rule, expanded into concrete occurrences on demand. The month-scan
 * fields make one instance hold only one month scan at a time.
 */
public class EventProperties implements Comparable<EventProperties> {

	private Context mContext;
	private String m_sEventId;
	private DateAndTime mEventStartDateAndTime;
	private DateAndTime mEventEndDateAndTime;
	private DateAndTime mEventLastRecurrenceStartDateAndTime;
	private DateAndTime mEventLastRecurrenceEndDateAndTime;	
	private String m_sEventDescription;
	private String m_sEventRecurrence;
	private int mEventRepeatTimes;
	private String m_sEventReminder;
	private int mNumberOfEventDays;
	private HdateClass mHFromdate = new HdateClass();
	private int mMonthEventsScanRepeatNumber;
	private DateAndTime mMonthEventsScanCurrentEventStartDateAndTime;
	private DateAndTime mMonthEventsScanCurrentEventEndDateAndTime;	
	
	public EventProperties(Context context, Cursor cursor) {
		mContext = context;
		m_sEventId = cursor.getString(cursor.getColumnIndex("_id"));
		mEventStartDateAndTime = new DateAndTime(cursor.getString(cursor.getColumnIndex("fromDateAndTime")));
		mEventEndDateAndTime = new DateAndTime(cursor.getString(cursor.getColumnIndex("toDateAndTime")));	
		m_sEventDescription = cursor.getString(cursor.getColumnIndex("eventDescription"));	
		m_sEventRecurrence = cursor.getString(cursor.getColumnIndex("_recurrence"));	
		m_sEventReminder = cursor.getString(cursor.getColumnIndex("_reminder"));	
		
		// Order matters. Increments need the repeat count and mNumberOfEventDays, and the Hebrew
		// corrections read mHFromdate.
		setEventRepeatTimes();
		calcEventDurationInDays();			
		setGdate();
		initMonthEventsScanParams();
		
		// Last recurrence is read from the db instead of being calculated
		mEventLastRecurrenceStartDateAndTime = new DateAndTime(cursor.getString(cursor.getColumnIndex("lastOccurenceFromDateAndTime")));
		mEventLastRecurrenceEndDateAndTime = new DateAndTime(cursor.getString(cursor.getColumnIndex("lastOccurenceToDateAndTime")));
	}
	
	public EventProperties(Context context, DateAndTime eventStartDateAndTime, DateAndTime eventEndDateAndTime,
						   String sEventDescription, String sEventRecurrence, String sEventReminder) {
		mContext = context;
		mEventStartDateAndTime = eventStartDateAndTime;
		mEventEndDateAndTime = eventEndDateAndTime;
		m_sEventDescription = sEventDescription;
		m_sEventRecurrence = sEventRecurrence;
		m_sEventReminder = sEventReminder;
		
		setEventRepeatTimes();
		calcEventDurationInDays();			
		setGdate();
		initMonthEventsScanParams();
		// Must run last, since it steps through occurrences using everything set above.
		calcEventLastRecurrenceDateAndTime();
	}
	
	/**
	 * Separate copies, so advancing the scan never moves the event's own start and end.
	 */
	private void initMonthEventsScanParams() {
		mMonthEventsScanRepeatNumber = 0;
		mMonthEventsScanCurrentEventStartDateAndTime = new DateAndTime(mEventStartDateAndTime);
		mMonthEventsScanCurrentEventEndDateAndTime = new DateAndTime(mEventEndDateAndTime);
	}
	
	/**
	 * Rewinds the dates and the step count, so a new scan starts at the first occurrence.
	 */
	public void resetMonthEventsScanParams() {
		mMonthEventsScanRepeatNumber = 0;
		mMonthEventsScanCurrentEventStartDateAndTime = new DateAndTime(mEventStartDateAndTime);
		mMonthEventsScanCurrentEventEndDateAndTime = new DateAndTime(mEventEndDateAndTime);
	}
	
	/**
	 * DateAndTime months are zero-based and JewishCal takes 1-based months, hence the + 1.
	 */
	public void setGdate() {
		// Update Hdate object (required for recurrence)
		JewishCal.SetGdate(mHFromdate, mEventStartDateAndTime.m_nDay, (mEventStartDateAndTime.m_nMonth + 1), mEventStartDateAndTime.m_nYear);		
	}
	
	/**
	 * Recurrence "0" means a single occurrence. Any other type bounds expansion at 100 steps.
	 * Integer.valueOf throws NumberFormatException for null or non-numeric text.
	 */
	public void setEventRepeatTimes() {
		int repeatType = Integer.valueOf(m_sEventRecurrence);
		if (repeatType == 0) {
			mEventRepeatTimes = 1;
			
		} else {
			mEventRepeatTimes = 100;
		}		
	}
	
	/**
	 * Inclusive count of calendar days, ignoring time of day: the 3rd to the 5th gives 5 - 3 + 1 =
	 * 3, and a same-day event gives 1. Time.set takes a zero-based month, matching m_nMonth.
	 */
	public void calcEventDurationInDays() {
		Time eventStartDay = new Time();
		eventStartDay.set(mEventStartDateAndTime.m_nDay, mEventStartDateAndTime.m_nMonth, mEventStartDateAndTime.m_nYear);
		Time eventEndDay = new Time();
		eventEndDay.set(mEventEndDateAndTime.m_nDay, mEventEndDateAndTime.m_nMonth, mEventEndDateAndTime.m_nYear);
		mNumberOfEventDays = Time.getJulianDay(eventEndDay.toMillis(false), 0L) - Time.getJulianDay(eventStartDay.toMillis(false), 0L) + 1;
	}
	
	/**
	 * The expansions give mEventRepeatTimes occurrences, the first one included, so the last is
	 * mEventRepeatTimes - 1 steps on. For type 0 no step is taken and it equals the event itself.
	 */
	public void calcEventLastRecurrenceDateAndTime() {
		
		// Initialize the date for the recurrences iterations
		mEventLastRecurrenceStartDateAndTime = new DateAndTime(mEventStartDateAndTime);
		mEventLastRecurrenceEndDateAndTime = new DateAndTime(mEventEndDateAndTime);
		
		int numberOfRepeats = 0;
		while (numberOfRepeats < mEventRepeatTimes - 1) {
			incrementConcreteEventCandidate(mEventLastRecurrenceStartDateAndTime, mEventLastRecurrenceEndDateAndTime);
			numberOfRepeats++;
		}
	}
	
	public String getEventId() {
		return m_sEventId;
	}
	
	/**
	 * Returns the live object, so mutating it changes this event.
	 */
	public DateAndTime getEventStartDateAndTime() {
		return mEventStartDateAndTime;
	}
	
	/**
	 * Only swaps the reference. Duration, mHFromdate and scan state are not recomputed.
	 */
	public void setEventStartDateAndTime(DateAndTime eventStartDateAndTime) {
		mEventStartDateAndTime = eventStartDateAndTime;
	}
	
	public DateAndTime getEventEndDateAndTime() {
		return mEventEndDateAndTime;
	}
	
	public void setEventEndDateAndTime(DateAndTime eventEndDateAndTime) {
		mEventEndDateAndTime = eventEndDateAndTime;
	}
	
	public DateAndTime getEventLastOccurenceStartDateAndTime() {
		return mEventLastRecurrenceStartDateAndTime;
	}
	
	public DateAndTime getEventLastOccurenceEndDateAndTime() {
		return mEventLastRecurrenceEndDateAndTime;
	}

	public String getEventDescription() {
		return m_sEventDescription;
	}
	
	public void setEventDescription(String eventDescription) {
		m_sEventDescription = eventDescription;
	}
	
	public String getEventRecurrence() {
		return m_sEventRecurrence;
	}
	
	/**
	 * mEventRepeatTimes is not recomputed here.
	 */
	public void setEventRecurrence(String eventRecurrence) {
		m_sEventRecurrence = eventRecurrence;
	}
	
	public String getEventReminder() {
		return m_sEventReminder;
	}
	
	public void setEventReminder(String eventReminder) {
		m_sEventReminder = eventReminder;
	}
	
	@Override
	public int compareTo(EventProperties another) {
		// Orders by start only, so events with the same start compare as 0.
		return mEventStartDateAndTime.compareTo(another.getEventStartDateAndTime());
	}
	
	/**
	 * Stateful iterator. Each call returns the next occurrence overlapping the month and remembers
	 * its position, so callers repeat until null. An occurrence overlaps when its start month is
	 * at or before the month and its end month is at or after it, so an event crossing a month
	 * boundary appears in both months.
	 */
	public ConcreteDateEvent getNextConcreteEventOnMonth(DateAndTime dateAndTime, int globalEventsIndex) {

		ConcreteDateEvent concreteEvent = null;
		// If the last recurrence ends before the given month, return null
		if (mEventLastRecurrenceEndDateAndTime.compareToMonth(dateAndTime) >= 0) {
		
			// Initialize the date for the recurrences iterations
			DateAndTime concreteEventCandidateStartDateAndTime = new DateAndTime(mMonthEventsScanCurrentEventStartDateAndTime);
			DateAndTime concreteEventCandidateEndDateAndTime = new DateAndTime(mMonthEventsScanCurrentEventEndDateAndTime);
			
			while ((mMonthEventsScanRepeatNumber < mEventRepeatTimes) && (concreteEventCandidateStartDateAndTime.compareToMonth(dateAndTime) <= 0)) {
				
				// Check if the event should be included in the query results
				if ((concreteEventCandidateStartDateAndTime.compareToMonth(dateAndTime) <= 0) &&
					(concreteEventCandidateEndDateAndTime.compareToMonth(dateAndTime) >= 0)) {
									
					// Update next event scan first parameters for the next call scan
					mMonthEventsScanCurrentEventStartDateAndTime = new DateAndTime(concreteEventCandidateStartDateAndTime);
					mMonthEventsScanCurrentEventEndDateAndTime = new DateAndTime(concreteEventCandidateEndDateAndTime);
					// Calculate next query flow to the next occurence
					incrementConcreteEventCandidate(mMonthEventsScanCurrentEventStartDateAndTime, mMonthEventsScanCurrentEventEndDateAndTime);
					// Returned occurrences count toward mEventRepeatTimes as well as skipped ones.
					mMonthEventsScanRepeatNumber += 1;
					
					// Create the event and return it
					concreteEvent = new ConcreteDateEvent(mContext, concreteEventCandidateStartDateAndTime, concreteEventCandidateEndDateAndTime, globalEventsIndex);
					return concreteEvent;
				}
				incrementConcreteEventCandidate(concreteEventCandidateStartDateAndTime, concreteEventCandidateEndDateAndTime);
				mMonthEventsScanRepeatNumber += 1;
			}
			
			// Finished to scan the events - reinitialize all scan params for the next scan
			initMonthEventsScanParams();
		}
		return concreteEvent;
	}	
	
	/**
	 * Stateless. Returns the first occurrence whose day range contains the date, stopping once a
	 * candidate starts after that day.
	 */
	public ConcreteDateEvent getConcreteEventOnDate(DateAndTime dateAndTime, int globalEventsIndex) {

		ConcreteDateEvent concreteEvent = null;
		
		// Initialize the date for the recurrences iterations
		DateAndTime concreteEventCandidateStartDateAndTime = new DateAndTime(mEventStartDateAndTime);
		DateAndTime concreteEventCandidateEndDateAndTime = new DateAndTime(mEventEndDateAndTime);
		
		for (int repeatNumber = 0; (repeatNumber < mEventRepeatTimes) && (concreteEventCandidateStartDateAndTime.compareToDay(dateAndTime) <= 0); repeatNumber ++) {
			
			// Check if the event should be included in the query results
			if ((concreteEventCandidateStartDateAndTime.compareToDay(dateAndTime) <= 0) &&
				(concreteEventCandidateEndDateAndTime.compareToDay(dateAndTime) >= 0)) {
								
				// Create the event and return it
				concreteEvent = new ConcreteDateEvent(mContext, concreteEventCandidateStartDateAndTime, concreteEventCandidateEndDateAndTime, globalEventsIndex);
				return concreteEvent;
			}
			incrementConcreteEventCandidate(concreteEventCandidateStartDateAndTime, concreteEventCandidateEndDateAndTime);
		}
		
		return concreteEvent;
	}		
	
	/**
	 * Returns the occurrence whose alarm equals the time exactly, or null.
	 */
	public ConcreteDateEvent getCurrentAlarmConcreteEvent(DateAndTime dateAndTime, int globalEventsIndex) {
		
		// Initialize the date for the recurrences iterations
		DateAndTime concreteEventCandidateStartDateAndTime = new DateAndTime(mEventStartDateAndTime);
		DateAndTime concreteEventCandidateEndDateAndTime = new DateAndTime(mEventEndDateAndTime);
		ConcreteDateEvent concreteEventCandidate = new ConcreteDateEvent(mContext, concreteEventCandidateStartDateAndTime, concreteEventCandidateEndDateAndTime, globalEventsIndex);
		DateAndTime concreteEventCandidateAlarmDateAndTime = concreteEventCandidate.getConcreteEventAlarmDateAndTime();
		int repeatNumber = 0;
		
		/* Check if the event should be included in the query results.
		 * If alarm time is smaller than the given time, it means
		 * that the next repeat of the event should be checked. */ 
		while ((repeatNumber < mEventRepeatTimes) && (concreteEventCandidateAlarmDateAndTime.compareTo(dateAndTime) < 0)) {
			
			incrementConcreteEventCandidate(concreteEventCandidateStartDateAndTime, concreteEventCandidateEndDateAndTime);
			concreteEventCandidate = new ConcreteDateEvent(mContext, concreteEventCandidateStartDateAndTime, concreteEventCandidateEndDateAndTime, globalEventsIndex);
			concreteEventCandidateAlarmDateAndTime = concreteEventCandidate.getConcreteEventAlarmDateAndTime();
			
			repeatNumber ++;
			
		}
		
		// A later alarm, or hitting the repeat limit, gives null.
		if (concreteEventCandidateAlarmDateAndTime.compareTo(dateAndTime) != 0) {
			concreteEventCandidate = null;
		}
		
		return concreteEventCandidate;
	}	
	
	/**
	 * Returns the first occurrence whose alarm is strictly after the time, or null within the
	 * repeat limit.
	 */
	public ConcreteDateEvent getNextConcreteEventWithAlarm(DateAndTime dateAndTime, int globalEventsIndex) {
		
		// Initialize the date for the recurrences iterations
		DateAndTime concreteEventCandidateStartDateAndTime = new DateAndTime(mEventStartDateAndTime);
		DateAndTime concreteEventCandidateEndDateAndTime = new DateAndTime(mEventEndDateAndTime);
		ConcreteDateEvent concreteEventCandidate = new ConcreteDateEvent(mContext, concreteEventCandidateStartDateAndTime, concreteEventCandidateEndDateAndTime, globalEventsIndex);
		DateAndTime concreteEventCandidateAlarmDateAndTime = concreteEventCandidate.getConcreteEventAlarmDateAndTime();
		int repeatNumber = 0;
		
		/* Check if the event should be included in the query results.
		 * If alarm time is bigger than the given time, it means that it
		 * should be returned. Otherwise, check next repeat of the event. */ 
		while ((repeatNumber < mEventRepeatTimes) && (concreteEventCandidateAlarmDateAndTime.compareTo(dateAndTime) <= 0)) {
			
			incrementConcreteEventCandidate(concreteEventCandidateStartDateAndTime, concreteEventCandidateEndDateAndTime);
			concreteEventCandidate = new ConcreteDateEvent(mContext, concreteEventCandidateStartDateAndTime, concreteEventCandidateEndDateAndTime, globalEventsIndex);
			concreteEventCandidateAlarmDateAndTime = concreteEventCandidate.getConcreteEventAlarmDateAndTime();
			
			repeatNumber ++;
			
		}
		
		// The loop can stop at the limit with the alarm still at or before the time.
		if (concreteEventCandidateAlarmDateAndTime.compareTo(dateAndTime) <= 0) {
			concreteEventCandidate = null;
		}
		
		return concreteEventCandidate;
	}
	
	/**
	 * Reminder "0" means no alarm. Otherwise returns the first occurrence whose alarm is within
	 * from and to, both inclusive.
	 */
	public ConcreteDateEvent getNextConcreteEventWithAlarmInRegion(DateAndTime fromDateAndTime, DateAndTime toDateAndTime, int globalEventsIndex) {
		
		ConcreteDateEvent concreteEventCandidate = null;
		int eventReminderSetting = Integer.valueOf(m_sEventReminder);
		if (eventReminderSetting == 0) {
			return concreteEventCandidate;
		}
		
		// Initialize the date for the recurrences iterations
		DateAndTime concreteEventCandidateStartDateAndTime = new DateAndTime(mEventStartDateAndTime);
		DateAndTime concreteEventCandidateEndDateAndTime = new DateAndTime(mEventEndDateAndTime);
		concreteEventCandidate = new ConcreteDateEvent(mContext, concreteEventCandidateStartDateAndTime, concreteEventCandidateEndDateAndTime, globalEventsIndex);
		DateAndTime concreteEventCandidateAlarmDateAndTime = concreteEventCandidate.getConcreteEventAlarmDateAndTime();
		int repeatNumber = 0;
		
		/* Check if the event should be included in the query results.
		 * If alarm time is smaller than the given time, it means
		 * that the next repeat of the event should be checked. */ 
		while ((repeatNumber < mEventRepeatTimes) && (concreteEventCandidateAlarmDateAndTime.compareTo(fromDateAndTime) < 0)) {
			
			incrementConcreteEventCandidate(concreteEventCandidateStartDateAndTime, concreteEventCandidateEndDateAndTime);
			concreteEventCandidate = new ConcreteDateEvent(mContext, concreteEventCandidateStartDateAndTime, concreteEventCandidateEndDateAndTime, globalEventsIndex);
			concreteEventCandidateAlarmDateAndTime = concreteEventCandidate.getConcreteEventAlarmDateAndTime();
			
			repeatNumber++;			
		}
		
		if ((concreteEventCandidateAlarmDateAndTime.compareTo(fromDateAndTime) < 0) || (concreteEventCandidateAlarmDateAndTime.compareTo(toDateAndTime) > 0)) {
			concreteEventCandidate = null;
		}
		
		return concreteEventCandidate;
	}	
	
	/* Advances the given start and end date and time to the next occurrence
	 * of the event, according to its recurrence type. */
	private void incrementConcreteEventCandidate(DateAndTime concreteEventCandidateStartDateAndTime,
			DateAndTime concreteEventCandidateEndDateAndTime) {
		
		// Get the current user requested repeat type 
		int repeatType = Integer.valueOf(m_sEventRecurrence);
		
		// Mutates both arguments in place. Types 1 and 2 move by day and by week, 3 and 5 use the
		// G-prefixed month and year moves, and 4 and 6 use the plain ones with Hebrew-day
		// corrections. Any other type leaves the dates unchanged.
		HdateClass concreteEventHStartDateAndTime = new HdateClass();
		HdateClass concreteEventHEndDateAndTime = new HdateClass();
		
		// Update Hdate object as required
		JewishCal.SetGdate(concreteEventHStartDateAndTime, concreteEventCandidateStartDateAndTime.m_nDay, (concreteEventCandidateStartDateAndTime.m_nMonth + 1), concreteEventCandidateStartDateAndTime.m_nYear);
		JewishCal.SetGdate(concreteEventHEndDateAndTime, concreteEventCandidateEndDateAndTime.m_nDay, (concreteEventCandidateEndDateAndTime.m_nMonth + 1), concreteEventCandidateEndDateAndTime.m_nYear);
			
		DateAndTime previousMonthDateAndTime;
		DateAndTime previousYearDateAndTime;
		
		switch (repeatType) {
			
			// Day and week steps move start and end independently, since both shift by the same
			// number of days.
			case 1: {
				JewishCal.MoveToNextDay(concreteEventHStartDateAndTime);
				updateConcreteDateAndTimeCandidateFromHDateAndTime(concreteEventHStartDateAndTime, concreteEventCandidateStartDateAndTime);
				
				JewishCal.MoveToNextDay(concreteEventHEndDateAndTime);
				updateConcreteDateAndTimeCandidateFromHDateAndTime(concreteEventHEndDateAndTime, concreteEventCandidateEndDateAndTime);				
				break;
			}
			case 2: {
				JewishCal.MoveToNextWeek(concreteEventHStartDateAndTime);
				updateConcreteDateAndTimeCandidateFromHDateAndTime(concreteEventHStartDateAndTime, concreteEventCandidateStartDateAndTime);
				
				JewishCal.MoveToNextWeek(concreteEventHEndDateAndTime);
				updateConcreteDateAndTimeCandidateFromHDateAndTime(concreteEventHEndDateAndTime, concreteEventCandidateEndDateAndTime);					
				break;
			}
			
			case 3: {
				// save the previous concerte event date and time in order to verify that current concrete event occurrs in the correct month
				previousMonthDateAndTime = new DateAndTime(concreteEventHStartDateAndTime.gyear, concreteEventHStartDateAndTime.gmonth, concreteEventHStartDateAndTime.gday);
				JewishCal.GMoveToNextMonth(concreteEventHStartDateAndTime);
				correctGMonthlyEventStartIfRequired(previousMonthDateAndTime, concreteEventHStartDateAndTime);
				updateConcreteDateAndTimeCandidateFromHDateAndTime(concreteEventHStartDateAndTime, concreteEventCandidateStartDateAndTime);
				
				// Update the end date and time according to the duration of the event
				JewishCal.SetGdate(concreteEventHEndDateAndTime, concreteEventCandidateStartDateAndTime.m_nDay,
						concreteEventCandidateStartDateAndTime.m_nMonth + 1, concreteEventCandidateStartDateAndTime.m_nYear);
				// The end is rebuilt from the new start plus mNumberOfEventDays - 1 days, so
				// duration stays fixed across months of different length. For example, a 3-day
				// event gets two MoveToNextDay steps.
				for (int dayIndex = 1; dayIndex < mNumberOfEventDays; dayIndex++) {
					JewishCal.MoveToNextDay(concreteEventHEndDateAndTime);
				}
				updateConcreteDateAndTimeCandidateFromHDateAndTime(concreteEventHEndDateAndTime, concreteEventCandidateEndDateAndTime);						
				break;
			}
			
			case 4: {
				JewishCal.MoveToNextMonth(concreteEventHStartDateAndTime);
				correctHMonthlyEventStartIfRequired(concreteEventHStartDateAndTime);
				updateConcreteDateAndTimeCandidateFromHDateAndTime(concreteEventHStartDateAndTime, concreteEventCandidateStartDateAndTime);
				
				// Update the end date and time according to the duration of the event
				JewishCal.SetGdate(concreteEventHEndDateAndTime, concreteEventCandidateStartDateAndTime.m_nDay,
						concreteEventCandidateStartDateAndTime.m_nMonth + 1, concreteEventCandidateStartDateAndTime.m_nYear);
				for (int dayIndex = 1; dayIndex < mNumberOfEventDays; dayIndex++) {
					JewishCal.MoveToNextDay(concreteEventHEndDateAndTime);
				}
				updateConcreteDateAndTimeCandidateFromHDateAndTime(concreteEventHEndDateAndTime, concreteEventCandidateEndDateAndTime);
				
				break;
			}
			
			case 5: {
				// save the previous concerte event date and time in order to verify that current concrete event occurrs in the correct month
				previousYearDateAndTime = new DateAndTime(concreteEventHStartDateAndTime.gyear, concreteEventHStartDateAndTime.gmonth, concreteEventHStartDateAndTime.gday);
				JewishCal.GMoveToNextYear(concreteEventHStartDateAndTime);
				correctGYearlyEventStartIfRequired(previousYearDateAndTime, concreteEventHStartDateAndTime);
				updateConcreteDateAndTimeCandidateFromHDateAndTime(concreteEventHStartDateAndTime, concreteEventCandidateStartDateAndTime);
				
				// Update the end date and time according to the duration of the event
				JewishCal.SetGdate(concreteEventHEndDateAndTime, concreteEventCandidateStartDateAndTime.m_nDay, 
						concreteEventCandidateStartDateAndTime.m_nMonth + 1, concreteEventCandidateStartDateAndTime.m_nYear);
				for (int dayIndex = 1; dayIndex < mNumberOfEventDays; dayIndex++) {
					JewishCal.MoveToNextDay(concreteEventHEndDateAndTime);
				}
				updateConcreteDateAndTimeCandidateFromHDateAndTime(concreteEventHEndDateAndTime, concreteEventCandidateEndDateAndTime);						
				break;
			}
			
			case 6: {
				JewishCal.MoveToNextYear(concreteEventHStartDateAndTime);
				correctHYearlyEventStartIfRequired(concreteEventHStartDateAndTime);
				updateConcreteDateAndTimeCandidateFromHDateAndTime(concreteEventHStartDateAndTime, concreteEventCandidateStartDateAndTime);
				
				// Update the end date and time according to the duration of the event
				JewishCal.SetGdate(concreteEventHEndDateAndTime, concreteEventCandidateStartDateAndTime.m_nDay, 
						concreteEventCandidateStartDateAndTime.m_nMonth + 1, concreteEventCandidateStartDateAndTime.m_nYear);
				for (int dayIndex = 1; dayIndex < mNumberOfEventDays; dayIndex++) {
					JewishCal.MoveToNextDay(concreteEventHEndDateAndTime);
				}
				updateConcreteDateAndTimeCandidateFromHDateAndTime(concreteEventHEndDateAndTime, concreteEventCandidateEndDateAndTime);	
				break;
			}	
			
			default:
				break;				
				
		} // end of switch
		
	}
	
	/**
	 * Repairs a Gregorian monthly step. If the move landed more than one month past the previous
	 * occurrence, the date is set back to the last day of the month in between.
	 */
	private void correctGMonthlyEventStartIfRequired(DateAndTime previousMonthDateAndTime, HdateClass concreteEventHStartDateAndTime) {
		
		boolean monthSkipped = false;
		
		// Verify that GMonth advanced correctly (month can not advance by more than one)
		if (concreteEventHStartDateAndTime.gmonth > previousMonthDateAndTime.m_nMonth + 1) {
			monthSkipped = true;
		} 

		// If an earlier occurrence was clamped to a shorter month, this brings the day back up to
		// the event's original day of month.
		if (monthSkipped == false) {
			if (concreteEventHStartDateAndTime.gday < mEventStartDateAndTime.m_nDay) {
				concreteEventHStartDateAndTime.gday = mEventStartDateAndTime.m_nDay;
			}
		} else {
		    //month skipped
		    Calendar c = Calendar.getInstance();
		    c.set(Calendar.DAY_OF_MONTH, concreteEventHStartDateAndTime.gday);
		    // gmonth - 2 turns the 1-based month that was overshot into Calendar's zero-based
		    // index of the intended month: gmonth 3 gives index 1, February, so maxDayOfMonth is
		    // 28 or 29.
		    c.set(Calendar.MONTH, concreteEventHStartDateAndTime.gmonth-2);
		    c.set(Calendar.YEAR, concreteEventHStartDateAndTime.gyear);
		    int maxDayOfMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		        // maxDayOfMonth is the number of days in your month
		    concreteEventHStartDateAndTime.gday = maxDayOfMonth;
		    concreteEventHStartDateAndTime.gmonth --;
		}	
		
		// gmonth is already 1-based here, so it is passed without the + 1 used for DateAndTime
		// months. This re-derives the Hebrew fields from the corrected Gregorian date.
		JewishCal.SetGdate(concreteEventHStartDateAndTime, concreteEventHStartDateAndTime.gday, concreteEventHStartDateAndTime.gmonth, concreteEventHStartDateAndTime.gyear);
		
	}
	
	/**
	 * Repairs a Gregorian yearly step, where only a 29 February start can overshoot into month 3.
	 */
	private void correctGYearlyEventStartIfRequired(DateAndTime previousYearDateAndTime, HdateClass concreteEventHStartDateAndTime) {
		
		boolean yearSkipped = false;
		
		// Verify that GMonth advanced correctly (month can not advance by more than one)
		if (concreteEventHStartDateAndTime.gmonth > previousYearDateAndTime.m_nMonth) {
			yearSkipped = true;
		} 

		if (yearSkipped == false) {
			if (concreteEventHStartDateAndTime.gday < mEventStartDateAndTime.m_nDay) {
				
				// Update the date in case of a leap year
				if (concreteEventHStartDateAndTime.gyear % 4 == 0) {
					concreteEventHStartDateAndTime.gday = mEventStartDateAndTime.m_nDay;
				}
			}
		} else {
		    //month skipped
		    Calendar c = Calendar.getInstance();
		    c.set(Calendar.DAY_OF_MONTH, concreteEventHStartDateAndTime.gday);
		    // Same index conversion as the monthly case: landing in month 3 is set back to the
		    // last day of month 2.
		    c.set(Calendar.MONTH, concreteEventHStartDateAndTime.gmonth-2);
		    c.set(Calendar.YEAR, concreteEventHStartDateAndTime.gyear);
		    int maxDayOfMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		        // maxDayOfMonth is the number of days in your month
		    concreteEventHStartDateAndTime.gday = maxDayOfMonth;
		    concreteEventHStartDateAndTime.gmonth --;
		}

		JewishCal.SetGdate(concreteEventHStartDateAndTime, concreteEventHStartDateAndTime.gday, concreteEventHStartDateAndTime.gmonth, concreteEventHStartDateAndTime.gyear);
		
	}
	
	/**
	 * Restores the event's original Hebrew day when a move lowered it and the new month has enough
	 * days. For example, a day-30 event that fell to 29 in a shorter month gets 30 again in a
	 * longer one. SetHdate then re-derives the Gregorian fields.
	 */
	private void correctHMonthlyEventStartIfRequired(HdateClass concreteEventHStartDateAndTime) {
		
		int numDays = JewishCal.GetDayOfMonth(concreteEventHStartDateAndTime);
		if (concreteEventHStartDateAndTime.hday < mHFromdate.hday) {
			if (mHFromdate.hday <= numDays) {
				concreteEventHStartDateAndTime.hday = mHFromdate.hday;
				JewishCal.SetHdate(concreteEventHStartDateAndTime, concreteEventHStartDateAndTime.hday, concreteEventHStartDateAndTime.hmonth, concreteEventHStartDateAndTime.hyear);
			}
		}
		
	}
	
	private void correctHYearlyEventStartIfRequired(HdateClass concreteEventHStartDateAndTime) {
		
		// Check that if current year is a leap year and the event is in Adar 14 and the next year is also a leap year - advance to Adar 14
		if (JewishCal.IsYearLeap(mHFromdate.hyear) == 1) {
			if (mHFromdate.hmonth == 14) {
				if (JewishCal.IsYearLeap(concreteEventHStartDateAndTime.hyear) == 1) {
					concreteEventHStartDateAndTime.hmonth = 14;					
				}
			}
		}
		
		// Restores the original Hebrew day in the same way as the monthly correction, bounded by
		// numDays.
		int numDays = JewishCal.GetDayOfMonth(concreteEventHStartDateAndTime);
		if (concreteEventHStartDateAndTime.hday < mHFromdate.hday) {
			if (mHFromdate.hday <= numDays) {
				concreteEventHStartDateAndTime.hday = mHFromdate.hday;
			}
		}
		
		// Always re-derived, because hmonth may have changed above even when the day did not.
		JewishCal.SetHdate(concreteEventHStartDateAndTime, concreteEventHStartDateAndTime.hday, concreteEventHStartDateAndTime.hmonth, concreteEventHStartDateAndTime.hyear);
		
	}	
	
	/**
	 * Only year, month and day are written, so any other field of the target, such as time of day,
	 * carries over. gmonth is 1-based and m_nMonth is zero-based.
	 */
	private void updateConcreteDateAndTimeCandidateFromHDateAndTime(HdateClass concreteEventH, DateAndTime concreteEventDateAndTime) {
		concreteEventDateAndTime.m_nYear = concreteEventH.gyear;
		concreteEventDateAndTime.m_nMonth = concreteEventH.gmonth - 1;
		concreteEventDateAndTime.m_nDay = concreteEventH.gday;
	}

} // End of EventProperties class
