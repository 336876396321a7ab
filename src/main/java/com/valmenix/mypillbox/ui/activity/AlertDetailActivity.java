/*
 * Shows one dose record, lets the user edit its status, feeling, actual time, actual count and
 * memo, and saves it on leaving. `initDatas` loads the record from the intent and keeps its stored
 * status and actual count in `mStatus` and `mActualCount`. `initViews` fills the screen from the
 * record, and the click handlers change the record in place. `back` uses the two kept values to
 * adjust the remaining supply (`left`) before an `UpdateAlertTask` saves the record. The delete
 * and clear dialogs also use the kept values, then start their own task and finish.
 */
package com.valmenix.mypillbox.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valmenix.mypillbox.R;
import com.valmenix.mypillbox.asynctask.DeleteAlertTask;
import com.valmenix.mypillbox.asynctask.UpdateAlertTask;
import com.valmenix.mypillbox.data.entity.AlertEntity;
import com.valmenix.mypillbox.manager.PillboxManager;
import com.valmenix.mypillbox.manager.ShareManager;
import com.valmenix.mypillbox.ui.widget.TimeDialog;
import com.valmenix.mypillbox.ui.widget.TimeView;
import com.valmenix.mypillbox.util.normal.NormalUtil;
import com.valmenix.mypillbox.util.normal.TimeUtil;

import java.text.DecimalFormat;

public class AlertDetailActivity extends BaseActivity {

