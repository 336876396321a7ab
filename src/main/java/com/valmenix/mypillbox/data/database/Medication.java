/*
 * Names the medication table's columns as shared string constants, which DatabaseHelper uses in
 * its CREATE and ALTER statements and in its ContentValues keys. It also declares the content URI
 * and MIME types for medication rows.
 */
package com.valmenix.mypillbox.data.database;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Extending BaseColumns supplies _ID, which the medication tables use as their autoincrement
 * primary key.
 */
public interface Medication extends BaseColumns{
    String ID = "id";
    String NAME ="name";
    String TYPE = "type";
    String COLOR = "color";
    String PATIENT_ID = "patient_id";
    String INTERVAL = "interval";
    String TIME_SCHEDUL = "time_schedule";
    String START_DAY = "start_day";
    String TOTAL = "total";
    /**
     * The constant name differs from the column it maps to; any SQL or cursor lookup must use this
     * constant's value.
     */
    String LEFT = "eat";
    String UNIT = "unit";
    String DOCTOR = "doctor";
    String NOTES = "notes";
    String INSTRUCTION ="instruction";
    String TAKEWAY ="takeway";
    String REFILL_REMIND_TIME = "refill_remind_time";
    String REFILL_SWITCH = "refill_switch";
    String ALERT_SWITCH = "alert_switch";
    String SOUND_TYPE = "sound_type";
    String DURING = "during";
    String DURING_EXTRA = "during_extra";
    String MCOUNT = "mcount";
    String INTERVAL_EXTRA = "interval_extra";


    public static final Uri CONTENT_URI = Uri.parse("content://com.valmenix.mypillbox/medication");

    /**
     * Item type names a single medication row, and CONTENT_TYPE names a directory of rows under
     * CONTENT_URI.
     */
    public static final String     CONTENT_ITEM_TYPE   = "vnd.android.cursor.item/vnd.mypillbox.medication";
    public static final String     CONTENT_TYPE        = "vnd.android.cursor.dir/vnd.mypillbox.medication";
}
