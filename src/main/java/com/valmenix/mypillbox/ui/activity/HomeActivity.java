/*
 * Acts as the app's main screen: it shows the selected patient's name, today's date and that
 * patient's latest alerts, and it links to the other screens. At creation it handles notification
 * extras by opening the matching screen, starts the alarm service if needed, may show a rating
 * prompt, adds a desktop shortcut on first launch, starts a cache task and creates alerts through
 * the end of next month. Alert and patient changes arrive through base class hooks that refresh
 * the screen and restart the cache task. A static flag is set while an instance exists.
 */
package com.valmenix.mypillbox.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valmenix.mypillbox.R;
import com.valmenix.mypillbox.asynctask.CreatePatientDayAlertTask;
import com.valmenix.mypillbox.asynctask.PrepareDataTask;
import com.valmenix.mypillbox.data.database.AlertSet;
import com.valmenix.mypillbox.data.entity.AlertEntity;
import com.valmenix.mypillbox.data.entity.MedicationEntity;
import com.valmenix.mypillbox.data.entity.PatientEntity;
import com.valmenix.mypillbox.manager.AlarmService;
import com.valmenix.mypillbox.manager.GlobalManager;
import com.valmenix.mypillbox.manager.PillboxManager;
import com.valmenix.mypillbox.manager.ShareManager;
import com.valmenix.mypillbox.ui.adapter.HomeAdapter;
import com.valmenix.mypillbox.util.normal.AppInfoUtil;
import com.valmenix.mypillbox.util.normal.NormalUtil;
import com.valmenix.mypillbox.util.normal.SystemInfoUtil;
import com.valmenix.mypillbox.util.normal.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseActivity {
    /**
     * Set true in onCreate and false in onDestroy, so other code can tell whether a home screen
     * instance is alive.
     */
    public static boolean mIsLaunched;
    public static final String EXTRA_ALERT_DATA = "extra_alert_data";
    public static final String EXTRA_REFILL_DATA = "extra_refill_data";
    public static final String EXTRA_NOTIFICATION_TYPE = "extra_notification_type";
    public static final String EXTRA_PATIENT_ID = "extra_patient_id";
    /**
     * Notification types read from EXTRA_NOTIFICATION_TYPE; NONE, the default, means a normal
     * launch.
     */
    public static final int NOTIFICATION_TYPE_NONE = 0;
    public static final int NOTIFICATION_TYPE_ALERT = 1;
    public static final int NOTIFICATION_TYPE_APPOINT = 2;
    public static final int NOTIFICATION_TYPE_REFILL = 3;

    /**
     * Longest gap in milliseconds between two back presses for the second one to leave the screen.
     */
    private long BACK_MIN_TIME = 2000;
    private long mBackTimestamp;
    private HomeAdapter mHomeAdapter;
    /**
     * Holds the latest alerts passed to the adapter; it is replaced on each refreshAlert.
     */
    private List<AlertEntity> mAlerts = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        mIsLaunched = true;

        // Init datas
        initDatas();

        // Init views
        initViews();

        refreshViews();

        // Start service
        startService();

        // Show rate dialog
        showRateDialog();

        createDeskShortCut();

        prepareCache();

        createAlertDatas();
    }

    private void createDeskShortCut() {
        // Create short cut on desktop
        if (ShareManager.isFirstLaunch(mBaseA)) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ShareManager.setFirstLaunch(mBaseA, false);
                    SystemInfoUtil.createDeskShortCut(mBaseA);
                }
            }, 10000L);
        }
    }

    /**
     * Creates alerts from now until the day after the last day of next month, with no patient id
     * set on the task. For example, if next month has 30 days, the end is its 30th plus one day.
     * HistoryActivity builds later months itself, starting two months ahead.
     */
    private void createAlertDatas() {
        // Create data for use of other pages.
        long timestamp = System.currentTimeMillis();
        long nextMonth = TimeUtil.getXMonthTimestamp(timestamp, 1);
        int dayCount = TimeUtil.getDayCount(nextMonth);
        // Day after the last day of next month
        CreatePatientDayAlertTask task = new CreatePatientDayAlertTask(mBaseA, timestamp, TimeUtil.getXDayTimestamp(TimeUtil.getMonthDay(nextMonth, dayCount), 1));
        task.start();
    }

    private void initDatas() {
        int notificationType = getIntent().getIntExtra(EXTRA_NOTIFICATION_TYPE, NOTIFICATION_TYPE_NONE);
        if (notificationType != NOTIFICATION_TYPE_NONE) {
            // Falls back to patient id 1 when the notification carries no patient id.
            int patientId = getIntent().getIntExtra(EXTRA_PATIENT_ID, 1);
            // Set current patient
            ShareManager.setSelectPatientId(this, patientId);
            // Passes true right after the stored selection changes, while every other call in
            // these screens passes false.
            GlobalManager.getPatient(this, true);
            if (notificationType == NOTIFICATION_TYPE_ALERT) {
                // Go to alert page
                AlertEntity alertEntity = (AlertEntity) getIntent().getSerializableExtra(EXTRA_ALERT_DATA);
                Intent intent = new Intent(mBaseA, AlertActivity.class);
                // Turns the alert's timeDay2 value into a timestamp so the alert screen opens on
                // that day.
                intent.putExtra("extra_day_time", PillboxManager.getTimestampByTimeday2(alertEntity.getTimeDay2()));
                startActivity(intent);
            } else if (notificationType == NOTIFICATION_TYPE_APPOINT) {
                // Go to appointment page
                Intent intent = new Intent(mBaseA, DoctorNotesActivity.class);
                startActivity(intent);
            } else {
                // Go to medication page
                Intent intent = new Intent(mBaseA, MedicationActivity.class);
                MedicationEntity med = (MedicationEntity) getIntent().getSerializableExtra(EXTRA_REFILL_DATA);
                intent.putExtra("extra_medication", med);
                startActivity(intent);
            }
        }
    }

    /**
     * Does nothing once the user has accepted the rating. On the first check, a stored 0 becomes
     * 1, so on the next launch now minus 1 is far beyond a week and the dialog shows. After that
     * it shows again only when 604800000 ms (7 days) have passed since the stored time.
     */
    private void showRateDialog() {
        // Show the rate dialog every period.
        // If user clicks confirm, don't show in future.
        if (!ShareManager.getRate(HomeActivity.this)) {
            long rateTime = ShareManager.getRateTimestamp(HomeActivity.this);
            if (rateTime == 0) {
                // Init the rate timestamp
                ShareManager.setRateTimestamp(this, 1);
            } else {
                long curTime = System.currentTimeMillis();
                // Show at most once a week
                if (curTime - rateTime >= 604800000L) {
                    // Record time
                    ShareManager.setRateTimestamp(HomeActivity.this, curTime);
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Uri uri = Uri.parse("market://details?id=com.valmenix.mypillbox");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                            // Set rate clicked
                            ShareManager.setRate(mBaseA, true);
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.home_rate_title);
                    builder.setMessage(R.string.home_rate_msg);
                    builder.setPositiveButton(R.string.confirm, listener);
                    builder.setNegativeButton(R.string.home_rate_later, null);
                    Dialog dialog = builder.create();
                    dialog.show();
                }
            }
        }
    }

    private void startService() {
        // Starts AlarmService only when the running check returns false, so repeated launches do
        // not start it again.
        boolean isServiceRunning = AppInfoUtil.isServiceRunning(mBaseA);
        if (!isServiceRunning) {
            Intent serviceIntent = new Intent(mBaseA, AlarmService.class);
            mBaseA.startService(serviceIntent);
        }
    }

    @Override
    public void onBackPressed() {
        long time = System.currentTimeMillis();
        if (mBackTimestamp > 0 && time - mBackTimestamp < BACK_MIN_TIME) {
            super.onBackPressed();
        } else {
            mBackTimestamp = time;
            NormalUtil.showToast(HomeActivity.this, R.string.next_time_out);
        }
    }

    private void initViews() {
        View v = findViewById(R.id.rl_patient);
        v.setOnClickListener(mOnClickListener);
        v = findViewById(R.id.btn_medications);
        v.setOnClickListener(mOnClickListener);
        v = findViewById(R.id.btn_alert);
        v.setOnClickListener(mOnClickListener);
        v = findViewById(R.id.btn_history);
        v.setOnClickListener(mOnClickListener);
        v = findViewById(R.id.btn_doctor_notes);
        v.setOnClickListener(mOnClickListener);
        v = findViewById(R.id.iv_setting);
        v.setOnClickListener(mOnClickListener);
        ListView lv = (ListView) findViewById(R.id.lv_alert);
        v = findViewById(R.id.ll_empty);
        // The empty layout replaces the list whenever the adapter has no alerts.
        lv.setEmptyView(v);
        mHomeAdapter = new HomeAdapter(this);
        lv.setAdapter(mHomeAdapter);
    }

    private void refreshViews() {
        // Init patient
        refreshPatient();

        // Init time
        refreshTime();

        // Init alerts
        refreshAlert();
    }

    private void refreshPatient() {
        PatientEntity patient = GlobalManager.getPatient(this, false);
        TextView tv = (TextView) findViewById(R.id.tv_patient_name);
        tv.setText(getString(R.string.home_title, patient.getName()));
    }

    /**
     * Formats the current moment as a day-of-month number, a short month with the year, and a
     * short weekday, in the device's default locale.
     */
    private void refreshTime() {
        // Get timestamp
        long timestamp = System.currentTimeMillis();

        TextView tvDay = (TextView) findViewById(R.id.tv_day);
        String day = TimeUtil.getStringByStamp(timestamp, "dd");
        tvDay.setText(day);

        TextView tvMonthYear = (TextView) findViewById(R.id.tv_month_year);
        String monthYear = TimeUtil.getStringByStamp(timestamp, "MMM yyyy");
        tvMonthYear.setText(monthYear);

        TextView tvWeek = (TextView) findViewById(R.id.tv_week);
        String week = TimeUtil.getStringByStamp(timestamp, "E");
        tvWeek.setText(week);
    }

    private void refreshAlert() {
        PatientEntity patient = GlobalManager.getPatient(this, false);
        mAlerts = AlertSet.getLatestAlertsByPatientId(this, patient.getId());
        mHomeAdapter.setAlerts(mAlerts);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_patient: {
                    Intent intent = new Intent(mBaseA, PatientsActivity.class);
                    startActivity(intent);
                    break;
                }
                case R.id.iv_setting: {
                    Intent intent = new Intent(mBaseA, SettingActivity.class);
                    startActivity(intent);
                    break;
                }
                case R.id.btn_medications: {
                    Intent intent = new Intent(mBaseA, MedicationActivity.class);
                    startActivity(intent);
                    break;
                }
                case R.id.btn_alert: {
                    Intent intent = new Intent(mBaseA, AlertActivity.class);
                    startActivity(intent);
                    break;
                }
                case R.id.btn_history: {
                    Intent intent = new Intent(mBaseA, HistoryActivity.class);
                    startActivity(intent);
                    break;
                }
                case R.id.btn_doctor_notes: {
                    Intent intent = new Intent(mBaseA, DoctorNotesActivity.class);
                    startActivity(intent);
                    break;
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Cleared before the base teardown so the flag stops reporting a live screen as soon as
        // destruction begins.
        mIsLaunched = false;
        super.onDestroy();
    }

    /**
     * Refreshes the date too, so the header catches up with the current date whenever alerts
     * change.
     */
    @Override
    protected void alertChanged() {
        refreshTime();
        refreshAlert();
        prepareCache();
    }

    @Override
    protected void patientChanged() {
        // Unlike alertChanged, it first calls the base implementation, then reloads the name and
        // alerts for the newly selected patient.
        super.patientChanged();
        refreshPatient();
        refreshAlert();
        prepareCache();
    }

    /**
     * Starts a new cache task on each call; onCreate, alertChanged and patientChanged all call it.
     */
    private void prepareCache() {
        // Cache the data
        PrepareDataTask task = new PrepareDataTask(mBaseA);
        task.start();
    }
}
