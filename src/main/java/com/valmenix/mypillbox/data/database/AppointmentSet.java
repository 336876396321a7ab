/*
 * Reads and writes appointment rows through the ContentResolver at Appointment.CONTENT_URI,
 * mapping each row to or from an AppointEntity. Every read method uses the same cursor-to-entity
 * mapping, and every write uses the same value mapping. The alert switch is stored inverted (on is
 * 0, off is 1), while has_alert is stored as 1 for true. With a null context, the two list getters
 * return null, but getDowithAppointments returns an empty list.
 */
package com.valmenix.mypillbox.data.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valmenix.mypillbox.data.entity.AppointEntity;
import com.valmenix.mypillbox.data.entity.PatientEntity;
import com.valmenix.mypillbox.util.normal.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class AppointmentSet {
	/**
	 * This is the only synchronized method here, and it locks on the AppointmentSet class. No _ID
	 * is put, so the entity's id is not written. A null context or entity returns without
	 * inserting anything.
	 */
	public static synchronized void insertAppointment(Context c, AppointEntity appoint) {
		if (c == null || appoint == null) {
			return;
		}

		ContentValues values = new ContentValues();
		values.put(Appointment.TIMESTAMP, appoint.getTimestamp());
		values.put(Appointment.TYPE, appoint.getType());
		// Inverted mapping: a switch that is on is written as 0. The readers map 0 back to true,
		// and getDowithAppointments selects rows where the value is "0".
		values.put(Appointment.ALERT_SWITCH, appoint.isAlertSwitch() ? 0 : 1);
		values.put(Appointment.NAME, appoint.getName());
		values.put(Appointment.MEMO, appoint.getMemo());
		values.put(Appointment.PATIENT_ID, appoint.getPatientId());
		values.put(Appointment.PATIENT_NAME, appoint.getPatientName());
		values.put(Appointment.ALERT_TIMESTAMP, appoint.getAlertTimestamp());
		values.put(Appointment.HAS_ALERT, appoint.isHasAlert() ? 1 : 0);
		ContentResolver cr = c.getContentResolver();
		cr.insert(Appointment.CONTENT_URI, values);
	}

	/**
	 * Returns null when the context is null. Otherwise it returns a list, which is empty when the
	 * query yields a null cursor or no rows.
	 */
	public static List<AppointEntity> getAppointmentByPatientId(Context c, int patient_id) {
		if (c == null) {
			return null;
		}

		ContentResolver cr = c.getContentResolver();
		// sorted by timestamp descending
		Cursor cur = cr.query(Appointment.CONTENT_URI, null, Appointment.PATIENT_ID + " = ? ", new String[] { patient_id + "" }, Appointment.TIMESTAMP + " "
				+ "desc");

		List<AppointEntity> appoints = new ArrayList<AppointEntity>();
		if (cur != null) {
			if (cur.getCount() > 0) {
				cur.moveToFirst();
				// Starting from the first row, moveToNext advances the position until it equals
				// the count, so each row is read once and the loop then ends.
				while (cur.getPosition() < cur.getCount()) {
					AppointEntity appoint = new AppointEntity();
					appoint.setId(cur.getInt(cur.getColumnIndex(Appointment._ID)));
					appoint.setTimestamp(cur.getLong(cur.getColumnIndex(Appointment.TIMESTAMP)));
					appoint.setType(cur.getInt(cur.getColumnIndex(Appointment.TYPE)));
					appoint.setAlertSwitch(cur.getInt(cur.getColumnIndex(Appointment.ALERT_SWITCH)) == 0);
					appoint.setName(cur.getString(cur.getColumnIndex(Appointment.NAME)));
					appoint.setMemo(cur.getString(cur.getColumnIndex(Appointment.MEMO)));
					appoint.setPatientId(cur.getInt(cur.getColumnIndex(Appointment.PATIENT_ID)));
					appoint.setPatientName(cur.getString(cur.getColumnIndex(Appointment.PATIENT_NAME)));
					appoint.setAlertTimestamp(cur.getLong(cur.getColumnIndex(Appointment.ALERT_TIMESTAMP)));
					// Any nonzero has_alert value reads as true.
					appoint.setHasAlert(cur.getInt(cur.getColumnIndex(Appointment.HAS_ALERT)) == 0 ? false : true);
					appoints.add(appoint);
					cur.moveToNext();
				}
			}
			cur.close();
		}
		return appoints;
	}

	public static List<AppointEntity> getAllAppointment(Context c) {
		if (c == null) {
			return null;
		}

		ContentResolver cr = c.getContentResolver();
		// With no selection and no sort order, every appointment is returned in whatever order the
		// provider gives.
		Cursor cur = cr.query(Appointment.CONTENT_URI, null, null, null, null);

		List<AppointEntity> appoints = new ArrayList<AppointEntity>();
		if (cur != null) {
			if (cur.getCount() > 0) {
				cur.moveToFirst();
				while (cur.getPosition() < cur.getCount()) {
					AppointEntity appoint = new AppointEntity();
					appoint.setId(cur.getInt(cur.getColumnIndex(Appointment._ID)));
					appoint.setTimestamp(cur.getLong(cur.getColumnIndex(Appointment.TIMESTAMP)));
					appoint.setType(cur.getInt(cur.getColumnIndex(Appointment.TYPE)));
					appoint.setAlertSwitch(cur.getInt(cur.getColumnIndex(Appointment.ALERT_SWITCH)) == 0);
					appoint.setName(cur.getString(cur.getColumnIndex(Appointment.NAME)));
					appoint.setMemo(cur.getString(cur.getColumnIndex(Appointment.MEMO)));
					appoint.setPatientId(cur.getInt(cur.getColumnIndex(Appointment.PATIENT_ID)));
					appoint.setPatientName(cur.getString(cur.getColumnIndex(Appointment.PATIENT_NAME)));
					appoint.setAlertTimestamp(cur.getLong(cur.getColumnIndex(Appointment.ALERT_TIMESTAMP)));
					appoint.setHasAlert(cur.getInt(cur.getColumnIndex(Appointment.HAS_ALERT)) == 0 ? false : true);
					appoints.add(appoint);
					cur.moveToNext();
				}
			}
			cur.close();
		}
		return appoints;
	}

	/**
	 * Matches the row by _ID and overwrites every mapped column, including patient id and name. An
	 * id that matches no row changes nothing.
	 */
	public static void updateAppointment(Context c, AppointEntity appoint) {
		if (c == null || appoint == null) {
			return;
		}

		ContentValues values = new ContentValues();
		values.put(Appointment.TIMESTAMP, appoint.getTimestamp());
		values.put(Appointment.TYPE, appoint.getType());
		values.put(Appointment.ALERT_SWITCH, appoint.isAlertSwitch() ? 0 : 1);
		values.put(Appointment.NAME, appoint.getName());
		values.put(Appointment.MEMO, appoint.getMemo());
		values.put(Appointment.PATIENT_ID, appoint.getPatientId());
		values.put(Appointment.PATIENT_NAME, appoint.getPatientName());
		values.put(Appointment.ALERT_TIMESTAMP, appoint.getAlertTimestamp());
		values.put(Appointment.HAS_ALERT, appoint.isHasAlert() ? 1 : 0);
		ContentResolver cr = c.getContentResolver();
		cr.update(Appointment.CONTENT_URI, values, Appointment._ID + " = ?", new String[] { appoint.getId() + "" });
	}

	/**
	 * update appoint patient name when user change name
	 * 
	 * @param c
	 * @param newPatient
	 */
	public static void updateAppointmentPatientName(Context c, PatientEntity newPatient) {
		// Only patient_name is written, so every appointment whose patient_id equals the new
		// patient's id gets the new name. All other columns are left unchanged.
		if (c == null || newPatient == null) {
			return;
		}

		ContentValues values = new ContentValues();
		values.put(Appointment.PATIENT_NAME, newPatient.getName());
		ContentResolver cr = c.getContentResolver();
		cr.update(Appointment.CONTENT_URI, values, Appointment.PATIENT_ID + " = ?", new String[] { newPatient.getId() + "" });
	}

	/**
	 * Removes all appointments for one patient. The id is passed as a string selection argument.
	 */
	public static void deleteAppointByPatientId(Context c, int patientId) {
		if (c == null) {
			return;
		}

		ContentResolver cr = c.getContentResolver();
		cr.delete(Appointment.CONTENT_URI, Appointment.PATIENT_ID + " = ?", new String[] { patientId + "" });
	}

	/**
	 * Removes at most the single row whose _ID equals appointId.
	 */
	public static void deleteAppointByAppointId(Context c, int appointId) {
		if (c == null) {
			return;
		}

		ContentResolver cr = c.getContentResolver();
		cr.delete(Appointment.CONTENT_URI, Appointment._ID + " = ?", new String[] { appointId + "" });
	}

	/**
	 * The null selection deletes every appointment row. Unlike the other methods, there is no null
	 * guard here, so a null context throws a NullPointerException at getContentResolver.
	 */
	public static void clear(Context c) {
		ContentResolver cr = c.getContentResolver();
		cr.delete(Appointment.CONTENT_URI, null, null);
	}

	/**
	 * appointments whose alert time is the current minute and whose switch is on
	 * 
	 * @param c
	 * @return
	 */
	public static List<AppointEntity> getDowithAppointments(Context c) {
		// The list is created before the null check, so a null context yields an empty list rather
		// than null.
		List<AppointEntity> appoints = new ArrayList<AppointEntity>();

		if (c == null) {
			return appoints;
		}

		ContentResolver cr = c.getContentResolver();
		// The query matches only rows whose stored alert_timestamp equals this minute value
		// exactly and whose switch column is "0" (on). Rows whose alert minute has already passed
		// are not returned.
		long curMinute = TimeUtil.getMinuteTimestamp(System.currentTimeMillis());
		Cursor cur = cr.query(Appointment.CONTENT_URI, null, Appointment.ALERT_TIMESTAMP + " = ? and " + Appointment.ALERT_SWITCH + " = ? ", new String[] { curMinute + "", "0" }, null);
		if (cur != null) {
			if (cur.getCount() > 0) {
				cur.moveToFirst();
				while (cur.getPosition() < cur.getCount()) {
					AppointEntity appoint = new AppointEntity();
					appoint.setId(cur.getInt(cur.getColumnIndex(Appointment._ID)));
					appoint.setTimestamp(cur.getLong(cur.getColumnIndex(Appointment.TIMESTAMP)));
					appoint.setType(cur.getInt(cur.getColumnIndex(Appointment.TYPE)));
					appoint.setAlertSwitch(cur.getInt(cur.getColumnIndex(Appointment.ALERT_SWITCH)) == 0);
					appoint.setName(cur.getString(cur.getColumnIndex(Appointment.NAME)));
					appoint.setMemo(cur.getString(cur.getColumnIndex(Appointment.MEMO)));
					appoint.setPatientId(cur.getInt(cur.getColumnIndex(Appointment.PATIENT_ID)));
					appoint.setPatientName(cur.getString(cur.getColumnIndex(Appointment.PATIENT_NAME)));
					appoint.setAlertTimestamp(cur.getLong(cur.getColumnIndex(Appointment.ALERT_TIMESTAMP)));
					appoint.setHasAlert(cur.getInt(cur.getColumnIndex(Appointment.HAS_ALERT)) == 0 ? false : true);
					appoints.add(appoint);
					cur.moveToNext();
				}
			}
			cur.close();
		}

		return appoints;
	}

}
