/*
 * A list screen that edits one int field of the medication from GlobalManager. onCreate reads the
 * medication, initViews marks the row for the current value and waits for a tap, and the tap
 * writes the row position back and finishes. The title, the string array and the field it reads
 * and writes all come from four protected hooks, so a subclass can point the same screen at
 * another field by overriding them.
 */
package com.valmenix.mypillbox.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valmenix.mypillbox.R;
import com.valmenix.mypillbox.data.entity.MedicationEntity;
import com.valmenix.mypillbox.manager.GlobalManager;
import com.valmenix.mypillbox.ui.adapter.InstructionAdapter;

/**
 * Picks the instruction of the medication held by GlobalManager. A tapped row is stored on that
 * medication and returned as RESULT_OK.
 */
public class InstructionActivity extends BaseActivity {

	/**
	 * Set once in onCreate; getValue and setValue go through it, so it must be set before
	 * initViews runs.
	 */
	protected MedicationEntity mMedication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_instruction);
		// Must come before initViews, whose getValue call reads this field.
		mMedication = GlobalManager.getMedication();
		initViews();
	}

	private void initViews() {
		View v = findViewById(R.id.iv_back);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView tv = (TextView) findViewById(R.id.tv_title);
		tv.setText(getTitleId());

		ListView lv = (ListView) findViewById(R.id.lv_instruction);
		InstructionAdapter adapter = new InstructionAdapter(this, getArrayId());
		// The stored value is used directly as a row position, so it has to index into the array
		// from getArrayId.
		adapter.setSeletePosition(getValue());
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position itself becomes the value, and the result carries no data, so
				// the caller reads the change from the medication.
				setValue(position);
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	protected int getTitleId() {
		return R.string.instruction_title;
	}

	protected int getArrayId() {
		return R.array.add_medication_instruction;
	}

	protected int getValue() {
		return mMedication.getInstruction();
	}

	protected void setValue(int value) {
		mMedication.setInstruction(value);
	}
}
