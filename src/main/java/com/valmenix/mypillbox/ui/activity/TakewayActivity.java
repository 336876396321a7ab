package com.valmenix.mypillbox.ui.activity;

import com.valmenix.mypillbox.R;

/**
 * Picks the route (takeway) of the medication held by GlobalManager, as InstructionActivity does
 * for the instruction.
 */
public class TakewayActivity extends InstructionActivity {

	@Override
	protected int getTitleId() {
		return R.string.takeway_title;
	}

	@Override
	protected int getArrayId() {
		return R.array.add_medication_takeway;
	}

	@Override
	protected int getValue() {
		return mMedication.getTakeway();
	}

	@Override
	protected void setValue(int value) {
		mMedication.setTakeway(value);
	}
}
