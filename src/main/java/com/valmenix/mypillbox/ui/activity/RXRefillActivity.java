package com.valmenix.mypillbox.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valmenix.mypillbox.R;
import com.valmenix.mypillbox.data.entity.MedicationEntity;
import com.valmenix.mypillbox.manager.GlobalManager;
import com.valmenix.mypillbox.manager.ShareManager;
import com.valmenix.mypillbox.ui.widget.TimeDialog;
import com.valmenix.mypillbox.ui.widget.TimeView;
import com.valmenix.mypillbox.util.normal.TimeUtil;

/**
 * RX_refill<br>
 * configuration of refill switch.<br>
 * The "Current remaining" value can be edited and is stored as the
 * medication's remaining count. The refill remind date is shown only while
 * the refill switch is turned on.
 */
public class RXRefillActivity extends BaseActivity {

    /**
     * Request code for the EditActivity that edits the remaining count.
     */
    private static final int REQUEST_COUNT = 1;

    /**
     * Every edit here changes this entity in memory. Nothing is persisted until back() calls
     * updateMedication.
     */
    private MedicationEntity mMedication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rx_refill);

        // initDatas must come first, because both view setup and refresh read mMedication and its
        // default remind time.
        initDatas();
        initViews();
        refreshViews();
    }

    private void initDatas() {
        mMedication = GlobalManager.getMedication();

        // if medication has no refill remind time, default
        // value is currentTime + 10 days
        if (mMedication.getRefillRemindTime() == 0) {
            // This default is written into the entity. If the switch is still off on leaving,
            // back() resets it to 0, so the default is saved only when the switch is on.
            long timestamp = TimeUtil.getXDayTimestamp(System.currentTimeMillis(), 10);
            mMedication.setRefillRemindTime(timestamp);
        }
    }

    private void initViews() {
        View v;
        TextView tv;
        String time;

        v = findViewById(R.id.iv_back);
        v.setOnClickListener(mOnClickListener);

        v = findViewById(R.id.btn_refill_now);
        v.setOnClickListener(mOnClickListener);

        v = findViewById(R.id.iv_refill_switch);
        v.setOnClickListener(mOnClickListener);

        v = findViewById(R.id.tv_refill_remind_date);
        v.setOnClickListener(mOnClickListener);

        tv = (TextView) findViewById(R.id.tv_refill_start_time);
        // The start day is formatted with the user's chosen date format.
        time = TimeUtil.getStringByStamp(mMedication.getStartDay(),
                ShareManager.getDateFormat(mBaseA));
        tv.setText(getString(R.string.refill_start_day, time));
    }

    private void refreshViews() {
        refreshRefillSwitch();
        refreshRefillTime();
    }

    /**
     * sets switch view's background according to whether the switch is turned on
     * or turned off.<br>
     * If switch is turned off, refill time layout will be gone. If switch is
     * turned on, refill time layout will display.
     */
    private void refreshRefillSwitch() {
        View v;

        v = findViewById(R.id.iv_refill_switch);
        // Uses the same on/off icons as the passcode lock toggle.
        v.setBackgroundResource(mMedication.isRefillSwitch() ? R.drawable.icon_passcode_turn_on
                : R.drawable.icon_passcode_turn_off);

        // if switch is off, refill date is hidden
        v = findViewById(R.id.ll_refill_time);
        v.setVisibility(mMedication.isRefillSwitch() ? View.VISIBLE : View.GONE);
    }

    private void refreshRefillTime() {
        long timestamp = mMedication.getRefillRemindTime();
        String time = TimeUtil.getStringByStamp(timestamp, ShareManager.getDateFormat(mBaseA));
        TextView tv = (TextView) findViewById(R.id.tv_refill_remind_date);
        tv.setText(time);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
            case R.id.btn_refill_now: // refill now
                intent = new Intent(mBaseA, EditActivity.class);
                intent.putExtra("extra_title",
                        getString(R.string.add_medication_left_prompt));
                intent.putExtra("extra_prompt",
                        getString(R.string.current_remaining_hint));
                // The count is turned into text by string concatenation, because EditActivity
                // receives it as a string value.
                intent.putExtra("extra_value", mMedication.getLeft() + "");
                intent.putExtra("extra_type", EditActivity.TYPE_EVERY_X_DAYS);
                startActivityForResult(intent, REQUEST_COUNT);
                break;

            case R.id.iv_refill_switch:
                // Toggling changes only the entity in memory. The change is saved when the screen
                // is left through back().
                mMedication.setRefillSwitch(!mMedication.isRefillSwitch());
                refreshRefillSwitch();
                break;

            case R.id.tv_refill_remind_date:
                showRefillTimeDialog();
                break;

            case R.id.iv_back:
                back();
                break;

            default:
                break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case REQUEST_COUNT: {
                // update medication's remaining count with the "Current remaining" value
                String remaining = data.getStringExtra("extra_every_x_days");
                mMedication.setLeft(Double.parseDouble(remaining));
                break;
            }

            default:
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Routing Back through back() means the Back key saves changes just like the back icon
        // does.
        back();
    }

    /**
     * update medication entity according to current value, then finish current
     * Activity
     */
    private void back() {
        // if refill switch is turned off, remind time need to be set to 0
        if (!mMedication.isRefillSwitch()) {
            mMedication.setRefillRemindTime(0);
        }

        // This is the only place the medication is saved, for both the back icon and the Back key.
        GlobalManager.updateMedication(this, mMedication);
        finish();
    }

    private void showRefillTimeDialog() {
        TimeDialog.OnCompleteDateListener listener = new TimeDialog.OnCompleteDateListener() {
            @Override
            public boolean onCompleteDate(int year, int month, int day) {
                // update remind time according to year/month/day
                long timestamp = TimeUtil.getTimestamp2(mMedication.getRefillRemindTime(), year,
                        month, day);
                mMedication.setRefillRemindTime(timestamp);
                refreshRefillTime();

                return false;
            }
        };

        long timestamp = mMedication.getRefillRemindTime();

        TimeDialog dialog = new TimeDialog(mBaseA);
        dialog.setOnCompleteDateListener(listener);
        dialog.setType(TimeView.TYPE_DATE);
        // The dialog opens on the current remind date, which initDatas has already made nonzero.
        dialog.setYear(TimeUtil.getYear(timestamp));
        dialog.setMonth(TimeUtil.getMonth(timestamp));
        dialog.setDay(TimeUtil.getDay(timestamp));
        dialog.show();
    }
}
