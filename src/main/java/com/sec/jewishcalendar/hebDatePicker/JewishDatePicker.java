/*
 * A three-wheel Hebrew date picker: year, month and day NumberPickers in a FrameLayout, with
 * mYear, mMonth and mDay as the single source of truth. Each wheel's change listener first
 * normalizes those fields by wrapping, swapping leap-year months and clamping the day to the
 * month's length. It then notifies the OnJewishDateChangedListener and calls updateSpinners, which
 * pushes the fields back into the wheels and resizes the day and month ranges. The picker starts
 * on today's date converted from the Gregorian calendar. It shows Hebrew-letter labels when the
 * device language is Hebrew, and saves and restores its three fields itself rather than through
 * the child wheels.
 */
package com.sec.jewishcalendar.hebDatePicker;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.sec.jewishcalendar.R;
import com.sec.jewishcalendar.calculation.HdateClass;
import com.sec.jewishcalendar.calculation.JewishCal;
import com.sec.jewishcalendar.widget.NumberPicker;

import java.util.Calendar;
import java.util.Locale;

public class JewishDatePicker extends FrameLayout {

  private static final boolean TW_DEBUG = false;

  /**
   * The wheel ranges start at 0, which acts as a wrap slot: when the user lands on it, the change
   * listeners turn it into a real day or month.
   */
  private final NumberPicker mDayPicker;
  private final NumberPicker mMonthPicker;
  private final NumberPicker mYearPicker;
  /**
   * Scratch date used only by the constructor to turn today's Gregorian date into Hebrew year,
   * month and day.
   */
  private HdateClass jdate = new HdateClass();

  private OnJewishDateChangedListener mOnDateChangedListener;

  /**
   * Month numbers run 1 to 12 in common years and up to 14 in leap years, matching the month
   * wheel's range.
   */
  private int mYear;
  private int mMonth;
  private int mDay;

  private Resources mRes;
  public Locale currentLocal;
  private String currentLang;
  /**
   * True when the default language is Hebrew under either the code he or iw.
   */
  private boolean mIsHebState;
  EditText mYearEdit;
  EditText mMonthEdit;
  EditText mDayEdit;
  private EditText[] mPickerTexts = new EditText[3];

  public JewishDatePicker(Context context) {
    this(context, null);
  }

  public JewishDatePicker(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public JewishDatePicker(Context context, AttributeSet attrs,
                          int defStyle) {
    super(context, attrs, defStyle);
    mRes = context.getResources();

    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.jewish_date_picker, this, true);


    Locale currentLocal = Locale.getDefault();
    currentLang = currentLocal.getLanguage();
    if (currentLang.equals("he") || currentLang.equals("iw")) {
      mIsHebState = true;
    } else {
      mIsHebState = false;
    }
    mDayPicker = (NumberPicker) findViewById(R.id.day);
    mDayPicker.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);
    mDayPicker.setSpeed(200);

    String days[] = mRes.getStringArray(R.array.JC_HDAY);

    // The 0..30 range holds only until updateSpinners narrows it to the current month's length.
    mDayPicker.setRange(0, 30, days);
    mDayPicker.setOnChangeListener(new NumberPicker.OnChangedListener() {
      @Override
      public void onChanged(NumberPicker picker, int oldVal, int newVal) {
        // The day is wrapped or clamped before notifying, so the listener sees the corrected
        // value, and updateSpinners runs last so the wheel shows it too.
        adjustMaxDay(oldVal, newVal);
        notifyDateChanged();
        updateSpinners();
      }
    });
    mMonthPicker = (NumberPicker) findViewById(R.id.month);
    mDayEdit = mDayPicker.getEditText();
    mDayEdit.setInputType(InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);

    mMonthEdit = mMonthPicker.getEditText();
    // The month field takes no keyboard input and cannot take focus, so month changes arrive
    // through the wheel's change listener.
    mMonthEdit.setInputType(InputType.TYPE_NULL);
    mMonthEdit.setFocusable(false);


