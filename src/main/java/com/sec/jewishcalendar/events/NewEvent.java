/*
 * Lets the user define a new calendar event: a start, an end, a repeat choice and a reminder
 * choice, with dates shown as Gregorian or Hebrew depending on
 * JewishCalendarView.isJewishCalendar(). The start comes from intent extras and the end defaults
 * to one hour later. Each end point is held both as a DateAndTime and as an HdateClass, and every
 * change updates both. All date and time dialogs share three set-listeners, which read
 * m_bUserChangedFromDateAndTime, set by the button that opened them, to decide whether the start
 * or the end is edited; moving the start shifts the end by the same amount. On OK the range is
 * checked, first on its own and then against GlobalEvents' list, before the event is stored,
 * alarms are re-armed and the start is returned to the caller.
 */
package com.sec.jewishcalendar.events;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.sec.jewishcalendar.JewishCalendarView;
import com.sec.jewishcalendar.R;
import com.sec.jewishcalendar.calculation.HdateClass;
import com.sec.jewishcalendar.calculation.JewishCal;
import com.sec.jewishcalendar.hebDatePicker.JewishDatePicker;
import com.sec.jewishcalendar.hebDatePicker.JewishDatePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class NewEvent extends Activity
{
	/**
	 * Event start. Months are zero-based as in DatePicker, which is why every JewishCal.SetGdate
	 * call adds one.
	 */
	private DateAndTime mFromGregorianDateAndTime;
	/**
	 * Event end. It starts one hour after the start and is shifted along with the start when the
	 * start moves.
	 */
	private DateAndTime mToGregorianDateAndTime;
	/**
	 * True when a From button opened the current dialog and false for a To button. The shared
	 * set-listeners read it to choose which end point to write, so it must be set before
	 * showDialog.
	 */
	private boolean m_bUserChangedFromDateAndTime;
	/**
	 * Copy of the description text taken in onConfigurationChanged, because setContentView
	 * replaces the EditText with an empty one.
	 */
	private String mEventDescription;
	
	private Resources mRes;
	
    private LinearLayout mRepeatEventLinearLayout;    
    private LinearLayout mEventReminderLinearLayout;    
    
    private EditText mEventDescriptionEditText;
    
    private Button mPickFromDateButton;
    private Button mPickFromTimeButton;
    private Button mPickToDateButton;
    private Button mPickToTimeButton;
    
    private Button mOkButton;
    private Button mCancelButton;
    
    private TextView mRepeatType;
    private TextView mReminderType;
    
    /**
     * Index into mRepeatTypes. createEvent stores it as a string, so the order of that array
     * defines the saved value. Starts at 0.
     */
    private int mRepeatFrequency;
    /**
     * Index into mReminderTypes, stored the same way. Starts at 1, the on-time entry.
     */
    private int mReminderTiming;
        
    /**
     * Ids passed to showDialog and mapped to dialogs in onCreateDialog. The Activity calls
     * onCreateDialog once per id and reuses the dialog it returns.
     */
    static final int FROM_GREGORIAN_DATE_UPDATE_DIALOG_ID = 0;
    static final int FROM_HEBREW_DATE_UPDATE_DIALOG_ID = 1;
    static final int FROM_TIME_UPDATE_DIALOG_ID = 2;
    static final int TO_GREGORIAN_DATE_UPDATE_DIALOG_ID = 3;
    static final int TO_HEBREW_DATE_UPDATE_DIALOG_ID = 4;
    static final int TO_TIME_UPDATE_DIALOG_ID = 5;
    
    
    private CharSequence[] mRepeatTypes;
    private CharSequence[] mReminderTypes;  
    
    /**
     * Built once in initToDateAndTimeDialogs and handed out by onCreateDialog, so the listeners
     * can push a shifted end into them before they are shown again.
     */
    private DatePickerDialog mGregorianToDateDialog ;
    private JewishDatePickerDialog mJewishToDateDialog ;
    private TimePickerDialog mToTimeDialog;
    
    /**
     * Gregorian date listener for both end points; the flag decides which one is written.
     */
    private DatePickerDialog.OnDateSetListener mGregorianDateSetListener =
        new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, 
                                  int monthOfYear, int dayOfMonth) {
            	
            	if(m_bUserChangedFromDateAndTime)
            	{
            		// Both instants are captured before the start changes so that the size of the
            		// shift can be measured.
            		long prevFromTimeInMilliSeconds = mFromGregorianDateAndTime.toTime().toMillis(false);
            		long prevToTimeInMilliSeconds = mToGregorianDateAndTime.toTime().toMillis(false);
            		
            		mFromGregorianDateAndTime.m_nYear = year;
            		mFromGregorianDateAndTime.m_nMonth = monthOfYear;
                    mFromGregorianDateAndTime.m_nDay = dayOfMonth;
                    
                    // Keeps the Hebrew mirror of the start in step; HdateClass takes a one-based
                    // month.
                    JewishCal.SetGdate(mHFromdate, dayOfMonth, monthOfYear + 1, year);
            		
                    updateFromDateAndTimeDisplay();
                    
                    // The end moves only if it was not already before the start. Example: From
                    // 10:00 and To 11:00, with From moved one day later, give a diff of 86400000
                    // ms, so To becomes 11:00 the next day and the one-hour span is kept.
                    if(prevFromTimeInMilliSeconds <= prevToTimeInMilliSeconds)
                    {
	                    long currentFromTimeInMilliSeconds = mFromGregorianDateAndTime.toTime().toMillis(false);
	                    // The diff is negative when the start moves earlier, and the end then
	                    // moves back by the same amount.
	                    long diffInMilliSeconds = currentFromTimeInMilliSeconds - prevFromTimeInMilliSeconds;
	                    mToGregorianDateAndTime = mToGregorianDateAndTime.getMilliSecondsAfterDateAndTime(diffInMilliSeconds);
	                    
	                    JewishCal.SetGdate(mHTodate, mToGregorianDateAndTime.m_nDay, mToGregorianDateAndTime.m_nMonth + 1, mToGregorianDateAndTime.m_nYear);
	                    
	                    // Refreshes the Gregorian To dialog so that reopening it starts from the
	                    // shifted end.
	                    mGregorianToDateDialog.updateDate(mToGregorianDateAndTime.m_nYear, mToGregorianDateAndTime.m_nMonth, mToGregorianDateAndTime.m_nDay);            	
	           		 	updateToDateAndTimeDisplay();
                    }
            	}
            	else
            	{

            		// Editing the end writes it directly without touching the start. An end before
            		// the start is caught later by isValidNewEvent.
            		mToGregorianDateAndTime.m_nYear = year;
            		mToGregorianDateAndTime.m_nMonth = monthOfYear;
            		mToGregorianDateAndTime.m_nDay = dayOfMonth;
                    
                    JewishCal.SetGdate(mHTodate, dayOfMonth, monthOfYear + 1, year);
            		
                    updateToDateAndTimeDisplay();
            	}
            }
        };
            
   /**
    * Hebrew counterpart of the listener above: the picked Hebrew date is converted through
    * JewishCal.SetHdate, and the Gregorian fields are read back from the HdateClass.
    */
   private JewishDatePickerDialog.OnJewishDateSetListener mJewishDateSetListener =
	            new JewishDatePickerDialog.OnJewishDateSetListener() {
	        		public void onDateSet(JewishDatePicker view, int year, int monthOfYear, int dayOfMonth) {
	                 
		            	if(m_bUserChangedFromDateAndTime)
		            	{
		            		long prevFromTimeInMilliSeconds = mFromGregorianDateAndTime.toTime().toMillis(false);
		            		long prevToTimeInMilliSeconds = mToGregorianDateAndTime.toTime().toMillis(false);
		            		// The Hebrew month is passed as picked, unlike on the Gregorian path.
		            		// gmonth comes back one-based, hence the minus one below.
		            		JewishCal.SetHdate(mHFromdate, dayOfMonth, monthOfYear, year);
		            		
		            		mFromGregorianDateAndTime.m_nYear = mHFromdate.gyear;
		            		mFromGregorianDateAndTime.m_nMonth = mHFromdate.gmonth - 1;
		                    mFromGregorianDateAndTime.m_nDay = mHFromdate.gday;
		            		
		                    updateFromDateAndTimeDisplay();
		                    
		                    if(prevFromTimeInMilliSeconds <= prevToTimeInMilliSeconds)
		                    {
			                    long currentFromTimeInMilliSeconds = mFromGregorianDateAndTime.toTime().toMillis(false);
			                    
			                    long diffInMilliSeconds = currentFromTimeInMilliSeconds - prevFromTimeInMilliSeconds;
			                    mToGregorianDateAndTime = mToGregorianDateAndTime.getMilliSecondsAfterDateAndTime(diffInMilliSeconds);
			                    
			                    JewishCal.SetGdate(mHTodate, mToGregorianDateAndTime.m_nDay, mToGregorianDateAndTime.m_nMonth + 1, mToGregorianDateAndTime.m_nYear);
			                    
			                    // The Hebrew To dialog is refreshed from mHTodate, which was just
			                    // recomputed from the shifted Gregorian end.
			                    mJewishToDateDialog.updateDate(mHTodate.hyear, mHTodate.hmonth, mHTodate.hday);            	
			           		 	updateToDateAndTimeDisplay();
		                    }
		            	}	            	
		            	else
		            	{	
		            		// Only the end's date fields are replaced from the converted
		            		// HdateClass; its hour and minute are kept.
		            		JewishCal.SetHdate(mHTodate, dayOfMonth, monthOfYear, year);
		            		
		            		mToGregorianDateAndTime.m_nYear = mHTodate.gyear;
		            		mToGregorianDateAndTime.m_nMonth = mHTodate.gmonth - 1;
		            		mToGregorianDateAndTime.m_nDay = mHTodate.gday;
		                    
		                    updateToDateAndTimeDisplay();
		            	}	                
	            }
    };

    /**
     * Time listener shared by the From and To time dialogs. Only hour and minute change here, but
     * the shift below can still move the end to another date.
     */
    private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() 
    {
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        	if(m_bUserChangedFromDateAndTime)
        	{
        		long prevFromTimeInMilliSeconds = mFromGregorianDateAndTime.toTime().toMillis(false);
        		long prevToTimeInMilliSeconds = mToGregorianDateAndTime.toTime().toMillis(false);
        		
        		mFromGregorianDateAndTime.m_nHour = hourOfDay;
        		mFromGregorianDateAndTime.m_nMinute = minute;
        		
        		updateFromDateAndTimeDisplay();
            
	            // Same shift rule as in the date listeners. Example: From Monday 23:30 and To
	            // Tuesday 00:30, with From set to 00:30, give a diff of minus 23 hours, so To
	            // becomes Monday 01:30.
	            if(prevFromTimeInMilliSeconds <= prevToTimeInMilliSeconds)
	            {
	                long currentFromTimeInMilliSeconds = mFromGregorianDateAndTime.toTime().toMillis(false);
	                long diffInMilliSeconds = currentFromTimeInMilliSeconds - prevFromTimeInMilliSeconds;
	                mToGregorianDateAndTime = mToGregorianDateAndTime.getMilliSecondsAfterDateAndTime(diffInMilliSeconds);
	                JewishCal.SetGdate(mHTodate, mToGregorianDateAndTime.m_nDay, mToGregorianDateAndTime.m_nMonth + 1, mToGregorianDateAndTime.m_nYear);
	                
	                // The reused To dialogs are kept in step with the shifted To, which may now
	                // fall on another day.
	                mGregorianToDateDialog.updateDate(mToGregorianDateAndTime.m_nYear, mToGregorianDateAndTime.m_nMonth, mToGregorianDateAndTime.m_nDay);
	                mJewishToDateDialog.updateDate(mHTodate.hyear, mHTodate.hmonth, mHTodate.hday);
	                mToTimeDialog.updateTime(mToGregorianDateAndTime.m_nHour, mToGregorianDateAndTime.m_nMinute);
	                updateToDateAndTimeDisplay();
	            }	                
        	}
        	else
        	{
        		// No To dialog is refreshed here, since the To time dialog is the one that just
        		// reported this value.
        		mToGregorianDateAndTime.m_nHour = hourOfDay;
        		mToGregorianDateAndTime.m_nMinute = minute;
        		updateToDateAndTimeDisplay();
        	}

	        
        }
    };
    
    /**
     * Hebrew forms of the start and end. Every change to the Gregorian fields is followed by a
     * JewishCal call to keep these matching, and the Hebrew picker and the button labels read from
     * them.
     */
    private HdateClass mHFromdate = new HdateClass();
    private HdateClass mHTodate = new HdateClass();    
    
    /**
     * Name tables passed to HdateClass.toJewishDateString, filled by initJCStrings.
     */
    private String[] JC_LETTERS = null;
    private String[] JC_MONTHS = null;
    private String[] JC_DAYS = null;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);   
        
        // Keeps the soft keyboard from opening when the window takes focus, even though the
        // description field is editable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        mRepeatFrequency = 0;
        mReminderTiming = 1;
        
        // The caller supplies the start as extras, with MONTH zero-based; getInt returns 0 for a
        // missing key.
        Bundle b = getIntent().getExtras();
        
        int nYear = b.getInt("YEAR");        
        int nMonth = b.getInt("MONTH");
        int nDay = b.getInt("DAY");
        int nHour = b.getInt("HOUR");
        int nMinute = b.getInt("MINUTE");
        
        // Order matters: the To dialogs built next read the initial end, and initScreenElements
        // needs the name tables and the choice lists.
        initDateAndTimeMembers(nYear, nMonth, nDay, nHour, nMinute);
        
        initToDateAndTimeDialogs();
        
        initJCStrings();
        
        initRepeatTypes();
        initReminderTypes();
        
        setContentView(R.layout.newevent);        
             
        initScreenElements(false);
    }            

	/**
	 * Looks up every view and wires its listener, so it must run after each setContentView. With
	 * bConfigurationChanged true it also restores the saved description.
	 */
	private void initScreenElements(boolean bConfigurationChanged) 
	{
		mRepeatType = (TextView) findViewById(R.id.repeat_type);
        // Labels come from the current indices, so a rebuilt layout keeps the earlier choices.
        mRepeatType.setText(mRepeatTypes[mRepeatFrequency]);
        
        mReminderType = (TextView) findViewById(R.id.reminder_type);
        mReminderType.setText(mReminderTypes[mReminderTiming]);
        
        mEventDescriptionEditText = (EditText) findViewById(R.id.new_event_edit);
        
        if(bConfigurationChanged)
        {
        	mEventDescriptionEditText.setText(mEventDescription);
        }
        
        mPickFromDateButton = (Button) findViewById(R.id.new_event_set_from_date_button);
        mPickFromDateButton.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
            	// Marks the start as the target before the dialog opens, because the shared
            	// listeners read this flag.
            	m_bUserChangedFromDateAndTime = true; 
            	
            	// The calendar mode chooses between the Hebrew and the Gregorian picker id.
            	if(JewishCalendarView.isJewishCalendar())
                {
            		showDialog(FROM_HEBREW_DATE_UPDATE_DIALOG_ID);
                }
                else
                {
                	showDialog(FROM_GREGORIAN_DATE_UPDATE_DIALOG_ID);
                }
            }
        });
              
        mPickFromTimeButton = (Button) findViewById(R.id.new_event_set_from_time_button);
        mPickFromTimeButton.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
            	m_bUserChangedFromDateAndTime = true;
                showDialog(FROM_TIME_UPDATE_DIALOG_ID);
            }
        });        
        
        mPickToDateButton = (Button) findViewById(R.id.new_event_set_to_date_button);
        mPickToDateButton.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
            	// Targets the end; the listeners then set it directly and shift nothing.
            	m_bUserChangedFromDateAndTime = false;
            	
            	if(JewishCalendarView.isJewishCalendar())
                {
                	showDialog(TO_HEBREW_DATE_UPDATE_DIALOG_ID);
                }
                else
                {
                	showDialog(TO_GREGORIAN_DATE_UPDATE_DIALOG_ID);
                }
            }
        });

        
        mPickToTimeButton = (Button) findViewById(R.id.new_event_set_to_time_button);
        mPickToTimeButton.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
            	m_bUserChangedFromDateAndTime = false;
                showDialog(TO_TIME_UPDATE_DIALOG_ID);
            }
        });       
        
        mOkButton = (Button) findViewById(R.id.new_event_ok);
        mOkButton.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v) {
        	  	// isValidNewEvent returns false whenever it shows an alert. In the overlap case
        	  	// the alert's own button may still call createEvent.
        	  	if(isValidNewEvent())
        	  	{
        	  		createEvent();
        	  	} 				
			}
        });
        
    	mCancelButton = (Button) findViewById(R.id.new_event_cancel);
        mCancelButton.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v) 
			{
				// An empty Intent goes back with RESULT_CANCELED so the caller can tell that
				// nothing was created.
				Intent data = new Intent();
				setResult(RESULT_CANCELED, data);
				
				finish();
			}
		});
        
        mRepeatEventLinearLayout = (LinearLayout) findViewById(R.id.repeat_container);
        mRepeatEventLinearLayout.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v) 
			{
				chooseRepeatFrequency();			
			}
		});
        mEventReminderLinearLayout = (LinearLayout) findViewById(R.id.reminder_container);
        mEventReminderLinearLayout.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v) 
			{
				chooseReminderTiming();				
			}
		});
        updateFromDateAndTimeDisplay();
        updateToDateAndTimeDisplay();
	}	
	
	/**
	 * Rebuilds the layout in place. The text is read first because the new layout's EditText
	 * starts empty; the dates and choices live in fields and carry over.
	 */
	public void onConfigurationChanged(Configuration newConfig) 
	{
		mEventDescription = mEventDescriptionEditText.getText().toString();
		
		super.onConfigurationChanged(newConfig);
		setContentView(R.layout.newevent);        
        initScreenElements(true);
        // Gives the description focus again while keeping the keyboard hidden.
        closeKeyboard();
    }

	/**
	 * Installs a focus listener that hides the soft keyboard whenever the description field gains
	 * or loses focus, then requests focus, which fires that listener if focus moves.
	 */
	private void closeKeyboard() 
	{
		mEventDescriptionEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() 
	    { 
	    	public void onFocusChange(View v, boolean hasFocus) 
	    	{   		
	    	    if (v == mEventDescriptionEditText) 
	    	    { 
	    	    	InputMethodManager imm = (InputMethodManager)getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	    	    	imm.hideSoftInputFromWindow(mEventDescriptionEditText.getWindowToken(), 0);
	    	    } 
	    	} 
        });
		mEventDescriptionEditText.requestFocus();
	}

	/**
	 * Single-choice list preselected with the current index. Picking an item stores it, updates
	 * the label and closes the dialog.
	 */
	private void chooseRepeatFrequency()
	{
	    AlertDialog.Builder builder = new AlertDialog.Builder(NewEvent.this);
	    builder.setTitle(getString(R.string.repeat_recurrence_title));
	    builder.setSingleChoiceItems(mRepeatTypes, mRepeatFrequency, new DialogInterface.OnClickListener() 
	    {
	    	public void onClick(DialogInterface dialog, int item) 
	    	{
	    		mRepeatFrequency = item;
	    		mRepeatType.setText(mRepeatTypes[item]);
	    		dialog.cancel();
	    	}
	    });
	    AlertDialog alert = builder.create();
	    alert.show();
    }   
    /**
     * Same pattern as chooseRepeatFrequency, for the reminder list.
     */
    private void chooseReminderTiming() 
    {
	    AlertDialog.Builder builder = new AlertDialog.Builder(NewEvent.this);
	    builder.setTitle(getString(R.string.reminder_title));
	    builder.setSingleChoiceItems(mReminderTypes, mReminderTiming, new DialogInterface.OnClickListener() 
	    {
	    	public void onClick(DialogInterface dialog, int item) 
	    	{
	    		mReminderTiming = item;
	    		mReminderType.setText(mReminderTypes[item]);
	    		dialog.cancel();
	    	}
	    });
	    AlertDialog alert = builder.create();
	    alert.show();
    }
        
    /**
     * Returns true only when no alert is needed. The checks run in order: first the end must be
     * strictly after the start, then there must be no overlap with stored events; the first
     * failure chooses the message.
     */
    private boolean isValidNewEvent() 
    {
    	String alertMsg = null;
		// equals is tested alongside compareTo so that a zero-length event is rejected.
		if(mToGregorianDateAndTime.equals(mFromGregorianDateAndTime) || mToGregorianDateAndTime.compareTo(mFromGregorianDateAndTime) < 0)
		{			
			alertMsg = getString(R.string.from_must_be_earlier_than_to);
		} 
		
		if(alertMsg == null && dateAndTimeOverlap())
		{
			alertMsg = getString(R.string.overlapping_events);
		}
		
		if(alertMsg == null)
		{
			return true;
		}
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(alertMsg);
			// The buttons are chosen by comparing the message text, so the two message strings
			// must differ.
			if(alertMsg.equals(getString(R.string.from_must_be_earlier_than_to)))
			{
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int id) 
					{
						
					}
				});
	        }
			else if(alertMsg.equals(getString(R.string.overlapping_events)))
	        {
				// Overlap is a soft error: the positive button creates the event anyway, and the
				// negative one only closes the alert.
				builder.setPositiveButton(R.string.create_event_anyway, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int id) 
					{
						createEvent();
					}
				});
				builder.setNegativeButton(R.string.dont_create_event, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{	 
					}
				});
	        }
			AlertDialog alert = builder.create();
        	
			// Button text is 19 on extra-large screens and 15 otherwise.
			float ButtonTextSize = 15;
			int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
			if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) 
	    	{
				ButtonTextSize = 19;
	    	}
			
			// The buttons are fetched after show because AlertDialog creates them when it is
			// shown.
			alert.show();
			alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(ButtonTextSize);
			alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(ButtonTextSize);
			
		}    		
		return false;
	}
    
    /**
     * Builds the event from the current fields and adds it to the shared in-memory list and to the
     * database. It then re-arms alarms and returns the start as text under EVENTSTARTTIME before
     * closing.
     */
    protected void createEvent()
	{    	
		// This is the same shared list that dateAndTimeOverlap scans.
		EventList eventList = GlobalEvents.mEventList;		
		EventProperties properties = new EventProperties(getBaseContext(),
																		mFromGregorianDateAndTime,
																		mToGregorianDateAndTime, 																		
																		mEventDescriptionEditText.getText().toString(),
																		Integer.toString(mRepeatFrequency), 
																		Integer.toString(mReminderTiming));  
		eventList.AddEvent(properties);
		
		GlobalEvents.addToDb(getBaseContext(), properties);
		
		Intent data = new Intent();
		Bundle timeBundle = new Bundle();
			
		// The start goes back in its toString form, the same date-space-time text that the display
		// methods split.
		timeBundle.putSerializable("EVENTSTARTTIME", mFromGregorianDateAndTime.toString());
		data.putExtras(timeBundle);
		
        GlobalEvents.initEventAlarm(getBaseContext(), true);
        
		setResult(RESULT_OK, data);			
		finish();
	}
    
    private void initJCStrings()
    {
        mRes = getResources();

        JC_LETTERS = mRes.getStringArray(R.array.JC_LETTERS);
        JC_MONTHS = mRes.getStringArray(R.array.JC_MONTHS);
        JC_DAYS = mRes.getStringArray(R.array.JC_HDAY);	    
    }
    
   
    private void initRepeatTypes()
    {
    	// The positions here are the stored repeat codes, with 0 meaning no repeat.
    	mRepeatTypes = new CharSequence[7];
    	mRepeatTypes[0] = getString(R.string.no_repeat);
    	mRepeatTypes[1] = getString(R.string.daily_repeat);
    	mRepeatTypes[2] = getString(R.string.weekly_repeat);
    	mRepeatTypes[3] = getString(R.string.gregorian_monthly_repeat);
    	mRepeatTypes[4] = getString(R.string.jewish_monthly_repeat);
    	mRepeatTypes[5] = getString(R.string.gregorian_yearly_repeat);
    	mRepeatTypes[6] = getString(R.string.jewish_yearly_repeat);
    }
    
    private void initReminderTypes()
    {
    	// The positions here are the stored reminder codes; 1 is the default on-time entry.
    	mReminderTypes = new CharSequence[7];
    	mReminderTypes[0] = getString(R.string.no_reminder);
    	mReminderTypes[1] = getString(R.string.reminder_on_time);
    	mReminderTypes[2] = getString(R.string.reminder_5_min_before);
    	mReminderTypes[3] = getString(R.string.reminder_15_min_before);
    	mReminderTypes[4] = getString(R.string.reminder_1_hour_before);
    	mReminderTypes[5] = getString(R.string.reminder_1_day_before);
    	mReminderTypes[6] = getString(R.string.reminder_1_week_before);
    }
    
    /**
     * From dialogs are created here from the current start, while To dialogs are the prebuilt
     * fields. An unknown id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) 
    {
    	Dialog dialog;
        // Time dialogs follow the device's 12 or 24 hour setting.
        Boolean hourFormat = android.text.format.DateFormat.is24HourFormat(this);
        
        switch (id) {
            case FROM_GREGORIAN_DATE_UPDATE_DIALOG_ID:
                dialog = new DatePickerDialog(this, mGregorianDateSetListener, mFromGregorianDateAndTime.m_nYear,
                		mFromGregorianDateAndTime.m_nMonth, mFromGregorianDateAndTime.m_nDay);
                break;
            case FROM_HEBREW_DATE_UPDATE_DIALOG_ID:
                dialog = new JewishDatePickerDialog(this, mJewishDateSetListener, mHFromdate.hyear, mHFromdate.hmonth, mHFromdate.hday);        
                break;
            case FROM_TIME_UPDATE_DIALOG_ID:
                dialog = new TimePickerDialog(this, mTimeSetListener, mFromGregorianDateAndTime.m_nHour,
                		mFromGregorianDateAndTime.m_nMinute, hourFormat);
                break;
            case TO_GREGORIAN_DATE_UPDATE_DIALOG_ID:
                dialog = mGregorianToDateDialog;
                break;
            case TO_HEBREW_DATE_UPDATE_DIALOG_ID:
                dialog = mJewishToDateDialog;
                break;
            case TO_TIME_UPDATE_DIALOG_ID:
            	dialog = mToTimeDialog;
            	break;
            default:
                dialog = null;
                break;
        }
        
        return dialog;
    }
    
    /**
     * Splits the start's text at its first space into date and time, so DateAndTime.toString must
     * contain that space. The date label is Hebrew or Gregorian depending on the calendar mode.
     */
    private void updateFromDateAndTimeDisplay()
    {
    	String fromDateAndTimeStr = mFromGregorianDateAndTime.toString();
    	int spaceLocation = fromDateAndTimeStr.indexOf(' ');
    	String dateStr = fromDateAndTimeStr.substring(0, spaceLocation);
    	String timeStr = fromDateAndTimeStr.substring(spaceLocation + 1, fromDateAndTimeStr.length());
    	
    	if(JewishCalendarView.isJewishCalendar())
        {
    		String jewishDateStr = mHFromdate.toJewishDateString(JC_LETTERS, JC_MONTHS, JC_DAYS);    		
    		mPickFromDateButton.setText(jewishDateStr);
        }
        else
        {
        	mPickFromDateButton.setText(dateStr);
        }  
    	// In 12-hour mode the H:mm text is reformatted, e.g. 14:05 becomes 2:05PM. If parsing
    	// fails, the raw text is kept.
    	if(DateFormat.is24HourFormat(this))
    	{
    		mPickFromTimeButton.setText(timeStr); 
    	}
    	else
    	{
    		SimpleDateFormat f1 = new SimpleDateFormat("H:mm");  
    		SimpleDateFormat f2 = new SimpleDateFormat("h:mma");               
    		try {
    			mPickFromTimeButton.setText(f2.format(f1.parse(timeStr)).toUpperCase()); 
    		} catch (ParseException e) {                
    			mPickFromTimeButton.setText(timeStr); 
    			e.printStackTrace();                
    		}  
    	}
    }
    
    /**
     * Same display steps as updateFromDateAndTimeDisplay, for the end, reading mHTodate in Hebrew
     * mode.
     */
    private void updateToDateAndTimeDisplay()
    {
    	String toDateAndTimeStr = mToGregorianDateAndTime.toString();
    	
    	int spaceLocation = toDateAndTimeStr.indexOf(' ');
    	String dateStr = toDateAndTimeStr.substring(0, spaceLocation);
    	String timeStr = toDateAndTimeStr.substring(spaceLocation + 1, toDateAndTimeStr.length());

    	if(JewishCalendarView.isJewishCalendar())
        {
    		String jewishDateStr = mHTodate.toJewishDateString(JC_LETTERS, JC_MONTHS, JC_DAYS);    		
        	mPickToDateButton.setText(jewishDateStr);
        }
        else
        {
        	mPickToDateButton.setText(dateStr);
        }  
    	
    	if(DateFormat.is24HourFormat(this))
    	{
    		mPickToTimeButton.setText(timeStr); 
    	}
    	else
    	{
    		SimpleDateFormat f1 = new SimpleDateFormat("H:mm");  
    		SimpleDateFormat f2 = new SimpleDateFormat("h:mma");  
               
    		try {
    			mPickToTimeButton.setText(f2.format(f1.parse(timeStr)).toUpperCase()); 
    		} catch (ParseException e) {                
    			mPickToTimeButton.setText(timeStr); 
    			e.printStackTrace();                
    		}  
    	}
    }
    
    /**
     * The end is 60*60*1000 ms, one hour, after the start and can roll to the next day: 23:30
     * gives 00:30 the next day. Both end points get Hebrew mirrors.
     */
    private void initDateAndTimeMembers(int nYear, int nMonth, int nDay, int nHour, int nMinute)
    {
    	mFromGregorianDateAndTime = new DateAndTime(nYear, nMonth, nDay, nHour, nMinute);                
         
    	JewishCal.SetGdate(mHFromdate, nDay, nMonth + 1, nYear);
         
    	mToGregorianDateAndTime = mFromGregorianDateAndTime.getMilliSecondsAfterDateAndTime(60 * 60 * 1000);
         
    	JewishCal.SetGdate(mHTodate, mToGregorianDateAndTime.m_nDay, mToGregorianDateAndTime.m_nMonth + 1, mToGregorianDateAndTime.m_nYear);
    }
    
    /**
     * Builds the three To dialogs from the initial end. They live as long as the activity and are
     * updated by the listeners rather than recreated.
     */
    private void initToDateAndTimeDialogs()
    {
    	mGregorianToDateDialog = new DatePickerDialog(this, mGregorianDateSetListener, mToGregorianDateAndTime.m_nYear,
            		mToGregorianDateAndTime.m_nMonth, mToGregorianDateAndTime.m_nDay);
    	mJewishToDateDialog = new JewishDatePickerDialog(this, mJewishDateSetListener, mHTodate.hyear, mHTodate.hmonth, mHTodate.hday);
    	mToTimeDialog = new TimePickerDialog(this, mTimeSetListener, mToGregorianDateAndTime.m_nHour,
           		mToGregorianDateAndTime.m_nMinute, DateFormat.is24HourFormat(this));
    }
    /**
     * Scans every stored event and returns true on the first match. Overlap means the same start,
     * the same end, an existing start strictly inside the new range, or the new start strictly
     * inside an existing range. Example: against an existing 10:00 to 11:00, a new 10:30 to 12:00
     * matches the last test, while a new 09:00 to 10:00 matches none, so back-to-back events pass.
     */
    private boolean dateAndTimeOverlap()
    {
    	EventList eventList = GlobalEvents.mEventList;  
		for(int i = 0; i < eventList.mEventsProperties.size(); i++)
		{
			EventProperties eventProperties = eventList.mEventsProperties.get(i);
			if(mFromGregorianDateAndTime.equals(eventProperties.getEventStartDateAndTime()) 
			|| (mToGregorianDateAndTime.equals(eventProperties.getEventEndDateAndTime())) 
			|| (mFromGregorianDateAndTime.compareTo(eventProperties.getEventStartDateAndTime()) < 0 && eventProperties.getEventStartDateAndTime().compareTo(mToGregorianDateAndTime) < 0)
			|| (eventProperties.getEventStartDateAndTime().compareTo(mFromGregorianDateAndTime) < 0 && mFromGregorianDateAndTime.compareTo(eventProperties.getEventEndDateAndTime()) < 0))			
			{
				return true;
			}				
		}
		return false;    	
    }
}
