/*
 * Edits one stored event: its description, its start and end as Gregorian date-and-time values
 * with Hebrew date mirrors, a repeat choice and a reminder choice. onCreate loads the selected
 * entry from the shared event list. It then builds the working values, the reusable end pickers,
 * the Hebrew name tables, the two option lists and the views, in that order, because each step
 * reads what an earlier one set. One Gregorian date listener, one Hebrew date listener and one
 * time listener serve both the start and end pickers; a flag set by the button that opened the
 * picker tells them which side to change, and a start change shifts the end by the same amount. OK
 * checks order and overlap, then writes the values back, updates the database row, re-arms alarms
 * and returns the start time; Cancel returns a canceled result.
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

/**
 * Keeps the working start and end in member fields; they go back into the event object only when
 * it is saved or the configuration changes.
 */
public class Event extends Activity {
	
	/** Members */
	// Event properties:
	private EventProperties mEventProps;
	
	// Basic layout:
	private EditText mEventDescriptionEditText;
	/**
	 * Labels for the chosen repeat and reminder options, taken from mRepeatTypes and
	 * mReminderTypes by index.
	 */
	private TextView mRepeatType;
	private TextView mReminderType;
	/**
	 * Each picker button shows the current start or end date or time and opens the matching picker
	 * when tapped.
	 */
	private Button mPickFromDateButton;
	private Button mPickFromTimeButton;
	private Button mPickToDateButton;
	private Button mPickToTimeButton;
	private Button mOkButton;
	private Button mCancelButton;
	/**
	 * Tapping either container opens a single-choice list for repeat or reminder.
	 */
	private LinearLayout mRepeatEventLinearLayout;
	private LinearLayout mEventReminderLinearLayout;
	
	// Dialogs:
	private DatePickerDialog mGregorianToDateDialog;
	/**
	 * The end pickers are built once and held, so the listeners can push a shifted end into them
	 * with updateDate and updateTime; the start pickers are created in onCreateDialog instead.
	 */
	private JewishDatePickerDialog mJewishToDateDialog;	
	private TimePickerDialog mToTimeDialog;
	
	// Resources:
	private Resources mRes;
	
	// Repeat and reminder:
	private int mRepeatFrequency;
	/**
	 * Both values are indexes into the option label arrays and are stored in the event as decimal
	 * strings, so 4 is saved as "4".
	 */
	private int mReminderTiming;
	
	// DateAndTime holders:
	private DateAndTime mFromGregorianDateAndTime;
	/**
	 * Hebrew mirrors of the start and end days, recomputed with SetGdate or SetHdate whenever a
	 * day changes; the Hebrew pickers and the date buttons read them.
	 */
	private HdateClass mHFromdate = new HdateClass();
	private DateAndTime mToGregorianDateAndTime;
	private HdateClass mHTodate = new HdateClass();
	
	// User selection:
	private boolean m_bUserChangedFromDateAndTime;
	
	// Jewish calendar strings:
	private String[] JC_LETTERS = null;
	/**
	 * Name tables passed to toJewishDateString; initJCStrings fills them, and it must run before
	 * any display update.
	 */
	private String[] JC_MONTHS = null; 
	private String[] JC_DAYS = null;
	
    // Constants:
    static final int FROM_GREGORIAN_DATE_UPDATE_DIALOG_ID = 0;
    /**
     * Ids passed to showDialog and dispatched in onCreateDialog.
     */
    static final int FROM_HEBREW_DATE_UPDATE_DIALOG_ID = 1;
    static final int FROM_TIME_UPDATE_DIALOG_ID = 2;
    static final int TO_GREGORIAN_DATE_UPDATE_DIALOG_ID = 3;
    static final int TO_HEBREW_DATE_UPDATE_DIALOG_ID = 4;
    static final int TO_TIME_UPDATE_DIALOG_ID = 5;
    
    // Arrays holding the string values of the opts in repeat and reminder popup dialogs:
    private CharSequence[] mRepeatTypes;
    /**
     * Option labels whose positions are the stored codes, 0 to 6 in both lists.
     */
    private CharSequence[] mReminderTypes;

