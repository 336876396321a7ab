package com.valmenix.mypillbox.util.normal;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps the text at most mMax characters long, cutting the input that would pass it.
 */
public class EditTextStringLengthFilter implements InputFilter {
	int mMax;

	public EditTextStringLengthFilter(int max) {
		mMax = max;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		int keep = mMax - (dest.length() - (dend - dstart));
		if (keep <= 0) {
			return "";
		} else if (keep >= end - start) {
			// Accept the input as it is.
			return null;
		} else {
			return source.subSequence(start, start + keep);
		}
	}
}
