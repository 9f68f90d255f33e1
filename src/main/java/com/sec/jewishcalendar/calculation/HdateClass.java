/*
 * Holds a Gregorian date and a Hebrew date as public int fields that outside code sets, and
 * formats the Hebrew side for display, picking letter-based day and year text for right-to-left
 * locales and plain numbers otherwise.
 */
package com.sec.jewishcalendar.calculation;

import com.samsung.android.text.Semitic;

//--------------------- Gregorian and Hebrew Dates --------------------------//

public class HdateClass {

	public int gday;	public int gmonth;	public int gyear;	
	public int hday;	public int hmonth;	public int hyear;
	public int hJulianDay;	public int hNewYearDayWeek;
    public int hWeeks, hDays;  	public int hDayWeek, hSizeOfYear, hYearType;  
    
    // Default constructor
    public HdateClass() {
        gday = 1; gmonth = 1; gyear = 1980; // January 1, 1980
        hday = 1; hmonth = 1; hyear = 5661;
    }
    
    /**
     * The result always starts with one space, and hday and hmonth index the given arrays
     * directly, so those arrays need entries at those indices.
     */
    public String toJewishDateString(String[] JC_LETTERS, String[] JC_MONTHS, String[] JC_DAYS) {
    	String sJewishText =" ";
        String sYear = JewishCal.GetJewishYearString(hyear, JC_LETTERS);
        if (Semitic.isLocaleRTL()) {
        	sJewishText+=JC_DAYS[hday] + " " + JC_MONTHS[hmonth] + " " +sYear ;
        }
        else {
        	sJewishText +=hday + " " + JC_MONTHS[hmonth] + " " + hyear ;
        }
        return sJewishText;
    	
    }
}
