/*
 * On creation, subscribes to its broadcasts, arms the minute alarm that drives AlarmReceiver, and
 * starts the time-zone and X-hour data tasks. Checks that find something acquire a wake lock and
 * post an AllAlertEntity to mHandler. handleMessage then shows dialogs or notifications, vibrates,
 * plays a sound and releases the lock. Removing the app's task schedules a restart of the service.
 */
package com.valmenix.mypillbox.manager;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.valmenix.mypillbox.R;
import com.valmenix.mypillbox.asynctask.CreateTodayAlertTask;
import com.valmenix.mypillbox.asynctask.TimeZoneChangedDataTask;
import com.valmenix.mypillbox.asynctask.XHourDataChangedTask;
import com.valmenix.mypillbox.data.database.AlertSet;
import com.valmenix.mypillbox.data.database.MedicationSet;
import com.valmenix.mypillbox.data.entity.AlertEntity;
import com.valmenix.mypillbox.data.entity.AllAlertEntity;
import com.valmenix.mypillbox.data.entity.AppointEntity;
import com.valmenix.mypillbox.data.entity.MedicationEntity;
import com.valmenix.mypillbox.ui.activity.AlertDialogActivity;
import com.valmenix.mypillbox.ui.activity.HomeActivity;
import com.valmenix.mypillbox.ui.activity.PasscodeConfirmActivity;
import com.valmenix.mypillbox.ui.widget.MyWidget;
import com.valmenix.mypillbox.util.io.HandlerCallback;
import com.valmenix.mypillbox.util.io.NormalHandler;
import com.valmenix.mypillbox.util.manager.BroadcastListener;
import com.valmenix.mypillbox.util.manager.BroadcastManager;
import com.valmenix.mypillbox.util.manager.MediaPlayerMachine;
import com.valmenix.mypillbox.util.normal.AppInfoUtil;
import com.valmenix.mypillbox.util.normal.SystemInfoUtil;
import com.valmenix.mypillbox.util.normal.TimeUtil;

import java.util.List;

/**
 * Long-running service behind the minute tick. It listens for broadcasts
 * ACTION_MEDICATION_COUNT_NOT_ENOUGH and ACTION_ALEAT_CHANGED, raises alert, appointment and refill
 * reminders, and refreshes the home-screen widget.
 */
public class AlarmService extends Service implements BroadcastListener, HandlerCallback {
	/**
	 * What-codes used only between the check methods and handleMessage through mHandler.
	 */
	private static final int MSG_SHOW_ALERTS = 1;
	private static final int MSG_SHOW_REFILLS = 2;
	protected NormalHandler<HandlerCallback> mHandler;
	private BroadcastManager mBroadcastManager;

	@Override
	public IBinder onBind(Intent intent) {
		// No binding interface; the service is only started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initBroadcastReceiveManager();
		mHandler = new NormalHandler<HandlerCallback>(this);
		// Runs on every creation, including a restart from onTaskRemoved, so the tick chain
		// resumes whenever the service comes back.
		startAlarmManager();
		updateTimezoneChangedData();
		updateXHoursChangedData();
	}

	private void updateXHoursChangedData() {
		XHourDataChangedTask task = new XHourDataChangedTask(this);
		task.start();
	}

	private void updateTimezoneChangedData() {
		TimeZoneChangedDataTask task = new TimeZoneChangedDataTask(this);
		task.start();
	}

	/**
	 * Below API 19 this sets a repeating alarm with a 60 s period from the time
	 * TimeUtil.getMinuteTimestamp returns. From 19 it sets one exact alarm at the next minute
	 * boundary, which AlarmReceiver renews on every tick.
	 */
	private void startAlarmManager() {
		Intent intentAlarm = new Intent(this, AlarmReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// Same PendingIntent as AlarmReceiver and AlarmInitReceiver, so any alarm they left is
		// cleared before the new one is set.
		am.cancel(sender);
		// 每分钟唤醒一次设备
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			am.setRepeating(AlarmManager.RTC_WAKEUP, TimeUtil.getMinuteTimestamp(System.currentTimeMillis()), 60 * 1000, sender);
		} else {
			setNewAlarm(am, TimeUtil.getNextMinuteTimestamp(System.currentTimeMillis()), sender);
		}
	}

	/**
	 * Holds the API 19 setExact call apart so the suppression is narrow; startAlarmManager checks
	 * the version before calling it.
	 */
	@SuppressLint("NewApi")
	private void setNewAlarm(AlarmManager am, long nextMinuteTimestamp, PendingIntent sender) {
		am.setExact(AlarmManager.RTC_WAKEUP, nextMinuteTimestamp, sender);
	}

