/*
 * Second step of adding or editing a medication: it edits one medication entity taken from
 * GlobalManager, covering interval, time schedule, start day and time, duration, dose count,
 * instruction, alert and sound. Each field is shown in its view by a refresh method. onCreate
 * reads the intent flags, wires every clickable view to one shared listener, then refreshes all
 * views. Sub-screens are started for a result, and on RESULT_OK only the matching view is
 * refreshed by re-reading mMedication. Saving happens only in commit, which checks the schedule
 * and then adds or updates; deleting goes through a confirmation dialog.
 */
package com.valmenix.mypillbox.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valmenix.mypillbox.R;
import com.valmenix.mypillbox.data.entity.MedicationEntity;
import com.valmenix.mypillbox.manager.GlobalManager;
import com.valmenix.mypillbox.manager.PillboxManager;
import com.valmenix.mypillbox.manager.ShareManager;
import com.valmenix.mypillbox.ui.widget.TimeDialog;
import com.valmenix.mypillbox.ui.widget.TimeView;
import com.valmenix.mypillbox.util.manager.MediaPlayerMachine;
import com.valmenix.mypillbox.util.normal.NormalUtil;
import com.valmenix.mypillbox.util.normal.TimeUtil;

import java.text.DecimalFormat;

/**
 * Every handler changes mMedication directly. The only calls that save or remove it are
 * addMedication or updateMedication in commit, and deleteMedication from the delete dialog.
 */
public class AddMedication2Activity extends BaseActivity {

    /**
     * Read with a default of true, so an intent without this extra opens in add mode; false
     * selects edit mode, which shows the delete button and the edit title.
     */
    public static final String EXTRA_ADD = "extra_add";
    /**
     * Read with a default of false; when true, the system back key runs commit instead of simply
     * finishing.
     */
    public static final String EXTRA_HOME = "extra_home";

    // variables
    private boolean mAdd;
    private boolean mHome;
    /**
     * Fetched once in initData; every refresh method reads from this reference and every edit
     * writes to it.
     */
    private MedicationEntity mMedication;

    // constants
    private static final int REQUEST_TIME_SCHEDULE = 1;
    /**
     * Request codes given to startActivityForResult; onActivityResult compares against them to
     * decide which view to refresh.
     */
    private static final int REQUEST_INTERVAL = 2;
    private static final int REQUEST_EVERY_X_DAYS = 3;
    private static final int REQUEST_INSTRUCTION = 4;

    /**
     * Pending choice inside the sound dialog. It is copied into the medication only on confirm, so
     * cancelling keeps the old sound.
     */
    private int mSoundType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews and refreshViews call findViewById, or those
        // lookups find nothing.
        setContentView(R.layout.activity_add_medication2);

        // initialize data
        initData();

        // add views
        initViews();

