/*
 * Main Android activity that shows a 42-box month grid in either the Hebrew or the Gregorian
 * calendar, and keeps the selected date in two forms that must stay in step: jdate (Hebrew fields
 * plus their Gregorian equivalents) and the static Time mViewCalendar. Arrows, swipes, box clicks,
 * menu items and the date-picker dialogs first change one of these dates. They then call
 * setCursor, which clamps the range through CheckValidDate and rebuilds mCursor, and finally draw
 * or drawG, which read mCursor to fill, color and outline the boxes and the info line. The
 * calendar type is a static flag saved in the activity's preferences; it decides which date is the
 * source of the selection, how getCol maps boxes to weekday columns and which redraw path runs.
 * Picking an already-selected day, or long-clicking a day, opens the day-events list or a
 * new-event screen with the Gregorian date, and their results trigger a redraw.
 */
package com.sec.jewishcalendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.sec.jewishcalendar.calculation.HdateClass;
import com.sec.jewishcalendar.calculation.JewishCal;
import com.sec.jewishcalendar.events.DayEvents;
import com.sec.jewishcalendar.events.EventsProvider;
import com.sec.jewishcalendar.events.GlobalEvents;
import com.sec.jewishcalendar.events.MonthEvents;
import com.sec.jewishcalendar.events.NewEvent;
import com.sec.jewishcalendar.events.alarm.InitAlarmService;
import com.sec.jewishcalendar.hebDatePicker.JewishDatePicker;
import com.sec.jewishcalendar.hebDatePicker.JewishDatePickerDialog;

import java.util.Calendar;
import java.util.Locale;

