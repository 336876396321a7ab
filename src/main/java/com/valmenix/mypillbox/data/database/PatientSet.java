/*
 * Static helpers that keep patients as rows with "id" and "name" columns behind
 * Patient.CONTENT_URI, reached through the Context's ContentResolver. insertPatient picks an id
 * itself when the entity's id is negative: it reads every patient through getPatients, which sorts
 * by id, and adds one to the last id. The other methods look up, rename or delete a row by id, or
 * remove every row. Every method except insertPatient checks for a null context; the readers then
 * return null and the writers do nothing.
 */
package com.valmenix.mypillbox.data.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valmenix.mypillbox.data.entity.PatientEntity;

import java.util.ArrayList;
import java.util.List;

public class PatientSet {

	/**
	 * 数据库中插入新纪录
	 */
	public static synchronized void insertPatient(Context context,
			PatientEntity patient) {
		ContentValues values = new ContentValues();

		// A negative id means none is assigned yet. Example: stored ids 1, 2 and 5 come back in
		// that order, so the new row gets 5 + 1 = 6; with no rows it gets 1. This method and
		// getPatients both lock the class, so within one process these calls run one at a time.
		if (patient.getId() < 0) {
			// 没有ID的情况下，从数据库中找到最大的ID,往上加
			List<PatientEntity> members = getPatients(context);
			if (members != null && members.size() > 0) {
				values.put("id", members.get(members.size() - 1).getId()
						+ 1);
			} else {
				values.put("id", 1);
			}
		} else {
			values.put("id", patient.getId());
		}

		values.put("name", patient.getName());

		ContentResolver cr = context.getContentResolver();
		cr.insert(Patient.CONTENT_URI, values);
	}

	/** 获取数据库中所有患者 */
	public static synchronized List<PatientEntity> getPatients(Context context) {
		List<PatientEntity> patients = null;

		if (context != null) {
			ContentResolver cr = context.getContentResolver();
			// Sorting by id is what lets insertPatient treat the last element as the largest id.
			Cursor c = cr.query(Patient.CONTENT_URI, null, null, null,
					"id");
			patients = new ArrayList<PatientEntity>();
			// A null cursor gives an empty list, so null comes back only for a null context.
			if (c == null) {
				return patients;
			}
			if (c.getCount() > 0) {
				c.moveToFirst();
				while (c.getPosition() < c.getCount()) {
					PatientEntity patient = new PatientEntity();
					patient.setId(c.getInt(c.getColumnIndex("id")));
					patient.setName(c.getString(c.getColumnIndex("name")));
					patients.add(patient);
					c.moveToNext();
				}
			}
			c.close();
		}
		return patients;
	}

	/**
	 * 根据id获取病人
	 */
	public static PatientEntity getPatientById(Context context, int patientId) {
		PatientEntity patient = null;

		if (context != null) {
			ContentResolver cr = context.getContentResolver();
			// The id is passed as a string argument; when no row matches, the method returns null.
			Cursor c = cr.query(Patient.CONTENT_URI, null, "id = ? ",
					new String[] { patientId + "" }, null);
			if (c != null) {
				if (c.getCount() > 0 && c.moveToFirst()) {
					patient = new PatientEntity();
					patient.setId(c.getInt(c.getColumnIndex("id")));
					patient.setName(c.getString(c.getColumnIndex("name")));
					c.close();
				} else {
					c.close();
				}
			}
		}
		return patient;
	}

	/**
	 * 更新患者的名字
	 */
	public static void updatePatientName(Context context,
			PatientEntity patient) {

		if (context != null && patient != null) {
			ContentValues values = new ContentValues();
			values.put("name", patient.getName());
			ContentResolver cr = context.getContentResolver();
			// Only the name column is written, on rows whose id matches; if none match, nothing
			// changes.
			cr.update(Patient.CONTENT_URI, values, "id = ?",
					new String[] { patient.getId() + "" });
		}
	}

	/**
	 * 删除患者
	 */
	public static void deletePatient(Context context, int patientId) {
		if (context != null) {
			ContentResolver cr = context.getContentResolver();
			cr.delete(Patient.CONTENT_URI, "id = ?",
					new String[] { patientId + "" });
		}
	}

	/**
	 * 清空
	 */
	public static void clear(Context context) {
		if (context != null) {
			ContentResolver cr = context.getContentResolver();
			// A null selection matches and deletes every row.
			cr.delete(Patient.CONTENT_URI, null, null);
		}
	}
}
