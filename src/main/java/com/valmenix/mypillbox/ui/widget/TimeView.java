/*
 * Builds a horizontal picker from five wheels, for year, month, day, hour and minute. Each wheel
 * uses an adapter spanning a fixed range. Wheel changes turn the selected index into a value by
 * adding the range start, and setters do the reverse. For date types, each change recomputes the
 * month's length, then shrinks or grows the day wheel's range and pulls the day back into it.
 * Getters return the cached fields rather than reading the wheels.
 */
package com.valmenix.mypillbox.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.valmenix.mypillbox.R;

public class TimeView extends LinearLayout
{
    /**
     * TYPE_TIME hides the date section and TYPE_DATE hides the time section, while
     * TYPE_DATE_AND_TIME shows both.
     */
    public static final int TYPE_TIME = 0;
    public static final int TYPE_DATE = 1;
    public static final int TYPE_DATE_AND_TIME = 2;

    /**
     * Inclusive bounds for each wheel; the index of a value is its distance from the start. For
     * example, year 2024 is index 25.
     */
    private static final int START_YEAR = 1999;
    private static final int END_YEAR = 2050;
    private static final int START_MONTH = 1;
    private static final int END_MONTH = 12;
    private static final int START_DAY = 1;
    private static final int DEFAULT_END_DAY = 30;
    private static final int START_HOUR = 0;
    private static final int END_HOUR = 23;
    private static final int START_MINUTE = 0;
    private static final int END_MINUTE = 59;

    private WheelView mWvYear;
    private WheelView mWvMonth;
    private WheelView mWvDay;
    private WheelView mWvHour;
    private WheelView mWvMinute;
    /**
     * The day wheel's adapter is kept so its end can follow the month length.
     */
    private TimeAdapter mTimeAdapter;

    private Context mContext;
    private int mType;
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    /**
     * Mirrors the day adapter's current end. It starts at 30 to match the adapter built in init,
     * and is changed only when the month length differs.
     */
    private int mEndDay = DEFAULT_END_DAY;

    public TimeView(Context context)
    {
        super(context);
        init(context);
    }

    public TimeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    private void init(Context context)
    {
        mContext = context;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.layout_timeview, null);
        addView(v);

        mWvYear = (WheelView) v.findViewById(R.id.wv_year);
        mWvYear.setOnWheelChangedListener(mOnWheelChangedListener);
        // The last argument is a format pattern; a four-digit one for years and two-digit ones for
        // the other wheels.
        mWvYear.setAdapter(new TimeAdapter(mContext, START_YEAR, END_YEAR,
                "0000"));

        mWvMonth = (WheelView) v.findViewById(R.id.wv_month);
        mWvMonth.setOnWheelChangedListener(mOnWheelChangedListener);
        mWvMonth.setAdapter(new TimeAdapter(mContext, START_MONTH, END_MONTH,
                "00"));

        mWvDay = (WheelView) v.findViewById(R.id.wv_day);
        mWvDay.setOnWheelChangedListener(mOnWheelChangedListener);
        mTimeAdapter = new TimeAdapter(mContext, START_DAY, DEFAULT_END_DAY,
                "00");
        mWvDay.setAdapter(mTimeAdapter);

        mWvHour = (WheelView) v.findViewById(R.id.wv_hour);
        mWvHour.setOnWheelChangedListener(mOnWheelChangedListener);
        mWvHour.setAdapter(new TimeAdapter(mContext, START_HOUR, END_HOUR,
                "00"));

