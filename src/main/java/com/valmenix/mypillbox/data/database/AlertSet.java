/*
 * Stores and queries medication alert rows through the ContentResolver at Alert.CONTENT_URI,
 * copying each row into an AlertEntity column by column and back. Days are kept as yyyyMMdd
 * numbers in time_day2 and times of day as HHmm strings in time2, and the "today" and "now"
 * filters are built from System.currentTimeMillis through TimeUtil in those same formats.
 * insertAlert runs duplicate checks first, and those checks share the class lock with it. Several
 * readers replace a zero actual_time with a timestamp computed from time_day2 and time2, but only
 * in the returned objects. updateTimeday2 and updateTime2 back-fill those two columns on rows that
 * lack them.
 */
package com.valmenix.mypillbox.data.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valmenix.mypillbox.data.entity.AlertEntity;
import com.valmenix.mypillbox.data.entity.MedicationEntity;
import com.valmenix.mypillbox.data.entity.PatientEntity;
import com.valmenix.mypillbox.manager.PillboxManager;
import com.valmenix.mypillbox.util.normal.StringUtil;
import com.valmenix.mypillbox.util.normal.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state of its own; every method takes a Context, and most return null or do nothing when
 * it is null, while getDowithAlerts returns an empty list and the two existence checks return
 * true.
 */
public class AlertSet {

	/**
	 * insert an alert into database
	 * 
	 * @param context : Context
	 * @param alert: AlertEntity, alert to insert
	 */
	public static synchronized void insertAlert(Context context, AlertEntity alert) {
		// The || chain short-circuits left to right, so isXhoursAlertExsit, which may rewrite
		// stored rows, runs only when the alert is non-null, when the first check (skipped
		// entirely for as-needed alerts) found no match, and when time is -2. All three methods
		// are synchronized on AlertSet.class, so this check-then-insert cannot interleave with
		// another insert in the same process.
		if (context == null || alert == null || (!alert.isAsNeeded() && isAlertExsit(context, alert))
				|| (alert.getTime() == -2 && isXhoursAlertExsit(context, alert))) {
			// A skipped insert is silent; callers get no signal that the alert was a duplicate.
			return;
		}
		// _id is not put, so the provider assigns it and the passed alert keeps whatever id it
		// had; updateAlert(Context, AlertEntity) needs an id read back from a query.
		ContentValues values = new ContentValues();
		values.put("medication_id", alert.getMedicationId());
		// Booleans are stored as 1 or 0, matching the readers' != 0 tests and the "checked = 0"
		// filter in deleteAlertByMedicationId.
		values.put("checked", alert.isCheck() ? 1 : 0);
		values.put("name", alert.getName());
		values.put("type", alert.getType());
		values.put("color", alert.getColor());
		values.put("patient_id", alert.getPatientId());
		values.put("unit", alert.getUnit());
		values.put("time_day", alert.getTimeDay());
		values.put("time_day2", alert.getTimeDay2());
		values.put("time", alert.getTime());
		values.put("count", alert.getCount());
		values.put("status", alert.getStatus());
		values.put("feel", alert.getFeel());
		values.put("actual_time", alert.getActualTime());
		values.put("actual_count", alert.getActualCount());
		values.put("memo", alert.getMemo());
		values.put("left", alert.getLeft());
		values.put("doctor", alert.getDoctor());
		values.put("start_time", alert.getStartTime());
		values.put("is_delete", alert.isDelete() ? 1 : 0);
		values.put("time2", alert.getTime2());
		values.put("time3", alert.getTime3());
		values.put("instruction", alert.getInstruction());
		values.put("takeway", alert.getTakeway());
		values.put("during", alert.getDuring());
		values.put("during_extra", alert.getDuringExtra());
		values.put("reason", alert.getReason());
		ContentResolver cr = context.getContentResolver();
		cr.insert(Alert.CONTENT_URI, values);
	}