	private void initBroadcastReceiveManager() {
		// The null check makes repeated calls register only once.
		if (mBroadcastManager == null) {
			// notifyBroadcast dispatches on the same action ids subscribed to here.
			mBroadcastManager = new BroadcastManager(this, new int[] { BroadcastManager.ACTION_MEDICATION_COUNT_NOT_ENOUGH,
					BroadcastManager.ACTION_ALEAT_CHANGED });
			mBroadcastManager.setBroadcastListener(this);
		}
	}

	/**
	 * Safe to call when registration never happened, since a null manager is skipped.
	 */
	private void destoryBroadcast() {
		if (mBroadcastManager != null) {
			mBroadcastManager.onDestory();
		}
	}

	@Override
	public void onDestroy() {
		// Releases the broadcast manager before the base class tears the service down.
		destoryBroadcast();
		super.onDestroy();
	}

	@Override
	public void notifyBroadcast(Message msg) {
		switch (msg.what) {
		case BroadcastManager.ACTION_MEDICATION_COUNT_NOT_ENOUGH:
			// For this action, arg1 carries the medication id.
			medicationNotEnough(msg.arg1);
			break;
		case BroadcastManager.ACTION_ALEAT_CHANGED:
			// 查看是否需要提醒
			if (msg.arg1 != 1) {
				// Skipped when arg1 is 1, so such a broadcast refreshes only refills and the
				// widget.
				checkNotification();
			}
			// Runs on every tick whatever arg1 is; the method itself returns before 9 o'clock.
			checkRefillNotification();
			// 只有闹钟响的时候才更新widget
			updateWidget();
			break;
		}
	}

