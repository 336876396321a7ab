/*
 * A single-field editor whose mode is chosen by Intent extras: adding a patient, renaming one, or
 * entering a day count. initData reads the extras, and initViews sets up the field from them,
 * either as a digits-only single line with a range filter or as multi-line text with a length
 * limit. On confirm, or on back with a non-empty field, complete saves the patient through
 * GlobalManager or returns the typed count, then finishes with RESULT_OK.
 */
package com.valmenix.mypillbox.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valmenix.mypillbox.R;
import com.valmenix.mypillbox.data.entity.PatientEntity;
import com.valmenix.mypillbox.manager.GlobalManager;
import com.valmenix.mypillbox.util.normal.EditTextDayFilter;
import com.valmenix.mypillbox.util.normal.EditTextStringLengthFilter;
import com.valmenix.mypillbox.util.normal.NormalUtil;
import com.valmenix.mypillbox.util.normal.StringUtil;

public class EditActivity extends BaseActivity {

	/**
	 * Mode values read from EXTRA_TYPE; when the extra is missing, TYPE_ADD_PATIENT is used.
	 */
	public static final int TYPE_ADD_PATIENT = 1;
	public static final int TYPE_EDIT_PATIENT = 2;
	public static final int TYPE_EVERY_X_DAYS = 3;

	public static final String EXTRA_TITLE = "extra_title";
	public static final String EXTRA_VALUE = "extra_value";
	public static final String EXTRA_TYPE = "extra_type";
	public static final String EXTRA_LENGTH = "extra_length";
	public static final String EXTRA_MAX = "extra_max";
	public static final String EXTRA_PROMPT = "extra_prompt";
	public static final String EXTRA_PATIENT = "extra_patient";

	private String mTitle;

	private String mValue;

	private int mType;

	private int mLength;

	private int mMax;

	private String mPrompt;

	private PatientEntity mPatient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit);
		initData();
		initViews();
	}

	private void initData() {
		mTitle = getIntent().getStringExtra(EXTRA_TITLE);
		mValue = getIntent().getStringExtra(EXTRA_VALUE);
		mType = getIntent().getIntExtra(EXTRA_TYPE, TYPE_ADD_PATIENT);
		// Defaults when the caller omits the extras: a 20-character limit for text and 999 as the
		// upper bound for a day count.
		mLength = getIntent().getIntExtra(EXTRA_LENGTH, 20);
		mMax = getIntent().getIntExtra(EXTRA_MAX, 999);
		mPrompt = getIntent().getStringExtra(EXTRA_PROMPT);
		// Read in every mode but used only by TYPE_EDIT_PATIENT.
		mPatient = (PatientEntity) getIntent().getSerializableExtra(
				EXTRA_PATIENT);
	}

	private void initViews() {
		View v = findViewById(R.id.iv_back);
		v.setOnClickListener(mOnClickListener);

		v = findViewById(R.id.iv_complete);
		v.setOnClickListener(mOnClickListener);

		TextView tv = (TextView) findViewById(R.id.tv_title);
		tv.setText(mTitle);

		EditText et = (EditText) findViewById(R.id.et);
		// append leaves the cursor after the starting value.
		et.append(mValue);
		if (mType == TYPE_EVERY_X_DAYS) {
			// Accepting only the ten digits keeps letters and signs out, while TYPE_CLASS_PHONE
			// requests a numeric keypad.
			et.setKeyListener(new NumberKeyListener() {

				@Override
				public int getInputType() {
					return InputType.TYPE_CLASS_PHONE;
				}

				@Override
				protected char[] getAcceptedChars() {
					char[] numberChars = { '1', '2', '3', '4', '5', '6', '7',
							'8', '9', '0' };
					return numberChars;
				}
			});
			// The filter is given 1 and mMax as its bounds, e.g. 1 and 999 by default.
			InputFilter[] filters = { new EditTextDayFilter(1, mMax) };
			et.setFilters(filters);
			et.setLines(1);
			et.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
			et.setSingleLine();

			TextView tvPrompt = (TextView) findViewById(R.id.tv_prompt);
			tvPrompt.setText(mPrompt);
			tvPrompt.setVisibility(View.VISIBLE);
		} else {
			et.setLines(6);
			InputFilter[] filters = { new EditTextStringLengthFilter(mLength) };
			et.setFilters(filters);
		}

	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				back();
				break;
			case R.id.iv_complete:
				complete();
				break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		back();
	}

	/**
	 * Back saves rather than discards when text was typed; only an empty field leaves without a
	 * result, and the hardware back key takes the same path.
	 */
	private void back() {
		EditText et = (EditText) findViewById(R.id.et);
		String value = et.getText().toString().trim();
		if (StringUtil.isEmpty(value)) {
			finish();
		} else {
			complete();
		}
	}

	private void complete() {
		EditText et = (EditText) findViewById(R.id.et);
		String value = et.getText().toString().trim();
		if (StringUtil.isEmpty(value)) {
			NormalUtil.showToast(mBaseA, R.string.edit_empty_prompt);
		} else {
			Intent intent = new Intent();
			switch (mType) {
			case TYPE_ADD_PATIENT:
				// When addPatient returns false, an error toast is shown and the screen stays
				// open, so the caller receives no result.
				if (!GlobalManager.addPatient(mBaseA, value)) {
					NormalUtil.showToast(mBaseA, R.string.patient_exsit_prompt);
					return;
				}
				break;
			case TYPE_EDIT_PATIENT:
				GlobalManager.editPatient(mBaseA, value, mPatient);
				break;
			case TYPE_EVERY_X_DAYS:
				// Returned as the raw trimmed string under this key, so the caller must parse the
				// number itself.
				intent.putExtra("extra_every_x_days", value);
				break;
			}
			// Hides the keyboard before the result is set and the screen closes.
			NormalUtil.hideSoftInput(mBaseA, et);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

}