public class JewishCalendarView extends Activity implements View.OnClickListener, View.OnTouchListener,
        AbsListView.OnScrollListener, View.OnLongClickListener {

    /**
     * Static, so one Gregorian view date is shared by every instance and can be read through the
     * class. Its month is 0-based as in Time, which is why every conversion into jdate adds 1 and
     * every copy back from jdate subtracts 1.
     */
    public static Time mViewCalendar = new Time();
    /**
     * Today's date as a Time. drawG compares against it to outline the today box, and onResume
     * refreshes it.
     */
    private Time mSavedTime = new Time();
    /**
     * Translates a grid (row, col) into a day number and an in-month flag. setCursor replaces it
     * whenever the viewed month changes, choosing the Hebrew or Gregorian implementation by
     * isJewishCalendar; draw and drawG assume it matches the current selection.
     */
    private TwDayOfMonthCursorInterface mCursor = null;
    /**
     * Six weeks of seven boxes. The layout must provide this many day buttons with consecutive ids
     * starting at d1, because several loops address them as d1 + offset.
     */
    private final int mNumBut = 42;
    private DatePickerDialog.OnDateSetListener mDateSetListener;
    private JewishDatePickerDialog.OnJewishDateSetListener mJewishDateSetListener;
    /**
     * Ids passed to showDialog and removeDialog and matched in onCreateDialog.
     */
    static final int DATE_DIALOG_ID = 0;
    static final int JEWISH_DATE_DIALOG_ID = 1;

    private int mMonthWeekNumColor;
    private int mMonthOtherMonthDayNumberColor;
    private int mMonthDayNumberColor;
    private int mMonthSaturdayNumberColor;
    private int mMonthFridayNumberColor;
    private int mMonthHoliDayColor;
    private int mMonthheads;
    private int mMontAsro;
    private int mMonthFastDayColor;
    /**
     * Loaded from preferences in InitializeUI and toggled from the menu. True selects the Hebrew
     * grid, the reversed columns in getCol and jdate as the source of the selection.
     */
    private static boolean isJewishCalendar = true;
    private int mDayTextSize;
    private int mMounthYearTextSize;
    private int mMounthYearTextSize_Small;
    private int mWeekBannerTextSize;
    private int mWeekBannerTextSizeSmall;
    private int mPrevNextDayTextSize;
    private int infoFieldTextSize;

    // Objects for navigation through the calendar
    private Button mInfo;
    private Button mMonthTitle;
    private Button mYearTitle;
    private Button mPrevMonthArrow;
    private Button mNextMonthArrow;
    private Button mPrevYearArrow;
    private Button mNextYearArrow;

    /**
     * Selected date in Hebrew form, together with its Gregorian gday, gmonth (1-based) and gyear,
     * which the event screens, the zmanim screen and the info line read.
     */
    private HdateClass jdate = new HdateClass();
    /**
     * Today's date in the same form; draw compares it with each box to mark today.
     */
    private HdateClass jtoday = new HdateClass();
    /**
     * Scratch date filled for each box in draw and drawG, so that the per-box conversions never
     * disturb jdate.
     */
    private HdateClass tmpJdate = new HdateClass();
    private Resources res = null;
    /**
     * String tables filled in InitializeUI. JC_DAYS and JC_MONTHS are indexed directly by Hebrew
     * day and month numbers, JC_HOLIDAYS by the code from JewishCal.GetHolyday, and JC_GMONTHS by
     * the 0-based Time month.
     */
    private String[] JC_LETTERS = null;
    private String[] JC_MONTHS = null;
    private String[] JC_GMONTHS = null;
    private String[] JC_DAYS = null;
    private String[] JC_HOLIDAYS = null;
    private String[] JC_Week = null;
    /**
     * Stays 1.0 when the font-scale setting cannot be read, so no title shrinking happens in that
     * case.
     */
    float systemFontScale = (float) 1.0;

    /**
     * Set true on touch down and false on touch up in onTouch. onLongClick does nothing while it
     * is false.
     */
    private static boolean enableLongClick = true;
    /**
     * Touch-down coordinates, kept between the down and up events so onTouch can measure the drag.
     */
    private float downXValue;
    private float downYValue;

    /**
     * Passed to GetHolyday only when building the info line; the grid colors use a literal 0
     * instead.
     */
    private int mDiaspora = 0;

    Intent intent = new Intent(Intent.ACTION_MAIN);

    // App Preferences
    String ListPreference;
    String editTextPreference;
    String secondEditTextPreference;
    boolean CheckboxPreference;
    String ringtonePreference;
    String customPref;
    
    /**
     * Request code for the day-events and new-event screens; onActivityResult redraws when a
     * result with this code arrives.
     */
    static final int BACK_FROM_EVENT = 0;

    /**
     * Lets other classes learn which calendar type is on screen without touching the field.
     */
    public static boolean isJewishCalendar() {
        return isJewishCalendar;
    }

    // Called only first time we create the app. On orientation change, onConfigurationChanged should be called.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // When super.onCreate returns, the activity is ready for setContentView below.
        super.onCreate(savedInstanceState);
        // Check the font scale
        try {
            // The system font scale drives the title and text shrinking in InitializeUI.
            systemFontScale = android.provider.Settings.System.getFloat(this.getContentResolver(),
                    android.provider.Settings.System.FONT_SCALE);
        } catch (Settings.SettingNotFoundException e) {
            Log.e(this.getClass().getSimpleName(), "Error:cannot take font_scale ", e);
        }
        // initialize from the DB if needed
        if (GlobalEvents.m_bIsInitialized == 0) {
            GlobalEvents.initFromDb(getBaseContext(), getContentResolver().query(EventsProvider.CONTENT_URI, null,
                    null, null, null));
            GlobalEvents.m_bIsInitialized = 1;
        }

        // If the Alarm Service is down, start it
        if (!InitAlarmService.mBisRunning) {
            // When InitAlarmService reports it is not running, a broadcast with this action is
            // sent so a receiver can start it.
            Intent intent = new Intent("alarm_service_start_request");
            sendBroadcast(intent);
        }

        // Initialize the App.
        setContentView(R.layout.table);
        // get current date
        long when = System.currentTimeMillis();
        // Convert the date to Gregorian and Jewish formats.
        mViewCalendar.set(when);
        // jdate starts on today. Time.month is 0-based, so 1 is added to give the 1-based month
        // that SetGdate receives here.
        JewishCal.SetGdate(jdate, mViewCalendar.monthDay, mViewCalendar.month + 1, mViewCalendar.year);
        // mSavedTime and jtoday hold today in both calendars; they are refreshed again in
        // onResume.
        mSavedTime.set(when);
        JewishCal.SetGdate(jtoday, mSavedTime.monthDay, mSavedTime.month + 1, mSavedTime.year);
        // Runs after setContentView, because it looks up views of the inflated table layout.
        InitializeUI();
    }

    public void InitializeUI() {
        // Rebuilds everything tied to the current layout and resources: calendar type, strings,
        // colors, text sizes, buttons, a fresh cursor and the drawing. It is called from onCreate,
        // onResume and after rotation, and it only reads jdate and mViewCalendar, so the selected
        // date survives these calls.
        res = getResources();

        // get last type of calendar Gregorian or Hebrew
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        // Defaults to the Hebrew calendar when the preference has never been saved.
        isJewishCalendar = settings.getBoolean("isJewishCalendar", true);

        // init resources
        JC_LETTERS = res.getStringArray(R.array.JC_LETTERS);
        JC_MONTHS = res.getStringArray(R.array.JC_MONTHS);
        JC_GMONTHS = res.getStringArray(R.array.JC_GMONTHS);
        JC_DAYS = res.getStringArray(R.array.JC_HDAY);
        JC_HOLIDAYS = res.getStringArray(R.array.JC_HOLIDAYS);
        JC_Week = res.getStringArray(R.array.JC_Week);
        mMonthWeekNumColor = res.getColor(R.color.month_week_num_color);
        mMonthOtherMonthDayNumberColor = res.getColor(R.color.month_other_month_day_number);
        mMonthDayNumberColor = res.getColor(R.color.month_day_number);
        // The Saturday and Friday color fields take these two color resources; getDayColor later
        // uses them for columns 7 and 6.
        mMonthSaturdayNumberColor = res.getColor(R.color.month_sunday_number);
        mMonthFridayNumberColor = res.getColor(R.color.month_saturday_number);
        mMonthHoliDayColor = res.getColor(R.color.jewish_holiday);
        mMonthheads = res.getColor(R.color.light_pink);
        mMontAsro = res.getColor(R.color.violet);
        mMonthFastDayColor = res.getColor(R.color.gold);
        mDayTextSize = res.getInteger(R.integer.month_day_text_size);
        mMounthYearTextSize = res.getInteger(R.integer.month_year_text_size);
        mMounthYearTextSize_Small = res.getInteger(R.integer.month_year_text_size_small);

        // Large font scales shrink the month and year titles so they still fit. Example: scale
        // 1.35 removes 6, scale 1.2 removes 4, scale 1.05 removes 2. Exactly 1.3 is not above
        // 1.30, so it lands in the middle branch and removes 4.
        if (systemFontScale > (float) 1.30) {
            mMounthYearTextSize = mMounthYearTextSize - 6;
            mMounthYearTextSize_Small = mMounthYearTextSize_Small - 6;
        } else if (systemFontScale > (float) 1.13) {
            mMounthYearTextSize = mMounthYearTextSize - 4;
            mMounthYearTextSize_Small = mMounthYearTextSize_Small - 4;
        } else if (systemFontScale > (float) 1.00) {
            mMounthYearTextSize = mMounthYearTextSize - 2;
            mMounthYearTextSize_Small = mMounthYearTextSize_Small - 2;
        }

        mWeekBannerTextSize = res.getInteger(R.integer.week_banner_text_size);
        mWeekBannerTextSizeSmall = res.getInteger(R.integer.week_banner_text_size_small);
        mPrevNextDayTextSize = res.getInteger(R.integer.month_prevnextday_text_size);
        infoFieldTextSize = res.getInteger(R.integer.Info_feild_text_size);
        // Low-density screens with a scale above 1.29 also shrink the day, neighbour-day,
        // week-banner and info texts. Example: a 240 dpi screen at scale 1.35 draws day numbers 5
        // smaller, on top of the 6 already taken from the titles above.
        if ((getResources().getDisplayMetrics().densityDpi < 241) && systemFontScale > 1.29) {
            mDayTextSize = mDayTextSize - 5;
            mPrevNextDayTextSize = mPrevNextDayTextSize - 4;
            mWeekBannerTextSize = mWeekBannerTextSize - 4;
            mWeekBannerTextSizeSmall = mWeekBannerTextSizeSmall - 3;
            infoFieldTextSize = infoFieldTextSize - 5;

        }

        // Initialize the navigation Buttons
        initButtons();

        // The cursor is built from the date that owns the selection in each mode: jdate for
        // Hebrew, mViewCalendar for Gregorian.
        if (isJewishCalendar) {
            // update cursor and draw current view
            mCursor = new TwDayOfJewishMonthCursor(jdate.hyear, jdate.hmonth, jdate.hday);
            draw();
        } else {
            mCursor = new TwDayOfMonthCursor(mViewCalendar.year, mViewCalendar.month, mViewCalendar.monthDay);
            drawG();
        }

        // the callback received when the user "sets" the date in the dialog
        mDateSetListener = new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePickerDialog reports a 0-based month, which GGoTo passes unchanged to
                // Time.set.
                GGoTo(dayOfMonth, monthOfYear, year);
            }
        };
        // the callback received when the user "sets" the Jewish date in the dialog
        mJewishDateSetListener = new JewishDatePickerDialog.OnJewishDateSetListener() {

            public void onDateSet(JewishDatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The Hebrew picker's values go straight into HGoTo and then into
                // JewishCal.SetHdate.
                HGoTo(dayOfMonth, monthOfYear, year);
            }
        };
    }

    // Called when the user rotates the screen. Call to InitializeUI() to redraw View in the new orientation.
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Before the layout is replaced, the layout and drawing caches of the 42 day boxes, the
        // info and navigation buttons and the seven week headers are dropped. The table layout is
        // then inflated again and InitializeUI rebinds everything. The previous-month arrow is
        // disabled during the swap; the later setEnabled(true) acts on the new layout's arrow,
        // because initButtons has reassigned the field by then.
        super.onConfigurationChanged(newConfig);

        // clear the previous views and Bitmaps to prevent OOM due to leakage.
        mPrevMonthArrow.setEnabled(false);
        // This relies on the 42 day boxes having consecutive ids starting at d1.
        for (int i = 0; i < mNumBut; i++) {
            ((Button) findViewById(R.id.d1 + i)).getResources().flushLayoutCache();
            ((Button) findViewById(R.id.d1 + i)).destroyDrawingCache();
        }
        mInfo.getResources().flushLayoutCache();
        mInfo.destroyDrawingCache();

        mMonthTitle.getResources().flushLayoutCache();
        mMonthTitle.destroyDrawingCache();
        mYearTitle.getResources().flushLayoutCache();
        mYearTitle.destroyDrawingCache();
        mPrevMonthArrow.getResources().flushLayoutCache();
        mPrevMonthArrow.destroyDrawingCache();
        mNextMonthArrow.getResources().flushLayoutCache();
        mNextMonthArrow.destroyDrawingCache();
        mPrevYearArrow.getResources().flushLayoutCache();
        mPrevYearArrow.destroyDrawingCache();
        mNextYearArrow.getResources().flushLayoutCache();
        mNextYearArrow.destroyDrawingCache();

        // Visits w7 down to w7 - 6, relying on the seven header ids being consecutive.
        for (int i = 0; i < 7; i++) {
            ((TextView) findViewById(R.id.w7 - i)).getResources().flushLayoutCache();
            ((TextView) findViewById(R.id.w7 - i)).destroyDrawingCache();
        }

        // The new layout must be in place before InitializeUI, which looks up every view again.
        setContentView(R.layout.table);
        InitializeUI();
        mPrevMonthArrow.setEnabled(true);

    }

    /**
     * Releases an ImageView's image. A bitmap-backed drawable has its bitmap recycled, then the
     * drawable's callback is cleared, the view's image is removed and its caches are dropped. The
     * recycled bitmap cannot be drawn again after this call.
     */
    public static void stripImageView(ImageView view) {
        if (view.getDrawable() instanceof BitmapDrawable) {
            ((BitmapDrawable) view.getDrawable()).getBitmap().recycle();
        }
        view.getDrawable().setCallback(null);
        view.setImageDrawable(null);
        view.getResources().flushLayoutCache();
        view.destroyDrawingCache();
    }

    // Called on Resume event.
    @Override
    protected void onResume() {
        // Only today's date is refreshed here; the selected date is left as it was, so a date
        // picked before leaving the screen is still shown. On first launch this follows onCreate,
        // so InitializeUI runs in both.
        super.onResume();
        // get current date
        long when = System.currentTimeMillis();
        // save time and convert to the hebrew date
        mSavedTime.set(when);
        // Keeps jtoday in step with mSavedTime, so the today outline moves if the day changed
        // while the activity was in the background.
        JewishCal.SetGdate(jtoday, mSavedTime.monthDay, mSavedTime.month + 1, mSavedTime.year);
        InitializeUI();
    }

    // Called before the activity may be killed, so that its state can be saved.
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // No calendar state is put into the bundle. A newly created activity starts again from the
        // current time in onCreate.
        super.onSaveInstanceState(savedInstanceState);
    }

    // This is called after app stop/finish and the app is being re-initialized from a previously saved state. It is given
    // the same Bundle savedInstanceState as given in OnCreate.
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Nothing beyond the default restore is read back.
        super.onRestoreInstanceState(savedInstanceState);
    }

    // This method is called once the menu is selected
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Inflates the menu resource; returning true makes the menu show.
        inflater.inflate(R.menu.menu, menu);
        return true;
    }

    // This method is called when the user selects an item from the Menu.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the default branch can change this value, through the superclass handler.
        boolean returnValue = true;
        // get last type of calendar Gregorian or Hebrew
        SharedPreferences settings = getPreferences(MODE_PRIVATE);

        // Every branch that changes the date ends with setCursor and then the draw method for the
        // current type, in that order.
        switch (item.getItemId()) {
            case R.id.type:
                // Switching type carries the selected day across. Going to Gregorian copies
                // jdate's Gregorian fields into mViewCalendar; going to Hebrew converts
                // mViewCalendar into jdate. The new type is committed to preferences at once so
                // InitializeUI reads it back later.
                if (isJewishCalendar) {
                    isJewishCalendar = false;
                    SharedPreferences.Editor editor1 = settings.edit();
                    editor1.putBoolean("isJewishCalendar", isJewishCalendar);
                    editor1.commit();
                    // Time.set(monthDay, month, year) takes a 0-based month, hence gmonth - 1.
                    mViewCalendar.set(jdate.gday, jdate.gmonth - 1, jdate.gyear);
                    setCursor();
                    drawG();
                } else {
                    isJewishCalendar = true;
                    SharedPreferences.Editor editor1 = settings.edit();
                    editor1.putBoolean("isJewishCalendar", isJewishCalendar);
                    editor1.commit();
                    JewishCal.SetGdate(jdate, mViewCalendar.monthDay, mViewCalendar.month + 1, mViewCalendar.year);
                    setCursor();
                    draw();
                }
                // The week header is relabelled because the two types fill it in opposite column
                // orders.
                initButtons();
                break;
            case R.id.today:
                // Both dates jump to today: jdate from jtoday and mViewCalendar from the clock, so
                // either type redraws on the same day.
                JewishCal.SetHdate(jdate, jtoday.hday, jtoday.hmonth, jtoday.hyear);
                mViewCalendar.set(System.currentTimeMillis());
                setCursor();
                if (isJewishCalendar) {
                    draw();
                } else {
                    drawG();
                }
                break;
            case R.id.goTo:
                if (isJewishCalendar) {
                    // removeDialog discards the dialog the activity kept from an earlier
                    // showDialog, so onCreateDialog builds a new one seeded with the current
                    // selection.
                    removeDialog(JEWISH_DATE_DIALOG_ID);
                    showDialog(JEWISH_DATE_DIALOG_ID);
                } else {
                    removeDialog(DATE_DIALOG_ID);
                    showDialog(DATE_DIALOG_ID);
                }
                break;
            case R.id.zmanim:
                goToZmanim();
                break;
            case R.id.create_event:
                goToNewEvent();
                break;
            case R.id.show_day_events:
                // MonthEvents takes a 0-based month, so jdate's 1-based gmonth is reduced by one.
                MonthEvents mEvents = new MonthEvents(jdate.gyear, (jdate.gmonth - 1));
                if (mEvents.doesDayContainEvents(jdate.gday)) {
                    goToDayeventList();
                } else {
                    // Prompt that there are no events today.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.no_events_on_day);
                    // The OK button only dismisses the dialog.
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Nothing to do, the dialog just closes.
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                break;
            default:
                // Items not handled here fall through to the superclass, whose result is returned.
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }

    // Jewish calendar view
    public void draw() {
        // Paints the Hebrew month in jdate. For each box it asks mCursor for the day and whether
        // it belongs to the month, converts that day into tmpJdate, and uses the Gregorian result
        // to look up events and the holiday color. Boxes of other months get a muted color and
        // smaller text, and the sixth row is hidden when not needed. Finally the info button shows
        // the selected date in both calendars.
        MonthEvents mEvents = new MonthEvents(jdate.gyear, (jdate.gmonth - 1));
        // Remembers which Gregorian month mEvents holds, so the events are reloaded only when a
        // box falls in a different Gregorian month.
        int GregMonthEvent = jdate.gmonth;

        // set the display values in the table
        mMonthTitle.setText(JC_MONTHS[jdate.hmonth]);
        // The Hebrew year written in letters from JC_LETTERS; it is used only when the locale is
        // Hebrew.
        String sYear = JewishCal.GetJewishYearString(jdate.hyear, JC_LETTERS);

        mMonthTitle.setTextSize(mMounthYearTextSize);
        mYearTitle.setTextSize(mMounthYearTextSize);
        /*
         * It is preferred to set title according to language. Design prefers it this way.
         */
        if (GetHebrewLocale()) {
            mYearTitle.setText(sYear);
            mMonthTitle.setTextSize(mMounthYearTextSize);
            mYearTitle.setTextSize(mMounthYearTextSize);
        } else {
            mYearTitle.setText(Integer.toString(jdate.hyear));
            if (jdate.hmonth == 2)
                if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    mMonthTitle.setTextSize(mMounthYearTextSize_Small);
                }
        }

        // i runs from 1 to 42 because getRow and getCol expect a 1-based box index.
        for (int i = 1; i < mNumBut + 1; i++) {
            Button bTemp = (Button) findViewById(R.id.d1 + i - 1);
            // Each box first gets the plain background, so outlines from an earlier drawing do not
            // survive.
            bTemp.setBackgroundResource(R.drawable.normal_day_background);
            // update the table
            int row = getRow(i);
            int col = getCol(i);
            boolean flagInCurrentMonth = mCursor.isInCurrentMonth(row, col);
            boolean dayIsToday = false;
            boolean dayIsSelected = false;

            // get the date that should be displayed in the box
            int day = mCursor.getDayAtPlace(row, col);
            // tmpJdate is filled from the viewed Hebrew month and year; only the in-month branch
            // below reads it.
            JewishCal.SetHdate(tmpJdate, day, jdate.hmonth, jdate.hyear);
            // A sixth-row box hidden by an earlier drawing is made visible again before this month
            // decides whether it needs that row.
            if (i > 35)
                bTemp.setVisibility(View.VISIBLE);
            // if the date is on the current view set all the proper variables to the resources.
            if (flagInCurrentMonth) {
                // A Hebrew month usually spans two Gregorian months. When this box's Gregorian
                // month differs from the cached one, MonthEvents is loaded for it and the cache is
                // updated.
                if (tmpJdate.gmonth != GregMonthEvent) {
                    mEvents = new MonthEvents(tmpJdate.gyear, (tmpJdate.gmonth - 1));
                    GregMonthEvent = tmpJdate.gmonth;
                }
                boolean dayContainEvents = mEvents.doesDayContainEvents(tmpJdate.gday);

                bTemp.setTextSize(mDayTextSize);
                // The grid always asks GetHolyday with 0, unlike the info line, which passes
                // mDiaspora.
                int holiday = JewishCal.GetHolyday(tmpJdate, 0);
                bTemp.setTextColor(getDayColor(holiday, col));
                // Today needs the same day, month and year as jtoday; the selection only needs the
                // same day, because the grid already shows jdate's month.
                if ((day == jtoday.hday) && (jdate.hmonth == jtoday.hmonth) && (jdate.hyear == jtoday.hyear)) {
                    dayIsToday = true;
                }
                if (day == jdate.hday) {
                    dayIsSelected = true;
                }
                // outline the current box with a differnt color or something
                if (dayContainEvents) {
                    // With events there are four outlines. Without events only three cases set a
                    // background; a day that is neither today nor selected keeps the plain
                    // background set at the top of the loop.
                    if (dayIsToday && dayIsSelected) {
                        bTemp.setBackgroundResource(R.drawable.today_selected_background_event);
                    }
                    else if (dayIsToday) {
                        bTemp.setBackgroundResource(R.drawable.today_background_event);
                    }
                    else if (dayIsSelected) {
                        bTemp.setBackgroundResource(R.drawable.normal_day_selected_background_event);
                    }
                    else {
                        bTemp.setBackgroundResource(R.drawable.normal_day_background_event);
                    }
                }
                else {
                    if (dayIsToday && dayIsSelected) {
                        bTemp.setBackgroundResource(R.drawable.today_selected_background);
                    }
                    else if (dayIsToday) {
                        bTemp.setBackgroundResource(R.drawable.today_background);
                    }
                    else if (dayIsSelected) {
                        bTemp.setBackgroundResource(R.drawable.normal_day_selected_background);
                    }
                }

                // show only needed ( 5 or 6) lines of the dates.
            } else if ((i == mNumBut) && (!mCursor.isInCurrentMonth(4, 7))) {
                for (int j = mNumBut; j > 35; j--) {
                    bTemp = ((Button) findViewById(R.id.d1 + j - 1));
                    bTemp.setVisibility(View.GONE);
                }
                mInfo.setHeight(400);
                bTemp = (Button) findViewById(R.id.d1 + i - 1);
            } else {
                // Days from the neighbouring months are drawn muted and smaller.
                bTemp.setTextColor(mMonthOtherMonthDayNumberColor);
                bTemp.setTextSize(mPrevNextDayTextSize);
            }
            // Days are labelled from JC_DAYS, indexed by the day number.
            bTemp.setText(JC_DAYS[day]);
        }
        // show the info field, including holiday, day, month and year heb and loaz.
        int holiday = JewishCal.GetHolyday(jdate, mDiaspora);

        // A positive code adds the holiday name in front. A Hebrew locale writes the day and year
        // from the letter tables and breaks the line before the Gregorian day/month/year; other
        // locales write all numbers on one line.
        if (holiday > 0) {
            if (GetHebrewLocale()) {
                mInfo.setText(" " + JC_HOLIDAYS[holiday] + ", " + JC_DAYS[jdate.hday] + " " + JC_MONTHS[jdate.hmonth]
                        + " " + sYear + "," + "\n" + jdate.gday + "/" + jdate.gmonth + "/" + jdate.gyear);
            } else {
                mInfo.setText(" " + JC_HOLIDAYS[holiday] + ", " + jdate.hday + " " + JC_MONTHS[jdate.hmonth] + " "
                        + jdate.hyear + ", " + jdate.gday + "/" + jdate.gmonth + "/" + jdate.gyear);
            }
        } else {
            if (GetHebrewLocale()) {
                mInfo.setText(" " + JC_DAYS[jdate.hday] + " " + JC_MONTHS[jdate.hmonth] + " " + sYear + ", "
                        + "\n" + jdate.gday + "/" + jdate.gmonth + "/" + jdate.gyear);
            } else {
                mInfo.setText(" " + jdate.hday + " " + JC_MONTHS[jdate.hmonth] + " " + jdate.hyear + ", "
                        + jdate.gday + "/" + jdate.gmonth + "/" + jdate.gyear);
            }
        }
    }

    // Gregorian calendar view
    public void drawG() {
        // Paints the Gregorian month in mViewCalendar. One MonthEvents covers all in-month boxes,
        // because they all belong to that month. Each in-month box is converted to Hebrew only to
        // choose its holiday color. The info line still comes from jdate, so callers must bring
        // jdate in step with mViewCalendar before calling, as setCursor and the navigation
        // handlers do.
        MonthEvents mEvents = new MonthEvents(mViewCalendar.year, mViewCalendar.month);
        // Computed from jdate, so it is only correct when jdate already matches mViewCalendar.
        String sYear = JewishCal.GetJewishYearString(jdate.hyear, JC_LETTERS);

        mMonthTitle.setTextSize(mMounthYearTextSize);
        mYearTitle.setTextSize(mMounthYearTextSize);
        // set the display values
        mYearTitle.setText(JC_GMONTHS[mViewCalendar.month]);
        mMonthTitle.setText(Integer.toString(mViewCalendar.year));
        if (!GetHebrewLocale()) {
            // Outside a Hebrew locale these four month indexes use the smaller title size in
            // portrait.
            if (mViewCalendar.month == 10 || mViewCalendar.month == 11 || mViewCalendar.month == 8
                    || mViewCalendar.month == 1)
                if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    mYearTitle.setTextSize(mMounthYearTextSize_Small);
                }
        } else {
            mMonthTitle.setTextSize(mMounthYearTextSize);
            mYearTitle.setTextSize(mMounthYearTextSize);
        }
        // go through each box and assign days and colors
        for (int i = 1; i < mNumBut + 1; i++) {
            Button bTemp = (Button) findViewById(R.id.d1 + i - 1);
            bTemp.setBackgroundResource(R.drawable.normal_day_background);
            // update the table
            int row = getRow(i);
            int col = getCol(i);
            boolean flagInCurrentMonth = mCursor.isInCurrentMonth(row, col);
            boolean dayIsToday = false;
            boolean dayIsSelected = false;

            // get the date that should be displayed in the box
            int day = mCursor.getDayAtPlace(row, col);
            // SetGdate takes a 1-based month, hence mViewCalendar.month + 1.
            JewishCal.SetGdate(tmpJdate, day, mViewCalendar.month + 1, mViewCalendar.year);
            if (i > 35)
                bTemp.setVisibility(View.VISIBLE);

            // if the date is on the current view set all the proper variables to the
            // resources.
            if (flagInCurrentMonth) {
                // Events are looked up by the Gregorian day directly, because mEvents was loaded
                // for the viewed month.
                boolean dayContainEvents = mEvents.doesDayContainEvents(day);

                bTemp.setTextSize(mDayTextSize);
                int holiday = JewishCal.GetHolyday(tmpJdate, 0);
                bTemp.setTextColor(getDayColor(holiday, col));

                // Today must match day, month and year of mSavedTime; the selection matches on
                // mViewCalendar.monthDay alone.
                if ((day == mSavedTime.monthDay) && (mViewCalendar.month == mSavedTime.month)
                        && (mViewCalendar.year == mSavedTime.year)) {
                    dayIsToday = true;
                }
                if (day == (mViewCalendar.monthDay)) {
                    dayIsSelected = true;
                }
                // outline the current box with a different color or something

                if (dayContainEvents) {
                    if (dayIsToday && dayIsSelected) {
                        bTemp.setBackgroundResource(R.drawable.today_selected_background_event);
                    }
                    else if (dayIsToday) {
                        bTemp.setBackgroundResource(R.drawable.today_background_event);
                    }
                    else if (dayIsSelected) {
                        bTemp.setBackgroundResource(R.drawable.normal_day_selected_background_event);
                    }
                    else {
                        bTemp.setBackgroundResource(R.drawable.normal_day_background_event);
                    }
                }
                else {
                    if (dayIsToday && dayIsSelected) {
                        bTemp.setBackgroundResource(R.drawable.today_selected_background);
                    }
                    else if (dayIsToday) {
                        bTemp.setBackgroundResource(R.drawable.today_background);
                    }
                    else if (dayIsSelected) {
                        bTemp.setBackgroundResource(R.drawable.normal_day_selected_background);
                    }
                }

                // show only needed ( 5 or 6) lines of the dates.
            }
            else if ((i == mNumBut - 6) && (!mCursor.isInCurrentMonth(4, 7))) {
                for (int j = mNumBut - 7; j < mNumBut; j++) {
                    bTemp = (Button) findViewById(R.id.d1 + j);
                    bTemp.setVisibility(View.GONE);
                }
                break;
            } else {
                bTemp.setTextColor(mMonthOtherMonthDayNumberColor);
                bTemp.setTextSize(mPrevNextDayTextSize);
            }
            // Gregorian boxes are labelled with the plain day number.
            bTemp.setText(Integer.toString(day));
        }
        // show the info field, including holiday, day, month and year heb and loaz.
        int holiday = JewishCal.GetHolyday(jdate, mDiaspora);

        // The same info-line formats as in draw, built from jdate.
        if (holiday > 0) {
            if (GetHebrewLocale()) {
                mInfo.setText(" " + JC_HOLIDAYS[holiday] + ", " + JC_DAYS[jdate.hday] + " " + JC_MONTHS[jdate.hmonth]
                        + " " + sYear + "," + "\n" + jdate.gday + "/" + jdate.gmonth + "/" + jdate.gyear);
            } else {
                mInfo.setText(" " + JC_HOLIDAYS[holiday] + ", " + jdate.hday + " " + JC_MONTHS[jdate.hmonth] + " "
                        + jdate.hyear + ", " + jdate.gday + "/" + jdate.gmonth + "/" + jdate.gyear);
            }
        } else {
            if (GetHebrewLocale()) {
                mInfo.setText(" " + JC_DAYS[jdate.hday] + " " + JC_MONTHS[jdate.hmonth] + " " + sYear + ", "
                        + "\n" + jdate.gday + "/" + jdate.gmonth + "/" + jdate.gyear);
            } else {
                mInfo.setText(" " + jdate.hday + " " + JC_MONTHS[jdate.hmonth] + " " + jdate.hyear + ", "
                        + jdate.gday + "/" + jdate.gmonth + "/" + jdate.gyear);
            }
        }
    }

    // initialize the buttons
    private void initButtons() {
        // get the assigned resources
        mInfo = (Button) findViewById(R.id.info);
        // Looks up the info, title and arrow buttons in the current layout and attaches fresh
        // listeners. It then registers this activity for clicks, touches and long clicks on all 42
        // boxes and labels the week header. It has to run after each setContentView, because the
        // fields would otherwise refer to views of the old layout.
        mInfo.setTextSize(infoFieldTextSize);

        mInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Tapping the info line opens the zmanim screen for the selected date.
                goToZmanim();
            }
        });
        mMonthTitle = (Button) findViewById(R.id.month);
        mYearTitle = (Button) findViewById(R.id.year);

        // Moving to the previous month
        mPrevMonthArrow = (Button) findViewById(R.id.prev_month);
        mPrevMonthArrow.setOnClickListener(new View.OnClickListener() {
            // This field is set when the listener is created, so initButtons must run after the
            // layout with the details flipper has been inflated.
            ViewFlipper vf = (ViewFlipper) findViewById(R.id.details);

            public void onClick(final View v) {
                if (isJewishCalendar) {
                    // Hebrew mode moves jdate, then setCursor rebuilds the grid before draw reads
                    // it.
                    JewishCal.MoveToPrevMonth(jdate);
                    vf.setInAnimation(AnimationUtils.loadAnimation(JewishCalendarView.this, R.anim.slide_left_in));
                    vf.showPrevious();
                    setCursor();
                    draw();
                } else {
                    // In Gregorian mode mViewCalendar moves first; setCursor rebuilds the cursor
                    // and then the explicit SetGdate keeps jdate in step for the info line.
                    GMoveToNextMonth();
                    vf.setInAnimation(AnimationUtils.loadAnimation(JewishCalendarView.this, R.anim.slide_left_in));
                    vf.showPrevious();
                    setCursor();
                    JewishCal.SetGdate(jdate, mViewCalendar.monthDay, mViewCalendar.month + 1, mViewCalendar.year);
                    drawG();
                }
            }
        });
        // Moving to the next month
        mNextMonthArrow = (Button) findViewById(R.id.next_month);
        mNextMonthArrow.setOnClickListener(new View.OnClickListener() {
            ViewFlipper vf = (ViewFlipper) findViewById(R.id.details);

            public void onClick(final View v) {
                if (isJewishCalendar) {
                    JewishCal.MoveToNextMonth(jdate);
                    vf.setInAnimation(AnimationUtils.loadAnimation(JewishCalendarView.this, R.anim.slide_right_in));
                    vf.showPrevious();
                    setCursor();
                    draw();
                } else {
                    GMoveToPrevMonth();
                    vf.setInAnimation(AnimationUtils.loadAnimation(JewishCalendarView.this, R.anim.slide_right_in));
                    vf.showPrevious();
                    setCursor();
                    JewishCal.SetGdate(jdate, mViewCalendar.monthDay, mViewCalendar.month + 1, mViewCalendar.year);
                    drawG();
                }
            }
        });

        mPrevYearArrow = (Button) findViewById(R.id.prev_year);
        mPrevYearArrow.setOnClickListener(new View.OnClickListener() {
            ViewFlipper vf = (ViewFlipper) findViewById(R.id.details);

            public void onClick(final View v) {
                // Despite its name this holds the day of the month, kept so the day can be clamped
                // after the year changes.
                int currentMonth = mViewCalendar.monthDay;
                if (isJewishCalendar) {
                    JewishCal.MoveToPrevYear(jdate);
                    vf.setInAnimation(AnimationUtils.loadAnimation(JewishCalendarView.this, R.anim.slide_up_in));
                    vf.showPrevious();
                    setCursor();
                    draw();
                } else {
                    // Example of the clamp: on day 29 of month index 1 in a leap year, changing
                    // the year gives a month whose maximum is 28, so monthDay becomes 28.
                    mViewCalendar.year = mViewCalendar.year + 1;
                    if (currentMonth > mViewCalendar.getActualMaximum(Time.MONTH_DAY))
                        mViewCalendar.monthDay = mViewCalendar.getActualMaximum(Time.MONTH_DAY);
                    vf.setInAnimation(AnimationUtils.loadAnimation(JewishCalendarView.this, R.anim.slide_down_in));
                    vf.showPrevious();
                    setCursor();
                    JewishCal.SetGdate(jdate, mViewCalendar.monthDay, mViewCalendar.month + 1, mViewCalendar.year);
                    drawG();
                }
            }
        });

        mNextYearArrow = (Button) findViewById(R.id.next_year);
        mNextYearArrow.setOnClickListener(new View.OnClickListener() {
            ViewFlipper vf = (ViewFlipper) findViewById(R.id.details);

            public void onClick(final View v) {
                int currentMonth = mViewCalendar.monthDay;
                if (isJewishCalendar) {
                    JewishCal.MoveToNextYear(jdate);
                    vf.setInAnimation(AnimationUtils.loadAnimation(JewishCalendarView.this, R.anim.slide_down_in));
                    vf.showPrevious();
                    setCursor();
                    draw();

                } else {
                    mViewCalendar.year = mViewCalendar.year - 1;
                    if (currentMonth > mViewCalendar.getActualMaximum(Time.MONTH_DAY))
                        mViewCalendar.monthDay = mViewCalendar.getActualMaximum(Time.MONTH_DAY);
                    setCursor();
                    vf.setInAnimation(AnimationUtils.loadAnimation(JewishCalendarView.this, R.anim.slide_up_in));
                    vf.showPrevious();
                    JewishCal.SetGdate(jdate, mViewCalendar.monthDay, mViewCalendar.month + 1, mViewCalendar.year);
                    drawG();
                }
            }
        });

        // The boxes share this activity as their listener; the handlers recover the box index from
        // the view id.
        for (int i = 0; i < mNumBut; i++) {
            Button bTemp = (Button) findViewById(R.id.d1 + i);
            bTemp.setOnClickListener(this);
            // to prevent the day being selected when the user slides from down to up on weird places (moved x coords), we need to disable the select for using the change screen
            // behavior.
            bTemp.setOnTouchListener(this);
            bTemp.setOnLongClickListener(this);
        }
        // In Hebrew mode the header is filled from w7 down to w1, matching the reversed columns of
        // getCol. JC_Week is read from index 1, so index 0 is not used here.
        if (isJewishCalendar) {
            // init and draw week days (Jewish).
            ((TextView) findViewById(R.id.w6)).setTextColor(mMonthWeekNumColor);
            ((TextView) findViewById(R.id.w7)).setTextColor(mMonthDayNumberColor);
            for (int i = 0; i < 7; i++) {
                TextView WeekDay = (TextView) findViewById(R.id.w7 - i);
                WeekDay.setTextColor(mMonthWeekNumColor);
                if (GetHebrewLocale())
                    WeekDay.setTextSize(mWeekBannerTextSize);
                else
                    WeekDay.setTextSize(mWeekBannerTextSizeSmall);
                WeekDay.setText(JC_Week[i + 1]);
                // Headers 5 and 6 of the loop get their own colors, overriding the color set just
                // above.
                if (i == 5)
                    WeekDay.setTextColor(res.getColor(R.color.blue_nice));
                if (i == 6)
                    WeekDay.setTextColor(res.getColor(R.color.red_nice));
            }

        }
        // init and draw week days (Gregorian)
        else {
            // In Gregorian mode the header runs from w1 upward; w1 and w2 get the day-number color
            // first, which the loop below then overrides.
            TextView Weekdays1 = (TextView) findViewById(R.id.w1);
            TextView Weekdays2 = (TextView) findViewById(R.id.w2);
            Weekdays1.setTextColor(mMonthDayNumberColor);
            Weekdays2.setTextColor(mMonthDayNumberColor);
            for (int i = 0; i < 7; i++) {
                TextView WeekDay = (TextView) findViewById(R.id.w1 + i);
                if (GetHebrewLocale())
                    WeekDay.setTextSize(mWeekBannerTextSize);
                else
                    WeekDay.setTextSize(mWeekBannerTextSizeSmall);
                WeekDay.setText(JC_Week[i + 1]);
                WeekDay.setTextColor(mMonthWeekNumColor);
                if (i == 5)
                    WeekDay.setTextColor(mMonthFridayNumberColor);
                if (i == 6)
                    WeekDay.setTextColor(mMonthSaturdayNumberColor);
            }
        }

    }

    // The method decides what action should be called based on the detected right, left, up or
    // down movement of the user. Only the first matching direction is handled.
    public boolean onTouch(View v, MotionEvent event) {
        // Minimum drag in pixels before a touch counts as a swipe. Example: down at x=100 and up
        // at x=170 is a 70-pixel drag, above 60, so it is a swipe; up at x=150 is only 50 and
        // remains a tap.
        final int intentionNum = 60;
        boolean flag = false;
        ViewFlipper vf = (ViewFlipper) findViewById(R.id.details);
        Button bTemp = (Button) v;
        // Only the down and up events do anything; move events fall through and return false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                enableLongClick = true;
                downXValue = event.getX();
                downYValue = event.getY();
                // Clearing the pressed state keeps the box from looking selected while the finger
                // may still be dragging.
                bTemp.setPressed(false);
                break;
            }
            case MotionEvent.ACTION_UP: {
                // Turning long clicks off on release ensures a long-click event delivered after a
                // swipe does nothing.
                enableLongClick = false;
                float currentX = event.getX();
                float currentY = event.getY();
                // Handling left to right screen swap.
                if ((downXValue < currentX) && ((currentX - downXValue) > intentionNum)) {
                    bTemp.setPressed(false);
                    if (isJewishCalendar) {
                        JewishCal.MoveToNextMonth(jdate);
                        setCursor();
                        draw();
                    } else {
                        GMoveToPrevMonth();
                        setCursor();
                        drawG();
                    }
                    vf.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_right_in));
                    vf.showPrevious();
                    flag = true;
                }
                // Handling right to left screen swap.
                else if ((downXValue > currentX) && ((downXValue - currentX) > intentionNum)) {
                    bTemp.setPressed(false);
                    if (isJewishCalendar) {
                        JewishCal.MoveToPrevMonth(jdate);
                        setCursor();
                        draw();
                    } else {
                        GMoveToNextMonth();
                        setCursor();
                        drawG();
                    }
                    vf.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left_in));
                    vf.showPrevious();
                    flag = true;
                }
                // Handling from up to down screen swap.
                else if ((downYValue < currentY) && ((currentY - downYValue) > intentionNum)) {
                    bTemp.setPressed(false);

                    if (isJewishCalendar) {
                        JewishCal.MoveToNextYear(jdate);
                        setCursor();
                        draw();
                    } else {
                        // The same day-of-month clamp as the year arrows, applied after the year
                        // changes.
                        int currentMonth = mViewCalendar.monthDay;
                        mViewCalendar.year = mViewCalendar.year + 1;
                        if (currentMonth >  mViewCalendar.getActualMaximum(Time.MONTH_DAY))
                             mViewCalendar.monthDay = mViewCalendar.getActualMaximum(Time.MONTH_DAY);
                        setCursor();
                        drawG();
                    }
                    vf.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_down_in));
                    vf.showPrevious();
                    flag = true;
                }
                // handling from down to up screen swap.
                else if ((downYValue > currentY) && ((downYValue - currentY) > intentionNum)) {
                    bTemp.setPressed(false);

                    if (isJewishCalendar) {
                        JewishCal.MoveToPrevYear(jdate);
                        setCursor();
                        draw();
                    } else {
                        int currentMonth = mViewCalendar.monthDay;
                        mViewCalendar.year = mViewCalendar.year - 1;
                        if (currentMonth >  mViewCalendar.getActualMaximum(Time.MONTH_DAY))
                             mViewCalendar.monthDay = mViewCalendar.getActualMaximum(Time.MONTH_DAY);
                        setCursor();
                        drawG();
                    }
                    vf.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_up_in));
                    vf.showPrevious();
                    flag = true;
                }
                break;
            }
        }
        // Returning true consumes the release, so the box's own click handling does not run after
        // a swipe; false lets onClick fire for an ordinary tap.
        return flag;
    }

    // handles clicking ( short here ) on a day. Action taken is to bring up the new event activity \ make up to date therefore refreshing the table.

    public void onClick(View v) {
        int row, col, day;
        boolean flagInCurrentMonth;
        Button bTemp = (Button) v;

        int id1 = bTemp.getId();
        // This turns the view id into the 1-based box index used by getRow and getCol. It relies
        // on d1..d42 having consecutive ids.
        int id = id1 - R.id.d1 + 1;
        // translate the id to row/col in the table
        row = getRow(id);
        col = getCol(id);

        // Read from the cursor of the month on screen before any month change below.
        flagInCurrentMonth = mCursor.isInCurrentMonth(row, col);
        day = mCursor.getDayAtPlace(row, col);

        // Tapping a greyed day first moves to the month it belongs to: row 0 holds the tail of the
        // earlier month, any other row the start of the later one.
        if (flagInCurrentMonth == false) {
            ViewFlipper vf = (ViewFlipper) findViewById(R.id.details);
            if (isJewishCalendar) {
                if (row == 0) {
                    JewishCal.MoveToPrevMonth(jdate);
                    vf.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left_in));
                    vf.showPrevious();
                } else {
                    JewishCal.MoveToNextMonth(jdate);
                    vf.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_right_in));
                    vf.showPrevious();
                }
            } else {
                if (row == 0) {
                    GMoveToPrevMonth();
                    vf.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_right_in));
                    vf.showPrevious();
                } else {
                    GMoveToNextMonth();
                    vf.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left_in));
                    vf.showPrevious();
                }
            }
        }

        if (isJewishCalendar) {
            // Tapping the box that is already selected opens its events; any other tap only moves
            // the selection.
            if ((day == jdate.hday) && (flagInCurrentMonth == true)) {
                goToProperEventActivity();
            } else {
                // For an out-of-month box jdate has already moved to the neighbouring month, and
                // the day read from the old cursor is applied to it; setCursor then rebuilds the
                // grid for that month.
                JewishCal.SetHdate(jdate, day, jdate.hmonth, jdate.hyear);
                if (flagInCurrentMonth == false)
                    setCursor();
                draw();
            }
        } else {
            if ((day == mViewCalendar.monthDay) && (flagInCurrentMonth == true)) {
                goToProperEventActivity();
            } else {
                // An in-month day converts mViewCalendar into jdate here; in the other case
                // setCursor does the same conversion while rebuilding the cursor.
                mViewCalendar.monthDay = day;
                if (flagInCurrentMonth)
                    JewishCal.SetGdate(jdate, mViewCalendar.monthDay, mViewCalendar.month + 1, mViewCalendar.year);
                else
                    setCursor();
                drawG();
            }
        }
    }

    // handling long click ( select mode ). Selects the day of the current month and shows its events,
    // or opens a new event when the day has none.
    public boolean onLongClick(View v) {
        // Long-click selects an in-month day, redraws, and opens its events or a new event in one
        // step.
        boolean isSelected = false;
        int row, col, day;
        boolean flagInCurrentMonth;
        Button bTemp = (Button) v;
        bTemp.setPressed(false);
        // False when the finger was lifted before the long-click fired, which onTouch records on
        // release.
        if (enableLongClick == false) {
            return isSelected;
        }
        int id1 = bTemp.getId();
        int id = id1 - R.id.d1 + 1;
        // translate the id to row/col in the table
        row = getRow(id);
        col = getCol(id);

        flagInCurrentMonth = mCursor.isInCurrentMonth(row, col);
        day = mCursor.getDayAtPlace(row, col);
        // user shouldnt be able to select box on other month.
        if (flagInCurrentMonth == true) {
            if (isJewishCalendar) {
                JewishCal.SetHdate(jdate, day, jdate.hmonth, jdate.hyear);
                draw();
            } else {
                mViewCalendar.monthDay = day;
                JewishCal.SetGdate(jdate, mViewCalendar.monthDay, mViewCalendar.month + 1, mViewCalendar.year);
                drawG();
            }
            isSelected = true;
            // Runs after the redraw, so jdate already holds the pressed day when the next screen
            // reads it.
            goToProperEventActivity();
        }
        return isSelected;
    }

    /**
     * The scroll callbacks are empty; nothing here reacts to list scrolling.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public void onDragEvent(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    // set the cursor to the correct type (Hebrew/Gregorian)
    public void setCursor() {
        // handle exceptions (out of bounds)
        CheckValidDate();
        // CheckValidDate runs first, so the cursor is built from a date already clamped into the
        // supported range.
        if (isJewishCalendar) {
            mCursor = new TwDayOfJewishMonthCursor(jdate.hyear, jdate.hmonth, jdate.hday);
        } else {
            // In Gregorian mode this also re-derives jdate from mViewCalendar, keeping the info
            // line correct after any Gregorian move.
            JewishCal.SetGdate(jdate, mViewCalendar.monthDay, mViewCalendar.month + 1, mViewCalendar.year);
            mCursor = new TwDayOfMonthCursor(mViewCalendar.year, mViewCalendar.month, mViewCalendar.monthDay);
        }
    }

    // translate the box id to row in table (0-6)
    public int getRow(int id) {
        // Boxes are numbered from 1 and fill rows of seven. Example: index 7 gives 7/7 = 1 with
        // remainder 0, so the row is lowered to 0; index 8 gives row 1. Indexes 1 to 42 give rows
        // 0 to 5.
        int row = id / 7;
        int col = id % 7;
        if (col == 0)
            row--;
        return row;
    }

    // translate the box id to column (of week 1-7)
    public int getCol(int id) {
        // A remainder of 0 is the last column, 7.
        int row = id / 7;
        int col = id % 7;
        if (col == 0) {
            row--;
            col = 7;
        }
        // reverse order of the days in Jewish mode
        if (isJewishCalendar)
            col = ((row + 1) * 7) - id + 1;
        return col;
    }

    // given the type of holiday and the day number return the color to set to the
    // holiday
    public int getDayColor(int holiday, int col) {
        // Code 0 means no holiday and uses the weekday color by column. The other codes from
        // GetHolyday are grouped into three color classes, and any code not listed here takes the
        // general holiday color.
        int color = 0;
        switch (holiday) {
            case 0:
                // Only ordinary days get weekday colors; columns 7 and 6 take the two weekend
                // color fields.
                if (col == 7) {
                    color = mMonthSaturdayNumberColor;
                } else if (col == 6) {
                    color = mMonthFridayNumberColor;
                } else
                    color = mMonthDayNumberColor;
                break;
            case 35:
            case 36:
            case 37:
                color = mMonthheads;
                break;
            case 4:
            case 3:
            case 24:
            case 25:
            case 12:
            case 10:
            case 21:
            case 22:
            case 43:
                color = mMonthFastDayColor;
                break;
            case 44:
            case 46:
            case 45:
            case 19:
            case 34:
            case 33:
            case 41:
            case 42:
                color = mMontAsro;
                break;
            default:
                color = mMonthHoliDayColor;
                break;
        }
        return color;

    }

    // move to previous month in Gregorian mode
    void GMoveToPrevMonth() {
        // Despite its name this holds the day of the month. Example: on day 31 of month index 2,
        // the month becomes index 1, whose maximum is 28 or 29, so the day is clamped to that
        // maximum.
        int currentMonth = mViewCalendar.monthDay;
        mViewCalendar.month--;
        // Going back from month 0 wraps to 11 of the previous year.
        if (mViewCalendar.month < 0) {
            mViewCalendar.month = 11;
            mViewCalendar.year--;
        }
        if (currentMonth >  mViewCalendar.getActualMaximum(Time.MONTH_DAY))
             mViewCalendar.monthDay = mViewCalendar.getActualMaximum(Time.MONTH_DAY);

    }

    // move to next month in Gregorian mode
    void GMoveToNextMonth() {
        int currentMonth = mViewCalendar.monthDay;
        mViewCalendar.month++;
        // Going forward from month 11 wraps to 0 of the next year; the same day clamp follows.
        if (mViewCalendar.month > 11) {
            mViewCalendar.month = 0;
            mViewCalendar.year++;
        }
        if (currentMonth >  mViewCalendar.getActualMaximum(Time.MONTH_DAY))
             mViewCalendar.monthDay = mViewCalendar.getActualMaximum(Time.MONTH_DAY);
    }

    // handling the goto in case the user selects a date from Gregorian dialog view
    void GGoTo(int dayOfMonth, int monthOfYear, int year) {
        // Time.set(monthDay, month, year) and the picker both use a 0-based month, so the values
        // pass through unchanged. initButtons is called again so the header matches the current
        // type.
        mViewCalendar.set(dayOfMonth, monthOfYear, year);
        setCursor();
        drawG();
        initButtons();
    }

    // handling goto for the Jewish dialog view
    void HGoTo(int dayOfMonth, int monthOfYear, int year) {
        // The Hebrew picker's day, month and year go straight to SetHdate; setCursor then applies
        // the range limits.
        JewishCal.SetHdate(jdate, dayOfMonth, monthOfYear, year);
        setCursor();
        draw();
        initButtons();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Called by showDialog when no kept dialog exists for the id. Each dialog starts on the
        // current selection in its own calendar, with mViewCalendar's 0-based month for the
        // Gregorian picker.
        switch (id) {
            case DATE_DIALOG_ID:
                return new DatePickerDialog(this, mDateSetListener, mViewCalendar.year, mViewCalendar.month,
                        mViewCalendar.monthDay);
            case JEWISH_DATE_DIALOG_ID:
                return new JewishDatePickerDialog(this, mJewishDateSetListener, jdate.hyear, jdate.hmonth, jdate.hday);
        }
        // Unknown ids fall back to the superclass.
        return super.onCreateDialog(id);
    }

    // when moving between dates, the user should not be able to select a date < 1.1.1900 (regular calendar) or 1.1.5661 ( Jewish calendar).
    // that is why these limits came to the screen.
    void CheckValidDate() {
        // Clamps the selection into the supported range and shows a short toast naming the bound
        // that was hit. Only the year is checked, so a date inside a boundary year is left alone.
        CharSequence text;
        Context context = getApplicationContext();
        int duration = Toast.LENGTH_SHORT;
        Toast toast = null;
        if (isJewishCalendar) {
            if (jdate.hyear > 5860) {
                // Years above 5860 become day 29 of month 12 of 5860; years below 5661 become day
                // 1 of month 1 of 5661.
                JewishCal.SetHdate(jdate, 29, 12, 5860);
                text = res.getString(R.string.high_jewish_boundary);
                toast = Toast.makeText(context, text, duration);
                toast.show();
            } else if (jdate.hyear < 5661) {
                JewishCal.SetHdate(jdate, 1, 1, 5661);
                text = res.getString(R.string.low_jewish_boundary);
                toast = Toast.makeText(context, text, duration);
                toast.show();
            }
        } else {
            if (mViewCalendar.year > 2100) {
                // Time.set takes a 0-based month, so 11 is the last month of 2100 and 0 the first
                // month of 1900.
                mViewCalendar.set(31, 11, 2100);
                text = res.getString(R.string.high_gregorian_boundary);
                toast = Toast.makeText(context, text, duration);
                toast.show();
            } else if (mViewCalendar.year < 1900) {
                mViewCalendar.set(1, 0, 1900);
                text = res.getString(R.string.low_gregorian_boundary);
                toast = Toast.makeText(context, text, duration);
                toast.show();
            }
        }
    }

    /**
     * Opens the events list when the selected Gregorian day has events, otherwise the new-event
     * screen; both read the date from jdate.
     */
    public void goToProperEventActivity() {
        boolean dayHasEvents = false;
        MonthEvents mEvents = new MonthEvents(jdate.gyear, (jdate.gmonth - 1));

        dayHasEvents = mEvents.doesDayContainEvents(jdate.gday);
        if (dayHasEvents)// display the list of events to the user
        {
            goToDayeventList();
        } else { // in case no events in this day, go to create a new one.
            goToNewEvent();
        }
    }

    public void goToNewEvent() {
        // Need to take the date of the desired event and convert it to Gregorian time.
        Intent newEventIntent = new Intent(this, NewEvent.class);
        // The extras carry the selected Gregorian date with a 0-based month.
        Calendar c = Calendar.getInstance();

        newEventIntent.putExtra("YEAR", jdate.gyear);
        newEventIntent.putExtra("MONTH", jdate.gmonth - 1);
        newEventIntent.putExtra("DAY", jdate.gday);

        // When the selected date is today the new event starts at the current hour and minute; any
        // other date starts at 9:00.
        if (c.get(Calendar.YEAR) == jdate.gyear && c.get(Calendar.MONTH) == (jdate.gmonth - 1)
                && c.get(Calendar.DAY_OF_MONTH) == jdate.gday) {
            newEventIntent.putExtra("HOUR", c.get(Calendar.HOUR_OF_DAY));
            newEventIntent.putExtra("MINUTE", c.get(Calendar.MINUTE));
        } else {
            newEventIntent.putExtra("HOUR", 9);
            newEventIntent.putExtra("MINUTE", 0);
        }

        // The result comes back to onActivityResult with BACK_FROM_EVENT, which redraws the grid
        // so new or deleted events show.
        startActivityForResult(newEventIntent, BACK_FROM_EVENT);
    }

    public void goToDayeventList() {
        // Go to a new Day events activity. Pass the date in order to display all event from that day.
        Intent dayEventsIntent = new Intent(this, DayEvents.class);

        // The same year, 0-based month and day extras as for a new event.
        dayEventsIntent.putExtra("YEAR", jdate.gyear);
        dayEventsIntent.putExtra("MONTH", jdate.gmonth - 1);
        dayEventsIntent.putExtra("DAY", jdate.gday);

        startActivityForResult(dayEventsIntent, BACK_FROM_EVENT);
    }

    public void goToZmanim(){
        // update the global mViewCalendar with current date selection
        if (JewishCalendarView.isJewishCalendar()) {
            mViewCalendar.monthDay = jdate.gday;
            mViewCalendar.month = jdate.gmonth - 1;
            mViewCalendar.year = jdate.gyear;
        }
        // send the selected date to the zmanim activity
        Intent i = new Intent(this, ZmanimActivity.class);
        // toMillis(false) converts using the Time fields as set, and the result is passed as the
        // "date" extra.
        long dtMillis = mViewCalendar.toMillis(false);
        i.putExtra("date", dtMillis);
        startActivity(i);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the event screens trigger a redraw, in the view of the current
        // calendar type.
        if (requestCode == BACK_FROM_EVENT) {
            if (isJewishCalendar) {
                draw();
            }
            else {
                drawG();
            }
        }
    }
    
    public boolean GetHebrewLocale(){
        // Both "he" and "iw" are accepted as Hebrew language codes.
        String currentLang = Locale.getDefault().getLanguage();
        return (currentLang.equals("he")||currentLang.equals("iw"));
    }

    /**
     * Maps the screen's density to a short label; any density not listed yields the fallback
     * label.
     */
    private String CheckDensityDpi() {
        String Density_name;
        int densityDpi = getResources().getDisplayMetrics().densityDpi;
        switch (densityDpi) {

            case DisplayMetrics.DENSITY_XXXHIGH:
                Density_name = "XXXHDPI";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                Density_name = "XXHDPI";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                Density_name = "XHDPI";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                Density_name = "HDPI";
                break;
            case DisplayMetrics.DENSITY_TV:
                Density_name = "TVDPI";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                Density_name = "MDPI";
                break;
            case DisplayMetrics.DENSITY_LOW:
                Density_name = "LDPI";
                break;
            default:
                Density_name = "Anknoun";
                break;
        }
        return Density_name;
    }

}
