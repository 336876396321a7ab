/*
 * Column names and provider identifiers for appointment rows, used by AppointmentSet to build
 * ContentValues, selections and cursor reads. The _ID inherited from BaseColumns is the key for
 * single-row updates and deletes.
 */
package com.valmenix.mypillbox.data.database;

import android.net.Uri;
import android.provider.BaseColumns;

public interface Appointment extends BaseColumns {
	public static final String TIMESTAMP = "timestamp";
	/**
	 * AppointmentSet stores this column inverted: 0 means the alert switch is on and 1 means it is
	 * off.
	 */
	public static final String ALERT_SWITCH = "alert_switch";
	public static final String TYPE = "type";
	public static final String NAME = "name";
	public static final String MEMO = "memo";
	public static final String PATIENT_ID = "patient_id";
	public static final String PATIENT_NAME = "patient_name";
	public static final String ALERT_TIMESTAMP = "alert_timestamp";
	public static final String HAS_ALERT = "has_alert";
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.mypillbox.appointment";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.mypillbox.appointment";
	public static final Uri CONTENT_URI = Uri.parse("content://com.valmenix.mypillbox/appointment");
}
