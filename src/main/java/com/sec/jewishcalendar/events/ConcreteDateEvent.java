/*
 * Represents one dated occurrence of an event whose settings live in GlobalEvents.mEventList at a
 * fixed index, holding its start, end and alarm times plus a Hebrew date for each. The
 * constructors set the Gregorian start and end, convert them with JewishCal.SetGdate, derive the
 * alarm from the event's reminder code, then load the Hebrew string arrays from resources.
 * toString and getEventStartDateAndTime build display text and return the Hebrew or Gregorian form
 * according to JewishCalendarView.isJewishCalendar(). Occurrences sort by start time through
 * compareTo, and compareAlarmTimeTo orders them by alarm. The index must already exist in the
 * global list before construction, because the alarm step reads it.
 */
package com.sec.jewishcalendar.events;

import android.content.Context;
import android.content.res.Resources;

import com.sec.jewishcalendar.JewishCalendarView;
import com.sec.jewishcalendar.R;
import com.sec.jewishcalendar.calculation.HdateClass;
import com.sec.jewishcalendar.calculation.JewishCal;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ConcreteDateEvent implements Comparable<ConcreteDateEvent> {
	/**
	 * Months here are 0-based, as in java.util.Calendar; the first constructor stores the caller's
	 * objects by reference, while the copy constructor makes new ones.
	 */
	private DateAndTime mConcreteEventStartDateAndTime;
	private DateAndTime mConcreteEventEndDateAndTime;
	private DateAndTime mConcreteEventAlarmDateAndTime;
	private Resources mRes;
	
	private String[] JC_LETTERS=null;
    private String[] JC_MONTHS=null;
    private String[] JC_DAYS=null;
    
    /**
     * Each occurrence owns its three Hebrew dates, which are filled from the matching Gregorian
     * values in the constructors and in the alarm step.
     */
    private HdateClass mHStartDateAndTime = new HdateClass();
    private HdateClass mHEndDateAndTime  = new HdateClass();
    private HdateClass mHAlarmDateAndTime  = new HdateClass();

    
	private Context mContext;
	/**
	 * Index into GlobalEvents.mEventList.mEventsProperties; reminder and description are read
	 * through it on each use, so they reflect the list as it is at that moment.
	 */
	private int mGlobalEventsIndex;
	
	
	public ConcreteDateEvent(Context context, DateAndTime eventStartDateAndTime, DateAndTime eventEndDateAndTime,
			int globalEventsIndex){
		mContext = context;
		mConcreteEventStartDateAndTime = eventStartDateAndTime;
		mConcreteEventEndDateAndTime = eventEndDateAndTime;
		// SetGdate is passed month + 1 because DateAndTime keeps months 0-based.
		JewishCal.SetGdate(mHStartDateAndTime,mConcreteEventStartDateAndTime.m_nDay, mConcreteEventStartDateAndTime.m_nMonth+1, mConcreteEventStartDateAndTime.m_nYear);
		JewishCal.SetGdate(mHEndDateAndTime,mConcreteEventEndDateAndTime.m_nDay, mConcreteEventEndDateAndTime.m_nMonth+1, mConcreteEventEndDateAndTime.m_nYear);
		
		// Must be assigned before setConcreteEventAlarmDateAndTime, which looks up the reminder
		// through this index.
		mGlobalEventsIndex = globalEventsIndex;
		setConcreteEventAlarmDateAndTime();
		initJCStrings(context);
	}
	
	/**
	 * Start and end are copied into new DateAndTime objects, while the Hebrew dates and the alarm
	 * are recomputed from them rather than copied; the Context is shared with the source.
	 */
	public ConcreteDateEvent(ConcreteDateEvent src)
	{
		mContext = src.mContext;
		mConcreteEventStartDateAndTime = new DateAndTime(src.mConcreteEventStartDateAndTime);
		mConcreteEventEndDateAndTime = new DateAndTime(src.mConcreteEventEndDateAndTime);
		

		JewishCal.SetGdate(mHStartDateAndTime,mConcreteEventStartDateAndTime.m_nDay, mConcreteEventStartDateAndTime.m_nMonth+1, mConcreteEventStartDateAndTime.m_nYear);
		JewishCal.SetGdate(mHEndDateAndTime,mConcreteEventEndDateAndTime.m_nDay, mConcreteEventEndDateAndTime.m_nMonth+1, mConcreteEventEndDateAndTime.m_nYear);
		
		mGlobalEventsIndex = src.mGlobalEventsIndex;
		setConcreteEventAlarmDateAndTime();
		initJCStrings(mContext);
	}
	
	public int getGlobalEventsIndex()
	{
		return mGlobalEventsIndex;
	}
	
    /**
     * The three arrays feed toJewishDateString; the day array comes from R.array.JC_HDAY, and all
     * three must be loaded before any formatting call.
     */
    private void initJCStrings(Context context) {
        mRes = context.getResources();
        JC_LETTERS = mRes.getStringArray(R.array.JC_LETTERS);
        JC_MONTHS = mRes.getStringArray(R.array.JC_MONTHS);
        JC_DAYS = mRes.getStringArray(R.array.JC_HDAY);
    }


	/**
	 * Turns the stored reminder code into an offset before start: 1 gives 0, 2 gives 300000 ms
	 * (five minutes), 3 gives 900000 ms (fifteen minutes), 4 one hour, 5 one day and 6 seven days.
	 * Any other code leaves 0, so the alarm equals the start. A non-numeric code makes
	 * Integer.valueOf throw NumberFormatException.
	 */
	private void setConcreteEventAlarmDateAndTime()
	{	
		long milliSecondsBefore = 0;
		String eventReminder = GlobalEvents.mEventList.mEventsProperties.get(mGlobalEventsIndex).getEventReminder();
		switch (Integer.valueOf(eventReminder).intValue()) {
		case 1:
			milliSecondsBefore = 0;
			break;
		case 2:
			milliSecondsBefore = 3600*1000/12;
			break;
		case 3:
			milliSecondsBefore = 3600*1000/4;
			break;
		case 4:
			milliSecondsBefore = 3600*1000;
			break;
		case 5:
			milliSecondsBefore = 24*3600*1000;
			break;
		case 6:
			// 7*24*3600*1000 is 604800000, below the int maximum of about 2.147e9, so this int
			// product does not overflow before widening to long.
			milliSecondsBefore = 7*24*3600*1000;
			break;
		}
		// The subtraction goes through android.text.format.Time, so crossing midnight rolls the
		// alarm's date back, and the Hebrew alarm date is then derived from that shifted date.
		mConcreteEventAlarmDateAndTime = mConcreteEventStartDateAndTime.getMilliSecondsBeforeDateAndTime(milliSecondsBefore);
		JewishCal.SetGdate(mHAlarmDateAndTime,mConcreteEventAlarmDateAndTime.m_nDay, mConcreteEventAlarmDateAndTime.m_nMonth+1, mConcreteEventAlarmDateAndTime.m_nYear);
	}
	
	public DateAndTime getConcreteEventStartDateAndTime(){
		return mConcreteEventStartDateAndTime;
	}
	
	public DateAndTime getConcreteEventEndDateAndTime(){
		return mConcreteEventEndDateAndTime;
	}
	
	public DateAndTime getConcreteEventAlarmDateAndTime(){
		return mConcreteEventAlarmDateAndTime;
	}
	
	/**
	 * Orders by start time only, so two occurrences with the same start and different ends compare
	 * as 0.
	 */
	public int compareTo(ConcreteDateEvent o) {
		return this.mConcreteEventStartDateAndTime.compareTo(o.getConcreteEventStartDateAndTime());
	 }
	
	public int compareAlarmTimeTo(ConcreteDateEvent o) {
		return this.mConcreteEventAlarmDateAndTime.compareTo(o.getConcreteEventAlarmDateAndTime());
	 }
	

	/**
	 * Reads the description from the shared list on each call rather than caching it.
	 */
	public String getEventDescription() {
		EventList eventsList = GlobalEvents.mEventList;
		List<EventProperties> eventsPropertiesVector = eventsList.mEventsProperties;
		EventProperties eventProps = eventsPropertiesVector.get(mGlobalEventsIndex);
		return eventProps.getEventDescription();
	}

	
	public String toString() {
        
		String descriptionAndEndDateStr;
		
		// add Description
		String description = getEventDescription();
		// A null or empty description is replaced by the no_subject string; both branches end the
		// first line with a newline before the date text.
		if (description == null || description.equals("")) {
			description = mContext.getString(R.string.no_subject);
			descriptionAndEndDateStr = description + '\n'; 
		}
		else {
			descriptionAndEndDateStr = description + '\n'; 
		}
		
		// add the remaining part
		String end_dateStr = buildEventDateString();
		
		descriptionAndEndDateStr += end_dateStr;
		return descriptionAndEndDateStr;
	}

	
	public String getEventStartDateAndTime(){
		// The deprecated Date constructor takes year minus 1900 and a 0-based month, which matches
		// m_nMonth directly; getDay then gives the weekday in local time.
		Date date = new Date(mConcreteEventStartDateAndTime.m_nYear - 1900, mConcreteEventStartDateAndTime.m_nMonth, mConcreteEventStartDateAndTime.m_nDay);
		String gDateAndTimeStr = "";
		String jewDateAndTimeStr = "";
		// Date.getDay() is 0-based (Sunday = 0), Calendar day constants are 1-based
		int targetDayOfWeek = date.getDay() + 1;
		String targetDayOfWeekStr = getDayOfWeekStr(targetDayOfWeek);
		String time = mConcreteEventStartDateAndTime.toTimeString();
		gDateAndTimeStr = targetDayOfWeekStr  + "  " + mConcreteEventStartDateAndTime.toEventListDateTitleString() 
				+ "   " + time;
		
//----------------------- jewish calendar -----------------------//

		jewDateAndTimeStr = targetDayOfWeekStr + mHStartDateAndTime.toJewishDateString(JC_LETTERS, JC_MONTHS, JC_DAYS) + " " + time;
//--------------------- end of jewish calendar ---------------------//
		
		if (JewishCalendarView.isJewishCalendar()) 
			return jewDateAndTimeStr;
		else
			return gDateAndTimeStr;
	}
	
	/**
	 * Builds one line "weekday  date   from - to" when start and end fall on the same day,
	 * otherwise two lines prefixed by the from_date and to_date strings. The Gregorian text is
	 * always built first and is replaced by the Hebrew text only in Jewish calendar mode.
	 */
	private String buildEventDateString()
	{
		String dateAndTimeStr = "";

		String jewDateAndTimeStr = "";
		Date gFromDate = new Date(mConcreteEventStartDateAndTime.m_nYear - 1900, mConcreteEventStartDateAndTime.m_nMonth, mConcreteEventStartDateAndTime.m_nDay);
		int gFromDayOfWeek = gFromDate.getDay() + 1;
		String gFromDayOfWeekStr = getDayOfWeekStr(gFromDayOfWeek);
		Date gToDate = new Date(mConcreteEventEndDateAndTime.m_nYear - 1900, mConcreteEventEndDateAndTime.m_nMonth, mConcreteEventEndDateAndTime.m_nDay);
		int gToDayOfWeek = gToDate.getDay() + 1;
		String gToDayOfWeekStr = getDayOfWeekStr(gToDayOfWeek);

		// isSameDay compares year, month and day only, so times on the same day take the
		// single-line form.
		if (mConcreteEventStartDateAndTime.isSameDay(mConcreteEventEndDateAndTime))
		{

			String gFromTimeStr = mConcreteEventStartDateAndTime.toTimeString();
			String gToTimeStr = mConcreteEventEndDateAndTime.toTimeString();
			
			dateAndTimeStr = gFromDayOfWeekStr  + "  " + mConcreteEventStartDateAndTime.toEventListDateTitleString();
			dateAndTimeStr += "   " + gFromTimeStr + " - " + gToTimeStr ;  
			
			
// -------------------------------------- jewish calendar -------------------------------//
			jewDateAndTimeStr =  gFromDayOfWeekStr + mHStartDateAndTime.toJewishDateString(JC_LETTERS, JC_MONTHS, JC_DAYS) + " " + gFromTimeStr + " - " + gToTimeStr ;
//----------------------------------- end of jewish calendar ------------------------------//

			if (JewishCalendarView.isJewishCalendar())
				dateAndTimeStr= jewDateAndTimeStr ;
		}
		else {
			String gFromDateAndTimeStr = mContext.getString(R.string.from_date) + " " + gFromDayOfWeekStr + "  " + mConcreteEventStartDateAndTime.toEventListDateTitleString() +
					"   " + mConcreteEventStartDateAndTime.toTimeString();
			String gToDateAndTimeStr = mContext.getString(R.string.to_date) + " " + gToDayOfWeekStr + "  " + mConcreteEventEndDateAndTime.toEventListDateTitleString() +
					"   " + mConcreteEventEndDateAndTime.toTimeString();

			// The Hebrew lines use mHStartDateAndTime for the from line and mHEndDateAndTime for
			// the to line, while the times still come from the Gregorian objects.
			String jewFromDateAndTimeStr = mContext.getString(R.string.from_date) + " " + gFromDayOfWeekStr + " " + mHStartDateAndTime.toJewishDateString(JC_LETTERS, JC_MONTHS, JC_DAYS) +
					" " + mConcreteEventStartDateAndTime.toTimeString();
			String jewToDateAndTimeStr = mContext.getString(R.string.to_date) + " " + gToDayOfWeekStr + " " + mHEndDateAndTime.toJewishDateString(JC_LETTERS, JC_MONTHS, JC_DAYS) +
					" " + mConcreteEventEndDateAndTime.toTimeString();

			dateAndTimeStr = gFromDateAndTimeStr + "\n" + gToDateAndTimeStr;
			jewDateAndTimeStr = jewFromDateAndTimeStr + "\n" + jewToDateAndTimeStr;

			if (JewishCalendarView.isJewishCalendar())
				dateAndTimeStr= jewDateAndTimeStr ;
			
		}
		return dateAndTimeStr;
	}

	/**
	 * Expects Calendar weekday constants 1 (SUNDAY) to 7 (SATURDAY); any other value yields an
	 * empty string.
	 */
	private String getDayOfWeekStr(int dayOfWeek)
	{
		String dayOfWeekStr = "";
		switch (dayOfWeek) {
		case Calendar.SUNDAY :
			dayOfWeekStr = mContext.getString(R.string.sunday);
			break;
		case Calendar.MONDAY:
			dayOfWeekStr = mContext.getString(R.string.monday);
			break;
		case Calendar.TUESDAY:
			dayOfWeekStr = mContext.getString(R.string.tuesday);
			break;
		case Calendar.WEDNESDAY:
			dayOfWeekStr = mContext.getString(R.string.wednesday);
			break;
		case Calendar.THURSDAY:
			dayOfWeekStr = mContext.getString(R.string.thursday);
			break;
		case Calendar.FRIDAY:
			dayOfWeekStr = mContext.getString(R.string.friday);
			break;
		case Calendar.SATURDAY:
			dayOfWeekStr = mContext.getString(R.string.saturday);
			break;
		}
		return dayOfWeekStr;
	} 
	
}
