/*
 * Shows one patient's medication history: a swipeable month calendar above a list of the alerts
 * for the day picked in it, plus a way to email the visible month as a file. Pages are months
 * counted from the timestamp taken at creation, with page 61 as the current month, so a page's
 * month offset is the page index minus 61. Swiping forward fills in alerts for later months in
 * three-month blocks through a background task, and it records each finished block so it is not
 * built twice. Patient, medication and alert changes arrive through base class hooks, which reload
 * the title, the list and the calendar.
 */
package com.valmenix.mypillbox.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valmenix.mypillbox.R;
import com.valmenix.mypillbox.asynctask.CreatePatientDayAlertTask;
import com.valmenix.mypillbox.asynctask.EmailHistoryAsyncTask;
import com.valmenix.mypillbox.data.database.AlertSet;
import com.valmenix.mypillbox.data.entity.AlertEntity;
import com.valmenix.mypillbox.data.entity.PatientEntity;
import com.valmenix.mypillbox.manager.GlobalManager;
import com.valmenix.mypillbox.ui.adapter.HisPageAdapter;
import com.valmenix.mypillbox.ui.adapter.HistoryAdapter;
import com.valmenix.mypillbox.util.normal.NormalUtil;
import com.valmenix.mypillbox.util.normal.SystemInfoUtil;
import com.valmenix.mypillbox.util.normal.TimeUtil;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryActivity extends BaseActivity {
    private HisPageAdapter mHisPageAdapter;
    private HistoryAdapter mHistoryAdapter;
    /**
     * Fixed when the activity is created, so every page-to-month offset is measured from this
     * moment even if the date changes while the screen stays open.
     */
    private long mTodayTimestamp = System.currentTimeMillis();
    // Page 61 is the current month
    private int mCurrentItem = 61;
    /**
     * Holds the index of each three-month block whose alert task has reported back; only the keys
     * are read.
     */
    private Map<String, String> mMap = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        initViews();

        refreshViews();
    }

    private void initViews() {
        View btnBack = findViewById(R.id.iv_back);
        btnBack.setOnClickListener(mOnClickListener);

        View v = findViewById(R.id.rl_history_title);
        v.setOnClickListener(mOnClickListener);

        v = findViewById(R.id.iv_mail);
        v.setOnClickListener(mOnClickListener);

        ViewPager vp = (ViewPager) findViewById(R.id.vp);
        // Set layout
        int height = (int) (NormalUtil.getScreenWidth(mBaseA) * 6 / 7d * 0.8) + getResources().getDimensionPixelSize(R.dimen.size50);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        vp.setLayoutParams(lp);
        vp.setOnPageChangeListener(mOnPageChangeListener);
        mHisPageAdapter = new HisPageAdapter(HistoryActivity.this, mTodayTimestamp);
        mHisPageAdapter.setOnCheckDayListener(mOnCheckDayListener);
        vp.setAdapter(mHisPageAdapter);
        // Shows the current month first; pages below 61 are past months.
        vp.setCurrentItem(mCurrentItem);

        ListView lv = (ListView) findViewById(R.id.lv_history);
        mHistoryAdapter = new HistoryAdapter(this);
        lv.setAdapter(mHistoryAdapter);
    }

    private void refreshViews() {
        // Refresh title
        refreshPatient();

        // Refresh history list
        refreshHistory();

        // Update viewpager
        mHisPageAdapter.notifyDataSetChanged();
    }

    private void refreshPatient() {
        PatientEntity patient = GlobalManager.getPatient(this, false);
        TextView tv = (TextView) findViewById(R.id.tv_title);
        String title = patient.getName() + getString(R.string.history_title);
        tv.setText(title);
    }

    private void refreshHistory() {
        PatientEntity patient = GlobalManager.getPatient(this, false);
        // Loads the alerts of the day the calendar reports as checked, sorted so the earliest
        // actual time comes first.
        List<AlertEntity> alerts = AlertSet.getDayAlertsByPatientId(HistoryActivity.this, patient.getId(), TimeUtil.getXDayTimestamp(mHisPageAdapter.getCheckTimestamp(), 0));
        Collections.sort(alerts, new CompareAlert());
        mHistoryAdapter.setAlerts(alerts);
    }

    /**
     * Starts alert creation only on forward pages whose offset is 2, 5, 8 and so on, each one
     * covering that month and the two after it. Offset 2 builds months +2 to +4 as block 0, and
     * offset 5 builds months +5 to +7 as block 1. Offsets 0 and 1 are not built here.
     */
    private void loadingData() {
        if (mCurrentItem > 61 && (mCurrentItem - 61) % 3 == 2) {
            // Check is created
            if (!mMap.containsKey("" + ((mCurrentItem - 61) / 3))) {
                showLoadingView(R.string.his_loading_data, false);
                // Create alerts for three months starting at the selected month
                long startMonth = TimeUtil.getXMonthTimestamp(mTodayTimestamp, mCurrentItem - 61);
                long endMonth = TimeUtil.getXMonthTimestamp(mTodayTimestamp, mCurrentItem - 61 + 2);
                // Gets the day count of the last month in the block, so the range ends on that
                // month's final day.
                int dayCount = TimeUtil.getDayCount(endMonth);
                long startTime = TimeUtil.getMonthDay(startMonth, 1);

                CreatePatientDayAlertTask task = new CreatePatientDayAlertTask(mBaseA, startTime, TimeUtil.getMonthDay(endMonth, dayCount));
                PatientEntity patient = GlobalManager.getPatient(this, false);
                task.setPatientId(patient.getId());
                // Index of the three-month block
                task.setTag((mCurrentItem - 61) / 3);
                task.start();
            }
        }
    }

    @Override
    protected void patientChanged() {
        // Refresh title
        refreshPatient();

        // Refresh history list
        refreshHistory();

        // Update viewpager
        mHisPageAdapter.notifyDataSetChanged();
    }

    @Override
    protected void medicationChanged(boolean resetIndex) {
        // Refresh history list
        refreshHistory();

        // Update viewpager
        mHisPageAdapter.notifyDataSetChanged();
    }

    @Override
    protected void alertChanged() {
        refreshHistory();
        // Update viewpager
        mHisPageAdapter.notifyDataSetChanged();
    }

    @Override
    protected void hisAlertChanged(int tag) {
        dismissLoadingView();
        // Record the created part
        mMap.put("" + tag, "" + tag);
    }

    /**
     * Compares the checked day with the month of the visible page. The list shows only when they
     * share a year and month; otherwise a prompt replaces it. INVISIBLE keeps both views' space in
     * the layout.
     */
    private void refreshCheckStatus() {
        // Check time and month
        long timestamp = mHisPageAdapter.getCheckTimestamp();
        int year = TimeUtil.getYear(timestamp);
        int month = TimeUtil.getMonth(timestamp);
        long cur = TimeUtil.getXMonthTimestamp(mTodayTimestamp, mCurrentItem - 61);
        int curYear = TimeUtil.getYear(cur);
        int curMonth = TimeUtil.getMonth(cur);
        View uncheckPrompt = findViewById(R.id.tv_uncheck_prompt);
        View historyList = findViewById(R.id.lv_history);
        if (year == curYear && month == curMonth) {
            // Same month
            uncheckPrompt.setVisibility(View.INVISIBLE);
            historyList.setVisibility(View.VISIBLE);
        } else {
            // Different month
            uncheckPrompt.setVisibility(View.VISIBLE);
            historyList.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs when a day is picked in the calendar: reloads that day's list, updates its visibility
     * against the visible month, then moves the list back to its first row.
     */
    private HisPageAdapter.OnCheckDayListener mOnCheckDayListener = new HisPageAdapter.OnCheckDayListener() {
        @Override
        public void checkDay() {
            refreshHistory();
            refreshCheckStatus();
            // Scroll to top
            Handler handler = new Handler();
            // The scroll to the top is posted 100 ms later on the main thread instead of being
            // done at once, so it runs after the refresh above.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ListView lv = (ListView) findViewById(R.id.lv_history);
                    lv.setSelection(0);
                }
            }, 100);

        }
    };

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Must be stored before loadingData and refreshCheckStatus, since both derive the
            // month from it.
            mCurrentItem = position;
            loadingData();
            refreshCheckStatus();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back: {
                    finish();
                    break;
                }
                case R.id.rl_history_title: {
                    Intent intent = new Intent(mBaseA, PatientsActivity.class);
                    startActivity(intent);
                    break;
                }
                case R.id.iv_mail: {
                    sendMail();
                    break;
                }
            }
        }
    };

    /**
     * Emails only when the visible month has alerts and external storage is mounted; otherwise it
     * shows the matching toast.
     */
    private void sendMail() {
        List<AlertEntity> alerts = getAlerts();
        if (alerts != null && alerts.size() > 0) {
            // Check sd card
            if (!SystemInfoUtil.isSDCardMounted()) {
                NormalUtil.showToast(HistoryActivity.this, R.string.no_sd_card);
            } else {
                showConfirmDialog();
            }
        } else {
            NormalUtil.showToast(HistoryActivity.this, R.string.history_none_prompt);
        }
    }

    private void showConfirmDialog() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                doMail();
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.history_email_title);
        builder.setMessage(R.string.history_email_msg);
        builder.setPositiveButton(R.string.confirm, listener);
        builder.setNegativeButton(R.string.cancel, null);
        Dialog dialog = builder.create();
        dialog.show();
    }

    private void doMail() {
        showLoadingView(R.string.history_email_loading);
        // Builds the file path in a mypillbox folder on external storage, with today's date
        // formatted as MMddyyyy inside the name resource.
        String filePath = Environment.getExternalStorageDirectory() + "/mypillbox/"
                + getString(R.string.excel_file_name, TimeUtil.getStringByStamp(System.currentTimeMillis(), "MMddyyyy"));
        // Queries the month's alerts again instead of reusing the list checked in sendMail.
        EmailHistoryAsyncTask task = new EmailHistoryAsyncTask(this, getAlerts(), filePath);
        task.start();
    }

    /**
     * Covers the whole month of the visible page, not the checked day. For a 28-day February,
     * startTime is the 1st and endTime is 27 days later, which is the 28th.
     */
    private List<AlertEntity> getAlerts() {
        long timestamp = TimeUtil.getXMonthTimestamp(mTodayTimestamp, mCurrentItem - 61);
        // Get number of days in the selected month
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);
        int dayCount = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

        long startTime = TimeUtil.getMonthDay(timestamp, 1);
        long endTime = TimeUtil.getXDayTimestamp(startTime, dayCount - 1);

        PatientEntity patient = GlobalManager.getPatient(HistoryActivity.this, false);
        List<AlertEntity> alerts = AlertSet.getAlertsForHistory(HistoryActivity.this, patient.getId(), startTime, endTime);
        Collections.sort(alerts, new CompareAlert());

        return alerts;
    }

    @Override
    protected void sendHistoryEmail(boolean success, String filePath) {
        dismissLoadingView();
        if (success) {
            try {
                File file = new File(filePath);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.history_email_title));
                intent.putExtra(Intent.EXTRA_TEXT, "");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                intent.setType("application/octet-stream");
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            NormalUtil.showToast(mBaseA, R.string.back_fail);
        }
    }

    /**
     * Orders alerts by ascending actual time, using comparisons instead of subtracting the longs,
     * so large differences cannot overflow an int result. Equal times return 0, which keeps their
     * order because the sort is stable.
     */
    private class CompareAlert implements Comparator<Object> {
        @Override
        public int compare(Object object1, Object object2) {
            AlertEntity alert1 = (AlertEntity) object1;
            AlertEntity alert2 = (AlertEntity) object2;
            if (alert1.getActualTime() > alert2.getActualTime()) {
                return 1;
            } else if (alert1.getActualTime() < alert2.getActualTime()) {
                return -1;
            }
            return 0;
        }
    }

}
