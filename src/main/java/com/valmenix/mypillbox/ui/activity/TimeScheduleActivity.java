/*
 * Lets the user choose dose times for the medication held by GlobalManager. initData builds 48
 * preset rows plus any custom-time rows, ticks the rows already in the medication's schedule, and
 * sorts them by their HHmm string; the adapter is given this same list. Times picked in a
 * TimeDialog are merged into the list, which is re-sorted and then scrolled to with a delayed
 * handler message. Leaving the screen by the back icon or the back key writes only the ticked rows
 * back to the medication and returns RESULT_OK.
 */
package com.valmenix.mypillbox.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valmenix.mypillbox.R;
import com.valmenix.mypillbox.data.entity.TimeScheduleEntity;
import com.valmenix.mypillbox.manager.GlobalManager;
import com.valmenix.mypillbox.manager.PillboxManager;
import com.valmenix.mypillbox.ui.adapter.TimeScheduleAdapter;
import com.valmenix.mypillbox.ui.widget.TimeDialog;
import com.valmenix.mypillbox.ui.widget.TimeView;
import com.valmenix.mypillbox.util.normal.TimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * TimeSchedule Activity.
 */
public class TimeScheduleActivity extends BaseActivity
{
    /**
     * The handler message code that asks the list to scroll to a row index given in arg1.
     */
    private static final int MSG_MOVE_TO = 1;
    
    private ListView mListView;
    /**
     * This list is shared with mTimeScheduleAdapter, so every change to it must be followed by
     * notifyDataSetChanged.
     */
    private List<TimeScheduleEntity> mTimeScheduleList;
    private TimeScheduleAdapter mTimeScheduleAdapter;
    
    private View.OnClickListener mOnClickListener = new View.OnClickListener()
    {
        
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
            case R.id.iv_back:
                back();
                break;
            case R.id.btn_add_time:
                showTimeDialog();
                break;
            default:
                break;
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_time_schedule);
        
