/*
 * Shows the current patient's appointments in a list, with upcoming ones first. The title and list
 * are rebuilt from storage on every resume and whenever an alert-change broadcast reaches
 * alertChanged, so changes made in the add screen or the patient picker appear on return. The
 * empty-state view also serves as an add button.
 */
package com.valmenix.mypillbox.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valmenix.mypillbox.R;
import com.valmenix.mypillbox.data.database.AppointmentSet;
import com.valmenix.mypillbox.data.entity.AppointEntity;
import com.valmenix.mypillbox.data.entity.PatientEntity;
import com.valmenix.mypillbox.manager.GlobalManager;
import com.valmenix.mypillbox.ui.adapter.AppointmentAdapter;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DoctorNotesActivity extends BaseActivity {

	private AppointmentAdapter mAppointmentAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_notes);
		initViews();
	}

	private void initViews() {
		View v = findViewById(R.id.iv_back);
		v.setOnClickListener(mOnClickListener);

		v = findViewById(R.id.iv_add);
		v.setOnClickListener(mOnClickListener);

		v = findViewById(R.id.rl_patient);
		v.setOnClickListener(mOnClickListener);

		v = findViewById(R.id.rl_empty);
		v.setOnClickListener(mOnClickListener);

		// The same rl_empty view is the list's empty view and, through the click listener, a
		// shortcut to add a note.
		ListView lv = (ListView) findViewById(R.id.lv_appointment);
		lv.setEmptyView(v);
		mAppointmentAdapter = new AppointmentAdapter(this);
		lv.setAdapter(mAppointmentAdapter);

	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshViews();
	}

	@Override
	protected void alertChanged() {
		refreshViews();
	}

	private void refreshViews() {
		refreshPatient();
		// Fetches the patient again rather than reusing the one read in refreshPatient; both calls
		// pass false.
		int patientId = GlobalManager.getPatient(this, false).getId();
		List<AppointEntity> list = AppointmentSet.getAppointmentByPatientId(
				this, patientId);
		// The list is sorted before it is handed to the adapter, which displays it in this order.
		Collections.sort(list, new CompareAppoint());
		mAppointmentAdapter.setAppointmentList(list);
	}

	private void refreshPatient() {
		PatientEntity patient = GlobalManager.getPatient(this, false);
		TextView tv = (TextView) findViewById(R.id.tv_title);
		String title = patient.getName()
				+ getString(R.string.doctor_notes_title);
		tv.setText(title);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.iv_add:
			// Both the add icon and the empty placeholder open the add screen.
			case R.id.rl_empty:
				Intent intent = new Intent(mBaseA,
						AddDoctorNotesActivity.class);
				startActivity(intent);
				break;
			case R.id.rl_patient:
				intent = new Intent(mBaseA, PatientsActivity.class);
				startActivity(intent);
				break;
			}
		}
	};

	// Upcoming appointments first in ascending order, then past ones in descending order
	private class CompareAppoint implements Comparator {
		@Override
		public int compare(Object lhs, Object rhs) {
			AppointEntity first = (AppointEntity) lhs;
			AppointEntity second = (AppointEntity) rhs;
			// Read on every comparison, and a timestamp equal to now counts as past, because the
			// future test is strictly greater.
			long cur = System.currentTimeMillis();
			if (first.getTimestamp() > cur && second.getTimestamp() > cur) {
				if (first.getTimestamp() > second.getTimestamp()) {
					return 1;
				} else if (first.getTimestamp() < second.getTimestamp()) {
					return -1;
				}
			} else {
				if (first.getTimestamp() > second.getTimestamp()) {
					return -1;
				} else if (first.getTimestamp() < second.getTimestamp()) {
					return 1;
				}
			}
			return 0;
		}
	}

}
