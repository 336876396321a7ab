/*
 * Turns this app's own broadcasts into Message objects for one listener. The constructor registers
 * a receiver for the given action codes, each turned into an action string by prefixing the
 * package name. onReceive strips that prefix, parses the code back and copies the int and
 * serializable extras into a Message, which it sends through a NormalHandler that holds this
 * object as its HandlerCallback. onDestory unregisters the receiver and detaches the listener.
 */
package com.valmenix.mypillbox.util.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Message;

import com.valmenix.mypillbox.util.io.HandlerCallback;
import com.valmenix.mypillbox.util.io.NormalHandler;

public class BroadcastManager implements HandlerCallback {

	private BroadcastListener mBroadcastListener;

	public void setBroadcastListener(BroadcastListener broadcastListener) {
		this.mBroadcastListener = broadcastListener;
	}

	public static final String EXTRA_OBJECT = "extra_object";
	public static final String EXTRA_ARG1 = "extra_arg1";
	public static final String EXTRA_ARG2 = "extra_arg2";

	public static final int ACTION_PATIENT_CHANGED = 1;
	public static final int ACTION_MEDICATION_CHANGED = 2;
	public static final int ACTION_ALEAT_CHANGED = 3;
	public static final int ACTION_EMAIL = 4;
	public static final int ACTION_MEDICATION_COUNT_NOT_ENOUGH = 5;
	public static final int ACTION_BACKUP_COMPLETE = 6;
	public static final int ACTION_RESTORE_COMPLETE = 7;
	public static final int ACTION_HIS_ALEAT_CHANGED = 8;

	private Context mContext;
	private NormalHandler<HandlerCallback> mHandler;

	public BroadcastManager(Context context, int[] actions) {
		mContext = context;
		mHandler = new NormalHandler<HandlerCallback>(this);
		IntentFilter filter = new IntentFilter();
		for (int i = 0; i < actions.length; i++) {
			filter.addAction(getFullAction(context, actions[i]));
		}
		// On API 33 and up the flag form is used so that the receiver is not exported to other
		// apps.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(mBroadcastReceiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(mBroadcastReceiver, filter);
		}
	}

	/**
	 * After this, handleMessage drops any messages still queued, because the listener is null.
	 */
	public void onDestory() {
		mContext.unregisterReceiver(mBroadcastReceiver);
		mBroadcastListener = null;
	}

	/**
	 * There is no separator, so a package name p and action 2 give "p2"; senders must build the
	 * same string to reach the receiver.
	 */
	public static String getFullAction(Context context, int action) {
		return context.getPackageName() + action;
	}

	private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// Removes the package prefix so only the numeric code remains; for example "p7"
			// becomes 7 and is used as Message.what.
			String actionStr = intent.getAction().replaceFirst(
					context.getPackageName(), "");
			int action = Integer.parseInt(actionStr);
			Message message = new Message();
			message.what = action;
			// Absent int extras default to 0 and an absent object extra leaves obj null.
			message.arg1 = intent.getIntExtra(EXTRA_ARG1, 0);
			message.arg2 = intent.getIntExtra(EXTRA_ARG2, 0);
			message.obj = intent.getSerializableExtra(EXTRA_OBJECT);
			mHandler.sendMessage(message);
		}
	};

	@Override
	public void handleMessage(Message msg) {
		if (mBroadcastListener != null) {
			mBroadcastListener.notifyBroadcast(msg);
		}
	}
}