        initData();
        initViews();
    }
    
    private void initData()
    {
        List<TimeScheduleEntity> schedules = GlobalManager.getMedication().getTimeSchedules();
        mTimeScheduleList = new ArrayList<TimeScheduleEntity>();
        // Preset rows keep their index 0–47 in time and its HHmm text in time2; a stored schedule
        // with the same index ticks the row and copies its count.
        for (int i = 0; i < 48; i++)
        {
            TimeScheduleEntity item = new TimeScheduleEntity();
            item.setTime(i);
            item.setTime2(PillboxManager.getTimeScheduleTime("HHmm", i));
            for (int j = 0; j < schedules.size(); j++)
            {
                if (i == schedules.get(j).getTime())
                {
                    item.setCheck(true);
                    item.setCount(schedules.get(j).getCount());
                }
            }
            mTimeScheduleList.add(item);
        }
        
        // schedules with time index -3 carry their own time in time2
        for (int j = 0; j < schedules.size(); j++)
        {
            if (-3 == schedules.get(j).getTime())
            {
                TimeScheduleEntity item = new TimeScheduleEntity();
                item.setCheck(true);
                item.setCount(schedules.get(j).getCount());
                item.setTime2(schedules.get(j).getTime2());
                mTimeScheduleList.add(item);
            }
        }
        // Sorting places custom rows among the preset rows in clock order.
        Collections.sort(mTimeScheduleList, new CompareTimeSchedule());
    }
    
    private void initViews()
    {
        View v = findViewById(R.id.iv_back);
        v.setOnClickListener(mOnClickListener);
        v = findViewById(R.id.btn_add_time);
        v.setOnClickListener(mOnClickListener);
        
        int unit = GlobalManager.getMedication().getUnit();
        String[] units = getResources().getStringArray(R.array.add_medication_units);
        TextView tv = (TextView)findViewById(R.id.tv_dose);
        // The medication's unit value selects the unit name from add_medication_units, and that
        // name fills in the dose prompt.
        tv.setText(getString(R.string.timeschedul_dose_prompt, units[unit]));
        
        mListView = (ListView)findViewById(R.id.lv_time_schedule);
        mTimeScheduleAdapter = new TimeScheduleAdapter(this, mTimeScheduleList);
        mListView.setAdapter(mTimeScheduleAdapter);
    }
    
    private void back()
    {
        List<TimeScheduleEntity> list = new ArrayList<TimeScheduleEntity>();
        for (int i = 0; i < mTimeScheduleList.size(); i++)
        {
            TimeScheduleEntity item = mTimeScheduleList.get(i);
            if (item.isCheck())
            {
                list.add(item);
            }
        }
        // Replaces the medication's schedules with only the ticked rows, so unticked presets are
        // dropped; RESULT_OK is returned even if nothing changed.
        GlobalManager.getMedication().setTimeSchedules(list);
        setResult(RESULT_OK);
        finish();
    }
    
    private void showTimeDialog()
    {
        TimeDialog.OnCompleteTimeListener listener = new TimeDialog.OnCompleteTimeListener()
        {
            
            @Override
            public void onCompleteTime(int hour, int minute)
            {
                TimeScheduleEntity item = new TimeScheduleEntity();
                item.setCheck(true);
                // Builds a timestamp for today at the chosen hour and minute and formats it as
                // HHmm, e.g. 7:05 becomes "0705".
                item.setTime2(TimeUtil.getStringByStamp(TimeUtil.getTimestamp(System.currentTimeMillis(), hour, minute),
                    "HHmm"));
                addTimeSchedule(item);
                // The list is re-sorted before the index lookup, so the scroll target is the row's
                // position after sorting.
                Collections.sort(mTimeScheduleList, new CompareTimeSchedule());
                mTimeScheduleAdapter.notifyDataSetChanged();
                
                Message msg = new Message();
                msg.what = MSG_MOVE_TO;
                msg.arg1 = getTimeScheduleIndex(item);
                // The 200 ms delay makes the selection apply after the adapter has been notified
                // of the change, not before.
                mHandler.sendMessageDelayed(msg, 200);
            }
        };
        long timestamp = System.currentTimeMillis();
        TimeDialog dialog = new TimeDialog(mBaseA);
        dialog.setOnCompleteTimeListener(listener);
        dialog.setType(TimeView.TYPE_TIME);
        dialog.setHour(TimeUtil.getHourOfDay(timestamp));
        dialog.setMinute(TimeUtil.getMinute(timestamp));
        dialog.show();
    }
    
    private void addTimeSchedule(TimeScheduleEntity timeSchedule)
    {
        for (TimeScheduleEntity item : mTimeScheduleList)
        {
            // A time already in the list, whether preset or added, is not added twice: its row is
            // ticked instead, and getTimeScheduleIndex then finds it.
            if (item.getTime2().equals(timeSchedule.getTime2()))
            {
                item.setCheck(true);
                return;
            }
        }
        mTimeScheduleList.add(timeSchedule);
    }
    
    private int getTimeScheduleIndex(TimeScheduleEntity timeSchedule)
    {
        // Rows are matched by time2 text; if no row matches, the method returns 0, which is the
        // top of the list.
        for (int i = 0; i < mTimeScheduleList.size(); i++)
        {
            if (mTimeScheduleList.get(i).getTime2().equals(timeSchedule.getTime2()))
            {
                return i;
            }
        }
        return 0;
    }
    
    private class CompareTimeSchedule implements Comparator
    {
        @Override
        public int compare(Object lhs, Object rhs)
        {
            TimeScheduleEntity o1 = (TimeScheduleEntity)lhs;
            TimeScheduleEntity o2 = (TimeScheduleEntity)rhs;
            // Each HHmm string is parsed as a number, so "0705" becomes 705 and "1330" becomes
            // 1330, which gives -1; for zero-padded HHmm, numeric order is the same as clock
            // order.
            return Long.parseLong(o1.getTime2()) > Long.parseLong(o2.getTime2())
                ? 1
                : (Long.parseLong(o1.getTime2()) < Long.parseLong(o2.getTime2()) ? -1 : 0);
        }
    }
    
    @Override
    public void onBackPressed()
    {
        // The back key goes through back(), so the schedule is saved the same way as with the back
        // icon.
        back();
    }
    
    @Override
    public void handleMessage(Message msg)
    {
        if (msg.what == MSG_MOVE_TO)
        {
            // Scrolls the list so that the row at index arg1 is shown.
            mListView.setSelection(msg.arg1);
        }
    }
}
