/*
 * Screen for creating or editing one doctor appointment held in an AppointEntity. onCreate runs
 * initDatas, initViews and refreshViews in that order: the entity must exist before views read it,
 * and initViews needs mAddAppoint to decide between add and edit mode. Date, time, alert type and
 * alert switch are changed through dialogs that write straight into the entity and refresh only
 * their own views. Name and memo are read from the text fields only when confirm runs. Both the
 * back icon and the back key go through confirm, which either saves and finishes or, when the name
 * is empty, asks whether to discard.
 */
package com.valmenix.mypillbox.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valmenix.mypillbox.R;
import com.valmenix.mypillbox.data.database.AppointmentSet;
import com.valmenix.mypillbox.data.entity.AppointEntity;
import com.valmenix.mypillbox.manager.AlertsManager;
import com.valmenix.mypillbox.manager.GlobalManager;
import com.valmenix.mypillbox.manager.ShareManager;
import com.valmenix.mypillbox.ui.widget.TimeDialog;
import com.valmenix.mypillbox.ui.widget.TimeView;
import com.valmenix.mypillbox.util.normal.StringUtil;
import com.valmenix.mypillbox.util.normal.TimeUtil;

public class AddDoctorNotesActivity extends BaseActivity {

	/**
	 * Key for the Serializable AppointEntity an editing caller puts in the Intent; when it is
	 * absent, a new appointment is created.
	 */
	public static final String EXTRA_APPOINTMENT = "extra_appointment";

