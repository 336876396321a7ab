/*
 * Reads and writes medication rows through the ContentResolver at Medication.CONTENT_URI, turning
 * each row into a MedicationEntity and back, with one column for each field. An insert picks a new
 * id by taking the highest existing id from getAllMedications and adding one, and both methods
 * share the class lock. Every query walks its cursor from the first row to the last and closes it
 * whenever it is not null. List queries return an empty list when nothing matches and null only
 * when the context is null. getAsNeededAlerts turns as-needed rows into AlertEntity objects
 * filtered by a date window, and getRemindRefillMedications reads today's refill reminders and
 * then clears them in the same call.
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
import com.valmenix.mypillbox.util.normal.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class MedicationSet {
    /**
     * Returns the id written to the row: a new id when the entity's id is negative, otherwise the
     * entity's own id. Returns -1 and writes nothing when the context or the entity is null. The
     * returned id is chosen before the insert and is not taken from the insert call's result.
     */
    public synchronized static int insertMedication(Context context, MedicationEntity medicationEntity) {
        int result = -1;
        if (context != null && medicationEntity != null) {
            ContentValues values = new ContentValues();
            // A negative id asks for a fresh one. getAllMedications sorts by id descending, so
            // element 0 holds the largest id: with ids 3, 7 and 5 stored, the new id is 8. The
            // class lock is held from this read until the insert, so two calls to this method
            // cannot choose the same id.
            if (medicationEntity.getId() < 0) {
                List<MedicationEntity> medicationEntities = getAllMedications(context);
                if (medicationEntities != null && medicationEntities.size() > 0) {
                    values.put("id", medicationEntities.get(0).getId() + 1);
                    result = medicationEntities.get(0).getId() + 1;
                } else {
                    // An empty table starts numbering at 1.
                    values.put("id", 1);
                    result = 1;
                }
            } else {
                // A zero or positive id is used as given; this path does not check whether a row
                // with that id already exists.
                values.put("id", medicationEntity.getId());
                result = medicationEntity.getId();
            }
            values.put("name", medicationEntity.getName());
            values.put("type", medicationEntity.getType());
            values.put("color", medicationEntity.getColor());
            values.put("patient_id", medicationEntity.getPatientId());
            values.put("interval", medicationEntity.getInterval());
            // alert_switch is stored inverted: true is written as 0 and false as 1. Every reader
            // in this class decodes 0 as true, so both sides must change together.
            values.put("alert_switch", medicationEntity.isAlertSwitch() ? 0 : 1);
            values.put("sound_type", medicationEntity.getSoundType());
            values.put("during", medicationEntity.getDuring());
            values.put("during_extra", medicationEntity.getDuringExtra());
            // interval_extra and time_schedule hold string forms produced by the entity. Readers
            // pass the stored strings back to setIntervalExtra and setTimeSchedules.
            values.put("interval_extra", medicationEntity.getIntervalExtraString());
            values.put("time_schedule", medicationEntity.getTimeSchedulesJson());
            values.put("start_day", medicationEntity.getStartDay());
            values.put("total", medicationEntity.getTotal());
            // The entity's left amount is kept in the eat column; every reader and
            // updateMedicationEntityLeft use that same column.
            values.put("eat", medicationEntity.getLeft());
            values.put("unit", medicationEntity.getUnit());
            values.put("doctor", medicationEntity.getDoctor());
            values.put("notes", medicationEntity.getNotes());
            values.put("instruction", medicationEntity.getInstruction());
            values.put("takeway", medicationEntity.getTakeway());
            values.put("mcount", medicationEntity.getCount());
            values.put("refill_remind_time", medicationEntity.getRefillRemindTime());
            // Unlike alert_switch, refill_switch stores 1 for true; getRemindRefillMedications
            // selects on the literal "1".
            values.put("refill_switch", medicationEntity.isRefillSwitch() ? 1 : 0);
            ContentResolver resolver = context.getContentResolver();
            resolver.insert(Medication.CONTENT_URI, values);
        }
        return result;
    }

    /**
     * Returns this patient's medications, highest id first. The list is empty when no row matches
     * or the cursor is null; the result is null only when the context is null.
     */
    public static List<MedicationEntity> getMedicationsByPatientId(Context context, int patientId) {
        List<MedicationEntity> medicationEntities = null;
        if (context != null) {
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(Medication.CONTENT_URI, null, "patient_id = ? ",
                    new String[]{patientId + ""}, "id desc");
            medicationEntities = new ArrayList<>();
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // moveToNext past the last row leaves the position equal to the count, which
                    // ends the loop. The getCount check before moveToFirst skips empty cursors.
                    while (cursor.getPosition() < cursor.getCount()) {
                        MedicationEntity medicationEntity = new MedicationEntity();
                        medicationEntity.setId(cursor.getInt(cursor.getColumnIndex("id")));
                        medicationEntity.setName(cursor.getString(cursor.getColumnIndex("name")));
                        medicationEntity.setType(cursor.getInt(cursor.getColumnIndex("type")));
                        medicationEntity.setColor(cursor.getInt(cursor.getColumnIndex("color")));
                        medicationEntity.setPatientId(cursor.getInt(cursor.getColumnIndex("patient_id")));
                        medicationEntity.setInterval(cursor.getInt(cursor.getColumnIndex("interval")));
                        medicationEntity.setIntervalExtra(cursor.getString(cursor.getColumnIndex("interval_extra")));
                        // Decodes the inverted alert_switch: a stored 0 becomes true and any other
                        // value becomes false.
                        medicationEntity.setAlertSwitch(cursor.getInt(cursor.getColumnIndex("alert_switch")) == 0);
                        medicationEntity.setSoundType(cursor.getInt(cursor.getColumnIndex("sound_type")));
                        medicationEntity.setDuring(cursor.getInt(cursor.getColumnIndex("during")));
                        medicationEntity.setDuringExtra(cursor.getInt(cursor.getColumnIndex("during_extra")));
                        medicationEntity.setTimeSchedules(cursor.getString(cursor.getColumnIndex("time_schedule")));
                        medicationEntity.setStartDay(cursor.getLong(cursor.getColumnIndex("start_day")));
                        medicationEntity.setTotal(cursor.getInt(cursor.getColumnIndex("total")));
                        medicationEntity.setLeft(cursor.getDouble(cursor.getColumnIndex("eat")));
                        medicationEntity.setUnit(cursor.getInt(cursor.getColumnIndex("unit")));
                        medicationEntity.setDoctor(cursor.getString(cursor.getColumnIndex("doctor")));
                        medicationEntity.setNotes(cursor.getString(cursor.getColumnIndex("notes")));
                        medicationEntity.setInstruction(cursor.getInt(cursor.getColumnIndex("instruction")));
                        medicationEntity.setTakeway(cursor.getInt(cursor.getColumnIndex("takeway")));
                        medicationEntity.setCount(cursor.getDouble(cursor.getColumnIndex("mcount")));
                        medicationEntity.setRefillRemindTime(cursor.getLong(cursor.getColumnIndex("refill_remind_time")));
                        // refill_switch decodes the other way round: only a stored 1 gives true.
                        medicationEntity.setRefillSwitch(cursor.getInt(cursor.getColumnIndex("refill_switch")) == 1 ? true : false);
                        medicationEntities.add(medicationEntity);
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
        }
        return medicationEntities;
    }

    /**
     * Returns every medication row sorted by id descending. insertMedication calls this method
     * while it already holds the class lock; Java monitors are reentrant, so the nested call goes
     * ahead without blocking.
     */
    public synchronized static List<MedicationEntity> getAllMedications(Context context) {
        List<MedicationEntity> medicationEntities = null;
        if (context != null) {
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(Medication.CONTENT_URI, null,
                    null,
                    null, "id desc");
            medicationEntities = new ArrayList<>();
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (cursor.getPosition() < cursor.getCount()) {
                        MedicationEntity medicationEntity = new MedicationEntity();
                        medicationEntity.setId(cursor.getInt(cursor.getColumnIndex("id")));
                        medicationEntity.setName(cursor.getString(cursor.getColumnIndex("name")));
                        medicationEntity.setType(cursor.getInt(cursor.getColumnIndex("type")));
                        medicationEntity.setColor(cursor.getInt(cursor.getColumnIndex("color")));
                        medicationEntity.setPatientId(cursor.getInt(cursor.getColumnIndex("patient_id")));
                        medicationEntity.setInterval(cursor.getInt(cursor.getColumnIndex("interval")));
                        medicationEntity.setIntervalExtra(cursor.getString(cursor.getColumnIndex("interval_extra")));
                        medicationEntity.setAlertSwitch(cursor.getInt(cursor.getColumnIndex("alert_switch")) == 0);
                        medicationEntity.setSoundType(cursor.getInt(cursor.getColumnIndex("sound_type")));
                        medicationEntity.setDuring(cursor.getInt(cursor.getColumnIndex("during")));
                        medicationEntity.setDuringExtra(cursor.getInt(cursor.getColumnIndex("during_extra")));
                        medicationEntity.setTimeSchedules(cursor.getString(cursor.getColumnIndex("time_schedule")));
                        medicationEntity.setStartDay(cursor.getLong(cursor.getColumnIndex("start_day")));
                        medicationEntity.setTotal(cursor.getInt(cursor.getColumnIndex("total")));
                        medicationEntity.setLeft(cursor.getDouble(cursor.getColumnIndex("eat")));
                        medicationEntity.setUnit(cursor.getInt(cursor.getColumnIndex("unit")));
                        medicationEntity.setDoctor(cursor.getString(cursor.getColumnIndex("doctor")));
                        medicationEntity.setNotes(cursor.getString(cursor.getColumnIndex("notes")));
                        medicationEntity.setInstruction(cursor.getInt(cursor.getColumnIndex("instruction")));
                        medicationEntity.setTakeway(cursor.getInt(cursor.getColumnIndex("takeway")));
                        medicationEntity.setCount(cursor.getDouble(cursor.getColumnIndex("mcount")));
                        medicationEntity.setRefillRemindTime(cursor.getLong(cursor.getColumnIndex("refill_remind_time")));
                        medicationEntity.setRefillSwitch(cursor.getInt(cursor.getColumnIndex("refill_switch")) == 1 ? true : false);
                        medicationEntities.add(medicationEntity);
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
        }
        return medicationEntities;
    }

    /**
     * Builds alerts for the patient's rows whose interval is INTERVAL_ASNEEDED, marked as needed.
     * patientEntity is dereferenced without a check and must not be null. Returns null only when
     * the context is null.
     */
    public static List<AlertEntity> getAsNeededAlerts(Context context, PatientEntity patientEntity, long day) {
        List<AlertEntity> alertEntities = null;
        // A null context gives null. From here on the method returns a list, which is empty when
        // the cursor is null.
        if (context == null) {
            return alertEntities;
        }
        ContentResolver resolver = context.getContentResolver();
        // Only rows of this patient whose interval column equals
        // MedicationEntity.INTERVAL_ASNEEDED are read; both values are bound as string arguments.
        Cursor cursor = resolver.query(Medication.CONTENT_URI, null,
                "patient_id = ? and interval = ? ",
                new String[]{patientEntity.getId() + "", MedicationEntity.INTERVAL_ASNEEDED + ""}, "id desc");
        alertEntities = new ArrayList<>();
        if (cursor == null) {
            return alertEntities;
        }
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (cursor.getPosition() < cursor.getCount()) {
                AlertEntity alertEntity = new AlertEntity();
                alertEntity.setPatientId(cursor.getInt(cursor.getColumnIndex("patient_id")));
                // The patient name is taken from patientEntity rather than from the cursor.
                alertEntity.setPatientName(patientEntity.getName());
                alertEntity.setMedicationId(cursor.getInt(cursor.getColumnIndex("id")));
                alertEntity.setName(cursor.getString(cursor.getColumnIndex("name")));
                alertEntity.setType(cursor.getInt(cursor.getColumnIndex("type")));
                alertEntity.setColor(cursor.getInt(cursor.getColumnIndex("color")));
                alertEntity.setUnit(cursor.getInt(cursor.getColumnIndex("unit")));
                alertEntity.setDoctor(cursor.getString(cursor.getColumnIndex("doctor")));
                alertEntity.setLeft(cursor.getDouble(cursor.getColumnIndex("eat")));
                alertEntity.setStartTime(cursor.getLong(cursor.getColumnIndex("start_day")));
                // As-needed alerts carry -1 as their time, and the queried day serves as both
                // their actual time and their day.
                alertEntity.setTime(-1);
                alertEntity.setAsNeeded(true);
                alertEntity.setActualTime(day);
                alertEntity.setTimeDay(day);
                //judge the alert is expired
                int during = cursor.getInt(cursor.getColumnIndex("during"));
                int duringExtra = cursor.getInt(cursor.getColumnIndex("during_extra"));
                // Keeps the row only when its start, reduced by TimeUtil.getDayTimestamp, lies in
                // the range (reduced day minus D, reduced day], where D is
                // PillboxManager.getDuringTime for this row's start, during and during_extra. A
                // start after the queried day is dropped. A start on the queried day is kept
                // whenever D is positive.
                if (TimeUtil.getDayTimestamp(alertEntity.getStartTime()) > TimeUtil.getDayTimestamp(day) - PillboxManager.getDuringTime(alertEntity.getStartTime(), during, duringExtra) &&
                        TimeUtil.getDayTimestamp(alertEntity.getStartTime()) <= TimeUtil.getDayTimestamp(day)) {
                    alertEntities.add(alertEntity);
                }
                cursor.moveToNext();
            }
        }
        // Rows outside the window are skipped, so the list can be empty even when the query
        // matched rows.
        cursor.close();
        return alertEntities;
    }

    /**
     * Returns the row with this id as an entity, or null when the context is null, the cursor is
     * null or no row matches. The query has no sort order, and only the first row the provider
     * returns is read.
     */
    public static MedicationEntity getMedicationById(Context context, int medicaitonId) {
        MedicationEntity medicationEntity = null;
        if (context != null) {
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(Medication.CONTENT_URI, null, "id = ? ",
                    new String[]{medicaitonId + ""}, null);
            if (cursor != null) {
                // moveToFirst is checked as well as the count, so a cursor that cannot be
                // positioned gives null instead of a read on an invalid row.
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    medicationEntity = new MedicationEntity();
                    medicationEntity.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    medicationEntity.setName(cursor.getString(cursor.getColumnIndex("name")));
                    medicationEntity.setType(cursor.getInt(cursor.getColumnIndex("type")));
                    medicationEntity.setColor(cursor.getInt(cursor.getColumnIndex("color")));
                    medicationEntity.setPatientId(cursor.getInt(cursor.getColumnIndex("patient_id")));
                    medicationEntity.setInterval(cursor.getInt(cursor.getColumnIndex("interval")));
                    medicationEntity.setIntervalExtra(cursor.getString(cursor.getColumnIndex("interval_extra")));
                    medicationEntity.setAlertSwitch(cursor.getInt(cursor.getColumnIndex("alert_switch")) == 0);
                    medicationEntity.setSoundType(cursor.getInt(cursor.getColumnIndex("sound_type")));
                    medicationEntity.setDuring(cursor.getInt(cursor.getColumnIndex("during")));
                    medicationEntity.setDuringExtra(cursor.getInt(cursor.getColumnIndex("during_extra")));
                    medicationEntity.setTimeSchedules(cursor.getString(cursor.getColumnIndex("time_schedule")));
                    medicationEntity.setStartDay(cursor.getLong(cursor.getColumnIndex("start_day")));
                    medicationEntity.setTotal(cursor.getInt(cursor.getColumnIndex("total")));
                    medicationEntity.setLeft(cursor.getDouble(cursor.getColumnIndex("eat")));
                    medicationEntity.setUnit(cursor.getInt(cursor.getColumnIndex("unit")));
                    medicationEntity.setDoctor(cursor.getString(cursor.getColumnIndex("doctor")));
                    medicationEntity.setNotes(cursor.getString(cursor.getColumnIndex("notes")));
                    medicationEntity.setInstruction(cursor.getInt(cursor.getColumnIndex("instruction")));
                    medicationEntity.setTakeway(cursor.getInt(cursor.getColumnIndex("takeway")));
                    medicationEntity.setCount(cursor.getDouble(cursor.getColumnIndex("mcount")));
                    medicationEntity.setRefillRemindTime(cursor.getLong(cursor.getColumnIndex("refill_remind_time")));
                    medicationEntity.setRefillSwitch(cursor.getInt(cursor.getColumnIndex("refill_switch")) == 1 ? true : false);
                }
                cursor.close();
            }
        }
        return medicationEntity;
    }

    /**
     * Returns the medications whose refill reminder is switched on and falls within the current
     * day, then switches those reminders off. A second call on the same day finds that the cleared
     * rows no longer match and returns an empty list.
     */
    public static List<MedicationEntity> getRemindRefillMedications(Context context) {
        List<MedicationEntity> medicationEntities = null;
        if (context == null) {
            return medicationEntities;
        }
        // The window runs from getDayTimestamp of now (inclusive) to getXDayTimestamp(now, 1)
        // (exclusive), matching the >= and < in the selection. Both bounds are computed once and
        // reused by the update below.
        long todayStart = TimeUtil.getDayTimestamp(System.currentTimeMillis());
        long todayEnd = TimeUtil.getXDayTimestamp(System.currentTimeMillis(), 1);
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(Medication.CONTENT_URI, null,
                "refill_switch = ? and refill_remind_time >=? and " +
                        "refill_remind_time<?",
                new String[]{"1", todayStart + "", todayEnd + ""}, null);
        medicationEntities = new ArrayList<>();
        // With a null cursor the method returns before the reset below, so no reminders are
        // cleared in that case.
        if (cursor == null) {
            return medicationEntities;
        }
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (cursor.getPosition() < cursor.getCount()) {
                MedicationEntity medicationEntity = new MedicationEntity();
                medicationEntity.setId(cursor.getInt(cursor.getColumnIndex("id")));
                medicationEntity.setName(cursor.getString(cursor.getColumnIndex("name")));
                medicationEntity.setType(cursor.getInt(cursor.getColumnIndex("type")));
                medicationEntity.setColor(cursor.getInt(cursor.getColumnIndex("color")));
                medicationEntity.setPatientId(cursor.getInt(cursor.getColumnIndex("patient_id")));
                medicationEntity.setInterval(cursor.getInt(cursor.getColumnIndex("interval")));
                medicationEntity.setIntervalExtra(cursor.getString(cursor.getColumnIndex("interval_extra")));
                medicationEntity.setAlertSwitch(cursor.getInt(cursor.getColumnIndex("alert_switch")) == 0);
                medicationEntity.setSoundType(cursor.getInt(cursor.getColumnIndex("sound_type")));
                medicationEntity.setDuring(cursor.getInt(cursor.getColumnIndex("during")));
                medicationEntity.setDuringExtra(cursor.getInt(cursor.getColumnIndex("during_extra")));
                medicationEntity.setTimeSchedules(cursor.getString(cursor.getColumnIndex("time_schedule")));
                medicationEntity.setStartDay(cursor.getLong(cursor.getColumnIndex("start_day")));
                medicationEntity.setTotal(cursor.getInt(cursor.getColumnIndex("total")));
                medicationEntity.setLeft(cursor.getDouble(cursor.getColumnIndex("eat")));
                medicationEntity.setUnit(cursor.getInt(cursor.getColumnIndex("unit")));
                medicationEntity.setDoctor(cursor.getString(cursor.getColumnIndex("doctor")));
                medicationEntity.setNotes(cursor.getString(cursor.getColumnIndex("notes")));
                medicationEntity.setInstruction(cursor.getInt(cursor.getColumnIndex("instruction")));
                medicationEntity.setTakeway(cursor.getInt(cursor.getColumnIndex("takeway")));
                medicationEntity.setCount(cursor.getDouble(cursor.getColumnIndex("mcount")));
                medicationEntity.setRefillRemindTime(cursor.getLong(cursor.getColumnIndex("refill_remind_time")));
                medicationEntity.setRefillSwitch(cursor.getInt(cursor.getColumnIndex("refill_switch")) == 1 ? true : false);
                medicationEntities.add(medicationEntity);
                cursor.moveToNext();
            }
        }
        cursor.close();
        //reset today's refill reminders so they fire only once
        ContentValues values = new ContentValues();
        values.put("refill_switch", 0);
        values.put("refill_remind_time", 0);
        resolver.update(Medication.CONTENT_URI, values, "refill_switch = ? and refill_remind_time >=? and " +
                "refill_remind_time<?", new String[]{"1", todayStart + "", todayEnd + ""});
        return medicationEntities;
    }

    /**
     * Writes every column except id to the row whose id matches the entity's id. If no row has
     * that id, nothing changes and no row is created. It uses the same encodings as
     * insertMedication, including the inverted alert_switch.
     */
    public static void updateMedicationEntity(Context context, MedicationEntity medicationEntity) {
        if (context != null && medicationEntity != null) {
            ContentValues values = new ContentValues();
            values.put("name", medicationEntity.getName());
            values.put("type", medicationEntity.getType());
            values.put("color", medicationEntity.getColor());
            values.put("patient_id", medicationEntity.getPatientId());
            values.put("interval", medicationEntity.getInterval());
            values.put("alert_switch", medicationEntity.isAlertSwitch() ? 0 : 1);
            values.put("sound_type", medicationEntity.getSoundType());
            values.put("during", medicationEntity.getDuring());
            values.put("during_extra", medicationEntity.getDuringExtra());
            values.put("interval_extra", medicationEntity.getIntervalExtraString());
            values.put("time_schedule", medicationEntity.getTimeSchedulesJson());
            values.put("start_day", medicationEntity.getStartDay());
            values.put("total", medicationEntity.getTotal());
            values.put("eat", medicationEntity.getLeft());
            values.put("unit", medicationEntity.getUnit());
            values.put("doctor", medicationEntity.getDoctor());
            values.put("notes", medicationEntity.getNotes());
            values.put("instruction", medicationEntity.getInstruction());
            values.put("takeway", medicationEntity.getTakeway());
            values.put("mcount", medicationEntity.getCount());
            values.put("refill_remind_time", medicationEntity.getRefillRemindTime());
            values.put("refill_switch", medicationEntity.isRefillSwitch() ? 1 : 0);
            ContentResolver resolver = context.getContentResolver();
            resolver.update(Medication.CONTENT_URI, values, "id = ?",
                    new String[]{medicationEntity.getId() + ""});
        }
    }

    /**
     * Changes only the eat column, which holds the left amount, of the row with this id; all other
     * fields keep their stored values.
     */
    public static void updateMedicationEntityLeft(Context context, int id, double left) {
        if (context != null) {
            ContentValues values = new ContentValues();
            values.put("eat", left);
            ContentResolver resolver = context.getContentResolver();
            resolver.update(Medication.CONTENT_URI, values, "id = ?", new String[]{id + ""});
        }
    }

    /**
     * Deletes the row with this id; when no row matches, the table is unchanged.
     */
    public static void deleteMedicationById(Context context, int medicationId) {
        if (context != null) {
            ContentResolver resolver = context.getContentResolver();
            resolver.delete(Medication.CONTENT_URI, "id = ?", new String[]{medicationId + ""});
        }
    }

    /**
     * Removes all of this patient's medications in one delete, leaving rows of other patients in
     * place.
     */
    public static void deleteMedicationByPatientId(Context context, int patientId) {
        if (context != null) {
            ContentResolver resolver = context.getContentResolver();
            resolver.delete(Medication.CONTENT_URI, "patient_id = ?", new String[]{patientId + ""});
        }
    }

    /**
     * A null selection deletes every row under Medication.CONTENT_URI.
     */
    public static void clear(Context context) {
        if (context != null) {
            ContentResolver resolver = context.getContentResolver();
            resolver.delete(Medication.CONTENT_URI, null, null);
        }
    }
}
