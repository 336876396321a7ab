/*
 * Shows the current patient's medications in a horizontal Gallery together with details of the
 * selected one. mMedications comes from GlobalManager, and mIndex is the selected position; it
 * starts at the medication passed in the intent and then follows the Gallery selection. The info,
 * schedule and refill buttons put a copy of the selected medication into GlobalManager, with the
 * original as update source, before opening their screens. The medicationChanged and
 * patientChanged overrides reload the list and redraw.
 */
package com.valmenix.mypillbox.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

import com.valmenix.mypillbox.R;
import com.valmenix.mypillbox.data.entity.MedicationEntity;
import com.valmenix.mypillbox.data.entity.PatientEntity;
import com.valmenix.mypillbox.manager.GlobalManager;
import com.valmenix.mypillbox.manager.PillboxManager;
import com.valmenix.mypillbox.manager.ShareManager;
import com.valmenix.mypillbox.ui.adapter.MedicationAdapter;
import com.valmenix.mypillbox.util.normal.StringUtil;
import com.valmenix.mypillbox.util.normal.TimeUtil;

import java.text.DecimalFormat;
import java.util.List;

public class MedicationActivity extends BaseActivity {

	/**
	 * Carries a serializable MedicationEntity whose id picks the position selected at start.
	 */
	public static final String EXTRA_MEDICATION = "extra_medication";