    mMonthPicker.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);
    String months[] = mRes.getStringArray(R.array.JC_MONTHS);

    mMonthPicker.setRange(0, 12, months);


    mMonthPicker.setSpeed(200);

    mMonthPicker.setOnChangeListener(new NumberPicker.OnChangedListener() {
      @Override
      public void onChanged(NumberPicker picker, int oldVal, int newVal) {
        // The month moves first and the day is clamped after, since the new month may be shorter
        // than mDay.
        adjustMonth(oldVal, newVal);
        adjustMaxDay();
        notifyDateChanged();
        updateSpinners();
      }
    });
    mYearPicker = (NumberPicker) findViewById(R.id.year);
    mYearPicker.setSpeed(100);
    String years[] = makeYearsArray();


    mYearPicker.setOnChangeListener(new NumberPicker.OnChangedListener() {
      @Override
      public void onChanged(NumberPicker picker, int oldVal, int newVal) {
        // adjustMonth then renumbers Adar between leap and common years, and adjustMaxDay clamps
        // the day to the new month.
        mYear = newVal;

        adjustMonth();
        adjustMaxDay();
        notifyDateChanged();
        updateSpinners();
      }
    });

    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.JewishDatePicker);
    // The defaults 5661..5860 span exactly the 200 labels built by makeYearsArray.
    int startYear = a.getInt(R.styleable.JewishDatePicker_startYear, 5661);
    int endYear = a.getInt(R.styleable.JewishDatePicker_endYear, 5860);
    if (mIsHebState == true) {
      mYearPicker.setRange(startYear, endYear, years);
      mYearEdit = mYearPicker.getEditText();
      mYearEdit.setInputType(InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
    } else {
      mYearPicker.setRange(startYear, endYear);
    }
    a.recycle();

    Calendar cal = Calendar.getInstance();
    // Calendar.MONTH is zero-based (January = 0), and SetGdate takes 1..12, hence +1.
    JewishCal.SetGdate(jdate, cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR));
    // Starts on today's Hebrew date with no listener; JewishDatePickerDialog later calls init with
    // its own date and listener.
    init(jdate.hyear, jdate.hmonth, jdate.hday, null);
    // Fixes the wheel order as year, month, day in the parent, whatever order the layout declares.
    reorderPickers();

    // If the frame starts disabled, setEnabled is called again so the three wheels are disabled
    // too.
    if (!isEnabled()) {
      setEnabled(false);
    }
  }

  /**
   * mYear moves to startYear, but the other wheels are not refreshed and the listener is not
   * notified.
   */
  public void twSetRangeOfYear(int startYear, int endYear) {
    mYearPicker.setRange(startYear, endYear);
    mYear = startYear;
  }


  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    mDayPicker.setEnabled(enabled);
    mMonthPicker.setEnabled(enabled);
    mYearPicker.setEnabled(enabled);
  }

  private void reorderPickers() {
    LinearLayout pickersLayout = (LinearLayout) findViewById(R.id.parent);
    pickersLayout.removeAllViews();
    pickersLayout.addView(mYearPicker);
    pickersLayout.addView(mMonthPicker);
    pickersLayout.addView(mDayPicker);
  }

  /**
   * Updates the current date.
   *
   * @param year  The year.
   * @param month The month.
   * @param dayOfMonth The day of the month.
   */
  public void updateDate(int year, int month, int dayOfMonth) {
    // Re-setting the same date sends no callback, and the values are not clamped to the month
    // length here.
    if (mYear != year || mMonth != month || mDay != dayOfMonth) {
      mYear = year;
      mMonth = month;
      mDay = dayOfMonth;
      updateSpinners();
      reorderPickers();
      notifyDateChanged();
    }
  }

  @Override
  protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
    // Restores only this view and not the child wheels, because onRestoreInstanceState rebuilds
    // all three wheels from the saved fields.
    dispatchThawSelfOnly(container);
  }

  @Override
  protected Parcelable onSaveInstanceState() {
    Parcelable superState = super.onSaveInstanceState();
    return new SavedState(superState, mYear, mMonth, mDay);
  }

  @Override
  protected void onRestoreInstanceState(Parcelable state) {
    SavedState ss = (SavedState) state;
    super.onRestoreInstanceState(ss.getSuperState());

    mYear = ss.getYear();
    mMonth = ss.getMonth();
    mDay = ss.getDay();
    updateSpinners();
  }

  /**
   * Sets the fields and listener without notifying; a null listener turns notifications off.
   */
  public void init(int year, int monthOfYear, int dayOfMonth, OnJewishDateChangedListener onDateChangedListener) {
    mYear = year;
    mMonth = monthOfYear;
    mDay = dayOfMonth;
    mOnDateChangedListener = onDateChangedListener;
    updateSpinners();
  }

  /**
   * The day range is rebuilt first from the current year and month, then the month range for a
   * leap or common year, and only then are the year and month positions set.
   */
  private void updateSpinners() {
    updateDaySpinner();
    updateMonthSpinner();
    mYearPicker.setCurrent(mYear);
    mMonthPicker.setCurrent(mMonth);
  }

  private void updateDaySpinner() {
    HdateClass hdate = new HdateClass();
    // The value JewishCal.GetDayOfMonth returns becomes the day wheel's top value, so the range
    // follows the current month.
    JewishCal.SetHdate(hdate, mDay, mMonth, mYear);
    int max = JewishCal.GetDayOfMonth(hdate);

    mDayPicker.setRange(0, max);
    mDayPicker.setCurrent(mDay);
  }

  private void updateMonthSpinner() {
    HdateClass hdate = new HdateClass();
    JewishCal.SetHdate(hdate, mDay, mMonth, mYear);
    int max = 12;
    if (JewishCal.IsYearLeap(mYear) == 1) {
      max = 14;
    }

    mMonthPicker.setRange(0, max);
    mMonthPicker.setCurrent(mMonth);
  }

  public int getYear() {
    return mYear;
  }

  public int getMonth() {
    return mMonth;
  }

  public int getDayOfMonth() {
    return mDay;
  }

  public boolean getHebState() {
    return mIsHebState;
  }

  /**
   * Index 0 is the wrap slot: reached from 29 or 30 it means scrolling past the end and gives day
   * 1; reached from anything else, such as 1, it gives the last day. A value above the month
   * length clamps to it, so 30 in a 29-day month becomes 29.
   */
  private void adjustMaxDay(int oldVal, int newVal) {
    HdateClass hdate = new HdateClass();
    JewishCal.SetHdate(hdate, 1, mMonth, mYear);
    int max = JewishCal.GetDayOfMonth(hdate);

    if (newVal == 0) {
      if (oldVal == 30 || oldVal == 29) {
        mDay = 1;
      } else {
        mDay = max;
      }
    } else if (newVal > max) {
      mDay = max;
    } else {
      mDay = newVal;
    }
  }

  /**
   * Used after a month or year change; a day already within the month stays as it is.
   */
  private void adjustMaxDay() {
    HdateClass hdate = new HdateClass();
    JewishCal.SetHdate(hdate, 1, mMonth, mYear);
    int max = JewishCal.GetDayOfMonth(hdate);

    if (mDay > max) {
      mDay = max;
    }

  }

  /**
   * Landing on 0 wraps: from 1 it gives 12, from 14 it gives 7, and otherwise 1; a step from 12 to
   * 13 also gives 1. Other steps ask JewishCal for the month after or before mMonth rather than
   * taking newVal, and equal values leave mMonth unchanged.
   */
  private void adjustMonth(int oldVal, int newVal) {
    HdateClass hdate = new HdateClass();
    JewishCal.SetHdate(hdate, 1, mMonth, mYear);
    if (newVal == 0) {
      if (oldVal == 1) {
        mMonth = 12;
      } else if (oldVal == 14) {
        mMonth = 7;
      } else {
        mMonth = 1;
      }
    } else if (newVal == 13 && oldVal == 12) {
      mMonth = 1;
    } else if (oldVal < newVal) {
      mMonth = JewishCal.hdate_get_next_mon(hdate);
    } else if (oldVal > newVal) {
      mMonth = JewishCal.hdate_get_prev_mon(hdate);
    }
  }

  /**
   * In a leap year month 6 becomes 13, and in a common year 13 or 14 become 6; all other months
   * keep their numbers.
   */
  private void adjustMonth() {
    HdateClass hdate = new HdateClass();
    JewishCal.SetHdate(hdate, 1, 1, mYear);
    // Keep the Adar month valid when switching between leap and common years.
    int isLeap = JewishCal.IsYearLeap(mYear);
    if (isLeap == 1 && mMonth == 6) {
      mMonth = 13;
    } else if (isLeap == 0 && (mMonth == 13 || mMonth == 14)) {
      mMonth = 6;
    }
  }

  /**
   * Notify the listener, if such exists.
   */
  private void notifyDateChanged() {
    if (null != mOnDateChangedListener) {
      mOnDateChangedListener.onDateChanged(this, mYear, mMonth, mDay);
    }
  }

  public interface OnJewishDateChangedListener {

    /**
     * @param view        The view associated with this listener.
     * @param year        The year that was set.
     * @param monthOfYear The month that was set.
     * @param dayOfMonth  The day of the month that was set.
     */
    void onDateChanged(JewishDatePicker view, int year, int monthOfYear,
                       int dayOfMonth);
  }

  /**
   * writeToParcel and the Parcel constructor must handle the fields in the same order, year,
   * month, day, after the superclass state.
   */
  private static class SavedState extends BaseSavedState {

    private final int mYear;
    private final int mMonth;
    private final int mDay;

    /**
     * Constructor called from {@link JewishDatePicker#onSaveInstanceState()}
     */
    private SavedState(Parcelable superState, int year, int month, int day) {
      super(superState);
      mYear = year;
      mMonth = month;
      mDay = day;
    }

    /**
     * Reads the state back from a parcel.
     */
    private SavedState(Parcel in) {
      super(in);
      mYear = in.readInt();
      mMonth = in.readInt();
      mDay = in.readInt();
    }

    public int getYear() {
      return mYear;
    }

    public int getMonth() {
      return mMonth;
    }

    public int getDay() {
      return mDay;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      super.writeToParcel(dest, flags);
      dest.writeInt(mYear);
      dest.writeInt(mMonth);
      dest.writeInt(mDay);
    }

    public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
      public SavedState createFromParcel(Parcel in) {
        return new SavedState(in);
      }

      public SavedState[] newArray(int size) {
        return new SavedState[size];
      }
    };
  }

  /**
   * Label i belongs to year 5661 + i, covering 5661 to 5860.
   */
  private String[] makeYearsArray() {
    String jcLetters[] = mRes.getStringArray(R.array.JC_LETTERS);
    String years[] = new String[200];
    for (int i = 0; i < 200; i++) {
      years[i] = JewishCal.GetJewishYearString(5661 + i, jcLetters);
    }
    return years;
  }


  private void twLog(String s) {
  }

  public class TwTextWatcher implements TextWatcher {
    private int mMaxLen;
    private int mId;
    private int mNext;
    private int mCheck;
    private boolean isMonth;
    private String prevText;

    public TwTextWatcher(int maxLen, int id, boolean month) {
      mMaxLen = maxLen;
      mId = id;
      isMonth = month;
      // mCheck is the previous field, wrapping from 0 to 2, and mNext is the following one or -1
      // for the last. For example, id 0 gives check 2 and next 1, while id 2 gives check 1 and
      // next -1, so the last field never passes focus on.
      mCheck = mId - 1;

      if (mCheck < 0) {
        mCheck = 2;
      }

      mNext = (mId + 1) >= 3 ? -1 : (mId + 1);
    }

    public void afterTextChanged(Editable view) {
      twLog("aftertextchanged: " + view.toString());
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      twLog("beforeTextChanged: " + s + ", " + start + ", " + count + ", " + after);
      prevText = s.toString();
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
      twLog("onTextChanged: " + prevText);
      twLog("onTextChanged: " + s + ", " + start + ", " + before + ", " + count);
      String tag = (String) mPickerTexts[mId].getTag();
      if (tag != null && (tag.equals("onClick") || tag.equals("onLongClick"))) {
        return;
      }

      if (isMonth) {
        // Month text moves focus at three or more characters. Other fields move it only when a
        // keystroke grew the text to exactly mMaxLen, so deleting back to that length does not.
        if (mPickerTexts[mId].isFocused() && s.length() >= 3) {
          changeFocus();
        }
      } else {
        if ((prevText.length() < s.length()) && (s.length() == mMaxLen) &&
            mPickerTexts[mId].isFocused()) {
          changeFocus();
        }
      }
    }

    private void changeFocus() {
      twLog("changeFocus() is called");
      if (mNext >= 0) {
        // Focus goes to the next field only when the previous one is not focused; the current
        // field then drops focus either way.
        if (mPickerTexts[mCheck].isFocused() == false) {
          mPickerTexts[mNext].requestFocus();
        }
        if (mPickerTexts[mId].isFocused()) {
          mPickerTexts[mId].clearFocus();
        }
      }
    }

  }
}