	public static final String EXTRA_ALERT = "extra_alert";
	/**
	 * The dose record being edited. Every handler changes it in place, and the tasks started by
	 * back, delete and clear receive it.
	 */
	private AlertEntity mAlertEntity;
	/**
	 * Status as loaded from the intent, before any edit. back compares it with the new status to
	 * decide whether supply was already taken off.
	 */
	private int mStatus;
	/**
	 * Actual count as loaded, before any edit. It is returned to supply when a saved "taken" is
	 * changed or cleared.
	 */
	private double mActualCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert_detail);
		initDatas();
		initViews();
	}

	private void initDatas() {
		mAlertEntity = (AlertEntity) getIntent().getSerializableExtra(EXTRA_ALERT);
		mStatus = mAlertEntity.getStatus();
		mActualCount = mAlertEntity.getActualCount();
		// For as-needed records, the day is rebuilt from getTimeDay as a yyyyMMdd number, and the
		// time and actual time are set to the current hour and minute. This makes the record look
		// like a dose taken now.
		if (mAlertEntity.isAsNeeded()) {
			mAlertEntity.setActualCount(1);
			mAlertEntity.setTimeDay2(Long.parseLong(TimeUtil.getStringByStamp(mAlertEntity.getTimeDay(), "yyyyMMdd")));
			mAlertEntity.setTime2(TimeUtil.getStringByStamp(System.currentTimeMillis(), "HHmm"));
			mAlertEntity.setActualTime(TimeUtil.getTimestamp(mAlertEntity.getActualTime(), TimeUtil.getHourOfDay(System.currentTimeMillis()), TimeUtil.getMinute(System.currentTimeMillis())));
		}

		// An unchecked record scheduled for today starts with the current moment as its actual
		// time. Here today is compared as a yyyyMMdd number, for example 20240315.
		if (mAlertEntity.isCheck() == false && mAlertEntity.getTimeDay2() == Long.parseLong(TimeUtil.getStringByStamp(System.currentTimeMillis(), "yyyyMMdd"))) {
			mAlertEntity.setActualTime(System.currentTimeMillis());
		}
	}

	private void initViews() {
		View v = findViewById(R.id.iv_back);
		v.setOnClickListener(mOnClickListener);
		v = findViewById(R.id.iv_add);
		v.setOnClickListener(mOnClickListener);
		v = findViewById(R.id.iv_reduce);
		v.setOnClickListener(mOnClickListener);
		v = findViewById(R.id.ll_actual_time);
		v.setOnClickListener(mOnClickListener);
		v = findViewById(R.id.iv_delete);
		v.setOnClickListener(mOnClickListener);
		// At this point v is the delete button. It is made visible only for scheduled (not
		// as-needed) records whose day comes before today.
		if (mAlertEntity.isAsNeeded() == false && mAlertEntity.getTimeDay2() < Long.parseLong(TimeUtil.getStringByStamp(System.currentTimeMillis(), "yyyyMMdd"))) {
			v.setVisibility(View.VISIBLE);
		}

		// 时间
		TextView tv = (TextView) findViewById(R.id.tv_time);
		if (mAlertEntity.isAsNeeded()) {
			tv.setText(R.string.alert_as_needed);
		} else {
			tv.setText(PillboxManager.getTimeScheduleTime(this, mAlertEntity.getTime2()));
		}
		TextView tvDate = (TextView) findViewById(R.id.tv_date);
		tvDate.setText(TimeUtil.getStringByStamp(PillboxManager.getTimestampByTimeday2(mAlertEntity.getTimeDay2()), "MMMMM dd"));

		// 图片
		ImageView iv = (ImageView) findViewById(R.id.iv_medication);
		iv.setImageResource(PillboxManager.getForeground(mAlertEntity.getColor(), mAlertEntity.getType()));

		// 药品名称
		TextView tvName = (TextView) findViewById(R.id.tv_name);
		tvName.setText(mAlertEntity.getName());

		// 数量
		tv = (TextView) findViewById(R.id.tv_count);
		if (mAlertEntity.isAsNeeded()) {
			tv.setText(R.string.alert_as_needed1);
		} else {
			// The pattern drops trailing zeros and keeps at most two decimals: 2.0 shows as "2",
			// 1.5 as "1.5", and 0.333 as "0.33". getUnit is used as an index into the units array.
			DecimalFormat fnum = new DecimalFormat("##0.##");
			String[] strs = getResources().getStringArray(R.array.add_medication_units);
			tv.setText(fnum.format(mAlertEntity.getCount()) + strs[mAlertEntity.getUnit()]);
		}

		// 状态
		String[] strs = getResources().getStringArray(R.array.alert_status);
		TextView tvTaken = (TextView) findViewById(R.id.rb_taken);
		tvTaken.setOnClickListener(mOnClickListener);
		tvTaken.setText(strs[0]);
		// The tag holds the STATUS_* value, which the click handler parses back into an int
		// through toString.
		tvTaken.setTag(AlertEntity.STATUS_TAKEN);
		TextView tvMissed = (TextView) findViewById(R.id.rb_missed);
		tvMissed.setOnClickListener(mOnClickListener);
		tvMissed.setText(strs[1]);
		tvMissed.setTag(AlertEntity.STATUS_MISSED);
		TextView tvSkip = (TextView) findViewById(R.id.rb_skip);
		tvSkip.setOnClickListener(mOnClickListener);
		tvSkip.setText(strs[2]);
		tvSkip.setTag(AlertEntity.STATUS_SKIP);
		// A stored status is highlighted only if the record has been checked before. Otherwise no
		// button starts selected.
		if (mAlertEntity.isCheck()) {
			switch (mAlertEntity.getStatus()) {
			case AlertEntity.STATUS_TAKEN:
				tvTaken.setSelected(true);
				break;
			case AlertEntity.STATUS_MISSED:
				tvMissed.setSelected(true);
				break;
			case AlertEntity.STATUS_SKIP:
				tvSkip.setSelected(true);
				break;
			}
		}

		// 感觉
		strs = getResources().getStringArray(R.array.alert_feel);
		RadioButton rb = (RadioButton) findViewById(R.id.rb_worse);
		rb.setText(strs[0]);
		rb = (RadioButton) findViewById(R.id.rb_same);
		rb.setText(strs[1]);
		rb = (RadioButton) findViewById(R.id.rb_better);
		rb.setText(strs[2]);
		RadioGroup rg = (RadioGroup) findViewById(R.id.rg_feel);
		rg.setOnCheckedChangeListener(new android.widget.RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioGroup rg = (RadioGroup) findViewById(R.id.rg_feel);
				// The feel is stored as the position of the checked child within the group, not as
				// the view id.
				for (int i = 0; i < rg.getChildCount(); i++) {
					if (rg.getChildAt(i).getId() == checkedId) {
						mAlertEntity.setFeel(i);
					}
				}
			}
		});
		if (mAlertEntity.isCheck()) {
			// A negative feel means none was recorded. Otherwise it is used as a child index to
			// restore the checked button.
			if (mAlertEntity.getFeel() >= 0) {
				rg.check(rg.getChildAt(mAlertEntity.getFeel()).getId());
			}
		}

		// 实际时间
		refreshActualTime();

		// 实际数量
		refreshActualCount();

		// 备注
		tv = (TextView) findViewById(R.id.et_memo);
		tv.setText(mAlertEntity.getMemo());
	}

	private void refreshActualTime() {
		// 时间
		TextView tv = (TextView) findViewById(R.id.tv_actual_time);
		long time = mAlertEntity.getActualTime();
		tv.setText(TimeUtil.getStringByStamp(time, ShareManager.getTimeFormat(AlertDetailActivity.this)));
		// 日期
		TextView tvActualDate = (TextView) findViewById(R.id.tv_actual_date);
		tvActualDate.setText(TimeUtil.getStringByStamp(mAlertEntity.getActualTime(), ShareManager.getDateFormat(this)));
	}

	private void refreshActualCount() {
		// 数量
		DecimalFormat fnum = new DecimalFormat("##0.##");
		TextView tv = (TextView) findViewById(R.id.tv_actual_count);
		tv.setText("" + fnum.format(mAlertEntity.getActualCount()));
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_add:
				// 数量+
				double count = mAlertEntity.getActualCount() + PillboxManager.getUnitValue(mAlertEntity.getType());
				if (count > mAlertEntity.getLeft()) {
					NormalUtil.showToast(mBaseA, R.string.add_medication_total_not_enough);
				} else {
					mAlertEntity.setActualCount(count);
					refreshActualCount();
				}
				break;
			case R.id.iv_reduce:
				// 数量-
				count = mAlertEntity.getActualCount() - PillboxManager.getUnitValue(mAlertEntity.getType());
				mAlertEntity.setActualCount(count > 0 ? count : PillboxManager.getUnitValue(mAlertEntity.getType()));
				refreshActualCount();
				break;
			case R.id.rb_taken:
			case R.id.rb_missed:
			case R.id.rb_skip:
				// Tapping the status that is already selected offers to clear the record. Tapping
				// another status selects it and stores its tag value.
				if (v.isSelected()) {
					showClearDialog();
				} else {
					checkStatus(v);
					mAlertEntity.setStatus(Integer.parseInt(v.getTag().toString()));
				}
				break;
			case R.id.ll_actual_time:
				// 时间
				showTimePickDialog();
				break;
			case R.id.iv_delete:
				// 删除
				showDeleteDialog();
				break;
			case R.id.iv_back:
				back();
				break;
			}
		}
	};

	private void showTimePickDialog() {
		TimeDialog.OnCompleteTimeListener timeListener = new TimeDialog.OnCompleteTimeListener() {

			@Override
			public void onCompleteTime(int hour, int minute) {
				long time = TimeUtil.getTimestamp(mAlertEntity.getActualTime(), hour, minute);
				mAlertEntity.setActualTime(time);
				refreshActualTime();
			}
		};
		TimeDialog.OnCompleteDateListener dateListener = new TimeDialog.OnCompleteDateListener() {

			@Override
			public boolean onCompleteDate(int year, int month, int day) {
				// A picked date is refused if it falls on or after the start of the day that
				// TimeUtil computes from now and 2. The listener returns true on refusal and false
				// once the date is applied.
				long limitTime = TimeUtil.getDayTimestamp(TimeUtil.getXDayTimestamp(System.currentTimeMillis(), 2));
				// getTimestamp2 combines the picked date with the time of day of the current
				// actual time, and onCompleteTime does the reverse for hour and minute.
				long time = TimeUtil.getTimestamp2(mAlertEntity.getActualTime(), year, month, day);
				if (time >= limitTime) {
					NormalUtil.showToast(mBaseA, R.string.alert_prompt);
					return true;
				} else {
					mAlertEntity.setActualTime(time);
					refreshActualTime();
					return false;
				}
			}
		};
		long timestamp = mAlertEntity.getActualTime();
		// A zero actual time falls back to the scheduled time, so the picker opens on the planned
		// moment.
		if (timestamp == 0) {
			timestamp = PillboxManager.getTimestampByTime2(mAlertEntity.getTimeDay2(), mAlertEntity.getTime2());
		}
		TimeDialog dialog = new TimeDialog(mBaseA);
		dialog.setOnCompleteTimeListener(timeListener);
		dialog.setOnCompleteDateListener(dateListener);
		dialog.setType(TimeView.TYPE_DATE_AND_TIME);
		dialog.setYear(TimeUtil.getYear(timestamp));
		dialog.setMonth(TimeUtil.getMonth(timestamp));
		dialog.setDay(TimeUtil.getDay(timestamp));
		dialog.setHour(TimeUtil.getHourOfDay(timestamp));
		dialog.setMinute(TimeUtil.getMinute(timestamp));
		dialog.show();
	}

	private void showDeleteDialog() {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The loaded status and count are restored before deleting, so the task gets the
				// stored values and not the unsaved edits.
				mAlertEntity.setStatus(mStatus);
				mAlertEntity.setActualCount(mActualCount);
				DeleteAlertTask task = new DeleteAlertTask(mBaseA, mAlertEntity);
				task.start();
				finish();
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.alert_delete_title);
		builder.setMessage(R.string.alert_delete_msg);
		builder.setPositiveButton(R.string.confirm, listener);
		builder.setNegativeButton(R.string.cancel, null);
		builder.create().show();
	}

	private void showClearDialog() {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Supply is returned only if the alert had been saved as taken. It gives back the
				// saved count, not the one now on screen.
				if (mAlertEntity.isCheck() && mStatus == AlertEntity.STATUS_TAKEN) {
					mAlertEntity.setLeft(mAlertEntity.getLeft() + mActualCount);
				}
				// Every user-entered field goes back to its default: actual time to the scheduled
				// moment, actual count to the prescribed count, and the checked flag to false.
				mAlertEntity.setStatus(AlertEntity.STATUS_DEFAULT);
				mAlertEntity.setFeel(AlertEntity.FEEL_DEFAULT);
				mAlertEntity.setActualTime(PillboxManager.getTimestampByTime2(mAlertEntity.getTimeDay2(), mAlertEntity.getTime2()));
				mAlertEntity.setActualCount(mAlertEntity.getCount());
				mAlertEntity.setMemo("");
				mAlertEntity.setCheck(false);
				UpdateAlertTask task = new UpdateAlertTask(mBaseA, mAlertEntity);
				task.start();
				finish();
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.alert_clear_title);
		builder.setMessage(R.string.alert_clear_message);
		builder.setPositiveButton(R.string.confirm, listener);
		builder.setNegativeButton(R.string.cancel, null);
		builder.create().show();
	}

	private void checkStatus(View v) {
		// Every child of the parent is deselected first, so exactly one status shows as selected.
		// The cast assumes every sibling is a TextView.
		ViewGroup vp = (ViewGroup) v.getParent();
		for (int i = 0; i < vp.getChildCount(); i++) {
			((TextView) vp.getChildAt(i)).setSelected(false);
		}
		v.setSelected(true);
	}

	private void back() {
		// 备注
		TextView tv = (TextView) findViewById(R.id.et_memo);
		mAlertEntity.setMemo(tv.getText().toString().trim());
		// 判断服药数是否需要变化
		if (mAlertEntity.isCheck()) {
			if (mStatus == AlertEntity.STATUS_TAKEN) {
				if (mAlertEntity.getStatus() != AlertEntity.STATUS_TAKEN) {
					mAlertEntity.setLeft(mAlertEntity.getLeft() + mActualCount);
				} else {
					mAlertEntity.setLeft(mAlertEntity.getLeft() + mActualCount - mAlertEntity.getActualCount());
				}
			} else if (mAlertEntity.getStatus() == AlertEntity.STATUS_TAKEN) {
				mAlertEntity.setLeft(mAlertEntity.getLeft() - mAlertEntity.getActualCount());
			}
		} else {
			// A record never saved before has nothing to give back. Only a new "taken" takes its
			// actual count off supply.
			if (mAlertEntity.getStatus() == AlertEntity.STATUS_TAKEN) {
				mAlertEntity.setLeft(mAlertEntity.getLeft() - mAlertEntity.getActualCount());
			}
		}
		// 保存吃药时间
		if (mAlertEntity.getStatus() >= 0) {
			mAlertEntity.setCheck(true);
		}
		if (mAlertEntity.isCheck() == false) {
			mAlertEntity.setActualTime(PillboxManager.getTimestampByTime2(mAlertEntity.getTimeDay2(), mAlertEntity.getTime2()));
		}
		UpdateAlertTask task = new UpdateAlertTask(mBaseA, mAlertEntity);
		task.start();
		finish();
	}

	@Override
	public void onBackPressed() {
		// The system back key goes through the same save path as the back icon, so edits are never
		// lost by pressing back.
		back();
	}
}
