package com.valmenix.mypillbox;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

public class MyApplication extends Application {
	private Tracker mTracker;

	/**
	 * The app's one tracker, made on first use.
	 */
	public synchronized Tracker getDefaultTracker() {
		if (mTracker == null) {
			mTracker = new Tracker();
		}
		return mTracker;
	}
}