        mWvMinute = (WheelView) v.findViewById(R.id.wv_minute);
        mWvMinute.setOnWheelChangedListener(mOnWheelChangedListener);
        mWvMinute.setAdapter(new TimeAdapter(mContext, START_MINUTE, END_MINUTE,
                "00"));
    }

    private WheelView.OnWheelChangedListener mOnWheelChangedListener = new WheelView.OnWheelChangedListener()
    {
        @Override
        public void onWheelChanged(final WheelView wv, final int curIndex)
        {
            // Maps the wheel's index back to a value. For example, index 5 on the hour wheel gives
            // 5 o'clock, and index 0 on the month wheel gives month 1.
            switch (wv.getId())
            {
            case R.id.wv_hour:
                mHour = curIndex + START_HOUR;
                break;
            case R.id.wv_minute:
                mMinute = curIndex + START_MINUTE;
                break;
            case R.id.wv_day:
                mDay = curIndex + START_DAY;
                break;
            case R.id.wv_month:
                mMonth = curIndex + START_MONTH;
                break;
            case R.id.wv_year:
                mYear = curIndex + START_YEAR;
                break;
            }

            // This is skipped for the pure time type, so the day range stays at its current end.
            // Example: the month moves to 2 in 2023, so endDay is 28. With mDay at 31, the day is
            // clamped to 28, the wheel moves to index 27, and the adapter end becomes 28.
            if (mType != TYPE_TIME)
            {
                int endDay = getMaxDay(mYear, mMonth);
                if (mEndDay != endDay)
                {
                    mEndDay = endDay;
                    if (mDay > mEndDay)
                    {
                        mDay = mEndDay;
                        mWvDay.setCurrentItemValue(mDay - START_DAY);
                    }
                    mTimeAdapter.setEnd(mEndDay);
                }
            }
        }
    };

    /**
     * Only hides views, never re-shows them. Calling it twice with different types can leave both
     * sections hidden.
     */
    public void setType(int type)
    {
        mType = type;
        if (mType == TYPE_DATE)
        {
            View v = findViewById(R.id.iv_split);
            v.setVisibility(View.GONE);
            findViewById(R.id.rl_time).setVisibility(View.GONE);
        }
        if (mType == TYPE_TIME)
        {
            View v = findViewById(R.id.iv_split);
            v.setVisibility(View.GONE);
            findViewById(R.id.rl_date).setVisibility(View.GONE);
        }
    }

    /**
     * Gregorian month lengths; because && binds tighter than ||, February follows the usual leap
     * rule. For example, 2024 and 2000 give 29, while 1900 and 2023 give 28.
     */
    private int getMaxDay(int year, int month)
    {
        if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8
                || month == 10 || month == 12)
            return 31;
        else
        {
            if (month == 2)
                return year % 4 == 0 && year % 100 != 0 || year % 400 == 0 ? 29
                        : 28;
            else
                return 30;
        }
    }

    public int getYear()
    {
        return mYear;
    }

    /**
     * Out-of-range years are clamped. For example, 1990 becomes 1999 (index 0) and 2060 becomes
     * 2050.
     */
    public void setYear(int year)
    {
        if (year < START_YEAR)
            year = START_YEAR;
        if (year > END_YEAR)
            year = END_YEAR;
        mYear = year;
        mWvYear.setCurrentItemValue(year - START_YEAR);
    }

    public int getMonth()
    {
        return mMonth;
    }

    /**
     * Unlike setYear, there is no clamping here, so the caller must pass 1-12. The day wheel's
     * range is left to the change listener.
     */
    public void setMonth(int month)
    {
        mMonth = month;
        mWvMonth.setCurrentItemValue(month - START_MONTH);
    }

    public int getDay()
    {
        return mDay;
    }

    /**
     * There is no check against the current month length; the caller must pass a day within the
     * day wheel's range.
     */
    public void setDay(int day)
    {
        mDay = day;
        mWvDay.setCurrentItemValue(day - START_DAY);
    }

    public int getHour()
    {
        return mHour;
    }

    public void setHour(int hour)
    {
        mHour = hour;
        mWvHour.setCurrentItemValue(hour - START_HOUR);
    }

    public int getMinute()
    {
        return mMinute;
    }

    public void setMinute(int minute)
    {
        mMinute = minute;
        mWvMinute.setCurrentItemValue(minute - START_MINUTE);
    }

}
