/*
 * Shows a dialog that wraps a TimeView for picking a time, a date, or both, with confirm and
 * cancel buttons. setType builds the content and creates the TimeView, so it must run before any
 * of setYear through setMinute, which forward to that view. Months use 0-11 on the dialog's side
 * and 1-12 inside TimeView: setMonth adds one and confirm subtracts one. On confirm the chosen
 * values go to whichever listeners are set.
 */
package com.valmenix.mypillbox.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valmenix.mypillbox.R;

public class TimeDialog extends Dialog
{
    public interface OnCompleteTimeListener
    {
        public void onCompleteTime(int hour, int minute);
    }

    public interface OnCompleteDateListener
    {
        public boolean onCompleteDate(int year, int month, int day);
    }

    private Context mContext;
    private TimeView mTimeView;
    /**
     * Holds one of the TimeView type constants. It stays 0 (TYPE_TIME) until setType is called.
     */
    private int mType;

    private OnCompleteTimeListener mOnCompleteTimeListener;

    public void setOnCompleteTimeListener(OnCompleteTimeListener onCompleteTimeListener)
    {
        mOnCompleteTimeListener = onCompleteTimeListener;
    }

    private OnCompleteDateListener mOnCompleteDateListener;

    public void setOnCompleteDateListener(OnCompleteDateListener onCompleteDateListener)
    {
        mOnCompleteDateListener = onCompleteDateListener;
    }

    public TimeDialog(Context context)
    {
        this(context, R.style.ThemeDialog);
    }

    public TimeDialog(Context context, int theme)
    {
        super(context, theme);
        init(context);
    }

    private void init(Context context)
    {
        mContext = context;
        getWindow().setGravity(Gravity.CENTER);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_confirm:
                // For date and date-and-time types, the date listener runs first. If it returns
                // true, the dialog closes and the time listener is skipped, even for
                // TYPE_DATE_AND_TIME.
                if (mType != TimeView.TYPE_TIME
                        && mOnCompleteDateListener != null)
                {
                    boolean b = mOnCompleteDateListener.onCompleteDate(
                            mTimeView.getYear(), mTimeView.getMonth() - 1,
                            mTimeView.getDay());
                    if (b)
                    {
                        dismiss();
                        break;
                    }
                }
                // This runs when the date listener is absent or returned false. TYPE_DATE never
                // calls the time listener, and the dialog closes in every case.
                if (mType != TimeView.TYPE_DATE
                        && mOnCompleteTimeListener != null)
                    mOnCompleteTimeListener.onCompleteTime(mTimeView.getHour(),
                            mTimeView.getMinute());
                dismiss();
                break;
            }
        }
    };

    /**
     * Inflates a fresh layout on each call and replaces the dialog's content. The new TimeView
     * takes the same type, and the title string matches the type.
     */
    public void setType(int type)
    {
        mType = type;

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.layout_timedialog, null);
        mTimeView = (TimeView) v.findViewById(R.id.tv);
        mTimeView.setType(type);

        TextView tv = (TextView) v.findViewById(R.id.tv_title);
        if (type == TimeView.TYPE_DATE)
            tv.setText(R.string.dialog_date);
        else if (type == TimeView.TYPE_DATE_AND_TIME)
            tv.setText(R.string.dialog_time_and_date);
        else
            tv.setText(R.string.dialog_time);

        View btn = v.findViewById(R.id.btn_confirm);
        btn.setOnClickListener(mOnClickListener);
        btn = v.findViewById(R.id.btn_cancel);
        btn.setOnClickListener(mOnClickListener);

        setContentView(v);
    }

    public void setYear(int year)
    {
        mTimeView.setYear(year);
    }

    public void setMonth(int month)
    {
        // Converts the caller's 0-based month to the wheel's 1-based month. For example, 0 selects
        // 01.
        mTimeView.setMonth(month + 1);
    }

    public void setDay(int day)
    {
        mTimeView.setDay(day);
    }

    public void setHour(int hour)
    {
        mTimeView.setHour(hour);
    }

    public void setMinute(int minute)
    {
        mTimeView.setMinute(minute);
    }

}