	/**
	 * get all alerts from database
	 * 
	 * @param context
	 * @return List<AlertEntity>, all alerts in database
	 */
	public static List<AlertEntity> getAllAlerts(Context context) {
		// Returns null for a null context but an empty list when the cursor is null or has no
		// rows, so callers must handle both.
		if (context == null) {
			return null;
		}
		ContentResolver cr = context.getContentResolver();
		// No selection and no sort order, so row order is whatever the provider returns.
		Cursor c = cr.query(Alert.CONTENT_URI, null, null, null, null);
		List<AlertEntity> alerts = new ArrayList<AlertEntity>();
		if (c != null) {
			if (c.getCount() > 0) {
				c.moveToFirst();
				// moveToNext past the last row leaves the position equal to the count, which ends
				// this loop; the same pattern is used by every reader here.
				while (c.getPosition() < c.getCount()) {
					AlertEntity alert = new AlertEntity();
					alert.setId(c.getInt(c.getColumnIndex("_id")));
					alert.setMedicationId(c.getInt(c.getColumnIndex("medication_id")));
					alert.setCheck(c.getInt(c.getColumnIndex("checked")) != 0);
					alert.setName(c.getString(c.getColumnIndex("name")));
					alert.setType(c.getInt(c.getColumnIndex("type")));
					alert.setColor(c.getInt(c.getColumnIndex("color")));
					alert.setPatientId(c.getInt(c.getColumnIndex("patient_id")));
					alert.setUnit(c.getInt(c.getColumnIndex("unit")));
					// actual_time is copied raw here, without the time_day2/time2 fallback the day
					// and history readers apply, and doctor and time3 are not read.
					alert.setTimeDay(c.getLong(c.getColumnIndex("time_day")));
					alert.setTimeDay2(c.getLong(c.getColumnIndex("time_day2")));
					alert.setTime(c.getInt(c.getColumnIndex("time")));
					alert.setTime2(c.getString(c.getColumnIndex("time2")));
					alert.setCount(c.getDouble(c.getColumnIndex("count")));
					alert.setStatus(c.getInt(c.getColumnIndex("status")));
					alert.setFeel(c.getInt(c.getColumnIndex("feel")));
					alert.setStartTime(c.getLong(c.getColumnIndex("start_time")));
					alert.setActualTime(c.getLong(c.getColumnIndex("actual_time")));
					alert.setActualCount(c.getDouble(c.getColumnIndex("actual_count")));
					alert.setDelete(c.getInt(c.getColumnIndex("is_delete")) != 0);
					alert.setLeft(c.getDouble(c.getColumnIndex("left")));
					alert.setMemo(c.getString(c.getColumnIndex("memo")));
					alert.setInstruction(c.getInt(c.getColumnIndex("instruction")));
					alert.setTakeway(c.getInt(c.getColumnIndex("takeway")));
					alert.setDuring(c.getInt(c.getColumnIndex("during")));
					alert.setDuringExtra(c.getInt(c.getColumnIndex("during_extra")));
					alert.setReason(c.getString(c.getColumnIndex("reason")));
					alerts.add(alert);
					c.moveToNext();
				}
			}
			c.close();
		}
		return alerts;
	}
	
	/**
	 * get all alerts of date according to patientId
	 * 
	 * @param context
	 * @param patientId: int, User ID
	 * @param date: long, date in timestamp
	 * @return List<AlertEntity>
	 */
	public static List<AlertEntity> getDayAlertsByPatientId(Context context, int patientId, long date) {
		if (context == null) {
			return null;
		}
		ContentResolver cr = context.getContentResolver();
		// Matches the patient's rows that were acted on between date and the bound from
		// getXDayTimestamp(date, 1), or whose actual_time is 0 or empty and whose time_day2 equals
		// date formatted as yyyyMMdd. Results are sorted by time2.
		Cursor c = cr.query(Alert.CONTENT_URI,
				null,
				"patient_id = ? and ((actual_time < ? and actual_time >= ?) or ((actual_time = ? or actual_time = ?) and time_day2 = ? ))",
				new String[] {"" + patientId, "" + TimeUtil.getXDayTimestamp(date, 1),
						"" + date, "0", "", "" + TimeUtil.getStringByStamp(date, "yyyyMMdd")}, "time2");
		List<AlertEntity> alerts = new ArrayList<AlertEntity>();
		if (c != null) {
			if (c.getCount() > 0) {
				c.moveToFirst();
				while (c.getPosition() < c.getCount()) {
					AlertEntity alert = new AlertEntity();
					alert.setId(c.getInt(c.getColumnIndex("_id")));
					alert.setPatientId(c.getInt(c.getColumnIndex("patient_id")));
					alert.setMedicationId(c.getInt(c.getColumnIndex("medication_id")));
					alert.setName(c.getString(c.getColumnIndex("name")));
					alert.setType(c.getInt(c.getColumnIndex("type")));
					alert.setColor(c.getInt(c.getColumnIndex("color")));
					alert.setUnit(c.getInt(c.getColumnIndex("unit")));
					alert.setTimeDay(c.getLong(c.getColumnIndex("time_day")));
					alert.setTimeDay2(c.getLong(c.getColumnIndex("time_day2")));
					alert.setTime(c.getInt(c.getColumnIndex("time")));
					alert.setTime2(c.getString(c.getColumnIndex("time2")));
					alert.setCount(c.getDouble(c.getColumnIndex("count")));
					alert.setStartTime(c.getLong(c.getColumnIndex("start_time")));
					alert.setLeft(c.getDouble(c.getColumnIndex("left")));
					alert.setDelete(c.getInt(c.getColumnIndex("is_delete")) != 0);
					alert.setCheck(c.getInt(c.getColumnIndex("checked")) != 0);
					alert.setStatus(c.getInt(c.getColumnIndex("status")));
					alert.setFeel(c.getInt(c.getColumnIndex("feel")));
					long actualTime = c.getLong(c.getColumnIndex("actual_time"));
					// A zero actual_time is replaced by the timestamp PillboxManager builds from
					// time_day2 and time2, so callers always get a usable time; the database row
					// is left at 0.
					if (actualTime == 0) {
						actualTime = PillboxManager.getTimestampByTime2(alert.getTimeDay2(), alert.getTime2());
					}
					alert.setActualTime(actualTime);
					alert.setActualCount(c.getDouble(c.getColumnIndex("actual_count")));
					alert.setMemo(c.getString(c.getColumnIndex("memo")));
					alert.setInstruction(c.getInt(c.getColumnIndex("instruction")));
					alert.setTakeway(c.getInt(c.getColumnIndex("takeway")));
					alert.setDuring(c.getInt(c.getColumnIndex("during")));
					alert.setDuringExtra(c.getInt(c.getColumnIndex("during_extra")));
					alert.setReason(c.getString(c.getColumnIndex("reason")));
					alerts.add(alert);
					c.moveToNext();
				}
			}
			c.close();
		}
		return alerts;
	}


