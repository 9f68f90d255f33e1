/*
 * Mutable date-time value with public fields whose month is 0-based as in java.util.Calendar. It
 * is built from the current clock, explicit fields, a copy, or a "d-m-y HH:MM" string whose date
 * part may be "Today". Shifting by milliseconds goes through android.text.format.Time and back.
 * Comparisons use year, month, day, hour and minute and ignore seconds, and toString and
 * toDbString emit the same layout that the string constructor parses.
 */
package com.sec.jewishcalendar.events;

import android.text.format.Time;

import java.util.Calendar;

//class representing a date and a time 
public class DateAndTime implements Comparable<DateAndTime> {
	public int  m_nYear;	
	public int  m_nMonth;
	public int  m_nDay;
	public int  m_nHour;
	public int  m_nMinute;
	/**
	 * Only the no-argument constructor sets this; the other constructors leave it 0, and toTime
	 * passes it on.
	 */
	public int  m_nSecond;
	
	public DateAndTime(){		
		Calendar c = Calendar.getInstance(); 
		m_nYear = c.get(Calendar.YEAR);
		m_nMonth= c.get(Calendar.MONTH);
		m_nDay  = c.get(Calendar.DATE);
		m_nHour = c.get(Calendar.HOUR_OF_DAY);
		m_nMinute= c.get(Calendar.MINUTE);
		m_nSecond = c.get(Calendar.SECOND);
	}
	
	public DateAndTime(int year, int month, int day, int hour, int minute){
		m_nYear = year;
		m_nMonth= month;
		m_nDay  = day;
		m_nHour = hour;
		m_nMinute= minute;
	}	
	
	/**
	 * Hour and minute stay 0, so this form means midnight of that day.
	 */
	public DateAndTime(int year, int month, int day){
		m_nYear = year;
		m_nMonth= month;
		m_nDay  = day;
	}	
	
	//this constructor parses the input string containing date and time and builds a DateAndTime object
	public DateAndTime(String sDateAndTime){		
		// Splits at the first space; with no space indexOf returns -1 and substring(0, -1) throws
		// StringIndexOutOfBoundsException.
		int spaceLocation = sDateAndTime.indexOf(' ');
		String sDate = sDateAndTime.substring(0, spaceLocation);		
		String sTime = sDateAndTime.substring(spaceLocation + 1, sDateAndTime.length());
		
		//set date
		if (sDate.equals("Today")) {
		   Calendar c = Calendar.getInstance();
		   m_nDay = c.get(Calendar.DATE);
		   m_nMonth=c.get(Calendar.MONTH);
		   m_nYear = c.get(Calendar.YEAR);
		}
		else {
		   // Reads day, month and year between the two dashes, storing month minus 1, so a month
		   // text of 4 is stored as 3; a missing dash makes substring or parseInt throw.
		   int locationOfFirstMinus = sDate.indexOf('-',0);
		   int locationOfSecondMinus = sDate.indexOf('-',locationOfFirstMinus + 1);
		   m_nDay = Integer.parseInt(sDate.substring(0,locationOfFirstMinus));
		   m_nMonth = Integer.parseInt(sDate.substring(locationOfFirstMinus + 1, locationOfSecondMinus)) - 1;
		   m_nYear = Integer.parseInt(sDate.substring(locationOfSecondMinus + 1, sDate.length()));
		}
		
		//set time
		m_nHour = Integer.parseInt(sTime.substring(0,2));
		// Hour must be the first two characters and minute characters 3 to 4, so "08:05" gives
		// hour 8 and minute 5, while "8:05" fails because parseInt("8:") throws
		// NumberFormatException.
		m_nMinute = Integer.parseInt(sTime.substring(3,5));
	}	
	
	/**
	 * m_nSecond is not copied, so the copy always has 0 seconds.
	 */
	public DateAndTime (DateAndTime src)
	{
		m_nYear = src.m_nYear;
		m_nMonth = src.m_nMonth;
		m_nDay = src.m_nDay;
		m_nHour = src.m_nHour;
		m_nMinute = src.m_nMinute;
		
	}
	
	
	/**
	 * Adds the offset to the local-time millisecond value (toMillis(false) honours daylight
	 * saving) and rebuilds from Time fields, so the result has 0 seconds.
	 */
	public DateAndTime getMilliSecondsAfterDateAndTime(long milliSecondsBefore){
		long destMillSec = this.toTime().toMillis(false) + milliSecondsBefore;
		Time destTime = new Time();
		destTime.set(destMillSec);
		DateAndTime destDateAndTime = new DateAndTime(destTime.year,destTime.month,destTime.monthDay,destTime.hour,destTime.minute);
		return destDateAndTime;
	}
	
