package com.valmenix.mypillbox.manager;

import android.content.Context;
import android.content.SharedPreferences;

public class ShareManager {
	
	/**
	 * Codes stored under REMIND_TYPE; setRemindType stores whatever int it is given without
	 * checking it against these three.
	 */
	public static final int REMIND_TYPE_DIALOG = 0; //0表示弹窗提醒
	public static final int REMIND_TYPE_NOTIFICATION = 1; //1表示通知栏提醒
	public static final int REMIND_TYPE_NONE = 2; //2表示不提醒
	
	/**
	 * SimpleDateFormat patterns. The setting saves the pattern text itself, not an index, so
	 * editing a pattern here does not change values users already saved.
	 */
	public static final String DATE_FORMAT1 = "MM/dd/yy";
	public static final String DATE_FORMAT2 = "dd/MM/yy";
	public static final String DATE_FORMAT3 = "dd-MMM-yy";
	public static final String DATE_FORMAT4 = "E, dd MMM yyyy";
	public static final String DATE_FORMAT5 = "yyyy-MM-dd";

	/**
	 * HH:mm is 24-hour and hh:mm a is 12-hour with an AM/PM marker, so 14:05 shows as 14:05 or as
	 * 02:05 PM (the marker text follows the locale).
	 */
	public static final String TIME_FORMAT1 = "HH:mm";
	public static final String TIME_FORMAT2 = "hh:mm a";

	/**
	 * Name of the single preferences file. Changing it makes every getter return its default,
	 * because saved values stay in the file under the old name.
	 */
	private static final String SHARE_PREFERENCE_NAME = "mpb.pre";
	
	/**
	 * Keys inside that file, each used by exactly one getter/setter pair; renaming a key loses the
	 * value saved under the old name.
	 */
	private static final String PASSWORD = "password";
	private static final String PASSWORD_TURN = "password_turn";
	private static final String SELECT_PATIENT_ID = "select_patient_id";
	private static final String REFILL_REMIND = "refill_remind";
	private static final String VIBRATE = "vibrate";
	private static final String REMIND_TYPE = "remind_type";
	private static final String SOUND_COUNT = "sound_count";
	
	private static final String DATE_FORMAT = "date_format";
	private static final String TIME_FORMAT = "time_format";
	
	private static final String LAST_BACKUP = "last_backup";
	
	private static final String RATE = "rate";
	private static final String RATE_TIMESTAMP = "rate_timestamp";
	
	private static final String DATE_TIMESTAMP = "date_timestamp";
	private static final String SNOOZE_TIME = "snooze_time";
	
	private static final String FIRST_LAUNCH = "first_launch";
	private static final String TIME_ZONE_CHANGED_DATA = "time_zone_changed_data";
	private static final String XHOURS_CHANGED_DATA = "xhours_changed_data";

