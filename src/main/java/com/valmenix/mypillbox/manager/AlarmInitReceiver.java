/*
 * Zeroes the stored date timestamp and re-arms the repeating wake-up alarm that targets
 * AlarmReceiver. It then broadcasts ACTION_ALEAT_CHANGED so AlarmService checks at once instead of
 * waiting for the first tick.
 */
package com.valmenix.mypillbox.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valmenix.mypillbox.util.manager.BroadcastManager;
import com.valmenix.mypillbox.util.normal.TimeUtil;

public class AlarmInitReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// With 0 stored, the next checkNotification in AlarmService sees a day that differs from
		// today and starts CreateTodayAlertTask.
		ShareManager.setDateTimestamp(context, 0);
		Intent intentAlarm = new Intent(context, AlarmReceiver.class);
		// Same component, request code 0 and no extras as in AlarmReceiver and AlarmService, so
		// cancel clears whatever alarm they armed.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// 重置alarmManager
		am.cancel(sender);
		// 每分钟唤醒一次设备
		am.setRepeating(AlarmManager.RTC_WAKEUP, TimeUtil.getMinuteTimestamp(System.currentTimeMillis()), 60 * 1000, sender);
		// 发送定时广播
		Intent intent2 = new Intent(BroadcastManager.getFullAction(context, BroadcastManager.ACTION_ALEAT_CHANGED));
		context.sendBroadcast(intent2);
	}
}
