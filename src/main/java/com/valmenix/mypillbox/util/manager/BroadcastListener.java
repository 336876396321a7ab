/*
 * Callback contract through which BroadcastManager hands each received broadcast on as a Message.
 */
package com.valmenix.mypillbox.util.manager;

import android.os.Message;

public interface BroadcastListener {
	public void notifyBroadcast(Message msg);
}
