/*
 * Accepts an edit only if the text it would leave parses to an int from day to max.
 */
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
		// Tests the text the edit would leave; e.g. "1" with "5" typed after it gives 15.
		String str = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
				+ dest.subSequence(dend, dest.length());
		if (StringUtil.isEmpty(str)) {
			// A result of empty text is allowed, so deleting every digit works.
			result = "";
		} else {
			try {
				int value = Integer.parseInt(str);
				if (value >= mDay && value <= mMax) {
					result = source;
				} else if (value < mDay) {
					// Too small: the typed text is replaced by the minimum. For example, with day
					// 1, typing 0 into an empty field inserts 1.
					result = mDay + "";
				} else {
					// Above max, or not an int, the edit inserts nothing.
					result = "";
				}
			} catch (NumberFormatException e) {
				result = "";
			}
		}
		return result;
	}
}