	/**
	 * True when no entity came in the Intent; it picks insert over update in confirm and keeps the
	 * delete button and title as laid out.
	 */
	private boolean mAddAppoint;
	/**
	 * The single entity that every dialog writes into and that confirm saves; changes stay in
	 * memory until confirm.
	 */
	private AppointEntity mAppointEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_doctor_note);
		initDatas();
		initViews();
		refreshViews();
	}

	private void initDatas() {
		Intent intent = getIntent();
		mAppointEntity = (AppointEntity) intent.getSerializableExtra(EXTRA_APPOINTMENT);
		// A new entity gets the patient returned by GlobalManager; its other fields keep
		// AppointEntity's defaults.
		if (mAppointEntity == null) {
			mAddAppoint = true;
			mAppointEntity = new AppointEntity();
			mAppointEntity.setPatientId(GlobalManager.getPatient(this, false).getId());
			mAppointEntity.setPatientName(GlobalManager.getPatient(this, false).getName());
		}
	}

	private void initViews() {
		View v = findViewById(R.id.iv_back);
		v.setOnClickListener(mOnClickListener);
		v = findViewById(R.id.rl_date);
		v.setOnClickListener(mOnClickListener);
		v = findViewById(R.id.rl_time);
		v.setOnClickListener(mOnClickListener);
		v = findViewById(R.id.rl_alert);
		v.setOnClickListener(mOnClickListener);
		v = findViewById(R.id.iv_alert_switch);
		v.setOnClickListener(mOnClickListener);
		v = findViewById(R.id.iv_delete);
		v.setOnClickListener(mOnClickListener);
		// Only editing shows delete, because a new entity is not inserted until confirm and has no
		// stored row to remove.
		if (!mAddAppoint) {
			v.setVisibility(View.VISIBLE);
			TextView tv = (TextView) findViewById(R.id.tv_title);
			tv.setText(R.string.add_doctor_notes_title2);
		}
	}

	private void refreshViews() {
		refreshDateView();
		refreshTimeView();
		refreshAlertView();
		refreshAlertSwitchView();
		EditText et = (EditText) findViewById(R.id.et_doctor_name);
		et.setText(mAppointEntity.getName());
		et = (EditText) findViewById(R.id.et_memo);
		et.setText(mAppointEntity.getMemo());
	}

	private void refreshDateView() {
		// The date and time views format the same timestamp with the patterns the user saved in
		// ShareManager.
		String date = TimeUtil.getStringByStamp(mAppointEntity.getTimestamp(), ShareManager.getDateFormat(this));
		TextView tv = (TextView) findViewById(R.id.tv_date);
		tv.setText(date);
	}

	private void refreshTimeView() {
		String time = TimeUtil.getStringByStamp(mAppointEntity.getTimestamp(), ShareManager.getTimeFormat(this));
		TextView tv = (TextView) findViewById(R.id.tv_time);
		tv.setText(time);
	}

	private void refreshAlertView() {
		String[] types = getResources().getStringArray(R.array.doctor_notes_alert_type);
		TextView tv = (TextView) findViewById(R.id.tv_alert);
		// The stored type is used directly as an index into doctor_notes_alert_type, so that
		// array's order must match the AppointEntity TYPE_* values.
		tv.setText(types[mAppointEntity.getType()]);
	}

	private void refreshAlertSwitchView() {
		View v = findViewById(R.id.iv_alert_switch);
		v.setBackgroundResource(
				mAppointEntity.isAlertSwitch() ? R.drawable.icon_passcode_turn_on : R.drawable.icon_passcode_turn_off);
	}

	private void showDateDialog() {
		TimeDialog.OnCompleteDateListener listener = new TimeDialog.OnCompleteDateListener() {

			@Override
			public boolean onCompleteDate(int year, int month, int day) {
				// Passes the current timestamp with the picked year, month and day to
				// TimeUtil.getTimestamp2 and stores its result; the returned false goes back to
				// TimeDialog.
				long timestamp = TimeUtil.getTimestamp2(mAppointEntity.getTimestamp(), year, month, day);
				mAppointEntity.setTimestamp(timestamp);
				refreshDateView();
				return false;
			}
		};
		long timestamp = mAppointEntity.getTimestamp();
		TimeDialog dialog = new TimeDialog(mBaseA);
		dialog.setOnCompleteDateListener(listener);
		dialog.setType(TimeView.TYPE_DATE);
		// The dialog opens at the entity's current date.
		dialog.setYear(TimeUtil.getYear(timestamp));
		dialog.setMonth(TimeUtil.getMonth(timestamp));
		dialog.setDay(TimeUtil.getDay(timestamp));
		dialog.show();
	}

	private void showTimeDialog() {
		TimeDialog.OnCompleteTimeListener listener = new TimeDialog.OnCompleteTimeListener() {
			@Override
			public void onCompleteTime(int hour, int minute) {
				// Both views are refreshed because each shows part of the same timestamp.
				long timestamp = TimeUtil.getTimestamp(mAppointEntity.getTimestamp(), hour, minute);
				mAppointEntity.setTimestamp(timestamp);
				refreshDateView();
				refreshTimeView();
			}
		};
		long timestamp = mAppointEntity.getTimestamp();
		TimeDialog dialog = new TimeDialog(mBaseA);
		dialog.setOnCompleteTimeListener(listener);
		dialog.setType(TimeView.TYPE_TIME);
		dialog.setHour(TimeUtil.getHourOfDay(timestamp));
		dialog.setMinute(TimeUtil.getMinute(timestamp));
		dialog.show();
	}

	private void showTypeDialog() {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the tapped row's position in the same array refreshAlertView indexes,
				// so the saved type and the shown label stay in step.
				mAppointEntity.setType(which);
				refreshAlertView();
			}
		};
		String[] strs = getResources().getStringArray(R.array.doctor_notes_alert_type);
		AlertDialog.Builder builder = new AlertDialog.Builder(mBaseA);
		builder.setTitle(R.string.doctor_notes_alert_type_title);
		builder.setItems(strs, listener);
		builder.create();
		builder.show();
	}

	private void showDeleteDialog() {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case Dialog.BUTTON_POSITIVE:
					// Removes the database row, then the alert registered under the id as a
					// string, then closes without calling confirm, so none of the edits are saved.
					AppointmentSet.deleteAppointByAppointId(mBaseA, mAppointEntity.getId());
					AlertsManager.removeAppoint(mAppointEntity.getId() + "");
					finish();
					break;
				default:
					break;
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(AddDoctorNotesActivity.this);
		builder.setTitle(R.string.doctor_notes_delete_title);
		builder.setMessage(R.string.doctor_notes_delete_msg);
		builder.setPositiveButton(R.string.confirm, listener);
		builder.setNegativeButton(R.string.cancel, null);
		builder.create().show();
	}

	/**
	 * Reached only from confirm with an empty name. The positive button, labelled cancel, drops
	 * all edits and finishes; the negative button only closes the dialog and leaves the screen
	 * open.
	 */
	private void showCancelDialog() {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case Dialog.BUTTON_POSITIVE:
					finish();
					break;
				default:
					break;
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(AddDoctorNotesActivity.this);
		builder.setTitle(R.string.appointment_giveup);
		builder.setMessage(R.string.appointment_giveup_mes);
		builder.setPositiveButton(R.string.cancel, listener);
		builder.setNegativeButton(R.string.not_cancel, null);
		builder.create().show();
	}

	private void confirm() {
		EditText et = (EditText) findViewById(R.id.et_doctor_name);
		// Trimmed before the check, so a name made only of spaces is treated the same as an empty
		// one.
		String name = et.getText().toString().trim();
		if (StringUtil.isEmpty(name)) {
			showCancelDialog();
		} else {
			mAppointEntity.setName(name);
			et = (EditText) findViewById(R.id.et_memo);
			String memo = et.getText().toString().trim();
			mAppointEntity.setMemo(memo);
			
			long time = 0; // alert before appoint time
			// Offsets are in milliseconds. TYPE_ONE_DAY gives 86,400,000, which still fits in an int
			// before widening to long. A type outside 0-5 leaves 0, so the alert falls on the
			// appointment minute itself.
			switch (mAppointEntity.getType()) {
			case AppointEntity.TYPE_FIVE_MINUTE:
				time = 5 * 60 * 1000;
				break;
			case AppointEntity.TYPE_FIFTEEN_MINUTE:
				time = 15 * 60 * 1000;
				break;
			case AppointEntity.TYPE_THIRTY_MINUTE:
				time = 30 * 60 * 1000;
				break;
			case AppointEntity.TYPE_ONE_HOUR:
				time = 60 * 60 * 1000;
				break;
			case AppointEntity.TYPE_TWO_HOUR:
				time = 120 * 60 * 1000;
				break;
			case AppointEntity.TYPE_ONE_DAY:
				time = 24 * 60 * 60 * 1000;
				break;
			}
			// For example, an appointment at 10:00 with TYPE_THIRTY_MINUTE gives an alert timestamp of
			// 09:30.
			mAppointEntity.setAlertTimestamp(TimeUtil.getMinuteTimestamp(mAppointEntity.getTimestamp()) - time);
			
			// New entities are inserted as they are; an edit clears the has-alert flag before
			// updating, so a saved edit always stores it as false.
			if (mAddAppoint) {
				AppointmentSet.insertAppointment(this, mAppointEntity);
			} else {
				mAppointEntity.setHasAlert(false);
				AppointmentSet.updateAppointment(this, mAppointEntity);
			}
			// Finishes only after the insert or update call returns.
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// The back key takes the same path as the back icon, so pressing it either saves or asks
		// to discard.
		confirm();
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				confirm();
				break;
			case R.id.iv_delete:
				showDeleteDialog();
				break;
			case R.id.rl_date:
				showDateDialog();
				break;
			case R.id.rl_time:
				showTimeDialog();
				break;
			case R.id.rl_alert:
				showTypeDialog();
				break;
			case R.id.iv_alert_switch:
				// Toggles the flag in memory only; it is stored when confirm saves the entity.
				mAppointEntity.setAlertSwitch(!mAppointEntity.isAlertSwitch());
				refreshAlertSwitchView();
				break;
			}
		}
	};

}