	/**
	 * get latest not checked alert based on time
	 * 
	 * @param context
	 * @param medicationId
	 */
	public static AlertEntity getLatestValidAlertByMedicationId(Context context, int medicationId) {
		if (context == null) {
			return null;
		}
		// The clock is read once so the HHmm and yyyyMMdd strings below describe the same instant.
		long curTimeLong = System.currentTimeMillis();
		String curTime = TimeUtil.getStringByStamp(curTimeLong, "HHmm");
		ContentResolver cr = context.getContentResolver();
		// Candidates are this medication's rows from today onward, ordered by day and then time,
		// so the first row that passes the loop's tests is the nearest upcoming one.
		Cursor c = cr.query(Alert.CONTENT_URI,
				null,
				"medication_id = ? and time_day2 >= ? ",
				new String[] {medicationId + "", TimeUtil.getStringByStamp(curTimeLong, "yyyyMMdd") + ""},
				"time_day2, time2");
		// Stays null when no row is upcoming: a row passed over is dropped again.
		AlertEntity alert = null;
		if (c != null) {
			if (c.getCount() > 0) {
				c.moveToFirst();
				while (c.getPosition() < c.getCount()) {
					alert = new AlertEntity();
					alert.setId(c.getInt(c.getColumnIndex("_id")));
					alert.setMedicationId(c.getInt(c.getColumnIndex("medication_id")));
					alert.setCheck(c.getInt(c.getColumnIndex("checked")) != 0);
					alert.setName(c.getString(c.getColumnIndex("name")));
					alert.setType(c.getInt(c.getColumnIndex("type")));
					alert.setColor(c.getInt(c.getColumnIndex("color")));
					alert.setPatientId(c.getInt(c.getColumnIndex("patient_id")));
					alert.setUnit(c.getInt(c.getColumnIndex("unit")));
					alert.setTimeDay(c.getLong(c.getColumnIndex("time_day")));
					alert.setTimeDay2(c.getLong(c.getColumnIndex("time_day2")));
					alert.setTime(c.getInt(c.getColumnIndex("time")));
					alert.setTime2(c.getString(c.getColumnIndex("time2")));
					alert.setCount(c.getDouble(c.getColumnIndex("count")));
					alert.setStatus(c.getInt(c.getColumnIndex("status")));
					alert.setFeel(c.getInt(c.getColumnIndex("feel")));
					alert.setStartTime(c.getLong(c.getColumnIndex("start_time")));
					alert.setActualTime(c.getLong(c.getColumnIndex("actual_time")));
					alert.setActualCount(c.getDouble(c.getColumnIndex("actual_count")));
					alert.setLeft(c.getDouble(c.getColumnIndex("left")));
					alert.setDelete(c.getInt(c.getColumnIndex("is_delete")) != 0);
					alert.setMemo(c.getString(c.getColumnIndex("memo")));
					alert.setInstruction(c.getInt(c.getColumnIndex("instruction")));
					alert.setTakeway(c.getInt(c.getColumnIndex("takeway")));
					alert.setDuring(c.getInt(c.getColumnIndex("during")));
					alert.setDuringExtra(c.getInt(c.getColumnIndex("during_extra")));
					alert.setReason(c.getString(c.getColumnIndex("reason")));
					// Checked or deleted rows are skipped before the time test.
					if (alert.isCheck() || alert.isDelete()) {
						alert = null;
						c.moveToNext();
						continue;
					}
					// A row on a later day qualifies at any time of day; a row for today qualifies
					// only if laterCurTime says its time2 is not before now, e.g. time2 "0930" at
					// current time "0915" qualifies, "0900" does not.
					if (alert.getTimeDay2() > Long.parseLong(TimeUtil.getStringByStamp(curTimeLong, "yyyyMMdd"))
							|| laterCurTime(alert.getTime2(), curTime)) {
						// Breaking keeps the just-built entity as the result.
						break;
					}
					alert = null;
					c.moveToNext();
				}
			}
			c.close();
		}
		return alert;
	}

