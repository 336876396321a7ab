/*
 * Lets the user choose a dosing interval for the medication held in GlobalManager, editing local
 * copies (mInterval, mIntervalExtra) until back() writes them back and finishes. initData copies
 * the shared values, and refreshViews redraws each row's check mark, name and summary from those
 * copies. A row click does one of three things: it sets a plain interval and leaves at once, it
 * opens a weekly or monthly multi-choice dialog, or it launches EditActivity for a number that
 * comes back through onActivityResult. The interval codes set here are 0 one-time, 1 daily, 2
 * every x days, 3 weekly, 4 monthly, 5 as needed and 6 every x hours.
 */
package com.valmenix.mypillbox.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmenix.mypillbox.R;
import com.valmenix.mypillbox.data.entity.MedicationEntity;
import com.valmenix.mypillbox.manager.GlobalManager;
import com.valmenix.mypillbox.util.normal.NormalUtil;

import java.util.ArrayList;
import java.util.List;

public class IntervalActivity extends BaseActivity{

	/**
	 * Extra key read from EditActivity's result for both the day and the hour requests.
	 */
	public static final String EXTRA_EVERY_X_DAYS = "extra_every_x_days";

	/**
	 * Request codes let onActivityResult tell whether the returned number is a day count or an
	 * hour count.
	 */
	private static final int REQUEST_EVERY_X_DAYS = 1;
	private static final int REQUEST_EVERY_X_HOURS = 2;

