/*
 * A dialog that hosts a JewishDatePicker, keeps its title in step with the picked date and reports
 * the final date to an OnJewishDateSetListener. The dialog is the picker's change listener, so
 * every wheel change rewrites the title from the JC_DAYS, JC_MONTHS and JC_LETTERS label arrays.
 * The positive button hands the picker's current year, month and day to the callback, and the
 * negative one reports nothing. A configuration-change receiver is registered in onStart and
 * removed in onStop, and both it and the buttons hide the soft keyboard.
 */
package com.sec.jewishcalendar.hebDatePicker;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.sec.jewishcalendar.R;
import com.sec.jewishcalendar.calculation.JewishCal;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class JewishDatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener,
    JewishDatePicker.OnJewishDateChangedListener {

  private static final String YEAR = "year";
  private static final String MONTH = "month";
  private static final String DAY = "day";

  private final JewishDatePicker mDatePicker;
  private final OnJewishDateSetListener mCallBack;
  private SimpleDateFormat mTitleDateFormat;
  private int mInitialYear;
  private int mInitialMonth;
  private int mInitialDay;
  private String[] JC_LETTERS = null;
  private String[] JC_MONTHS = null;
  private String[] JC_DAYS = null;
  private Context mContext;
  private Resources mResources;
  public Locale currentLocal;
  private String currentLang;
  private boolean mIsHebState;
  private InputMethodManager mImm;

  public JewishDatePickerDialog(Context context,
                                OnJewishDateSetListener callBack,
                                int year,
                                int monthOfYear,
                                int dayOfMonth) {
    this(context, R.style.DateDialog, callBack, year, monthOfYear, dayOfMonth);
  }

  public JewishDatePickerDialog(Context context,
                                int theme,
                                OnJewishDateSetListener callBack,
                                int year,
                                int monthOfYear,
                                int dayOfMonth) {
    super(context, theme);
    mContext = context;
    mCallBack = callBack;
    mInitialYear = year;
    mInitialMonth = monthOfYear;
    mInitialDay = dayOfMonth;

    mResources = mContext.getResources();
    JC_LETTERS = mResources.getStringArray(R.array.JC_LETTERS);
    JC_MONTHS = mResources.getStringArray(R.array.JC_MONTHS);
    JC_DAYS = mResources.getStringArray(R.array.JC_HDAY);


    Locale currentLocal = Locale.getDefault();
    currentLang = currentLocal.getLanguage();
    if (currentLang.equals("he") || currentLang.equals("iw")) {
      mIsHebState = true;
    } else {
      mIsHebState = false;
    }

    mTitleDateFormat = (SimpleDateFormat) DateFormat.getDateFormat(getContext());
    mTitleDateFormat.applyPattern("EEEEE, " + mTitleDateFormat.toPattern().replace("MM", "MMM"));

    // The title is set here by hand because init below does not notify its listener.
    updateTitle(mInitialYear, mInitialMonth, mInitialDay);

    setButton(BUTTON_POSITIVE, mContext.getText(R.string.date_time_set), this);
    setButton(BUTTON_NEGATIVE, mContext.getText(R.string.cancel), this);
    setIcon(R.drawable.ic_dialog_time);


    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = inflater.inflate(R.layout.jewish_date_picker_dialog, null);
    setView(view);

    mDatePicker = (JewishDatePicker) view.findViewById(R.id.jewishDatePicker);


    // With this dialog as listener, each later wheel change calls onDateChanged and retitles.
    mDatePicker.init(mInitialYear, mInitialMonth, mInitialDay, this);
    getWindow().setGravity(Gravity.CENTER);

    mImm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
  }


  @Override
  public void show() {
    super.show();

    TextView tv = new TextView(getContext());
    tv.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    tv.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    tv.setSingleLine();
    tv.setEllipsize(TextUtils.TruncateAt.END);
  }


  @Override
  protected void onStart() {
    mDatePicker.clearFocus();
    super.onStart();
    IntentFilter filter = new IntentFilter();
    filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
    // This pairs with unregistering in onStop; unregistering a receiver that was never registered
    // throws, so the two calls must stay balanced.
    getContext().registerReceiver(mConfChangeListener, filter);
  }

  @Override
  protected void onStop() {
    super.onStop();
    getContext().unregisterReceiver(mConfChangeListener);
  }


  public void twSetRangeOfYear(int startYear, int endYear) {
    mDatePicker.twSetRangeOfYear(startYear, endYear);
  }

  private BroadcastReceiver mConfChangeListener = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      if (action.equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
        // On a configuration change the picker loses focus and the keyboard is hidden.
        mDatePicker.clearFocus();
        if (mImm != null) {
          mImm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
      }
    }

  };

  public void onClick(DialogInterface dialog, int which) {
    if (mImm != null) {
      mImm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }
    // The keyboard is hidden for every button, but only a non-negative button reports the date,
    // and only when a callback was given.
    if (which != BUTTON_NEGATIVE) {
      if (mCallBack != null) {
        mDatePicker.clearFocus();
        mCallBack.onDateSet(mDatePicker, mDatePicker.getYear(),
            mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
      }
    }
  }


  public void updateDate(int year, int monthOfYear, int dayOfMonth) {

    mInitialYear = year;
    mInitialMonth = monthOfYear;
    mInitialDay = dayOfMonth;
    // The picker notifies, and so retitles the dialog, only when the new date differs from its
    // current one.
    mDatePicker.updateDate(year, monthOfYear, dayOfMonth);
  }

  private void updateTitle(int year, int month, int day) {
    // The day and month numbers index JC_DAYS and JC_MONTHS directly, so they must lie within
    // those arrays; day 15 of month 7 reads JC_DAYS[15] and JC_MONTHS[7]. The year is spelled in
    // letters in Hebrew locales and as digits otherwise.
    String sYear = mIsHebState ? JewishCal.GetJewishYearString(year, JC_LETTERS) : String.valueOf(year);
    String title = "" + JC_DAYS[day] + " " + JC_MONTHS[month] + " " + sYear;
    setTitle(title);

  }

  @Override
  public Bundle onSaveInstanceState() {
    Bundle state = super.onSaveInstanceState();
    // Values are read from the picker rather than the initial fields, so changes the user made
    // survive.
    state.putInt(YEAR, mDatePicker.getYear());
    state.putInt(MONTH, mDatePicker.getMonth());
    state.putInt(DAY, mDatePicker.getDayOfMonth());
    return state;
  }

  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    int year = savedInstanceState.getInt(YEAR);
    int month = savedInstanceState.getInt(MONTH);
    int day = savedInstanceState.getInt(DAY);
    mDatePicker.init(year, month, day, this);
    // init does not notify, so the title is rebuilt explicitly after restoring.
    updateTitle(year, month, day);
  }

  public void onDateChanged(JewishDatePicker view, int year,
                            int month, int day) {
    updateTitle(year, month, day);
  }

  public interface OnJewishDateSetListener {

    /**
     * @param view       The view associated with this listener.
     * @param year       The year that was set.
     * @param monthOfYear The month that was set.
     * @param dayOfMonth The day of the month that was set.
     */
    void onDateSet(JewishDatePicker view, int year, int monthOfYear,
                   int dayOfMonth);
  }

}