	/**
	 * Compares two HHmm strings, hours first and then minutes, and returns true when time2 is at
	 * or after curTime. For "0830" against "0815" the hours tie and 30 is not below 15, so true;
	 * equal strings also give true. Both strings need at least four leading digits, or substring
	 * or parseInt throws.
	 */
	public static boolean laterCurTime(String time2, String curTime) {
		if (Integer.parseInt(time2.substring(0, 2)) > Integer.parseInt(curTime.substring(0, 2))) {
			return true;
		} else if (Integer.parseInt(time2.substring(0, 2)) < Integer.parseInt(curTime.substring(0, 2))) {
			return false;
		} else if (Integer.parseInt(time2.substring(2, 4)) < Integer.parseInt(curTime.substring(2, 4))) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * get all alerts according to patientId, startTime, endTime
	 * 
	 * @param context
	 * @param patientId: int, User ID
	 * @param startTime
	 * @param endTime
	 * @return List<AlertEntity>
	 */
	public static List<AlertEntity> getAlertsForHistory(Context context, int patientId, long startTime, long endTime) {
		if (context == null) {
			return null;
		}
		ContentResolver cr = context.getContentResolver();
		// Matches the patient's rows acted on from startTime up to the bound from
		// getXDayTimestamp(endTime, 1), or with actual_time 0 or empty and a time_day2 between the
		// yyyyMMdd of both ends inclusive. No sort order is given.
		Cursor c = cr.query(Alert.CONTENT_URI,
				null,
				"patient_id = ? and (( actual_time >= ? and actual_time < ?) or ((actual_time = ? or actual_time = ? ) and time_day2 >= ? and time_day2 <= ?))",
				new String[] {"" + patientId, "" + startTime, "" + TimeUtil.getXDayTimestamp(endTime, 1), "0", "",
						"" + TimeUtil.getStringByStamp(startTime, "yyyyMMdd"),
						"" + TimeUtil.getStringByStamp(endTime, "yyyyMMdd")}, null);
		List<AlertEntity> alerts = new ArrayList<AlertEntity>();
		if (c != null) {
			if (c.getCount() > 0) {
				c.moveToFirst();
				while (c.getPosition() < c.getCount()) {
					AlertEntity alert = new AlertEntity();
					alert.setId(c.getInt(c.getColumnIndex("_id")));
					alert.setMedicationId(c.getInt(c.getColumnIndex("medication_id")));
					alert.setCheck(c.getInt(c.getColumnIndex("checked")) != 0);
					alert.setName(c.getString(c.getColumnIndex("name")));
					alert.setType(c.getInt(c.getColumnIndex("type")));
					alert.setColor(c.getInt(c.getColumnIndex("color")));
					alert.setPatientId(c.getInt(c.getColumnIndex("patient_id")));
					alert.setUnit(c.getInt(c.getColumnIndex("unit")));
					alert.setTimeDay(c.getLong(c.getColumnIndex("time_day")));
					alert.setTimeDay2(c.getLong(c.getColumnIndex("time_day2")));
					alert.setTime(c.getInt(c.getColumnIndex("time")));
					alert.setTime2(c.getString(c.getColumnIndex("time2")));
					alert.setCount(c.getDouble(c.getColumnIndex("count")));
					alert.setStatus(c.getInt(c.getColumnIndex("status")));
					alert.setFeel(c.getInt(c.getColumnIndex("feel")));
					long actualTime = c.getLong(c.getColumnIndex("actual_time"));
					if (actualTime == 0) {
						actualTime = PillboxManager.getTimestampByTime2(alert.getTimeDay2(), alert.getTime2());
					}
					alert.setActualTime(actualTime);
					alert.setActualCount(c.getDouble(c.getColumnIndex("actual_count")));
					alert.setLeft(c.getDouble(c.getColumnIndex("left")));
					alert.setDelete(c.getInt(c.getColumnIndex("is_delete")) != 0);
					// Only this reader fills doctor from the row.
					alert.setDoctor(c.getString(c.getColumnIndex("doctor")));
					alert.setStartTime(c.getLong(c.getColumnIndex("start_time")));
					alert.setMemo(c.getString(c.getColumnIndex("memo")));
					// The five instruction-related fields are read only when instruction holds a
					// non-empty string; otherwise they keep the values a new AlertEntity starts
					// with.
					if (!StringUtil.isEmpty(c.getString(c.getColumnIndex("instruction")))) {
						alert.setInstruction(c.getInt(c.getColumnIndex("instruction")));
						alert.setTakeway(c.getInt(c.getColumnIndex("takeway")));
						alert.setDuring(c.getInt(c.getColumnIndex("during")));
						alert.setDuringExtra(c.getInt(c.getColumnIndex("during_extra")));
						alert.setReason(c.getString(c.getColumnIndex("reason")));
					}
					alerts.add(alert);
					c.moveToNext();
				}
			}
			c.close();
		}
		return alerts;
	}

	/**
	 * get alerts of latest time according to patientId
	 *
	 * @param context
	 * @param patientId: int, User ID
	 * @return List<AlertEntity>
	 */
	public static List<AlertEntity> getLatestAlertsByPatientId(Context context, int patientId) {
		if (context == null) {
			return null;
		}
		ContentResolver cr = context.getContentResolver();
		long curTimeLong = System.currentTimeMillis();
		String curTime = TimeUtil.getStringByStamp(curTimeLong, "HHmm");
		// Only today's rows for this patient whose time2 is at or after now are fetched, earliest
		// first.
		Cursor c = cr.query(Alert.CONTENT_URI,
				null,
				"patient_id = ? and time_day2 = ? and time2 >= ? ",
				new String[] {patientId + "", TimeUtil.getStringByStamp(curTimeLong, "yyyyMMdd") + "", curTime + ""},
				"time2");
		List<AlertEntity> alerts = new ArrayList<AlertEntity>();
		// check becomes true once the first pending row is taken; from then on curTime holds that
		// row's time2 and marks the group being collected.
		boolean check = false;
		if (c != null) {
			if (c.getCount() > 0) {
				c.moveToFirst();
				while (c.getPosition() < c.getCount()) {
					AlertEntity alert = new AlertEntity();
					alert.setId(c.getInt(c.getColumnIndex("_id")));
					alert.setMedicationId(c.getInt(c.getColumnIndex("medication_id")));
					alert.setCheck(c.getInt(c.getColumnIndex("checked")) != 0);
					alert.setName(c.getString(c.getColumnIndex("name")));
					alert.setType(c.getInt(c.getColumnIndex("type")));
					alert.setColor(c.getInt(c.getColumnIndex("color")));
					alert.setPatientId(c.getInt(c.getColumnIndex("patient_id")));
					alert.setUnit(c.getInt(c.getColumnIndex("unit")));
					alert.setTimeDay(c.getLong(c.getColumnIndex("time_day")));
					alert.setTimeDay2(c.getLong(c.getColumnIndex("time_day2")));
					alert.setTime(c.getInt(c.getColumnIndex("time")));
					alert.setTime2(c.getString(c.getColumnIndex("time2")));
					alert.setCount(c.getDouble(c.getColumnIndex("count")));
					alert.setStatus(c.getInt(c.getColumnIndex("status")));
					alert.setFeel(c.getInt(c.getColumnIndex("feel")));
					alert.setStartTime(c.getLong(c.getColumnIndex("start_time")));
					long actualTime = c.getLong(c.getColumnIndex("actual_time"));
					if (actualTime == 0) {
						actualTime = PillboxManager.getTimestampByTime2(alert.getTimeDay2(), alert.getTime2());
					}
					alert.setActualTime(actualTime);
					alert.setActualCount(c.getDouble(c.getColumnIndex("actual_count")));
					alert.setLeft(c.getDouble(c.getColumnIndex("left")));
					alert.setDelete(c.getInt(c.getColumnIndex("is_delete")) != 0);
					alert.setMemo(c.getString(c.getColumnIndex("memo")));
					alert.setInstruction(c.getInt(c.getColumnIndex("instruction")));
					alert.setTakeway(c.getInt(c.getColumnIndex("takeway")));
					alert.setDuring(c.getInt(c.getColumnIndex("during")));
					alert.setDuringExtra(c.getInt(c.getColumnIndex("during_extra")));
					alert.setReason(c.getString(c.getColumnIndex("reason")));
					// Checked or deleted rows are skipped without starting the group, so a done
					// 0900 dose does not block a pending 0930 one.
					if (alert.isCheck() || alert.isDelete()) {
						c.moveToNext();
						continue;
					}
					// Stops at the first pending row with a different time2. For pending rows at
					// 0930, 0930 and 1000 the result is the two 0930 alerts.
					if (check && !alert.getTime2().equals(curTime)) {
						break;
					}
					curTime = alert.getTime2();
					check = true;
					alerts.add(alert);
					c.moveToNext();
				}
			}
			c.close();
		}
		return alerts;
	}

	/** get not checked alerts scheduled for the current minute of today
	 *
	 * @param context
	 * @return List<AlertEntity>
	 */
	public static List<AlertEntity> getDowithAlerts(Context context) {
		// Unlike the other readers, the list is created before the null check, so a null context
		// yields an empty list.
		List<AlertEntity> alerts = new ArrayList<AlertEntity>();
		if (context !=null) {
			ContentResolver cr = context.getContentResolver();
			long curTimeLong = System.currentTimeMillis();
			String curTime = TimeUtil.getStringByStamp(curTimeLong, "HHmm");
			// Selects every patient's rows whose day is today and whose time2 equals the current
			// minute exactly; a call made in a later minute finds none of them.
			Cursor c = cr.query(Alert.CONTENT_URI,
					null,
					"time_day2 = ? and time2 = ? ",
					new String[] {"" + TimeUtil.getStringByStamp(curTimeLong, "yyyyMMdd"), curTime + ""},
					null);
			if (c != null) {
				if (c.getCount() > 0) {
					c.moveToFirst();
					while (c.getPosition() < c.getCount()) {
						AlertEntity alert = new AlertEntity();
						alert.setId(c.getInt(c.getColumnIndex("_id")));
						alert.setPatientId(c.getInt(c.getColumnIndex("patient_id")));
						alert.setMedicationId(c.getInt(c.getColumnIndex("medication_id")));
						alert.setName(c.getString(c.getColumnIndex("name")));
						alert.setType(c.getInt(c.getColumnIndex("type")));
						alert.setColor(c.getInt(c.getColumnIndex("color")));
						alert.setUnit(c.getInt(c.getColumnIndex("unit")));
						alert.setTimeDay(c.getLong(c.getColumnIndex("time_day")));
						alert.setTimeDay2(c.getLong(c.getColumnIndex("time_day2")));
						alert.setTime(c.getInt(c.getColumnIndex("time")));
						alert.setTime2(c.getString(c.getColumnIndex("time2")));
						alert.setCount(c.getDouble(c.getColumnIndex("count")));
						alert.setStartTime(c.getLong(c.getColumnIndex("start_time")));
						alert.setLeft(c.getDouble(c.getColumnIndex("left")));
						alert.setDelete(c.getInt(c.getColumnIndex("is_delete")) != 0);
						alert.setCheck(c.getInt(c.getColumnIndex("checked")) != 0);
						alert.setStatus(c.getInt(c.getColumnIndex("status")));
						alert.setFeel(c.getInt(c.getColumnIndex("feel")));
						long actualTime = c.getLong(c.getColumnIndex("actual_time"));
						if (actualTime == 0) {
							actualTime = PillboxManager.getTimestampByTime2(alert.getTimeDay2(), alert.getTime2());
						}
						alert.setActualTime(actualTime);
						alert.setActualCount(c.getDouble(c.getColumnIndex("actual_count")));
						alert.setMemo(c.getString(c.getColumnIndex("memo")));
						alert.setInstruction(c.getInt(c.getColumnIndex("instruction")));
						alert.setTakeway(c.getInt(c.getColumnIndex("takeway")));
						alert.setDuring(c.getInt(c.getColumnIndex("during")));
						alert.setDuringExtra(c.getInt(c.getColumnIndex("during_extra")));
						alert.setReason(c.getString(c.getColumnIndex("reason")));
						// One patient lookup is made per row to fill the display name; the name
						// stays unset when no patient is found.
						PatientEntity patient = PatientSet.getPatientById(context, alert.getPatientId());
						if (patient != null) {
							alert.setPatientName(patient.getName());
						}
						// Rows are dropped only when checked; every row is still fully read and
						// looked up first.
						if (!alert.isCheck()) {
							alerts.add(alert);
						}
						c.moveToNext();
					}
				}
				c.close();
			}
		}
		return alerts;
	}

	/**
	 * get alerts of latest time for widget
	 *
	 * @param context
	 * @return List<AlertEntity>
	 */
	public static List<AlertEntity> getLatestWidgetAlerts(Context context) {
		if (context == null) {
			return null;
		}
		ContentResolver cr = context.getContentResolver();
		long curTimeLong = System.currentTimeMillis();
		String curTime = TimeUtil.getStringByStamp(curTimeLong, "HHmm");
		// Same selection as getLatestAlertsByPatientId without the patient filter, so the earliest
		// pending time across all patients wins.
		Cursor c = cr.query(Alert.CONTENT_URI,
				null,
				"time_day2 = ? and time2 >= ? ",
				new String[] {"" + TimeUtil.getStringByStamp(curTimeLong, "yyyyMMdd"), curTime + ""},
				"time2");
		List<AlertEntity> alerts = new ArrayList<AlertEntity>();
		boolean check = false;
		if (c != null) {
			if (c.getCount() > 0) {
				c.moveToFirst();
				while (c.getPosition() < c.getCount()) {
					AlertEntity alert = new AlertEntity();
					alert.setId(c.getInt(c.getColumnIndex("_id")));
					alert.setMedicationId(c.getInt(c.getColumnIndex("medication_id")));
					alert.setCheck(c.getInt(c.getColumnIndex("checked")) != 0);
					alert.setName(c.getString(c.getColumnIndex("name")));
					alert.setType(c.getInt(c.getColumnIndex("type")));
					alert.setColor(c.getInt(c.getColumnIndex("color")));
					alert.setPatientId(c.getInt(c.getColumnIndex("patient_id")));
					alert.setUnit(c.getInt(c.getColumnIndex("unit")));
					alert.setTimeDay(c.getLong(c.getColumnIndex("time_day")));
					alert.setTimeDay2(c.getLong(c.getColumnIndex("time_day2")));
					alert.setTime(c.getInt(c.getColumnIndex("time")));
					alert.setTime2(c.getString(c.getColumnIndex("time2")));
					alert.setCount(c.getDouble(c.getColumnIndex("count")));
					alert.setStatus(c.getInt(c.getColumnIndex("status")));
					alert.setFeel(c.getInt(c.getColumnIndex("feel")));
					alert.setStartTime(c.getLong(c.getColumnIndex("start_time")));
					long actualTime = c.getLong(c.getColumnIndex("actual_time"));
					if (actualTime == 0) {
						actualTime = PillboxManager.getTimestampByTime2(alert.getTimeDay2(), alert.getTime2());
					}
					alert.setActualTime(actualTime);
					alert.setActualCount(c.getDouble(c.getColumnIndex("actual_count")));
					alert.setLeft(c.getDouble(c.getColumnIndex("left")));
					alert.setDelete(c.getInt(c.getColumnIndex("is_delete")) != 0);
					alert.setMemo(c.getString(c.getColumnIndex("memo")));
					alert.setInstruction(c.getInt(c.getColumnIndex("instruction")));
					alert.setTakeway(c.getInt(c.getColumnIndex("takeway")));
					alert.setDuring(c.getInt(c.getColumnIndex("during")));
					alert.setDuringExtra(c.getInt(c.getColumnIndex("during_extra")));
					alert.setReason(c.getString(c.getColumnIndex("reason")));
					if (alert.isCheck() || alert.isDelete()) {
						c.moveToNext();
						continue;
					}
					if (check && !alert.getTime2().equals(curTime)) {
						break;
					}
					curTime = alert.getTime2();
					check = true;
					// The patient lookup happens only for rows kept in the group, after the break
					// test.
					PatientEntity patient = PatientSet.getPatientById(context, alert.getPatientId());
					if (patient != null) {
						alert.setPatientName(patient.getName());
					}
					alerts.add(alert);
					c.moveToNext();
				}
			}
			c.close();
		}
		return alerts;
	}

	/**
	 * check if the alert is in database
	 *
	 * @param context
	 * @param alert AlertEntity, Alert to check
	 * @return boolean
	 */
	public static synchronized boolean isAlertExsit(Context context, AlertEntity alert) {
		// A null argument reports true, which a caller treats as "already present" and so makes it
		// skip work.
		if (context == null || alert == null) {
			return true;
		}
		ContentResolver cr = context.getContentResolver();
		// A duplicate is the same medication on the same day at the same HHmm time; other columns
		// are ignored.
		Cursor c = cr.query(Alert.CONTENT_URI,
				null,
				"medication_id = ? and time_day2 = ? and time2 = ? ",
				new String[] {"" + alert.getMedicationId(), "" + alert.getTimeDay2(), "" + alert.getTime2()}, null);
		boolean ret = false;
		// A null cursor counts as no match, which lets insertAlert go ahead.
		if (c == null) {
			ret = false;
		} else {
			if (c.getCount() > 0) {
				ret = true;
			} else {
				ret = false;
			}
			c.close();
		}
		return ret;
	}

	/**
	 * check if the alert is in database; if so, refresh time2 of the stored alerts from time3
	 *
	 * @param context
	 * @param alert AlertEntity, Alert to check
	 * @return boolean
	 */
	public static synchronized boolean isXhoursAlertExsit(Context context, AlertEntity alert) {
		if (context == null || alert == null) {
			return true;
		}
		ContentResolver cr = context.getContentResolver();
		// Duplicates here are matched on medication_id and time3 only, not on the day.
		Cursor c = cr.query(Alert.CONTENT_URI,
				null,
				"medication_id = ? and time3 = ? ",
				new String[] {"" + alert.getMedicationId(), "" + alert.getTime3()}, null);
		boolean ret = false;
		if (c == null) {
			ret = false;
		} else {
			if (c.getCount() > 0) {
				ret = true;
				// The cursor is closed before the update so it is not held open during the write.
				c.close();
				ContentValues values = new ContentValues();
				// On a match, every matching row's time2 is reset to the HHmm of time3, so this
				// check also writes; insertAlert calls it only for time -2 alerts that passed the
				// earlier checks.
				values.put("time2", TimeUtil.getStringByStamp(alert.getTime3(), "HHmm"));
				cr.update(Alert.CONTENT_URI, values,
						"medication_id = ? and time3 = ? ",
						new String[] {"" + alert.getMedicationId(), "" + alert.getTime3()});
			} else {
				ret = false;
				c.close();
			}
		}
		return ret;
	}

	/**
	 * update medication details of alerts according to medicationId
	 * 
	 * @param context
	 * @param medication MedicationEntity
	 */
	public static void updateAlert(Context context, MedicationEntity medication) {
		if (context == null || medication == null) {
			return;
		}
		// Copies the medication's display and dosing fields onto every alert of that medication,
		// past and checked ones included; the medication's notes go into the reason column.
		ContentValues values = new ContentValues();
		values.put("name", medication.getName());
		values.put("type", medication.getType());
		values.put("color", medication.getColor());
		values.put("unit", medication.getUnit());
		values.put("left", medication.getLeft());
		values.put("instruction", medication.getInstruction());
		values.put("takeway", medication.getTakeway());
		values.put("reason", medication.getNotes());
		ContentResolver cr = context.getContentResolver();
		// Alerts are matched by medication id, so the medication's own id must be the one stored
		// in their medication_id.
		cr.update(Alert.CONTENT_URI, values, "medication_id = ?", new String[] {"" + medication.getId()});
	}


	/**
	 * update checked, status, feel, actual time, actual count, memo and left of alert
	 * 
	 * @param context
	 * @param alert: AlertEntity, Alert to update
	 */
	public static void updateAlert(Context context, AlertEntity alert) {
		if (context == null || alert == null) {
			return;
		}
		// Writes only the outcome fields; name, schedule and instruction columns are left
		// untouched.
		ContentValues values = new ContentValues();
		values.put("checked", alert.isCheck() ? 1 : 0);
		values.put("status", alert.getStatus());
		values.put("feel", alert.getFeel());
		values.put("actual_time", alert.getActualTime());
		values.put("actual_count", alert.getActualCount());
		values.put("memo", alert.getMemo());
		values.put("left", alert.getLeft());
		ContentResolver cr = context.getContentResolver();
		// Matches by _id, so the alert must carry an id read from the database; an unset id
		// matches no row.
		cr.update(Alert.CONTENT_URI, values, "_id = ?", new String[] {"" + alert.getId()});
	}

	/**
	 * update left of alerts according to medicationId
	 * 
	 * @param context
	 * @param medicationId: int, medication ID
	 * @param left: double, left count of medication
	 */
	public static void updateAlertsLeftByMedicationId(Context context, int medicationId, double left) {
		if (context == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("left", left);
		ContentResolver cr = context.getContentResolver();
		// Updates every row of the medication, past, checked and deleted ones alike.
		cr.update(Alert.CONTENT_URI, values, "medication_id = ? ", new String[] {"" + medicationId});
	}
	
	/**
	 * update is_delete of alerts according to medicationId
	 * 
	 * @param context
	 * @param medicationId: int, medication ID
	 */
	public static void updateAlertsDeletedByMedicationId(Context context, int medicationId) {
		if (context == null) {
			return;
		}
		ContentResolver cr = context.getContentResolver();
		ContentValues values = new ContentValues();
		// Rows are only flagged, not removed; the readers that skip isDelete rows stop showing
		// them, while getAllAlerts, the day and history readers and getDowithAlerts still return
		// them.
		values.put("is_delete", 1);
		cr.update(Alert.CONTENT_URI, values, "medication_id = ? ", new String[] {"" + medicationId});
	}

	/**
	 * update timeday2 of alert
	 *
	 * @param context
	 */
	public static void updateTimeday2(Context context) {
		if (context == null) {
			return;
		}
		ContentResolver cr = context.getContentResolver();
		// Scans every row; each update is targeted by _id while the already-fetched cursor is
		// still being read.
		Cursor c = cr.query(Alert.CONTENT_URI,
				null,
				null,
				null,
				null);
		if (c != null) {
			if (c.getCount() > 0) {
				c.moveToFirst();
				while (c.getPosition() < c.getCount()) {
					// Only rows whose time_day2 reads as 0 are back-filled, from time_day
					// formatted as yyyyMMdd and parsed to a number, so a run on rows already set
					// changes nothing.
					if (c.getLong(c.getColumnIndex("time_day2")) == 0) {
						ContentValues values = new ContentValues();
						values.put("time_day2", Long.parseLong(TimeUtil.getStringByStamp(c.getLong(c.getColumnIndex("time_day")), "yyyyMMdd")));
						cr.update(Alert.CONTENT_URI, values, "_id = ?", new String[] {"" + c.getLong(c.getColumnIndex("_id"))});
					}
					c.moveToNext();
				}
			}
			c.close();
		}
	}

	/**
	 * update time2 of alert
	 *
	 * @param context
	 */
	public static void updateTime2(Context context) {
		if (context == null) {
			return;
		}
		ContentResolver cr = context.getContentResolver();
		Cursor c = cr.query(Alert.CONTENT_URI,
				null,
				null,
				null,
				null);
		if (c != null) {
			if (c.getCount() > 0) {
				c.moveToFirst();
				while (c.getPosition() < c.getCount()) {
					// Only rows whose time2 is empty are touched, so repeated runs do not rewrite
					// filled rows.
					if (StringUtil.isEmpty(c.getString(c.getColumnIndex("time2")))) {
						ContentValues values = new ContentValues();
						int time = c.getInt(c.getColumnIndex("time"));
						// For time -1 both the day and the HHmm are taken from actual_time,
						// overwriting time_day2 too; other time values get an HHmm from
						// PillboxManager.getTimeScheduleTime and keep their day.
						if (time == -1) {
							long actualTime = c.getLong(c.getColumnIndex("actual_time"));
							values.put("time_day2", Long.parseLong(TimeUtil.getStringByStamp(actualTime, "yyyyMMdd")));
							values.put("time2", TimeUtil.getStringByStamp(actualTime, "HHmm"));
						} else {
							values.put("time2", PillboxManager.getTimeScheduleTime("HHmm", time));
						}
						cr.update(Alert.CONTENT_URI, values, "_id = ?", new String[] {"" + c.getLong(c.getColumnIndex("_id"))});
					}
					c.moveToNext();
				}
			}
			c.close();
		}
	}
	
	/**
	 * delete alert according to alertId
	 * 
	 * @param context
	 * @param alertId: int, Alert ID
	 */
	public static void deleteAlertById(Context context, int alertId) {
		if (context == null) {
			return;
		}
		ContentResolver cr = context.getContentResolver();
		// Removes the row outright, unlike the is_delete flag set by
		// updateAlertsDeletedByMedicationId.
		cr.delete(Alert.CONTENT_URI, "_id = ?", new String[] {"" + alertId});
	}

	/**
	 * delete not checked alerts from today on according to medicationId
	 *
	 * @param context
	 * @param medicationId: int, medication ID
	 */
	public static void deleteAlertByMedicationId(Context context, int medicationId) {
		if (context == null) {
			return;
		}
		ContentResolver cr = context.getContentResolver();
		// Removes only unchecked rows dated today or later, so checked doses and earlier days stay
		// in the history.
		cr.delete(Alert.CONTENT_URI,
				"medication_id = ? and checked = ? and time_day2 >= ? ",
				new String[] {"" + medicationId, "0", "" + TimeUtil.getStringByStamp(System.currentTimeMillis(), "yyyyMMdd")});
	}

	/**
	 * delete all alerts of patient according to patientId
	 * 
	 * @param context
	 * @param patientId: int, User ID
	 */
	public static void deleteAlertByPatientId(Context context, int patientId) {
		if (context == null) {
			return;
		}
		ContentResolver cr = context.getContentResolver();
		// Removes every row of the patient with no date or checked filter.
		cr.delete(Alert.CONTENT_URI, "patient_id = ?", new String[] {"" + patientId});
	}
	
	/**
	 * delete all alerts
	 * 
	 * @param context
	 */
	public static void clear(Context context) {
		if (context == null) {
			return;
		}
		ContentResolver cr = context.getContentResolver();
		// Null selection deletes every alert row for all patients.
		cr.delete(Alert.CONTENT_URI, null, null);
	}
}
