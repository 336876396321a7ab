/*
 * On API 19 and later an exact alarm fires only once. Each tick therefore schedules the next one
 * for the following minute boundary before broadcasting. Older releases only broadcast and rely on
 * a repeating alarm already in place.
 */
package com.valmenix.mypillbox.manager;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.valmenix.mypillbox.util.manager.BroadcastManager;
import com.valmenix.mypillbox.util.normal.TimeUtil;

/**
 * Target of the per-minute alarm. It re-arms itself where needed, then broadcasts
 * ACTION_ALEAT_CHANGED, which AlarmService handles.
 */
public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 进行下次闹钟设置
			Intent intentAlarm = new Intent(context, AlarmReceiver.class);
			PendingIntent sender = PendingIntent.getBroadcast(context, 0, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// Clears any repeating schedule left by AlarmInitReceiver, which uses an equal
			// PendingIntent, so the one-shot chain takes over.
			am.cancel(sender);
			setNewAlarm(am, TimeUtil.getNextMinuteTimestamp(System.currentTimeMillis()), sender);
		}
		// 发送定时广播
		Intent intent2 = new Intent(BroadcastManager.getFullAction(context, BroadcastManager.ACTION_ALEAT_CHANGED));
		context.sendBroadcast(intent2);
	}

	/**
	 * Isolated so the lint suppression covers only setExact, an API 19 call; callers must check
	 * the version first.
	 */
	@SuppressLint("NewApi")
	private void setNewAlarm(AlarmManager am, long nextMinuteTimestamp, PendingIntent sender) {
		am.setExact(AlarmManager.RTC_WAKEUP, nextMinuteTimestamp, sender);
	}
}
