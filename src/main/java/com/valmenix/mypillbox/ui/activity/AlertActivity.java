/*
 * Shows the current patient's alerts one day per page in a ViewPager, around a start day taken
 * from the intent (today by default) and reduced to its day timestamp. Page 30 is the start day,
 * and every page away from it shifts the day by the same amount, so the header shows the current
 * page's date with its neighbours on either side. Header taps and swipes both move the pager, and
 * onPageSelected keeps mCurrentItem and the header dates in step. Patient, medication and alert
 * change callbacks rebuild the adapter, and the rebuild returns the pager to mCurrentItem.
 */
package com.valmenix.mypillbox.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.valmenix.mypillbox.R;
import com.valmenix.mypillbox.data.entity.PatientEntity;
import com.valmenix.mypillbox.manager.GlobalManager;
import com.valmenix.mypillbox.manager.ShareManager;
import com.valmenix.mypillbox.ui.adapter.AlertPageAdapter;
import com.valmenix.mypillbox.util.normal.TimeUtil;

public class AlertActivity extends BaseActivity {
    //params
    public static final String EXTRA_DAY_TIME = "extra_day_time";
    //RunTime
    private long mDayTime;

    //views
    private ViewPager mViewPager;
    private AlertPageAdapter mAlertPageAdapter;
    // middle page is the requested day
    private int mCurrentItem = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert);

        initData();
        initViews();
        refreshViews();
    }

    private void initData() {
        Intent intent = getIntent();
        mDayTime = intent.getLongExtra(EXTRA_DAY_TIME, System.currentTimeMillis());
        // Reduced to the day timestamp so that the comparison with today and the day offsets work
        // on whole days.
        mDayTime = TimeUtil.getDayTimestamp(mDayTime);
    }

    private void initViews() {
        View v;
        v = findViewById(R.id.iv_back);
        v.setOnClickListener(mOnClickListener);
        v = findViewById(R.id.rl_alert_title);
        v.setOnClickListener(mOnClickListener);
        v = findViewById(R.id.tv_pre);
        v.setOnClickListener(mOnClickListener);
        v = findViewById(R.id.tv_next);
        v.setOnClickListener(mOnClickListener);

        mViewPager = (ViewPager) findViewById(R.id.vp);
        mViewPager.setOnPageChangeListener(mOnPageChangeListener);
    }

    private void refreshViews() {
        refreshPatient();
        refreshDate();
        refreshAlerts();
    }

    private void refreshPatient() {
        PatientEntity patient = GlobalManager.getPatient(mBaseA, false);
        // patient name
        TextView tv = (TextView) findViewById(R.id.tv_title);
        // The title follows the start day, not the page shown: for today it is the name plus
        // alert_title, and for any other day the MM/dd date is inserted between the name and
        // alert_title2.
        if (TimeUtil.getDayTimestamp(mDayTime) == TimeUtil.getDayTimestamp(System.currentTimeMillis())) {
            String title = patient.getName() + getString(R.string.alert_title);
            tv.setText(title);
        } else {
            String title = patient.getName() + TimeUtil.getStringByStamp(mDayTime, "MM/dd")
                    + getString(R.string.alert_title2);
            tv.setText(title);
        }
    }

    private void refreshDate() {
        // date
        TextView dateText = (TextView) findViewById(R.id.tv_date);
        // Page 30 maps to offset 0, so on page 32 the date is the start day plus 2, with pages 31
        // and 33 shown as previous and next.
        dateText.setText(TimeUtil.getStringByStamp(TimeUtil.getXDayTimestamp(mDayTime, mCurrentItem - 30),
                ShareManager.getDateFormat(this)));

        // date - 1
        TextView preText = (TextView) findViewById(R.id.tv_pre);
        preText.setText(TimeUtil.getStringByStamp(TimeUtil.getXDayTimestamp(mDayTime, mCurrentItem - 31),
                ShareManager.getDateFormat(this)));
        // The previous label is hidden on page 0 and the next label on page 60.
        preText.setVisibility(mCurrentItem == 0 ? View.INVISIBLE : View.VISIBLE);

        // date + 1
        TextView nextText = (TextView) findViewById(R.id.tv_next);
        nextText.setText(TimeUtil.getStringByStamp(TimeUtil.getXDayTimestamp(mDayTime,
                mCurrentItem - 29), ShareManager.getDateFormat(this)));
        nextText.setVisibility(mCurrentItem == 60 ? View.INVISIBLE : View.VISIBLE);
    }

    private void refreshAlerts() {
        // get patient
        PatientEntity patient = GlobalManager.getPatient(mBaseA, false);
        // alert page
        mAlertPageAdapter = new AlertPageAdapter(this, patient, mDayTime);
        mViewPager.setAdapter(mAlertPageAdapter);
        mViewPager.setCurrentItem(mCurrentItem);
    }

    // ###### View.OnClickListener
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent;
            switch (view.getId()) {
                case R.id.iv_back:
                    finish();
                    break;

                case R.id.rl_alert_title:
                    intent = new Intent(mBaseA, PatientsActivity.class);
                    startActivity(intent);
                    break;

                case R.id.tv_pre:
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
                    break;

                case R.id.tv_next:
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
                    break;
            }
        }
    };

    // view pagers
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Stored so that refreshDate and any later adapter rebuild use the page now shown.
            mCurrentItem = mViewPager.getCurrentItem();
            refreshDate();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    protected void patientChanged() {
        // A different patient changes both the title and the adapter's data.
        super.patientChanged();
        refreshPatient();
        refreshAlerts();
    }

    @Override
    protected void medicationChanged(boolean addOrDelete) {
        refreshAlerts();
    }

    @Override
    protected void alertChanged() {
        refreshAlerts();
    }
}
