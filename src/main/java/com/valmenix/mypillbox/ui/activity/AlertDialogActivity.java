/*
 * Shows the full-screen reminder for either a medication alert or an appointment, depending on the
 * notification type in the intent. The confirm button opens PasscodeConfirmActivity, passing the
 * type and patient and, for medication, one alert. Snooze hands the alerts or appointments to
 * AlertsManager to be scheduled again. Each button stops the playing sound through
 * MediaPlayerMachine and closes the screen. The system back key does nothing, so only the buttons
 * can dismiss it.
 */
package com.valmenix.mypillbox.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmenix.mypillbox.R;
import com.valmenix.mypillbox.data.entity.AlertEntity;
import com.valmenix.mypillbox.data.entity.AllAlertEntity;
import com.valmenix.mypillbox.data.entity.AppointEntity;
import com.valmenix.mypillbox.manager.AlertsManager;
import com.valmenix.mypillbox.manager.ShareManager;
import com.valmenix.mypillbox.util.manager.MediaPlayerMachine;
import com.valmenix.mypillbox.util.normal.TimeUtil;

import java.util.List;

public class AlertDialogActivity extends BaseActivity {

	public static final String EXTRA_ALLALERT_DATA = "extra_all_alert_data";
	public static final String EXTRA_MSG = "extra_msg";
	/**
	 * Holds both lists: alerts for medication reminders and appointments for appointment
	 * reminders. Which list is read depends on mNotificationType.
	 */
	private AllAlertEntity mAllAlertEntity;
	private int mNotificationType;
	private String mMessage;
	private int mPatientId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert_dialog);
		initDatas();
		initViews();
	}

	private void initDatas() {
		mAllAlertEntity = (AllAlertEntity) getIntent().getSerializableExtra(EXTRA_ALLALERT_DATA);
		mNotificationType = getIntent().getIntExtra("extra_notification_type", HomeActivity.NOTIFICATION_TYPE_NONE);
		// Defaults when the extras are missing: notification type NOTIFICATION_TYPE_NONE (handled
		// as a medication alert) and patient 1.
		mPatientId = getIntent().getIntExtra("extra_patient_id", 1);
		mMessage = getIntent().getStringExtra(EXTRA_MSG);
	}

	private void initViews() {
		// 模糊遮罩
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl);
		rl.setVisibility(View.GONE);
		View v = findViewById(R.id.btn_snooze);
		v.setOnClickListener(mOnClickListener);
		v = findViewById(R.id.btn_cancel);
		v.setOnClickListener(mOnClickListener);
		Button btnOk = (Button) findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(mOnClickListener);
		// 服药按钮
		if (mNotificationType == HomeActivity.NOTIFICATION_TYPE_APPOINT) {
			btnOk.setText(R.string.notification_appoint_ok);
		}

		// 文字内容
		TextView tv = (TextView) findViewById(R.id.tv_msg);
		tv.setText(mMessage);
		// title
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(mNotificationType == HomeActivity.NOTIFICATION_TYPE_APPOINT ? R.string.appoint_noti_title : R.string.alert_noti_title);

		// 是否显示推迟按钮
		checkSnoozeVisible();
	}

	private void checkSnoozeVisible() {
		// 是否显示推迟按钮
		if (mNotificationType == HomeActivity.NOTIFICATION_TYPE_APPOINT) {
			List<AppointEntity> appoints = mAllAlertEntity.getAppoints();
			boolean timeout = true;
			for (AppointEntity appoint : appoints) {
				// The snooze button stays only if some appointment is still later than now plus
				// the snooze delay, compared at minute precision. For example, with a 10-minute
				// delay at 9:00, an appointment at 9:05 hides the button (9:10 is not before
				// 9:05), while one at 9:30 shows it. An empty list hides it.
				if (TimeUtil.getMinuteTimestamp(System.currentTimeMillis() + ShareManager.getSnoozeTime(this) * 60000L) < TimeUtil.getMinuteTimestamp(appoint.getTimestamp())) {
					timeout = false;
					break;
				}
			}
			View v = findViewById(R.id.btn_snooze);
			v.setVisibility(timeout ? View.GONE : View.VISIBLE);
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_ok:
				// 弹出密码验证界面
				Intent intent = new Intent();
				if (mNotificationType != HomeActivity.NOTIFICATION_TYPE_APPOINT) {
					// The first alert is the default when none matches the patient, so the alerts
					// list must not be empty here. The first alert with the matching patient id
					// replaces it.
					AlertEntity alert = mAllAlertEntity.getAlerts().get(0);
					for (AlertEntity item : mAllAlertEntity.getAlerts()) {
						if (item.getPatientId() == mPatientId) {
							alert = item;
							break;
						}
					}
					intent.setClass(AlertDialogActivity.this, PasscodeConfirmActivity.class);
					intent.putExtra("extra_alert_data", alert);
				} else {
					intent.setClass(AlertDialogActivity.this, PasscodeConfirmActivity.class);
				}

				intent.putExtra("extra_notification_type", mNotificationType);
				intent.putExtra("extra_patient_id", mPatientId);
				startActivity(intent);
				// 取消提醒
				MediaPlayerMachine.stopMedia();
				finish();
				break;
			case R.id.btn_snooze:
				// 推迟
				if (mNotificationType == HomeActivity.NOTIFICATION_TYPE_APPOINT) {
					// 推迟复诊提醒
					AlertsManager.setSnoozeApponits(mBaseA, mAllAlertEntity.getAppoints());
				} else {
					// 推迟普通提醒
					AlertsManager.setSnoozeAlerts(mBaseA, mAllAlertEntity.getAlerts());
				}
				// 取消提醒
				MediaPlayerMachine.stopMedia();
				finish();
				break;
			case R.id.btn_cancel:
				// 取消提醒
				back();
				break;
			}
		}
	};

	@Override
	protected void alertChanged() {
		checkSnoozeVisible();
	}

	@Override
	public void onBackPressed() {
	}

	private void back() {
		// 取消提醒
		MediaPlayerMachine.stopMedia();
		finish();
	}
}
