/*
 * Lists medication templates from MedicationTempSet under a header holding an add button; that
 * button clears GlobalManager's working medication and opens AddMedicationActivity in add mode.
 */
package com.valmenix.mypillbox.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.valmenix.mypillbox.R;
import com.valmenix.mypillbox.data.database.MedicationTempSet;
import com.valmenix.mypillbox.data.entity.MedicationEntity;
import com.valmenix.mypillbox.manager.GlobalManager;
import com.valmenix.mypillbox.ui.adapter.MedicationTempAdapter;

import java.util.List;

public class MedicationTempActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medication_temp);
		initViews();
	}

	private void initViews() {
		View v = findViewById(R.id.iv_back);
		v.setOnClickListener(mOnClickListener);

		ListView lv = (ListView) findViewById(R.id.lv_temp);
		v = mInflater.inflate(R.layout.item_med_temp_head, null);
		// The header is added before setAdapter, an order older ListView versions require.
		lv.addHeaderView(v);
		// The button is looked up inside the inflated header, since it belongs to the header
		// layout rather than the activity layout.
		v = v.findViewById(R.id.btn_add_med);
		v.setOnClickListener(mOnClickListener);

		MedicationTempAdapter adapter = new MedicationTempAdapter(this);
		List<MedicationEntity> list = MedicationTempSet.getMedicationTemps(this);
		adapter.setMedicationTempList(list);
		lv.setAdapter(adapter);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.iv_back:
					finish();
					break;
				case R.id.btn_add_med:
					GlobalManager.setMedication(null);
					Intent intent = new Intent(mBaseA, AddMedicationActivity.class);
					intent.putExtra("extra_add", true);
					startActivity(intent);
					// Finishing after the launch takes this list off the back stack, so leaving
					// the add screen skips it.
					finish();
					break;
			}
		}
	};
}