	/**
	 * Looked up on every call instead of being cached; the framework hands back the same instance
	 * for the same name, and MODE_PRIVATE limits the file to this app.
	 */
	private static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(SHARE_PREFERENCE_NAME, Context.MODE_PRIVATE);
	}
	
	public static String getPassword(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		// Empty string when nothing has been saved.
		return sp.getString(PASSWORD, "");
	}
	
	public static void setPassword(Context context, String password) {
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(PASSWORD, password);
		// commit() writes before returning, so a read right after sees the new value; the boolean
		// it returns is ignored here and in every setter below.
		editor.commit();
	}
	
	public static boolean isPasswordTurn(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		// Off until a caller turns it on.
		return sp.getBoolean(PASSWORD_TURN, false);
	}
	
	public static void setPasswordTurn(Context context, boolean passwordTurn) {
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(PASSWORD_TURN, passwordTurn);
		editor.commit();
	}
	
	public static int getSelectPatientId(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		// -1 when no selection has been saved.
		return sp.getInt(SELECT_PATIENT_ID, -1);
	}
	
	public static void setSelectPatientId(Context context, int selectPatientId) {
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(SELECT_PATIENT_ID, selectPatientId);
		editor.commit();
	}
	
	public static boolean isRefillRemind(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		// Defaults to true, so this is on until turned off; VIBRATE below works the same way.
		return sp.getBoolean(REFILL_REMIND, true);
	}
	
	public static void setRefillRemind(Context context, boolean refillRemind) {
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(REFILL_REMIND, refillRemind);
		editor.commit();
	}
	
	public static boolean isVibrate(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		return sp.getBoolean(VIBRATE, true);
	}
	
	public static void setVibrate(Context context, boolean vibrate) {
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(VIBRATE, vibrate);
		editor.commit();
	}
	
	public static int getRemindType(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		// Falls back to REMIND_TYPE_DIALOG (0) when unset.
		return sp.getInt(REMIND_TYPE, ShareManager.REMIND_TYPE_DIALOG);
	}
	
	public static void setRemindType(Context context, int remindType) {
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(REMIND_TYPE, remindType);
		editor.commit();
	}
	
	public static int getSoundCount(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		// 0 when unset.
		return sp.getInt(SOUND_COUNT, 0);
	}
	
	public static void setSoundCount(Context context, int soundCount) {
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(SOUND_COUNT, soundCount);
		editor.commit();
	}
	
	public static String getDateFormat(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		// DATE_FORMAT1 until the user picks another pattern; getTimeFormat below falls back to
		// TIME_FORMAT1.
		return sp.getString(DATE_FORMAT, DATE_FORMAT1);
	}
	
	public static void setDateFormat(Context context, String dateFormat) {
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(DATE_FORMAT, dateFormat);
		editor.commit();
	}
	
	public static String getTimeFormat(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		return sp.getString(TIME_FORMAT, TIME_FORMAT1);
	}
	
	public static void setTimeFormat(Context context, String timeFormat) {
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(TIME_FORMAT, timeFormat);
		editor.commit();
	}
	
	public static long getLastBackup(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		// 0 when never recorded; the rate and date timestamps below use the same default.
		return sp.getLong(LAST_BACKUP, 0);
	}
	
	public static void setLastBackup(Context context, long lastBackup) {
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(LAST_BACKUP, lastBackup);
		editor.commit();
	}
	
	public static boolean getRate(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		return sp.getBoolean(RATE, false);
	}
	
	public static void setRate(Context context, boolean rate) {
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(RATE, rate);
		editor.commit();
	}
	
	public static long getRateTimestamp(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		return sp.getLong(RATE_TIMESTAMP, 0);
	}
	
	public static void setRateTimestamp(Context context, long rateTimestamp) {
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(RATE_TIMESTAMP, rateTimestamp);
		editor.commit();
	}
	
	public static long getDateTimestamp(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		return sp.getLong(DATE_TIMESTAMP, 0);
	}
	
	public static void setDateTimestamp(Context context, long dateTimestamp) {
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(DATE_TIMESTAMP, dateTimestamp);
		editor.commit();
	}
	
	public static long getSnoozeTime(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		// 10 when unset; the unit is whatever callers pass to setSnoozeTime.
		return sp.getLong(SNOOZE_TIME, 10);
	}
	
	public static void setSnoozeTime(Context context, long snoozeTime) {
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(SNOOZE_TIME, snoozeTime);
		editor.commit();
	}
	
	public static boolean isFirstLaunch(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		// Stays true until setFirstLaunch(false) is stored, so the first-launch answer repeats on
		// every start until then.
		return sp.getBoolean(FIRST_LAUNCH, true);
	}
	
	public static void setFirstLaunch(Context context, boolean firstLaunch) {
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(FIRST_LAUNCH, firstLaunch);
		editor.commit();
	}
	
	public static boolean isTimeZoneChangedData(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		// False when unset, as is the x-hour flag below.
		return sp.getBoolean(TIME_ZONE_CHANGED_DATA, false);
	}
	
	public static void setTimeZoneChangedData(Context context, boolean timeZoneChangedData) {
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(TIME_ZONE_CHANGED_DATA, timeZoneChangedData);
		editor.commit();
	}
	
	public static boolean isXHourChangedData(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		return sp.getBoolean(XHOURS_CHANGED_DATA, false);
	}
	
	public static void setXHourChangedData(Context context, boolean xhourChangedData) {
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(XHOURS_CHANGED_DATA, xhourChangedData);
		editor.commit();
	}
	
}