    /** Listeners */
    private DatePickerDialog.OnDateSetListener mGregorianDateSetListener =
        new DatePickerDialog.OnDateSetListener() {
        	
            // Applies a Gregorian pick to the start or the end, decided by
            // m_bUserChangedFromDateAndTime: the From buttons set it true and the To buttons set
            // it false before opening a picker.
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            	long prevFromTimeInMilliSeconds;
            	long prevToTimeInMilliSeconds;
            	long currentFromTimeInMilliSeconds;
            	long diffInMilliSeconds;
            	
            	if(m_bUserChangedFromDateAndTime)
            	{
            		// Both previous instants are read before the start changes, so the shift below
            		// measures the actual move.
            		prevFromTimeInMilliSeconds = mFromGregorianDateAndTime.toTime().toMillis(false);
            		prevToTimeInMilliSeconds = mToGregorianDateAndTime.toTime().toMillis(false);
	                mFromGregorianDateAndTime.m_nYear = year;
	                mFromGregorianDateAndTime.m_nMonth = monthOfYear;
	                mFromGregorianDateAndTime.m_nDay = dayOfMonth;
	                // DateAndTime months are zero-based, as in DatePicker, while SetGdate takes a
	                // one-based month, hence the +1.
	                JewishCal.SetGdate(mHFromdate, dayOfMonth, monthOfYear + 1, year);
	                updateFromDateAndTimeDisplay();
	                // The end moves only if it was not before the start, and it moves by the same
	                // span as the start, which keeps the duration. For example, with start 10:00
	                // and end 11:00, moving the start one day later gives a diff of 86,400,000 ms,
	                // and the end becomes 11:00 the next day.
	                if(prevFromTimeInMilliSeconds <= prevToTimeInMilliSeconds)
	                {
		                currentFromTimeInMilliSeconds = mFromGregorianDateAndTime.toTime().toMillis(false);
	                	diffInMilliSeconds = currentFromTimeInMilliSeconds - prevFromTimeInMilliSeconds;
	                	mToGregorianDateAndTime = mToGregorianDateAndTime.getMilliSecondsAfterDateAndTime(diffInMilliSeconds);
	                	// The Hebrew end mirror follows the shifted Gregorian end.
	                	JewishCal.SetGdate(mHTodate, mToGregorianDateAndTime.m_nDay, mToGregorianDateAndTime.m_nMonth+1, mToGregorianDateAndTime.m_nYear);
	    	            // Keeps the held Gregorian end picker in step, so it opens on the shifted
	    	            // date.
	    	            mGregorianToDateDialog.updateDate(mToGregorianDateAndTime.m_nYear, mToGregorianDateAndTime.m_nMonth, mToGregorianDateAndTime.m_nDay);
	                	updateToDateAndTimeDisplay();
	                }
            	}
            	else
    	        {
	                // End-only change: the start is left as it is, and the order is checked later
	                // by isValidEvent.
	                mToGregorianDateAndTime.m_nYear = year;
	                mToGregorianDateAndTime.m_nMonth = monthOfYear;
	                mToGregorianDateAndTime.m_nDay = dayOfMonth;
	                JewishCal.SetGdate(mHTodate, dayOfMonth, monthOfYear + 1, year);
	                updateToDateAndTimeDisplay();
    	        }
            }
        };
        
    private JewishDatePickerDialog.OnJewishDateSetListener mJewishDateSetListener =
        new JewishDatePickerDialog.OnJewishDateSetListener() {
        	
            // Hebrew counterpart of the Gregorian listener: the picked Hebrew date is converted
            // with SetHdate, and the Gregorian fields are read back from the HdateClass.
            public void onDateSet(JewishDatePicker view, int year, int monthOfYear,int dayOfMonth) {
            	long prevFromTimeInMilliSeconds;
            	long prevToTimeInMilliSeconds;
            	long currentFromTimeInMilliSeconds;
            	long diffInMilliSeconds;

		        if(m_bUserChangedFromDateAndTime)
            	{   
            		// Taken before SetHdate changes the start, so the shift below uses the start's
            		// value before the pick.
            		prevFromTimeInMilliSeconds = mFromGregorianDateAndTime.toTime().toMillis(false);
            		prevToTimeInMilliSeconds = mToGregorianDateAndTime.toTime().toMillis(false);
		            
		        	JewishCal.SetHdate(mHFromdate, dayOfMonth, monthOfYear, year);
                    mFromGregorianDateAndTime.m_nYear = mHFromdate.gyear;
                    // gmonth is one-based; subtracting 1 gives the zero-based DateAndTime month.
                    mFromGregorianDateAndTime.m_nMonth = mHFromdate.gmonth - 1;
                    mFromGregorianDateAndTime.m_nDay = mHFromdate.gday;
                    updateFromDateAndTimeDisplay();
                    // Same rule as the Gregorian listener: the end shifts by the start's move only
                    // when it was not before the start.
                    if(prevFromTimeInMilliSeconds <= prevToTimeInMilliSeconds)
                    {
    	                currentFromTimeInMilliSeconds = mFromGregorianDateAndTime.toTime().toMillis(false);
                    	diffInMilliSeconds = currentFromTimeInMilliSeconds - prevFromTimeInMilliSeconds;
                    	mToGregorianDateAndTime = mToGregorianDateAndTime.getMilliSecondsAfterDateAndTime(diffInMilliSeconds);
                    	JewishCal.SetGdate(mHTodate, mToGregorianDateAndTime.m_nDay, mToGregorianDateAndTime.m_nMonth+1, mToGregorianDateAndTime.m_nYear);
                      	
    	                // Refreshes the held Hebrew end picker from the recomputed Hebrew end
    	                // mirror.
    	                mJewishToDateDialog.updateDate(mHTodate.hyear, mHTodate.hmonth, mHTodate.hday);
                    	updateToDateAndTimeDisplay();
                    }
                }
		        else
		        {
		        	// End-only change: converts the picked Hebrew date and copies its Gregorian
		        	// day into the end.
		        	JewishCal.SetHdate(mHTodate, dayOfMonth, monthOfYear, year);
		        	mToGregorianDateAndTime.m_nYear = mHTodate.gyear;
		            mToGregorianDateAndTime.m_nMonth = mHTodate.gmonth - 1;
		            mToGregorianDateAndTime.m_nDay = mHTodate.gday;
		            updateToDateAndTimeDisplay();
	            }
            }
        };    
        
    /**
     * A From time change can push the kept To across midnight, so the To date mirrors and dialogs
     * are refreshed too.
     */
    private TimePickerDialog.OnTimeSetListener mTimeSetListener =
        new TimePickerDialog.OnTimeSetListener() {
        	
            // Sets only hour and minute; the date fields stay. Under the same shift rule, moving
            // the start from 9:15 to 10:45 adds 5,400,000 ms to the end.
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            	long prevFromTimeInMilliSeconds;
            	long prevToTimeInMilliSeconds;
            	long currentFromTimeInMilliSeconds;
            	long diffInMilliSeconds;
            	
            	if(m_bUserChangedFromDateAndTime)
            	{
	                prevFromTimeInMilliSeconds = mFromGregorianDateAndTime.toTime().toMillis(false);
            		prevToTimeInMilliSeconds = mToGregorianDateAndTime.toTime().toMillis(false);
            		
	        		mFromGregorianDateAndTime.m_nHour = hourOfDay;
	               	 mFromGregorianDateAndTime.m_nMinute = minute;
	               	 updateFromDateAndTimeDisplay();
    	            if(prevFromTimeInMilliSeconds <= prevToTimeInMilliSeconds)
    	            {
        	                 currentFromTimeInMilliSeconds = mFromGregorianDateAndTime.toTime().toMillis(false);
        	                 diffInMilliSeconds = currentFromTimeInMilliSeconds - prevFromTimeInMilliSeconds;
        	                 mToGregorianDateAndTime = mToGregorianDateAndTime.getMilliSecondsAfterDateAndTime(diffInMilliSeconds);
        	                 JewishCal.SetGdate(mHTodate, mToGregorianDateAndTime.m_nDay, mToGregorianDateAndTime.m_nMonth+1, mToGregorianDateAndTime.m_nYear);
        	                 mGregorianToDateDialog.updateDate(mToGregorianDateAndTime.m_nYear, mToGregorianDateAndTime.m_nMonth, mToGregorianDateAndTime.m_nDay);
        	                 mJewishToDateDialog.updateDate(mHTodate.hyear, mHTodate.hmonth, mHTodate.hday);
        	                 mToTimeDialog.updateTime(mToGregorianDateAndTime.m_nHour, mToGregorianDateAndTime.m_nMinute);
        	                 updateToDateAndTimeDisplay();
    	            }
        	    }
        	    else
        	    {
        	    	// End-only change; the end may now come before the start until isValidEvent
        	    	// rejects it.
        	    	mToGregorianDateAndTime.m_nHour = hourOfDay;
	                mToGregorianDateAndTime.m_nMinute = minute;
        	        updateToDateAndTimeDisplay();
        	    }
            }
        };
        
    public void onCreate(Bundle savedInstanceState) {
    	 super.onCreate(savedInstanceState);
    	 // Keeps the soft keyboard hidden when the screen opens, even though the description field
    	 // is editable.
    	 getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    	 setContentView(R.layout.event);
    	 // The selected id serves as an index into the shared list, and dateAndTimeOverlap skips
    	 // that same index.
    	 mEventProps = GlobalEvents.mEventList.getEventProperties(GlobalEvents.m_nSelectedEventId);	   	
    	 // Order matters: the end pickers read the working end values, and initScreenElements
    	 // reads the name tables, the option labels and the event's stored fields.
    	 initDateAndTimeMembers();
    	 initToDateAndTimeDialogs();
    	 initJCStrings();
    	 initRepeatTypes();
    	 initReminderTypes();
         initScreenElements();
    }
    
    /**
     * Binds views from the current layout. It runs again after a configuration change, so it takes
     * description, repeat and reminder from mEventProps.
     */
    private void initScreenElements() {
        mEventDescriptionEditText = (EditText) findViewById(R.id.event_edit);
        mEventDescriptionEditText.setText(mEventProps.getEventDescription());  
        mRepeatType = (TextView) findViewById(R.id.repeat_type);
        // The stored recurrence must parse as an integer from 0 to 6 to index mRepeatTypes; the
        // reminder below follows the same rule.
        mRepeatFrequency = Integer.valueOf(mEventProps.getEventRecurrence()).intValue();
        mRepeatType.setText(mRepeatTypes[mRepeatFrequency]);
        mReminderType = (TextView) findViewById(R.id.reminder_type);
        mReminderTiming = Integer.valueOf(mEventProps.getEventReminder()).intValue();
        mReminderType.setText(mReminderTypes[mReminderTiming]);

        mPickFromDateButton = (Button) findViewById(R.id.change_from_date_button);
        mPickFromDateButton.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				// Points the shared listeners at the start before showing a picker; the To buttons
				// below set the flag to false.
				m_bUserChangedFromDateAndTime = true;
				// Picks the Hebrew or Gregorian picker from the app-wide calendar mode.
				if(JewishCalendarView.isJewishCalendar())
					showDialog(FROM_HEBREW_DATE_UPDATE_DIALOG_ID);
				else
					showDialog(FROM_GREGORIAN_DATE_UPDATE_DIALOG_ID);
			}
        });
        
        mPickFromTimeButton = (Button) findViewById(R.id.change_from_time_button);
        mPickFromTimeButton.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				m_bUserChangedFromDateAndTime = true;
				showDialog(FROM_TIME_UPDATE_DIALOG_ID);
			}
        });
        
        mPickToDateButton = (Button) findViewById(R.id.change_to_date_button);
        mPickToDateButton.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				m_bUserChangedFromDateAndTime = false;
				if(JewishCalendarView.isJewishCalendar())
					showDialog(TO_HEBREW_DATE_UPDATE_DIALOG_ID);
				else
					showDialog(TO_GREGORIAN_DATE_UPDATE_DIALOG_ID);
			}
        });
        
        mPickToTimeButton = (Button) findViewById(R.id.change_to_time_button);
        mPickToTimeButton.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				m_bUserChangedFromDateAndTime = false;              
				showDialog(TO_TIME_UPDATE_DIALOG_ID);
			}
        });
        
        // The buttons are filled only after all four are bound, since each display update writes
        // both the date and the time button of its side.
        updateFromDateAndTimeDisplay();
        updateToDateAndTimeDisplay(); 
        mOkButton = (Button) findViewById(R.id.event_ok);
        mOkButton.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				// On failure, isValidEvent has already shown its alert; for an overlap, that alert
				// can still save.
				if(isValidEvent()) 
				{
					saveEvent();
				}
			}
        });
        
        mCancelButton = (Button) findViewById(R.id.event_cancel);
        mCancelButton.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				// Returns RESULT_CANCELED and leaves the stored event as it was.
				Intent intent = new Intent();
				setResult(RESULT_CANCELED, intent);
				finish();
			}
        });
        
        mRepeatEventLinearLayout = (LinearLayout) findViewById(R.id.repeat_container);
        mRepeatEventLinearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {          	
            	chooseRepeatFrequency();
            }
        });
    	
        mEventReminderLinearLayout = (LinearLayout) findViewById(R.id.reminder_container);
        mEventReminderLinearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	chooseReminderTiming();
            }
        });
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Writes the edits into mEventProps first, because initScreenElements refills the views
		// from it after the layout is inflated again. The start and end members are not reloaded
		// and are shown as they are.
		mEventProps.setEventStartDateAndTime(mFromGregorianDateAndTime);
		mEventProps.setEventEndDateAndTime(mToGregorianDateAndTime);
		mEventProps.setEventDescription(mEventDescriptionEditText.getText().toString());
		mEventProps.setEventRecurrence(Integer.toString(mRepeatFrequency));
		mEventProps.setEventReminder(Integer.toString(mReminderTiming));
		mEventProps.setGdate();
		super.onConfigurationChanged(newConfig);
	    // Inflating the layout again applies resources for the new configuration and replaces the
	    // old views.
	    setContentView(R.layout.event);
	    initScreenElements();
	    closeKeyboard();
	}
	
	/**
	 * Installs a listener that hides the soft keyboard whenever the description field's focus
	 * changes, then requests focus, which fires that listener if focus moves to the field.
	 */
	private void closeKeyboard() {
		mEventDescriptionEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		     @Override
		     public void onFocusChange(View v, boolean hasFocus) {
		       if(v == mEventDescriptionEditText) {
		         //use inputmanager to hide the keyboard
		         InputMethodManager imm = (InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		         imm.hideSoftInputFromWindow(mEventDescriptionEditText.getWindowToken(), 0);
		       }
		     }
		});
		mEventDescriptionEditText.requestFocus();
	}

    /**
     * Shows a single-choice list with the current repeat checked. Picking an item stores its
     * index, updates the label and closes the list at once; there is no OK button.
     */
    private void chooseRepeatFrequency() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);

    	builder.setTitle(getString(R.string.repeat_recurrence_title));
    	builder.setSingleChoiceItems(mRepeatTypes, mRepeatFrequency, new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int item) {
    	    	mRepeatFrequency = item;
    	    	mRepeatType.setText(mRepeatTypes[item]);
    	        dialog.cancel();
    	    }
    	});
	
    	AlertDialog alert = builder.create();
    	alert.show();
    }
	    
    /**
     * Same pattern as chooseRepeatFrequency, for the reminder timing.
     */
    private void chooseReminderTiming() {
    	 AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	 
		 builder.setTitle(getString(R.string.reminder_title));
		 builder.setSingleChoiceItems(mReminderTypes, mReminderTiming, new DialogInterface.OnClickListener() {
		 	public void onClick(DialogInterface dialog, int item) {
		 		mReminderTiming = item;
		 		mReminderType.setText(mReminderTypes[item]);
		 		dialog.cancel();
		     }
		 });
	
		 AlertDialog alert = builder.create();
		 alert.show();
    }
	
    /**
     * Returns true only when the end is strictly after the start and no other event overlaps;
     * otherwise it shows an alert and returns false. An equal start and end fail the first test.
     */
    private boolean isValidEvent() 
	{
		String alertMsg = null;
		if(mToGregorianDateAndTime.equals(mFromGregorianDateAndTime) ||
		   mToGregorianDateAndTime.compareTo(mFromGregorianDateAndTime) < 0)
		{
			alertMsg = getString(R.string.from_must_be_earlier_than_to);
		}
		// The overlap test runs only when the order test passed, so at most one message is shown.
		if(alertMsg == null &&
		   dateAndTimeOverlap())
		{
			alertMsg = getString(R.string.overlapping_events);
		}
		
		if(alertMsg != null)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(alertMsg);

			// The buttons are picked by comparing the message text: an order error gets only an OK
			// button, and an overlap gets save-anyway and don't-save.
			if(alertMsg.equals(getString(R.string.from_must_be_earlier_than_to)))
			{
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   
			           }
				});
			}
			else if(alertMsg.equals(getString(R.string.overlapping_events)))
			{
				builder.setPositiveButton(R.string.save_event_anyway, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int which) {
			        	   // Saving from here stores the event even though isValidEvent returned
			        	   // false, so an overlapping event can still be saved.
			        	   saveEvent();
			           }
				});
				builder.setNegativeButton(R.string.dont_save_event_changes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
						}
				});
			}

			AlertDialog alert = builder.create();
			// Button text size is 19 on extra-large screens and 14 elsewhere.
			float ButtonTextSize = 14;
	        if ((getResources().getConfiguration().screenLayout &
	                Configuration.SCREENLAYOUT_SIZE_MASK) ==
	                Configuration.SCREENLAYOUT_SIZE_XLARGE) {
	        	ButtonTextSize = 19;
	        } 

			// Sizing comes after show(), because AlertDialog creates its buttons when it is shown.
			alert.show();
			alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(ButtonTextSize);
			alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(ButtonTextSize);
				
			return false;
		}
		else
			return true;
	}
	
	/**
	 * Copies the working values into mEventProps and derives its recurrence fields, then writes
	 * the database row. After the write it recomputes the duration, resets the month scan data and
	 * re-initializes alarms before returning.
	 */
	protected void saveEvent() {
		mEventProps.setEventStartDateAndTime(mFromGregorianDateAndTime);
		mEventProps.setEventEndDateAndTime(mToGregorianDateAndTime);
		mEventProps.setEventDescription(mEventDescriptionEditText.getText().toString());
		mEventProps.setEventRecurrence(Integer.toString(mRepeatFrequency));
		mEventProps.setEventReminder(Integer.toString(mReminderTiming));
		mEventProps.setGdate();
		mEventProps.setEventRepeatTimes();
		mEventProps.calcEventLastRecurrenceDateAndTime();
		GlobalEvents.updateDbRow(getBaseContext(), mEventProps);
		mEventProps.calcEventDurationInDays();
        mEventProps.resetMonthEventsScanParams();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The caller receives the start as the DateAndTime string, under the key EVENTSTARTTIME.
		bundle.putSerializable("EVENTSTARTTIME", mFromGregorianDateAndTime.toString());				
		intent.putExtras(bundle);
		GlobalEvents.initEventAlarm(getBaseContext(), true);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Loads the Hebrew letter, month and day name arrays that toJewishDateString uses.
	 */
	private void initJCStrings() {
		mRes = getResources();
		JC_LETTERS = mRes.getStringArray(R.array.JC_LETTERS);
		JC_MONTHS = mRes.getStringArray(R.array.JC_MONTHS);
		JC_DAYS = mRes.getStringArray(R.array.JC_HDAY);
	}
	
    /**
     * Positions are the stored recurrence codes, from 0 for no repeat to 6 for Jewish yearly;
     * reordering them would change what saved events mean.
     */
    private void initRepeatTypes() {
    	mRepeatTypes = new CharSequence[7];
    	mRepeatTypes[0] = getString(R.string.no_repeat);
    	mRepeatTypes[1] = getString(R.string.daily_repeat);
    	mRepeatTypes[2] = getString(R.string.weekly_repeat);
    	mRepeatTypes[3] = getString(R.string.gregorian_monthly_repeat);
    	mRepeatTypes[4] = getString(R.string.jewish_monthly_repeat);
    	mRepeatTypes[5] = getString(R.string.gregorian_yearly_repeat);
    	mRepeatTypes[6] = getString(R.string.jewish_yearly_repeat);
    }
    
    /**
     * Positions are the stored reminder codes, from 0 for no reminder to 6 for one week before.
     */
    private void initReminderTypes() {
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
     * Builds the working start and end from the event's stored values and computes their Hebrew
     * mirrors; this must run before the end pickers are built and before any display update.
     */
    private void initDateAndTimeMembers() {
    	mFromGregorianDateAndTime = new DateAndTime(mEventProps.getEventStartDateAndTime());
    	JewishCal.SetGdate(mHFromdate, mFromGregorianDateAndTime.m_nDay, mFromGregorianDateAndTime.m_nMonth+1, mFromGregorianDateAndTime.m_nYear);
    	mToGregorianDateAndTime = new DateAndTime(mEventProps.getEventEndDateAndTime());
    	JewishCal.SetGdate(mHTodate, mToGregorianDateAndTime.m_nDay, mToGregorianDateAndTime.m_nMonth+1, mToGregorianDateAndTime.m_nYear);
    }
    
    /**
     * Builds the reusable end pickers from the end values now held; the time picker follows the
     * device's 12/24-hour setting.
     */
    private void initToDateAndTimeDialogs() {
    	mGregorianToDateDialog = new DatePickerDialog(this, mGregorianDateSetListener, mToGregorianDateAndTime.m_nYear, mToGregorianDateAndTime.m_nMonth, mToGregorianDateAndTime.m_nDay);
    	mJewishToDateDialog = new JewishDatePickerDialog(this, mJewishDateSetListener, mHTodate.hyear, mHTodate.hmonth, mHTodate.hday);
    	mToTimeDialog = new TimePickerDialog(this, mTimeSetListener, mToGregorianDateAndTime.m_nHour, mToGregorianDateAndTime.m_nMinute, DateFormat.is24HourFormat(this));
    }
    
    /**
     * Start ids build a picker from the current start values; end ids return the held pickers. Any
     * other id returns null.
     */
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;
    	Boolean hourFormat = DateFormat.is24HourFormat(this);

        switch (id) {
        case FROM_GREGORIAN_DATE_UPDATE_DIALOG_ID:
            dialog = new DatePickerDialog(this, mGregorianDateSetListener, mFromGregorianDateAndTime.m_nYear, mFromGregorianDateAndTime.m_nMonth, mFromGregorianDateAndTime.m_nDay);
            break;
        case FROM_HEBREW_DATE_UPDATE_DIALOG_ID:
        	dialog = new JewishDatePickerDialog(this, mJewishDateSetListener, mHFromdate.hyear, mHFromdate.hmonth, mHFromdate.hday);
            break;
        case FROM_TIME_UPDATE_DIALOG_ID:
        	dialog = new TimePickerDialog(this, mTimeSetListener, mFromGregorianDateAndTime.m_nHour, mFromGregorianDateAndTime.m_nMinute, hourFormat);
        	break;
        case TO_GREGORIAN_DATE_UPDATE_DIALOG_ID:
        	dialog = mGregorianToDateDialog;
            break;
        case TO_HEBREW_DATE_UPDATE_DIALOG_ID:
        	dialog = mJewishToDateDialog;
            break;
        case TO_TIME_UPDATE_DIALOG_ID:
        	dialog = mToTimeDialog;
        }
        return dialog;
    }
    
    /**
     * Scans every other event in the shared list and returns true on the first match. A match is
     * an equal start, an equal end, another event's start strictly inside this one, or this start
     * strictly inside another event. Editing 10:00–11:00 against 10:30–12:00 matches the third
     * test; against 9:00–10:00 nothing matches, so touching ends are allowed.
     */
    private boolean dateAndTimeOverlap()
    {
    	Boolean bOverlap = false;
    	EventList eventList = GlobalEvents.mEventList;
    	
    	for(int i=0; i<eventList.mEventsProperties.size(); i++)
    	{
    		// The edited event is not compared with itself
    		if(i == GlobalEvents.m_nSelectedEventId)
    			continue;
    		EventProperties eventProperties = eventList.mEventsProperties.get(i);
    		if(mFromGregorianDateAndTime.equals(eventProperties.getEventStartDateAndTime()) ||
    		   mToGregorianDateAndTime.equals(eventProperties.getEventEndDateAndTime()) ||
    		   (mFromGregorianDateAndTime.compareTo(eventProperties.getEventStartDateAndTime()) < 0 &&
    		   eventProperties.getEventStartDateAndTime().compareTo(mToGregorianDateAndTime) < 0) ||
    		   (eventProperties.getEventStartDateAndTime().compareTo(mFromGregorianDateAndTime) < 0 &&
    		   mFromGregorianDateAndTime.compareTo(eventProperties.getEventEndDateAndTime()) < 0))
    		{
    			bOverlap = true;
    			break;
    		}
    	}
    	
    	return bOverlap;
    }
    
    private void updateFromDateAndTimeDisplay()
    {
    	String fromDateAndTimeStr = mFromGregorianDateAndTime.toString();
    	// Splits the DateAndTime string at its first space into date and time, so the string must
    	// contain a space.
    	int spaceLocation = fromDateAndTimeStr.indexOf(' ');
    	String dateStr = fromDateAndTimeStr.substring(0, spaceLocation);
    	String timeStr = fromDateAndTimeStr.substring(spaceLocation+1, fromDateAndTimeStr.length());
        // In Hebrew mode the button shows the Hebrew mirror instead of the Gregorian date text.
        if(JewishCalendarView.isJewishCalendar()) {
        	String jewishDateStr = mHFromdate.toJewishDateString(JC_LETTERS, JC_MONTHS, JC_DAYS);
        	mPickFromDateButton.setText(jewishDateStr);
        }
        else {
        	mPickFromDateButton.setText(dateStr);	
        }
        if(DateFormat.is24HourFormat(this))
        {
        	mPickFromTimeButton.setText(timeStr);
        }
        else
        {
        	// In 12-hour mode the 24-hour text is parsed and reformatted, so 14:05 becomes 2:05PM
        	// in an English locale; if parsing fails, the raw time text is shown.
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
     * Same steps as updateFromDateAndTimeDisplay, for the end side, using mToGregorianDateAndTime
     * and mHTodate.
     */
    private void updateToDateAndTimeDisplay()
    {
    	String toDateAndTimeStr = mToGregorianDateAndTime.toString();
    	int spaceLocation = toDateAndTimeStr.indexOf(' ');
    	String dateStr = toDateAndTimeStr.substring(0, spaceLocation);
    	String timeStr = toDateAndTimeStr.substring(spaceLocation+1, toDateAndTimeStr.length());
        if(JewishCalendarView.isJewishCalendar()) {
        	String jewishDateStr = mHTodate.toJewishDateString(JC_LETTERS, JC_MONTHS, JC_DAYS);
        	mPickToDateButton.setText(jewishDateStr);
        }
        else {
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
}