	/**
	 * For example, 10:00 minus 900000 ms gives 09:45, and going past midnight moves day, month or
	 * year back through Time.
	 */
	public DateAndTime getMilliSecondsBeforeDateAndTime(long milliSecondsBefore){
		long destMillSec = this.toTime().toMillis(false) - milliSecondsBefore;
		Time destTime = new Time();
		destTime.set(destMillSec);
		DateAndTime destDateAndTime = new DateAndTime(destTime.year,destTime.month,destTime.monthDay,destTime.hour,destTime.minute);
		return destDateAndTime;
	}

	
	//------------- compareTo ------------------//
// return values: -1  if current < obj
//                0   if equal
//                1   if current > obj
//------------------------------------------//	
	public int compareTo(DateAndTime obj) {
		// Returns 0 when the five fields match, -1 when this is earlier by the first differing
		// field in year, month, day, hour, minute order, and 1 otherwise.
		int result = 0;
		if (!equals(obj) )
		{
			if ( (m_nYear < obj.m_nYear) || 
					((m_nYear == obj.m_nYear) && (m_nMonth<obj.m_nMonth)) ||
					((m_nYear == obj.m_nYear) && (m_nMonth==obj.m_nMonth)&&(m_nDay<obj.m_nDay)) ||
					((m_nYear == obj.m_nYear) && (m_nMonth==obj.m_nMonth)&&(m_nDay==obj.m_nDay)&&(m_nHour<obj.m_nHour)) ||
					((m_nYear == obj.m_nYear) && (m_nMonth==obj.m_nMonth)&&(m_nDay==obj.m_nDay)&&(m_nHour==obj.m_nHour)&&(m_nMinute<obj.m_nMinute))
					
					)
			{
				result = -1;
			}
			else if ((m_nYear != obj.m_nYear) || (m_nMonth != obj.m_nMonth) || (m_nDay != obj.m_nDay) || (m_nHour != obj.m_nHour) || (m_nMinute != obj.m_nMinute)){
				result = 1;
			}
		}
		return result;		
	}

	public boolean isSameDay(DateAndTime obj){
		if ((m_nYear!=obj.m_nYear) || (m_nMonth!=obj.m_nMonth) || (m_nDay!=obj.m_nDay))
			return false;
		else
			return true;
	}
	
	public boolean isSameMonth(DateAndTime obj){
		if ((m_nYear!=obj.m_nYear) || (m_nMonth!=obj.m_nMonth) )
			return false;
		else
			return true;
	}
	
	/**
	 * Compares only year, month and day, so two times on the same day give 0.
	 */
	public int compareToDay(DateAndTime obj){
		int result = 0;
		if (!equals(obj) && ((m_nYear!=obj.m_nYear) || (m_nMonth!=obj.m_nMonth) || (m_nDay!=obj.m_nDay))) { 
			if ( (m_nYear < obj.m_nYear) || 
					((m_nYear == obj.m_nYear) && (m_nMonth<obj.m_nMonth)) ||
					((m_nYear == obj.m_nYear) && (m_nMonth==obj.m_nMonth)&&(m_nDay<obj.m_nDay)) 
					)
			{
				result = -1;
			}
			else {
				result = 1;
			}
		}
		return result;
	}
	
	/**
	 * Compares only year and month; any two days in the same month give 0.
	 */
	public int compareToMonth(DateAndTime obj){
		int result = 0;
		if (!equals(obj) && ((m_nYear!=obj.m_nYear) || (m_nMonth!=obj.m_nMonth)  )) {
			if ( (m_nYear < obj.m_nYear) || 
					((m_nYear == obj.m_nYear) && (m_nMonth<obj.m_nMonth)) ) {
				result = -1;
			}
			else {
				result = 1;
			}
		}
		
		return result;		
	}


	//return a simple string (day first, month second) to display in view
	public String toString() {
		// Day and month are unpadded and month is shown 1-based, while hour and minute are padded
		// to two digits: month 2, day 5, hour 9, minute 7 give "5-3-<year> 09:07".
		String date = m_nDay + "-" + (m_nMonth + 1) + "-" + m_nYear;
		String time;
		
		if (m_nHour<10) {
			time = "0" + m_nHour;
		}
		else {
			time = "" + m_nHour;
		}
		time += ":";
		
		if (m_nMinute<10){
			time += "0" + m_nMinute;
		}
		else {
			time += m_nMinute;
		}
		String dateAndTimeStr  = new String(date + ' ' + time);
		return dateAndTimeStr;			
	}
	public String toEventListDateTitleString(){
		String date = m_nDay + "-" + (m_nMonth + 1) + "-" + m_nYear;
		return date;
	}
	/**
	 * Takes the text before the first space of toString, that is the date part.
	 */
	public String toDateString(){
	    String dateAndTimeStr = toString();
	    int spaceLocation = dateAndTimeStr.indexOf(' ');
	    String dateStr = dateAndTimeStr.substring(0, spaceLocation);	
	    return dateStr;
	}
	/**
	 * Takes the text after the first space of toString, that is the "HH:MM" part.
	 */
	public String toTimeString(){
	    String dateAndTimeStr = toString();
	    int spaceLocation = dateAndTimeStr.indexOf(' ');	
	    String timeStr = dateAndTimeStr.substring(spaceLocation + 1, dateAndTimeStr.length());
	    return timeStr;
	}
	
	//return a simple string (day first, month second) to store in the database
	public String toDbString() {
		String date = m_nDay + "-" + (m_nMonth + 1) + "-" + m_nYear;
		String time;
		
		if (m_nHour<10) {
			time = "0" + m_nHour;
		}
		else {
			time = "" + m_nHour;
		}
		time += ":";
		
		if (m_nMinute<10){
			time += "0" + m_nMinute;
		}
		else {
			time += m_nMinute;
		}
		String dateAndTimeStr  = new String(date + ' ' + time);
		return dateAndTimeStr;			
	}
	
	/**
	 * Time.set takes second, minute, hour, monthDay, 0-based month and year, matching these
	 * fields, and new Time() uses the default time zone.
	 */
	public Time toTime(){
		Time time = new Time();
		time.set(m_nSecond, m_nMinute, m_nHour, m_nDay, m_nMonth, m_nYear);
		return time;		
	}
	
	//------------- equals ---------------//
	public boolean equals(DateAndTime obj) {
		if ( (m_nYear == obj.m_nYear) && (m_nMonth==obj.m_nMonth) && (m_nDay==obj.m_nDay) && 
			 (m_nHour==obj.m_nHour) && (m_nMinute==obj.m_nMinute)	) {
			return true;
		}
		else {
			return false;
		}
	}
	
}
