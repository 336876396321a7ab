package com.valmenix.mypillbox.util.normal;

import android.text.InputFilter;
import android.text.Spanned;

public class EditTextDayFilter implements InputFilter {
	int mDay = 1;
	int mMax = 999;

	public EditTextDayFilter(int day, int max) {
		mDay = day;
		mMax = max;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		CharSequence result = "";
		// Tests the old text with the input appended, whatever the insert position; e.g. "1" plus
		// "5" gives 15.
		String str = dest.toString() + source.toString();
		if (StringUtil.isEmpty(str)) {
			result = "";
		} else {
			try {
				int value = Integer.parseInt(str);
				if (value >= mDay && value <= mMax) {
					result = source;
				} else if (value < mDay) {
					// Below the minimum, the input is replaced by mDay itself.
					result = mDay + "";
				} else {
					result = "";
				}
			} catch (NumberFormatException e) {
				result = "";
			}
		}
		return result;
	}
}