	/**
	 * Shows the first alert of the current patient from getLatestWidgetAlerts, or the list's first
	 * alert if none matches. With no alerts it shows the widget name and the empty label. A tap
	 * opens PasscodeConfirmActivity, with the alert extras only when an alert exists.
	 */
	private void updateWidget() {
		// 获取最近即将使用并且有使用的alert
		List<AlertEntity> alerts = AlertSet.getLatestWidgetAlerts(this);
		Intent intent = new Intent(AlarmService.this, PasscodeConfirmActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// 针对RemoteViews获取其中的控件
		RemoteViews rv = new RemoteViews(this.getPackageName(), R.layout.widget_layout);
		// 缓存到组件
		ComponentName provider = new ComponentName(this, MyWidget.class);
		if (alerts.size() > 0) {
			AlertEntity latestAlert = alerts.get(0);
			for (AlertEntity alert : alerts) {
				// The current patient is looked up again on each pass of the loop.
				if (alert.getPatientId() == GlobalManager.getPatient(this, false).getId()) {
					latestAlert = alert;
					break;
				}
			}

			String time = PillboxManager.getTimeScheduleTime(this, latestAlert.getTime2());
			rv.setTextViewText(R.id.tv_time, time);
			rv.setTextViewText(R.id.tv_time_left, PillboxManager.getWidgetLeftTime(this, latestAlert.getTime2()));
			rv.setViewVisibility(R.id.tv_time_left, View.VISIBLE);
			rv.setViewVisibility(R.id.tv_empty, View.INVISIBLE);

			rv.setViewVisibility(R.id.rl_alert_one, View.VISIBLE);
			int foreground = PillboxManager.getForeground(latestAlert.getColor(), latestAlert.getType());
			rv.setImageViewResource(R.id.iv_one_med, foreground);
			rv.setTextViewText(R.id.tv_one_patient, getString(R.string.widget_patient, latestAlert.getPatientName()));
			intent.putExtra("extra_notification_type", HomeActivity.NOTIFICATION_TYPE_ALERT);
			intent.putExtra("extra_patient_id", latestAlert.getPatientId());
			intent.putExtra("extra_alert_data", latestAlert);
		} else {
			rv.setTextViewText(R.id.tv_time, getString(R.string.widget_name));
			rv.setViewVisibility(R.id.tv_empty, View.VISIBLE);
			rv.setViewVisibility(R.id.tv_time_left, View.INVISIBLE);
			rv.setViewVisibility(R.id.rl_alert_one, View.INVISIBLE);
		}

		// The data URI changes with each call, so this intent no longer matches earlier ones.
		// FLAG_UPDATE_CURRENT with request code 0 then creates a new PendingIntent instead of
		// overwriting older extras. The notification builders below use the same device.
		intent.setData(Uri.parse("custom://" + System.currentTimeMillis()));
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(R.id.ll_widget, pendingIntent);
		// 通过AppWidget用RemoteViews来更新组件界面
		AppWidgetManager awm = AppWidgetManager.getInstance(this);
		awm.updateAppWidget(provider, rv);
	}

	/**
	 * Posts a refill notification for the medication whose id arrived in arg1. The notification id
	 * is the medication id, so a repeat for the same medication replaces the earlier one.
	 */
	private void medicationNotEnough(int medicationId) {
		MedicationEntity medication = MedicationSet.getMedicationById(this, medicationId);
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("extra_notification_type", HomeActivity.NOTIFICATION_TYPE_REFILL);
		intent.putExtra("extra_patient_id", medication.getPatientId());
		intent.putExtra("extra_refill_data", medication);
		intent.setData(Uri.parse("custom://" + System.currentTimeMillis()));
		intent.setClass(this, PasscodeConfirmActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		String msg = getString(R.string.notification_msg2, medication.getName());
		Notification notification = new Notification.Builder(this).setContentTitle(getString(R.string.notification_msg3))
				.setContentText(msg).setSmallIcon(R.drawable.icon_alert).setContentIntent(pendingIntent).build();
		// Assigning defaults leaves lights as the only default; auto-cancel dismisses the
		// notification once tapped.
		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(medication.getId(), notification);
	}

	/**
	 * 查看是否有通知
	 */
	private void checkNotification() {
		// Days are compared as yyyyMMdd strings of now and the stored timestamp. A stored 0
		// formats to a 1970 date, so after AlarmInitReceiver this tick starts CreateTodayAlertTask
		// and checks no alerts.
		long currentTime = System.currentTimeMillis();
		long timeStamp = ShareManager.getDateTimestamp(this);
		// 判断日期是否是同一天的
		if (!TimeUtil.getStringByStamp(currentTime, "yyyyMMdd").equals(TimeUtil.getStringByStamp(timeStamp, "yyyyMMdd"))) {
			CreateTodayAlertTask task = new CreateTodayAlertTask(AlarmService.this);
			task.start();
		} else {
			// REMIND_TYPE_NONE turns off alert and appointment reminders only; refills and the
			// widget are handled in notifyBroadcast.
			if (ShareManager.getRemindType(AlarmService.this) != ShareManager.REMIND_TYPE_NONE) {
				checkAllAlerts();
			}
		}
	}

	/**
	 * When the user removes the app's task, a one-shot alarm starts this service again about one
	 * second later. ELAPSED_REALTIME does not wake the device, so on a sleeping device it fires at
	 * the next wake.
	 */
	@Override
	@SuppressLint("NewApi")
	public void onTaskRemoved(Intent rootIntent) {
		Intent restartServiceIntent = new Intent(getApplicationContext(), this.getClass());
		restartServiceIntent.setPackage(getPackageName());
		PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent,
				PendingIntent.FLAG_ONE_SHOT);
		AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePendingIntent);
		super.onTaskRemoved(rootIntent);
	}

