/*
 * Small UI helpers: a short toast from a string resource, the display width in pixels, and hiding
 * the soft keyboard.
 */
package com.valmenix.mypillbox.util.normal;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

public class NormalUtil {

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The screen width in pixels.
	 */
	public static int getScreenWidth(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.widthPixels;
	}

	public static void hideSoftInput(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Only the view's window token is used, so any view attached to the window that holds the
		// focused field will do.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