	private List<MedicationEntity> mMedications;
	/**
	 * refreshMedicationDetail reads mMedications.get(mIndex), so this must be a valid position
	 * whenever the list is non-empty.
	 */
	private int mIndex;
	private MedicationAdapter mMedicationAdapter;
	private Gallery mGallery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medication);
		// Fetches the list with reget true and resets mIndex to 0 before initIndex searches it.
		initData(true, true);
		initIndex();
		initViews();
		refreshViews();
	}

	private void initIndex() {
		MedicationEntity med = (MedicationEntity) getIntent().getSerializableExtra(EXTRA_MEDICATION);
		if (med != null) {
            // Matches by id; with no match mIndex stays 0, and when several entries match the last
            // one wins.
            for (int i = 0; i < mMedications.size(); i++) {
                if (med.getId() == mMedications.get(i).getId()) {
                    mIndex = i;
                }
            }
		}
	}

	private void initData(boolean resetIndex, boolean reget) {
		if (resetIndex) {
			mIndex = 0;
		}
		mMedications = GlobalManager.getMedications(this, reget);
	}

	private void initViews() {
		View v = findViewById(R.id.iv_back);
		v.setOnClickListener(mOnClickListener);

		v = findViewById(R.id.rl_med_title);
		v.setOnClickListener(mOnClickListener);

		v = findViewById(R.id.iv_add_med);
		v.setOnClickListener(mOnClickListener);

		v = findViewById(R.id.btn_info);
		v.setOnClickListener(mOnClickListener);

		v = findViewById(R.id.btn_schedule);
		v.setOnClickListener(mOnClickListener);

		v = findViewById(R.id.btn_rx_refill);
		v.setOnClickListener(mOnClickListener);

		v = findViewById(R.id.rl_empty);
		v.setOnClickListener(mOnClickListener);

		mGallery = (Gallery) findViewById(R.id.g_medication);
		mMedicationAdapter = new MedicationAdapter(this);
		mGallery.setAdapter(mMedicationAdapter);
		mGallery.setSelection(mIndex);
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Gallery selection is what moves mIndex after start-up, and the details follow
				// it.
				mIndex = position;
				refreshMedicationDetail();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}

	private void refreshViews() {
		refreshPatient();
		refreshMedication();
	}

	private void refreshPatient() {
		PatientEntity patient = GlobalManager.getPatient(this, false);
		TextView tv = (TextView) findViewById(R.id.tv_medication_title);
		String title = patient.getName() + getString(R.string.medication_title);
		tv.setText(title);
	}

	private void refreshMedication() {

		View v1 = findViewById(R.id.rl_empty);
		View v2 = findViewById(R.id.sv);

		// An empty list shows rl_empty, which opens the template list when tapped, and hides the
		// details.
		if (mMedications.size() <= 0) {
			v1.setVisibility(View.VISIBLE);
			v2.setVisibility(View.INVISIBLE);
		} else {
			v1.setVisibility(View.INVISIBLE);
			v2.setVisibility(View.VISIBLE);
			mMedicationAdapter.setMedications(mMedications);
			mGallery.setSelection(mIndex);
			refreshMedicationDetail();
		}
	}

	private void refreshMedicationDetail() {
		
		MedicationEntity item = mMedications.get(mIndex);

		TextView tv = (TextView) findViewById(R.id.tv_left);
		// Prints up to two decimals and drops trailing zeros: 2.5 gives "2.5", 3.0 gives "3",
		// 1.256 gives "1.26".
		DecimalFormat fnum = new DecimalFormat("##0.##");
		tv.setText(getString(R.string.medication_left, fnum.format(item.getLeft()) + ""));

		TextView tv1 = (TextView) findViewById(R.id.tv_name);
		tv1.setText(item.getName());

		TextView tv2 = (TextView) findViewById(R.id.tv_interval);
		String[] intervalNames = getResources().getStringArray(R.array.add_medication_intervals);
		String intervalExtra = PillboxManager.getMedicationIntervalString(this, item);
		// Parentheses are added only when the extra text is non-empty, so intervals without
		// parameters show just the name.
		if (!StringUtil.isEmpty(intervalExtra)) {
			intervalExtra = "(" + intervalExtra + ")";
		}
		// INTERVAL_ASNEEDED and INTERVAL_EVERY_X_HOURS are listed in swapped order in the names array
		String intervalStr = intervalNames[item.getInterval()];
		if (item.getInterval() == MedicationEntity.INTERVAL_EVERY_X_HOURS) {
			intervalStr = intervalNames[5];
		} else if (item.getInterval() == MedicationEntity.INTERVAL_ASNEEDED) {
			intervalStr = intervalNames[6];
		}
		tv2.setText(getString(R.string.schedule, intervalStr + intervalExtra));

		TextView tv3 = (TextView) findViewById(R.id.tv_time_schedule);
		String text = PillboxManager.getTimeScheduleTimeList(mBaseA, item);
		tv3.setText(text);

		TextView tv4 = (TextView) findViewById(R.id.tv_instruction_and_takeway);
		// The takeway and instruction values index their string arrays, and the two entries are
		// joined with " / ".
		text = getResources().getStringArray(R.array.add_medication_takeway)[item.getTakeway()] +
				" / " + getResources().getStringArray(R.array.add_medication_instruction)[item.getInstruction()];
		tv4.setText(text);

		String format = ShareManager.getDateFormat(this);
		String time = TimeUtil.getStringByStamp(item.getStartDay(), format);
		// With the refill switch on, the refill reminder date is appended to the start date, both
		// in the user's date format.
		if (item.isRefillSwitch()) {
			time += getString(R.string.refill_on, TimeUtil.getStringByStamp(item.getRefillRemindTime(), ShareManager.getDateFormat(mBaseA)));
		}
		TextView tv5 = (TextView) findViewById(R.id.tv_start_day);
		tv5.setText(getString(R.string.medication_start_day_prompt, time));
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.iv_back:
					finish();
					break;
				case R.id.rl_med_title:
					Intent intent = new Intent(mBaseA, PatientsActivity.class);
					startActivity(intent);
					break;
				case R.id.rl_empty:
				case R.id.iv_add_med:
					intent = new Intent(mBaseA, MedicationTempActivity.class);
					startActivity(intent);
					break;
				// The three buttons each hand their screen a fresh copy of the selected medication
				// through GlobalManager and record the original as the update source.
				case R.id.btn_info:
					MedicationEntity item = mMedications.get(mIndex);
					MedicationEntity medication = new MedicationEntity();
					medication.copy(item);
					GlobalManager.setMedication(medication);
					GlobalManager.setMedicationUpdateSource(item);
					intent = new Intent(mBaseA, AddMedicationActivity.class);
					startActivity(intent);
					break;
				case R.id.btn_schedule:
					item = mMedications.get(mIndex);
					medication = new MedicationEntity();
					medication.copy(item);
					GlobalManager.setMedication(medication);
					GlobalManager.setMedicationUpdateSource(item);
					intent = new Intent(mBaseA, AddMedication2Activity.class);
					intent.putExtra("extra_home", true);
					intent.putExtra("extra_add", false);
					startActivity(intent);
					break;
				case R.id.btn_rx_refill:
					item = mMedications.get(mIndex);
					medication = new MedicationEntity();
					medication.copy(item);
					GlobalManager.setMedication(medication);
					GlobalManager.setMedicationUpdateSource(item);
					intent = new Intent(mBaseA, RXRefillActivity.class);
					startActivity(intent);
					break;
			}
		}
	};

	@Override
	protected void medicationChanged(boolean resetIndex) {
		initData(resetIndex, false);
		refreshMedication();
	}

	@Override
	protected void patientChanged() {
		// A patient switch re-fetches the list and returns to the first medication.
		refreshPatient();
		initData(true, true);
		refreshMedication();
	}

}