	/**
	 * Skips every tick whose hour is below 9, so 08:59 returns here and 09:00 queries. Whether a
	 * medication is reported again on later ticks depends on what getRemindRefillMedications
	 * returns.
	 */
	private void checkRefillNotification() {
		long currentTime = System.currentTimeMillis();
		int hourOfDay = TimeUtil.getHourOfDay(currentTime);
		// 只有超过9点才提示
		if (hourOfDay < 9) {
			return;
		}

		List<MedicationEntity> medications = MedicationSet.getRemindRefillMedications(this);
		if (medications != null && medications.size() > 0) {
			// The lock taken here is released at the end of the MSG_SHOW_REFILLS branch of
			// handleMessage.
			AppInfoUtil.acquireWakeLock(this);
			AllAlertEntity data = new AllAlertEntity();
			data.setMedications(medications);
			Message msg = new Message();
			msg.what = MSG_SHOW_REFILLS;
			msg.obj = data;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Drops alerts whose medication is missing or has its alert switch off. If any alert or
	 * appointment remains, it takes the wake lock and hands both lists to handleMessage.
	 */
	private void checkAllAlerts() {
		List<AppointEntity> appoints = AlertsManager.getNotifyAppoints(this);
		List<AlertEntity> alerts = AlertsManager.getNotifyAlerts(this);
		for (int i = 0; i < alerts.size(); i++) {
			AlertEntity alertEntity = alerts.get(i);
			MedicationEntity medicationEntity = MedicationSet.getMedicationById(this, alertEntity.getMedicationId());
			if (medicationEntity == null || !medicationEntity.isAlertSwitch()) {
				alerts.remove(i);
				// Stepping back re-examines the element that shifted into slot i: removing index 2
				// of 5 moves the old index 3 to 2.
				i--;
				continue;
			}

		}

		if ((alerts != null && alerts.size() > 0) || (appoints != null && appoints.size() > 0)) {
			// Released at the end of the MSG_SHOW_ALERTS branch of handleMessage.
			AppInfoUtil.acquireWakeLock(this);
			AllAlertEntity data = new AllAlertEntity();
			data.setAlerts(alerts);
			data.setAppoints(appoints);
			Message msg = new Message();
			msg.what = MSG_SHOW_ALERTS;
			msg.obj = data;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Each branch ends by releasing the wake lock that the posting check method acquired.
	 */
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_SHOW_ALERTS:
			AllAlertEntity allalerts = (AllAlertEntity) msg.obj;
			List<AppointEntity> appoints = allalerts.getAppoints();
			List<AlertEntity> alerts = allalerts.getAlerts();
			// REMIND_TYPE_NOTIFICATION posts notifications only. Any other type opens at most one dialog:
			// alerts take it, and appointments then fall back to a notification.
			if (ShareManager.getRemindType(this) == ShareManager.REMIND_TYPE_NOTIFICATION) {
				if (appoints != null && appoints.size() > 0) {
					showAppointNotification(this, appoints);
				}

				if (alerts != null && alerts.size() > 0) {
					showAlertNotification(this, alerts);
				}
			} else {
				boolean hasDialog = false;
				if (alerts != null && alerts.size() > 0) {
					showAlertDialog(this, alerts);
					hasDialog = true;
				}

				if (appoints != null && appoints.size() > 0) {
					if (hasDialog) {
						showAppointNotification(this, appoints);
					} else {
						showAppointDialog(this, appoints);
					}
				}
			}

			// Vibration and sound follow every alert message, whichever remind type chose dialogs
			// or notifications.
			SystemInfoUtil.vibrate(this);
			int repeat = ShareManager.getSoundCount(this);
			// A count of 10 or more means unlimited. repeat becomes Integer.MAX_VALUE - 1, so
			// repeat + 1 below reaches MAX_VALUE without overflowing. A count of 3 passes 4.
			if (repeat >= 10) {
				repeat = Integer.MAX_VALUE - 1;
			}
			String soundFile = "sound1.mp3";
			// The first remaining alert's medication picks the file: sound type 2 gives
			// sound2.mp3. Appointment-only messages keep sound1.mp3.
			if (alerts != null && alerts.size() > 0) {
				MedicationEntity medicationById = MedicationSet.getMedicationById(this, alerts.get(0).getMedicationId());
				soundFile = "sound" + medicationById.getSoundType() + ".mp3";
			}
			MediaPlayerMachine.playMedia(this, soundFile, repeat + 1);
			AppInfoUtil.releaseWakeLock();
			break;
		case MSG_SHOW_REFILLS:
			AllAlertEntity refills = (AllAlertEntity) msg.obj;
			List<MedicationEntity> medications = refills.getMedications();
			Log.e("refill_count", medications.size() + "");
			// notification
			for (MedicationEntity medication : medications) {
				showRefillNotification(this, medication);
			}
			SystemInfoUtil.vibrate(this);
			int repeat1 = ShareManager.getSoundCount(this);
			// Same cap as for alerts: 10 or more passes Integer.MAX_VALUE.
			if (repeat1 >= 10) {
				repeat1 = Integer.MAX_VALUE - 1;
			}
			MediaPlayerMachine.playMedia(this, "sound1.mp3", repeat1 + 1);
			AppInfoUtil.releaseWakeLock();
			break;
		}

	}

	// appoint notification
	private void showAppointNotification(Context context, List<AppointEntity> appoints) {
		// The tap target uses the current patient's id if any appointment belongs to that patient,
		// else the first appointment's patient. The text covers every appointment.
		String title = context.getString(R.string.appoint_noti_title);
		int patientId = appoints.get(0).getPatientId();
		for (AppointEntity appoint : appoints) {
			if (appoint.getPatientId() == GlobalManager.getPatient(AlarmService.this, false).getId()) {
				patientId = appoint.getPatientId();
				break;
			}
		}
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("extra_notification_type", HomeActivity.NOTIFICATION_TYPE_APPOINT);
		intent.putExtra("extra_patient_id", patientId);
		intent.setData(Uri.parse("custom://" + System.currentTimeMillis()));
		intent.setClass(context, PasscodeConfirmActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(this).setContentTitle(title)
				.setContentText(PillboxManager.getAppointsMsg(this, appoints)).setSmallIcon(R.drawable.icon_alert)
				.setContentIntent(pendingIntent).build();
		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Keyed by the first appointment's id, so a later call whose first appointment is the same
		// replaces this notification.
		nm.notify(appoints.get(0).getId(), notification);
	}

	// appoint dialog
	private void showAppointDialog(Context context, List<AppointEntity> appoints) {
		// Chooses the patient the same way as showAppointNotification. FLAG_ACTIVITY_NEW_TASK is
		// required because a service starts the activity outside any task.
		int patientId = appoints.get(0).getPatientId();
		for (AppointEntity appoint : appoints) {
			if (appoint.getPatientId() == GlobalManager.getPatient(AlarmService.this, false).getId()) {
				patientId = appoint.getPatientId();
				break;
			}
		}
		Intent intent = new Intent(context, AlertDialogActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("extra_patient_id", patientId);
		intent.putExtra("extra_msg", PillboxManager.getAppointsMsg(this, appoints));
		AllAlertEntity alertEntity = new AllAlertEntity();
		alertEntity.setAppoints(appoints);
		intent.putExtra("extra_all_alert_data", alertEntity);
		intent.putExtra("extra_notification_type", HomeActivity.NOTIFICATION_TYPE_APPOINT);
		context.startActivity(intent);
	}

	// 处理系统通知
	private void showAlertNotification(Context context, List<AlertEntity> alerts) {
		// patientId and latestAlert both come from the first alert of the current patient, falling
		// back to the first alert. The message text still lists all alerts.
		int patientId = alerts.get(0).getPatientId();
		AlertEntity latestAlert = alerts.get(0);

		for (AlertEntity alert : alerts) {
			if (alert.getPatientId() == GlobalManager.getPatient(AlarmService.this, false).getId()) {
				patientId = alert.getPatientId();
				latestAlert = alert;
				break;
			}
		}

		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("extra_notification_type", HomeActivity.NOTIFICATION_TYPE_ALERT);
		intent.putExtra("extra_patient_id", patientId);
		intent.putExtra("extra_alert_data", latestAlert);
		intent.setData(Uri.parse("custom://" + System.currentTimeMillis()));
		intent.setClass(context, PasscodeConfirmActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(this).setContentTitle(context.getString(R.string.alert_noti_title))
				.setContentText(PillboxManager.getAlertsMsg(context, alerts)).setSmallIcon(R.drawable.icon_alert).setContentIntent(pendingIntent)
				.build();
		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Keyed by the first alert's id, not by latestAlert's, so a later batch starting with the
		// same alert replaces this notification.
		nm.notify(alerts.get(0).getId(), notification);
	}

	private void showRefillNotification(Context context, MedicationEntity med) {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("extra_notification_type", HomeActivity.NOTIFICATION_TYPE_REFILL);
		intent.putExtra("extra_patient_id", med.getPatientId());
		intent.putExtra("extra_refill_data", med);
		intent.setData(Uri.parse("custom://" + System.currentTimeMillis()));
		intent.setClass(context, PasscodeConfirmActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(this).setContentTitle(context.getString(R.string.refill_noti_title))
				.setContentText(getString(R.string.refill_noti_content, med.getName())).setSmallIcon(R.drawable.icon_alert)
				.setContentIntent(pendingIntent).build();
		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Log.e("med.getId()", med.getId() + "");
		// The 15000 offset keeps these ids apart from the plain ids used by medicationNotEnough:
		// medication 7 posts as 15007 here and as 7 there.
		nm.notify(med.getId() + 15000, notification);
	}

	// alert dialog
	private void showAlertDialog(Context context, List<AlertEntity> alerts) {
		// Chooses the patient like the notification path. The full alert list travels in an
		// AllAlertEntity so the dialog activity receives every alert, not just one.
		int patientId = alerts.get(0).getPatientId();
		for (AlertEntity alert : alerts) {
			if (alert.getPatientId() == GlobalManager.getPatient(AlarmService.this, false).getId()) {
				patientId = alert.getPatientId();
				break;
			}
		}
		Intent intent = new Intent(context, AlertDialogActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("extra_patient_id", patientId);
		intent.putExtra("extra_notification_type", HomeActivity.NOTIFICATION_TYPE_ALERT);
		intent.putExtra("extra_msg", PillboxManager.getAlertsMsg(context, alerts));
		AllAlertEntity alertEntity = new AllAlertEntity();
		alertEntity.setAlerts(alerts);
		intent.putExtra("extra_all_alert_data", alertEntity);
		context.startActivity(intent);
	}

}
