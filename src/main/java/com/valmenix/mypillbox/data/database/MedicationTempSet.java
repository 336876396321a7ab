/*
 * Reads every row under MedicationTemp.CONTENT_URI into MedicationEntity objects, with no filter
 * and no sort order. It returns null only for a null context, and an empty list when the cursor is
 * null or empty. Each row fills fewer fields than the readers in MedicationSet do: during_extra,
 * instruction, takeway, count and the refill fields are not read, so they keep the entity's
 * defaults.
 */
package com.valmenix.mypillbox.data.database;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.valmenix.mypillbox.data.entity.MedicationEntity;
import com.valmenix.mypillbox.util.normal.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MedicationTempSet {
    public static List<MedicationEntity> getMedicationTemps(Context context) {
        List<MedicationEntity> medicationEntities = null;
        if (context == null) {
            return medicationEntities;
        } else {
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(MedicationTemp.CONTENT_URI, null, null, null, null);
            medicationEntities = new ArrayList<>();
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // moveToNext past the last row makes the position equal the count, which ends
                    // the loop.
                    while (cursor.getPosition() < cursor.getCount()) {
                        MedicationEntity medicationEntity = new MedicationEntity();
                        medicationEntity.setId(cursor.getInt(cursor.getColumnIndex("id")));
                        medicationEntity.setName(cursor.getString(cursor.getColumnIndex("name")));
                        medicationEntity.setType(cursor.getInt(cursor.getColumnIndex("type")));
                        medicationEntity.setColor(cursor.getInt(cursor.getColumnIndex("color")));
                        medicationEntity.setPatientId(cursor.getInt(cursor.getColumnIndex("patient_id")));
                        medicationEntity.setInterval(cursor.getInt(cursor.getColumnIndex("interval")));
                        medicationEntity.setIntervalExtra(cursor.getString(cursor.getColumnIndex("interval_extra")));
                        // Uses the same inverted encoding as the medication table: a stored 0 in
                        // alert_switch means true.
                        medicationEntity.setAlertSwitch(cursor.getInt(cursor.getColumnIndex("alert_switch")) == 0);
                        medicationEntity.setSoundType(cursor.getInt(cursor.getColumnIndex("sound_type")));
                        medicationEntity.setDuring(cursor.getInt(cursor.getColumnIndex("during")));
                        medicationEntity.setTimeSchedules(cursor.getString(cursor.getColumnIndex("time_schedule")));
                        medicationEntity.setStartDay(cursor.getLong(cursor.getColumnIndex("start_day")));
                        medicationEntity.setTotal(cursor.getInt(cursor.getColumnIndex("total")));
                        // The left amount is filled from the total column, so every entity read
                        // here starts with left equal to total: a stored total of 30 gives a left
                        // of 30.
                        medicationEntity.setLeft(cursor.getInt(cursor.getColumnIndex("total")));
                        medicationEntity.setUnit(cursor.getInt(cursor.getColumnIndex("unit")));
                        String doctor = cursor.getString(cursor.getColumnIndex("doctor"));
                        // Doctor and notes are set only when StringUtil.isEmpty reports false, so
                        // null or empty values leave the entity's own value in place.
                        if (!StringUtil.isEmpty(doctor)) {
                            medicationEntity.setDoctor(doctor);
                        }
                        String notes = cursor.getString(cursor.getColumnIndex("notes"));
                        if (!StringUtil.isEmpty(notes)) {
                            medicationEntity.setNotes(notes);
                        }
                        medicationEntities.add(medicationEntity);
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
        }
        return medicationEntities;
    }
}