	private int mInterval;
	/**
	 * Holds one number for codes 2 and 6, selected day indices for codes 3 and 4, and nothing for
	 * the other codes.
	 */
	private List<Integer> mIntervalExtra = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interval);
		// initData must run before refreshViews because the refresh reads mInterval and
		// mIntervalExtra.
		initData();
		initViews();
		refreshViews();
	}

	private void initData() {
		MedicationEntity medication = GlobalManager.getMedication();
		mInterval = medication.getInterval();
		// Copying into this class's own ArrayList means clear() and add() here do not touch the
		// list returned by getIntervalExtra; changes reach the medication only in back().
		for (int i = 0; i < medication.getIntervalExtra().size(); i++) {
			mIntervalExtra.add(medication.getIntervalExtra().get(i));
		}
	}

	private void initViews() {
		View v = findViewById(R.id.iv_back);
		v.setOnClickListener(mOnClickListener);

		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_intervals);
		// Every row gets the same listener, which dispatches on the clicked view's id; a row whose
		// id is not in the switch does nothing.
		for (int i = 0; i < ll.getChildCount(); i ++) {
			v = ll.getChildAt(i);
			v.setOnClickListener(mOnClickListener);
		}

	}

	private void refreshViews() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_intervals);

		String[] intervals = getResources().getStringArray(R.array.add_medication_intervals);

		// Row i takes its name from intervals[i], so the string array needs at least as many
		// entries as ll_intervals has children.
		for (int i = 0; i < ll.getChildCount(); i ++) {
			ViewGroup vp = (ViewGroup) ll.getChildAt(i);
			View v = vp.findViewById(R.id.iv_check);
			v.setVisibility(View.INVISIBLE);
			// Rows 5 and 6 are swapped relative to the interval values 5 and 6
			if ((i == mInterval && i != 6 && i != 5) ||
					(i == 6 && mInterval == 5) ||
					(i == 5 && mInterval == 6)) {
				v.setVisibility(View.VISIBLE);
			}

			TextView tv = (TextView) vp.findViewById(R.id.tv_name);
			tv.setText(intervals[i]);

			refreshValues(vp, i);
		}
	}

	private void refreshValues(ViewGroup vp, int i) {
		TextView tv = (TextView) vp.findViewById(R.id.tv_value);
		if (tv != null) {
			tv.setText("");
		}

		// Continues only for the row matching the current interval under the 5/6 swap. For
		// example, mInterval 6 with i 5 passes every clause, while mInterval 6 with i 6 fails the
		// middle clause and returns.
		if (!((i == mInterval || i == 6 || i == 5) &&
				(!(i == 6) || mInterval == 5) &&
				(!(i == 5) || mInterval == 6))) {
			return;
		}

		// Row 2 is every x days; its value shows the stored day count.
		if (i == 2 && mIntervalExtra.size() > 0) {
			String text = getString(R.string.add_medication_interval_days, mIntervalExtra.get(0) + "");
			tv.setText(text);
		}

		// Row 3 is weekly; the selected weekday names are joined with commas, so extras [1, 3]
		// give weeklys[1] + "," + weeklys[3].
		if (i == 3) {
			String text = "";
			String[] weeklys = getResources().getStringArray(R.array.interval_weeklys);
			for (int j = 0; j < mIntervalExtra.size(); j ++) {
				text += weeklys[mIntervalExtra.get(j)];
				if (j < mIntervalExtra.size() - 1) {
					text += ",";
				}
			}
			tv.setText(text);
		}

		// Row 4 is monthly; each stored index selects an entry of interval_monthlys.
		if (i == 4) {
			String text = "";
			String[] monthlys = getResources().getStringArray(R.array.interval_monthlys);
			for (int j = 0; j < mIntervalExtra.size(); j ++) {
				text += monthlys[mIntervalExtra.get(j)];
				if (j < mIntervalExtra.size() - 1) {
					text += ",";
				}
			}
			tv.setText(text);
		}

		// Row 5 shows interval 6, every x hours, so it prints the stored hour count.
		if (i == 5 && mIntervalExtra.size() > 0) {
			String text = getString(R.string.add_medication_interval_hours, mIntervalExtra.get(0) + "");
			tv.setText(text);
		}

	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.iv_back:
					back();
					break;
				// One-time, daily and as-needed need no parameters, so each clears the extras and
				// calls back(), which saves and finishes immediately.
				case R.id.ll_one_time:
					mInterval = 0;
					mIntervalExtra.clear();
					refreshViews();
					back();
					break;
				case R.id.ll_daily:
					mInterval = 1;
					mIntervalExtra.clear();
					refreshViews();
					back();
					break;
				// The day count is pre-filled only when the interval is already 2; otherwise
				// EditActivity opens empty.
				case R.id.rl_every_days:
					Intent intent = new Intent(mBaseA, EditActivity.class);
					intent.putExtra("extra_title", getString(R.string.interval_every_x_day_title));
					intent.putExtra("extra_prompt", getString(R.string.interval_every_x_day_hint));
					if (mInterval != 2 || mIntervalExtra.size() <= 0) {
						intent.putExtra("extra_value", "");
					} else {
						intent.putExtra("extra_value", mIntervalExtra.get(0) + "");
					}
					intent.putExtra("extra_type", EditActivity.TYPE_EVERY_X_DAYS);
					startActivityForResult(intent, REQUEST_EVERY_X_DAYS);
					break;
				case R.id.rl_weekly:
					showWeeklyDialog();
					break;
				case R.id.rl_monthly:
					showMonthlyDialog();
					break;
				// Passes the same TYPE_EVERY_X_DAYS type as the day row; REQUEST_EVERY_X_HOURS is
				// what makes the result set code 6.
				case R.id.rl_every_hours:
					intent = new Intent(mBaseA, EditActivity.class);
					intent.putExtra("extra_title", getString(R.string.interval_every_x_hour_title));
					intent.putExtra("extra_prompt", getString(R.string.interval_every_x_hour_hint));
					if (mInterval != 6 || mIntervalExtra.size() <= 0) {
						intent.putExtra("extra_value", "");
					} else {
						intent.putExtra("extra_value", mIntervalExtra.get(0) + "");
					}
					intent.putExtra("extra_type", EditActivity.TYPE_EVERY_X_DAYS);
					startActivityForResult(intent, REQUEST_EVERY_X_HOURS);
					break;
				case R.id.ll_as_needed:
					mInterval = 5;
					mIntervalExtra.clear();
					refreshViews();
					back();
					break;
			}
		}
	};

	/**
	 * Seven checkboxes are pre-ticked from the extras only when the interval is already weekly, so
	 * each stored index must be between 0 and 6. Confirm turns the ticked boxes into an ascending
	 * index list and sets code 3, while Cancel leaves the state unchanged. The screen stays open
	 * either way.
	 */
	private void showWeeklyDialog() {
		final boolean checkedItems[] = new boolean[7];
		for (int i = 0; i < checkedItems.length; i ++) {
			checkedItems[i] = false;
		}
		if (mInterval == 3) {
			for (int i = 0; i < mIntervalExtra.size(); i ++) {
				int index = mIntervalExtra.get(i);
				checkedItems[index] = true;
			}
		}
		DialogInterface.OnMultiChoiceClickListener multiListener = new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				checkedItems[which] = isChecked;
			}
		};
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirm with nothing ticked leaves an empty list, and back() then refuses to
				// leave.
				mInterval = 3;
				mIntervalExtra.clear();
				for (int i = 0; i < checkedItems.length; i ++) {
					if (checkedItems[i]) {
						mIntervalExtra.add(i);
					}
				}
				refreshViews();
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.interval_weekly_title);
		builder.setMultiChoiceItems(getResources().getStringArray(R.array.interval_weeklys), checkedItems, multiListener);
		builder.setPositiveButton(R.string.confirm, listener);
		builder.setNegativeButton(R.string.cancel, null);
		builder.create().show();

	}

	/**
	 * Works like the weekly dialog, but with 31 boxes, so stored indices must fall between 0 and
	 * 30 and code 4 is set on confirm.
	 */
	private void showMonthlyDialog() {
		final boolean checkedItems[] = new boolean[31];
		for (int i = 0; i < checkedItems.length; i ++) {
			checkedItems[i] = false;
		}
		if (mInterval == 4) {
			for (int i = 0; i < mIntervalExtra.size(); i ++) {
				int index = mIntervalExtra.get(i);
				checkedItems[index] = true;
			}
		}
		DialogInterface.OnMultiChoiceClickListener multiListener = new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				checkedItems[which] = isChecked;
			}
		};
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mInterval = 4;
				mIntervalExtra.clear();
				for (int i = 0; i < checkedItems.length; i ++) {
					if (checkedItems[i]) {
						mIntervalExtra.add(i);
					}
				}
				refreshViews();
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.interval_monthly_title);
		builder.setMultiChoiceItems(getResources().getStringArray(R.array.interval_monthlys), checkedItems, multiListener);
		builder.setPositiveButton(R.string.confirm, listener);
		builder.setNegativeButton(R.string.cancel, null);
		builder.create().show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any non-OK result changes nothing; on OK the returned text must parse as an int.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_EVERY_X_DAYS) {
				String value = data.getStringExtra(EXTRA_EVERY_X_DAYS);
				mInterval = 2;
				mIntervalExtra.clear();
				mIntervalExtra.add(Integer.parseInt(value));
				refreshViews();
			}
			if (requestCode == REQUEST_EVERY_X_HOURS) {
				String value = data.getStringExtra(EXTRA_EVERY_X_DAYS);
				mInterval = 6;
				mIntervalExtra.clear();
				mIntervalExtra.add(Integer.parseInt(value));
				refreshViews();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Routes the system back key through back() so the empty-selection check still applies.
		back();
	}

	/**
	 * Weekly or monthly with no selected days shows a toast and keeps the screen open; otherwise
	 * the interval and extras go to the shared medication and the activity finishes with
	 * RESULT_OK.
	 */
	private void back() {
		if (mInterval == 3 && mIntervalExtra.size() <= 0) {
			NormalUtil.showToast(this, R.string.interval_weekly_empty_prompt);
		} else if (mInterval == 4 && mIntervalExtra.size() <= 0) {
			NormalUtil.showToast(this, R.string.interval_monthly_empty_prompt);
		} else {
			GlobalManager.getMedication().setInterval(mInterval);
			GlobalManager.getMedication().setIntervalExtra(mIntervalExtra);

			setResult(Activity.RESULT_OK);
			finish();
		}
	}
}