        // refresh all views
        refreshViews();
    }

    /**
     * initialize data
     */
    private void initData() {
        mAdd = getIntent().getBooleanExtra(EXTRA_ADD, true);
        mHome = getIntent().getBooleanExtra(EXTRA_HOME, false);

        // Every later step assumes this is non-null, since the refresh methods dereference it
        // straight away.
        mMedication = GlobalManager.getMedication();
    }

    private void initViews() {
        View view;

        view = findViewById(R.id.iv_back);
        view.setOnClickListener(mOnClickListener);
        view = findViewById(R.id.rl_interval);
        view.setOnClickListener(mOnClickListener);
        view = findViewById(R.id.tv_time_schedule);
        view.setOnClickListener(mOnClickListener);
        view = findViewById(R.id.btn_commit);
        view.setOnClickListener(mOnClickListener);
        view = findViewById(R.id.tv_during);
        view.setOnClickListener(mOnClickListener);
        view = findViewById(R.id.tv_start_day);
        view.setOnClickListener(mOnClickListener);
        view = findViewById(R.id.tv_start_time);
        view.setOnClickListener(mOnClickListener);
        view = findViewById(R.id.iv_add);
        view.setOnClickListener(mOnClickListener);
        view = findViewById(R.id.iv_reduce);
        view.setOnClickListener(mOnClickListener);
        view = findViewById(R.id.tv_instruction);
        view.setOnClickListener(mOnClickListener);
        view = findViewById(R.id.iv_alert_switch);
        view.setOnClickListener(mOnClickListener);
        view = findViewById(R.id.rl_sound_type);
        view.setOnClickListener(mOnClickListener);

        TextView titleView = (TextView) findViewById(R.id.tv_title);

        // In add mode the delete icon is hidden with INVISIBLE, which keeps its space in the
        // layout, and it gets no listener; the title keeps the layout's default text.
        view = findViewById(R.id.iv_delete);
        if (mAdd) {
            view.setVisibility(View.INVISIBLE);
        } else { // modify
            view.setOnClickListener(mOnClickListener);
            titleView.setText(R.string.add_medication_title2);
        }
    }

    /**
     * refresh all views initialize by accepted data
     */
    private void refreshViews() {
        // medication interval
        refreshInterval();

        // medication time_schedule
        refreshTimeSchedule();

        // medication startday
        refreshStartday();

        // medication during
        refreshDuring();

        // medication x-hours
        refreshXHours();

        // alert switch and sound type
        freshAlertSwitch();
        freshSoundType();

        // medication instruction
        refreshInstruction();
    }

    /**
     * medication interval
     */
    private void refreshInterval() {
        String[] strs = getResources().getStringArray(R.array.add_medication_intervals);
        int interval = mMedication.getInterval();

        TextView intervalView = (TextView) findViewById(R.id.tv_interval);
        // The interval is used directly as an index, so it must lie inside the string array; this
        // first setText runs even for the two intervals overridden below.
        intervalView.setText(strs[interval]);

        // intervals 5 and 6 use each other's label
        if (interval == MedicationEntity.INTERVAL_EVERY_X_HOURS) {
            intervalView.setText(strs[5]);
        } else if (interval == MedicationEntity.INTERVAL_ASNEEDED) {
            intervalView.setText(strs[6]);
        }

        String intervalString = PillboxManager.getMedicationIntervalString(AddMedication2Activity.this, mMedication);

        TextView intervalValueView = (TextView) findViewById(R.id.tv_interval_value);
        intervalValueView.setText(intervalString);

        TextView timeScheduleTitleView = (TextView) findViewById(R.id.tv_time_schedule_title);
        // The schedule title and list are both hidden for as-needed and every-x-hours, the two
        // intervals that need no fixed times.
        timeScheduleTitleView
                .setVisibility((interval == MedicationEntity.INTERVAL_ASNEEDED
                        || interval == MedicationEntity.INTERVAL_EVERY_X_HOURS) ? View.GONE
                        : View.VISIBLE);
        TextView timeScheduleView = (TextView) findViewById(R.id.tv_time_schedule);
        timeScheduleView
                .setVisibility((interval == MedicationEntity.INTERVAL_ASNEEDED
                        || interval == MedicationEntity.INTERVAL_EVERY_X_HOURS) ? View.GONE
                        : View.VISIBLE);

        // Switching to either of these intervals clears the stored times. The schedule text is
        // then refreshed at once, so the view is correct even when this runs from onActivityResult
        // and not from refreshViews.
        if (interval == MedicationEntity.INTERVAL_ASNEEDED
                || interval == MedicationEntity.INTERVAL_EVERY_X_HOURS) {
            mMedication.getTimeSchedules().clear();

            refreshTimeSchedule();
        }

        View xHoursView = findViewById(R.id.ll_x_hours);
        // The start-time and count panel is shown only for every-x-hours.
        xHoursView.setVisibility((interval == MedicationEntity.INTERVAL_EVERY_X_HOURS) ? View.VISIBLE : View.GONE);

        TextView duringPromptView = (TextView) findViewById(R.id.tv_during_prompt);
        // A one-time interval has no duration, so both the duration label and its value are
        // hidden.
        duringPromptView.setVisibility((interval == MedicationEntity.INTERVAL_ONE_TIME) ? View.GONE : View.VISIBLE);
        TextView duringView = (TextView) findViewById(R.id.tv_during);
        duringView.setVisibility((interval == MedicationEntity.INTERVAL_ONE_TIME) ? View.GONE : View.VISIBLE);
    }

    /**
     * refresh medication startday get from accepted data
     */
    private void refreshStartday() {
        long timestamp = mMedication.getStartDay();
        // Only the date part of startDay is shown here, in the user's chosen date format;
        // refreshXHours shows the time part of the same timestamp.
        String dateString = TimeUtil.getStringByStamp(timestamp, ShareManager.getDateFormat(this));

        TextView startDayView = (TextView) findViewById(R.id.tv_start_day);
        startDayView.setText(dateString);

    }

    /**
     * refresh time schedule
     */
    private void refreshTimeSchedule() {
        String timeScheduleString = PillboxManager.getTimeScheduleTimeList(mBaseA, mMedication);

        TextView timeScheduleView = (TextView) findViewById(R.id.tv_time_schedule);
        timeScheduleView.setText(timeScheduleString);

    }

    /**
     * refresh medication during
     */
    private void refreshDuring() {
        TextView duringView = (TextView) findViewById(R.id.tv_during);
        String[] durings = getResources().getStringArray(R.array.medication_durings);
        // Values below DURING_X_DAY index the preset labels directly. DURING_X_DAY itself shows
        // the custom day count from duringExtra; for example, duringExtra 10 is formatted into
        // med_during_x_day with "10".
        if (mMedication.getDuring() < MedicationEntity.DURING_X_DAY) {
            duringView.setText(durings[mMedication.getDuring()]);
        } else {
            // custom during: a number of days
            duringView.setText(getString(R.string.med_during_x_day,
                    mMedication.getDuringExtra() + ""));
        }
    }

    /**
     * refresh x-hours
     */
    private void refreshXHours() {
        TextView startTimeView = (TextView) findViewById(R.id.tv_start_time);
        // Both the start date and the start time come from the single startDay timestamp, so
        // changing either one rewrites the same field.
        String time = TimeUtil.getStringByStamp(mMedication.getStartDay(), ShareManager.getTimeFormat(this));
        startTimeView.setText(time);

        TextView countView = (TextView) findViewById(R.id.tv_count);
        // The pattern keeps at most two decimals and drops trailing zeros: 2.0 shows as "2", 1.5
        // as "1.5", 0.25 as "0.25", and zero shows as "0".
        DecimalFormat fnum = new DecimalFormat("##0.##");
        countView.setText(fnum.format(mMedication.getCount()) + "");
    }

    /**
     * refresh medication instruction
     */
    private void refreshInstruction() {
        TextView instructionView = (TextView) findViewById(R.id.tv_instruction);
        // The instruction value indexes the string array directly, so it must lie inside that
        // array's range.
        instructionView.setText(getResources().getStringArray(R.array.add_medication_instruction)[mMedication
                .getInstruction()]);
    }

    private void freshAlertSwitch() {
        // turn on/off
        View alertSwitchView = findViewById(R.id.iv_alert_switch);
        // The switch icon mirrors isAlertSwitch, and the sound row is shown only while alerts are
        // on.
        alertSwitchView.setBackgroundResource(mMedication.isAlertSwitch() ? R.drawable.icon_passcode_turn_on
                : R.drawable.icon_passcode_turn_off);

        // sound type
        View soundTypeView = findViewById(R.id.rl_sound_type);
        soundTypeView.setVisibility(mMedication.isAlertSwitch() ? View.VISIBLE : View.GONE);
    }

    private void freshSoundType() {
        TextView soundTypeNameView = (TextView) findViewById(R.id.tv_sound_type_name);

        // The sound type indexes the sound_types array, which is also the list shown in the sound
        // dialog.
        soundTypeNameView.setText(getResources().getStringArray(R.array.sound_types)[mMedication
                .getSoundType()]);
    }

    /**
     * commit medication to medication list
     */
    private void commit() {
        // With no time schedule, INTERVAL_DAILY is switched to INTERVAL_ASNEEDED, which needs no
        // schedule, before saving. INTERVAL_ASNEEDED and INTERVAL_EVERY_X_HOURS pass as they are.
        // Any other interval shows a prompt and returns without saving, so the screen stays open.
        if (mMedication.getTimeSchedules().size() <= 0) {

            if (mMedication.getInterval() == MedicationEntity.INTERVAL_DAILY) {
                mMedication.setInterval(MedicationEntity.INTERVAL_ASNEEDED);
            } else if (mMedication.getInterval() != MedicationEntity.INTERVAL_EVERY_X_HOURS
                    && mMedication.getInterval() != MedicationEntity.INTERVAL_ASNEEDED) {
                NormalUtil.showToast(mBaseA, R.string.add_medication_time_schedule_empty_prompt);
                return;
            }
        }

        // The EXTRA_ADD flag read in initData decides between inserting a new medication and
        // updating the existing one.
        if (mAdd) {
            GlobalManager.addMedication(AddMedication2Activity.this, mMedication);
        } else { // modify
            GlobalManager.updateMedication(AddMedication2Activity.this, mMedication);
        }

        // The screen finishes only after a successful save; the early return above keeps it open
        // so the user can add times.
        finish();
    }

    private void showDeleteDialog() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletes by id and closes the screen; the cancel button has no listener, so it
                // only dismisses the dialog.
                GlobalManager.deleteMedication(mBaseA, mMedication.getId());

                finish();
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.add_medication_delete_title);
        builder.setMessage(R.string.add_medication_delete_msg);
        builder.setPositiveButton(R.string.confirm, listener);
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    private void showSoundTypeDialog() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The tapped index becomes the pending choice and picks the preview file by name,
                // for example index 2 plays "sound2.mp3".
                mSoundType = which;

                MediaPlayerMachine.playMedia(mBaseA, "sound" + which + ".mp3", 2);
            }
        };
        DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only confirm writes the pending choice to the medication and updates the label.
                mMedication.setSoundType(mSoundType);

                freshSoundType();
            }
        };

        // The pending choice is reset to the current value, so confirming without tapping an item
        // keeps the current sound rather than a choice left from an earlier dialog.
        mSoundType = mMedication.getSoundType();
        String[] strs = getResources().getStringArray(R.array.sound_types);
        AlertDialog.Builder builder = new AlertDialog.Builder(mBaseA);
        builder.setTitle(R.string.medication_sound_type_dialog_title);
        builder.setSingleChoiceItems(strs, mMedication.getSoundType(), listener);
        builder.setPositiveButton(R.string.confirm, confirmListener);
        builder.setNegativeButton(R.string.cancel, null);
        AlertDialog dialog = builder.create();
        // The preview is stopped on any dismissal, whether by confirm, cancel or tapping outside.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                MediaPlayerMachine.stopMedia();
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored. The returned intent is read only for the every-x-days
        // request; the other requests just re-read mMedication.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_TIME_SCHEDULE) {
                // refresh time schedule
                refreshTimeSchedule();
            }
            if (requestCode == REQUEST_INTERVAL) {
                // refresh interval
                refreshInterval();
            }
            if (requestCode == REQUEST_EVERY_X_DAYS) {
                // The day count comes back as a string and is parsed with Integer.parseInt, so the
                // edit screen must return a plain integer string.
                String str = data.getStringExtra("extra_every_x_days");
                // duringExtra is set before the mode, so refreshDuring shows the new count under
                // the custom-days label.
                mMedication.setDuringExtra(Integer.parseInt(str));
                mMedication.setDuring(MedicationEntity.DURING_X_DAY);
                refreshDuring();
            }
            if (requestCode == REQUEST_INSTRUCTION) {
                // refresh instruction
                refreshInstruction();
            }
        }
    }

    private void showDuringDialog() {
        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // the last item asks for a custom number of days
                if (which == MedicationEntity.DURING_X_DAY) {
                    Intent intent = new Intent(mBaseA, EditActivity.class);
                    intent.putExtra("extra_title",
                            getString(R.string.interval_every_x_day_title));
                    intent.putExtra("extra_prompt",
                            getString(R.string.interval_every_x_day_hint));
                    // A stored count of 0 means none has been entered yet, so the edit field opens
                    // empty instead of showing "0".
                    if (mMedication.getDuringExtra() == 0) {
                        intent.putExtra("extra_value", "");
                    } else {
                        intent.putExtra("extra_value", mMedication.getDuringExtra() + "");
                    }
                    intent.putExtra("extra_type", EditActivity.TYPE_EVERY_X_DAYS);
                    startActivityForResult(intent, REQUEST_EVERY_X_DAYS);
                } else {
                    // Any other item's index is stored as the duration mode itself.
                    mMedication.setDuring(which);
                    refreshDuring();
                }
            }
        };

        String[] strs = getResources().getStringArray(R.array.medication_durings);

        AlertDialog.Builder builder = new AlertDialog.Builder(mBaseA);
        builder.setTitle(R.string.medication_during_dialog_title);
        builder.setItems(strs, listener);
        builder.create();
        builder.show();
    }

    private void showStartdayDialog() {
        TimeDialog.OnCompleteDateListener listener = new TimeDialog.OnCompleteDateListener() {

            @Override
            public boolean onCompleteDate(int year, int month, int day) {
                // The current startDay is passed with the chosen date so that TimeUtil can build
                // the new timestamp from both.
                long timestamp = TimeUtil.getTimestamp2(
                        mMedication.getStartDay(), year, month, day);
                mMedication.setStartDay(timestamp);

                refreshStartday();

                return false;
            }
        };

        // The dialog opens on the year, month and day of the current start day.
        long timestamp = mMedication.getStartDay();
        TimeDialog dialog = new TimeDialog(mBaseA);
        dialog.setOnCompleteDateListener(listener);
        dialog.setType(TimeView.TYPE_DATE);
        dialog.setYear(TimeUtil.getYear(timestamp));
        dialog.setMonth(TimeUtil.getMonth(timestamp));
        dialog.setDay(TimeUtil.getDay(timestamp));
        dialog.show();
    }

    private void showStartTimeDialog() {
        TimeDialog.OnCompleteTimeListener listener = new TimeDialog.OnCompleteTimeListener() {

            @Override
            public void onCompleteTime(int hour, int minute) {
                // The current startDay is passed with the chosen hour and minute, so only the time
                // part of the shared timestamp is meant to change here.
                long timestamp = TimeUtil.getTimestamp(
                        mMedication.getStartDay(), hour, minute);
                mMedication.setStartDay(timestamp);

                refreshXHours();
            }
        };

        long timestamp = mMedication.getStartDay();
        TimeDialog dialog = new TimeDialog(mBaseA);
        dialog.setOnCompleteTimeListener(listener);
        dialog.setType(TimeView.TYPE_TIME);
        dialog.setHour(TimeUtil.getHourOfDay(timestamp));
        dialog.setMinute(TimeUtil.getMinute(timestamp));
        dialog.show();
    }

    private android.view.View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    back();
                    break;
                case R.id.iv_delete:
                    showDeleteDialog();
                    break;
                case R.id.iv_alert_switch:
                    // Toggles alerts and refreshes the switch icon and the visibility of the sound
                    // row.
                    mMedication.setAlertSwitch(!mMedication.isAlertSwitch());
                    freshAlertSwitch();
                    break;
                case R.id.rl_interval:
                    // The interval screen gets no extras; after a RESULT_OK, refreshInterval reads
                    // the interval back from mMedication.
                    Intent intent = new Intent(mBaseA, IntervalActivity.class);
                    startActivityForResult(intent, REQUEST_INTERVAL);
                    break;
                case R.id.tv_start_time:
                    showStartTimeDialog();
                    break;
                case R.id.iv_add:
                    // The step size comes from PillboxManager.getUnitValue for the medication's
                    // type.
                    int type = GlobalManager.getMedication().getType();
                    mMedication.setCount(mMedication.getCount()
                            + PillboxManager.getUnitValue(type));
                    refreshXHours();
                    break;
                case R.id.iv_reduce:
                    type = GlobalManager.getMedication().getType();
                    // The count drops by one unit only while the result stays above zero, and
                    // otherwise becomes exactly one unit. With a unit of 0.5, a count of 1.5
                    // becomes 1.0, while 0.5 stays 0.5, so the count never falls below one unit.
                    mMedication
                            .setCount(mMedication.getCount()
                                    - PillboxManager.getUnitValue(type) > 0 ? mMedication
                                    .getCount() - PillboxManager.getUnitValue(type)
                                    : PillboxManager.getUnitValue(type));
                    refreshXHours();
                    break;
                case R.id.tv_time_schedule:
                    intent = new Intent(mBaseA, TimeScheduleActivity.class);
                    startActivityForResult(intent, REQUEST_TIME_SCHEDULE);
                    break;
                case R.id.tv_start_day:
                    showStartdayDialog();
                    break;
                case R.id.tv_during:
                    showDuringDialog();
                    break;
                case R.id.tv_instruction:
                    intent = new Intent(mBaseA, InstructionActivity.class);
                    startActivityForResult(intent, REQUEST_INSTRUCTION);
                    break;
                case R.id.rl_sound_type:
                    showSoundTypeDialog();

                    break;
                case R.id.btn_commit:
                    commit();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // When opened from home, back acts as save; if commit rejects an empty schedule, the
        // screen stays open.
        if (mHome) {
            commit();
        } else {
            back();
        }
    }

    /**
     * close this activity
     */
    private void back() {
        // Closes without calling add or update.
        finish();
    }

}
