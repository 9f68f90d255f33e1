/*
 * Holds an integer in a start to end range and shows it in an EditText between two buttons
 * inflated from number_picker. Both buttons are wired by initButton: a click calls changeCurrent
 * once, and a long press sets mRepeatStep and posts mRepeater. mRepeater steps and reposts itself
 * on mHandler every mSpeed ms until the touch listener sees the finger lift and sets mRepeatStep
 * to 0. changeCurrent wraps values outside the range, tells the listener, then redraws through
 * updateView, which uses labels, then the formatter, then plain decimal.
 */
package com.sec.jewishcalendar.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sec.jewishcalendar.R;

/**
 * A value between start and end with increment and decrement buttons. A tap steps by one, a long
 * press repeats at the set speed, and stepping past either end wraps to the other.
 */
public class NumberPicker extends LinearLayout {

    public interface OnChangedListener {
        void onChanged(NumberPicker picker, int oldVal, int newVal);
    }

    public interface Formatter {
        String toString(int value);
    }

    /** Shows values below 10 with a leading zero. */
    public static final Formatter TWO_DIGIT_FORMATTER = new Formatter() {
        public String toString(int value) {
            // Pads to at least two digits: 7 becomes "07", while 12 stays "12".
            return String.format("%02d", value);
        }
    };

    /**
     * A Handler made with no looper argument binds to the thread that builds the view, so
     * mRepeater runs on that thread, normally the UI thread.
     */
    private final Handler mHandler = new Handler();
    private final Button mIncrementButton;
    private final Button mDecrementButton;
    private final EditText mText;
    private OnChangedListener mListener;
    private Formatter mFormatter;
    private String[] mLabels;
    private int mStart;
    private int mEnd;
    private int mCurrent;
    /**
     * Delay of 300 ms between repeated steps until setSpeed changes it.
     */
    private long mSpeed = 300;
    /** +1 or -1 while a long press repeats, else 0. */
    private int mRepeatStep;

    private final Runnable mRepeater = new Runnable() {
        public void run() {
            // After release mRepeatStep is 0, so a run that is already queued does nothing and
            // does not repost, which ends the loop.
            if (mRepeatStep != 0) {
                changeCurrent(mCurrent + mRepeatStep);
                mHandler.postDelayed(this, mSpeed);
            }
        }
    };

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Attaches the inflated children to this layout; the findViewById calls below depend on
        // this having run first.
        LayoutInflater.from(context).inflate(R.layout.number_picker, this, true);
        mIncrementButton = (Button) findViewById(R.id.increment);
        mDecrementButton = (Button) findViewById(R.id.decrement);
        mText = (EditText) findViewById(R.id.timepicker_input);
        initButton(mIncrementButton, 1);
        initButton(mDecrementButton, -1);
    }

    private void initButton(Button button, final int step) {
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                changeCurrent(mCurrent + step);
            }
        });
        button.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                // The repeater is posted at once, so the first repeated step comes as soon as the
                // long press is detected; returning true stops the release from also counting as a
                // click.
                mRepeatStep = step;
                mHandler.post(mRepeater);
                return true;
            }
        });
        button.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Only lift or cancel stops the repeat; returning false leaves click and
                // long-click detection to the button.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    mRepeatStep = 0;
                }
                return false;
            }
        });
    }

    public void setOnChangeListener(OnChangedListener listener) {
        mListener = listener;
    }

    public void setFormatter(Formatter formatter) {
        mFormatter = formatter;
    }

    /** The delay in milliseconds between the steps of a long press. */
    public void setSpeed(long speed) {
        mSpeed = speed;
    }

    public void setRange(int start, int end) {
        setRange(start, end, null);
    }

    /** Value v is shown as labels[v - start]; without labels it goes through the formatter. */
    public void setRange(int start, int end, String[] labels) {
        // Resets the value to start and redraws without calling the listener; labels needs end -
        // start + 1 entries, one per value.
        mLabels = labels;
        mStart = start;
        mEnd = end;
        mCurrent = start;
        updateView();
    }

    public void setCurrent(int current) {
        // Shows the value as given, with no wrap and no listener call; with labels set it has to
        // lie in start..end to index them.
        mCurrent = current;
        updateView();
    }

    /**
     * Nothing in this class reads typed text back into mCurrent.
     */
    public EditText getEditText() {
        return mText;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // View.setEnabled does not reach child views, so each child is switched as well.
        super.setEnabled(enabled);
        mIncrementButton.setEnabled(enabled);
        mDecrementButton.setEnabled(enabled);
        mText.setEnabled(enabled);
    }

    private void changeCurrent(int current) {
        // Wraps rather than clamps: with range 1..12, 12 + 1 gives 13 and becomes 1, and 1 - 1
        // gives 0 and becomes 12.
        if (current > mEnd) {
            current = mStart;
        } else if (current < mStart) {
            current = mEnd;
        }
        int previous = mCurrent;
        mCurrent = current;
        // The listener runs before the text is redrawn, and it also runs when the value does not
        // change, as when start equals end.
        if (mListener != null) {
            mListener.onChanged(this, previous, mCurrent);
        }
        updateView();
    }

    private void updateView() {
        if (mLabels != null) {
            mText.setText(mLabels[mCurrent - mStart]);
        } else if (mFormatter != null) {
            mText.setText(mFormatter.toString(mCurrent));
        } else {
            mText.setText(String.valueOf(mCurrent));
        }
    }
}
