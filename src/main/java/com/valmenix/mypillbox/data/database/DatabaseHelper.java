/*
 * Defines and versions the app's SQLite schema: patients, medications, alerts, appointments and a
 * table of medication templates. The framework calls onCreate on a fresh install and onUpgrade
 * when an existing file is older than DATABASE_VERSION. Both paths finish by reseeding the
 * template table. The CREATE statements and the ALTER steps must describe the same final columns,
 * so a fresh database and an upgraded one end up alike.
 */
package com.valmenix.mypillbox.data.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valmenix.mypillbox.R;
import com.valmenix.mypillbox.data.entity.MedicationEntity;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this makes the framework call onUpgrade with the stored version. A new column needs
     * both an entry in the matching CREATE string and a new oldVersion block in onUpgrade.
     */
    private static final int    DATABASE_VERSION    = 9;
    private static final String DATABASE_NAME       = "mypillbox.db";

    public static final String TABLE_PATIENT  ="patient";
    public static final String TABLE_MEDICATION ="medication";
    public static final String TABLE_ALERT = "myalert";
    public static final String TABLE_APPOINTMENT = "appointment";
    public static final String TABLE_MEDICATION_TEMP = "medication_temp";

    private static final String SQL_CREATE_PATIENT = "CREATE TABLE "
            + TABLE_PATIENT + "("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "id INTEGER,"
            + "name TEXT)";


    /**
     * Already holds every column that the ALTER steps below add, so a fresh install never runs
     * them.
     */
    private static final String SQL_CREATE_MEDICATION ="CREATE TABLE " + TABLE_MEDICATION + "("
            + Medication._ID +" INTEGER PRIMARY KEY AUTOINCREMENT,"
            + Medication.ID +" INTEGER,"
            + Medication.NAME +" TEXT,"
            + Medication.TYPE +" INTEGER,"
            + Medication.COLOR +" INTEGER,"
            + Medication.PATIENT_ID +" INTEGER,"
            + Medication.INTERVAL +" INTEGER,"
            + Medication.TIME_SCHEDUL +" TEXT,"
            + Medication.START_DAY +" LONG,"
            + Medication.TOTAL + " INTEGER,"
            + Medication.LEFT +" DOUBLE,"
            + Medication.UNIT +" INTEGER,"
            + Medication.DOCTOR +" TEXT,"
            + Medication.NOTES +" TEXT,"
            + Medication.INSTRUCTION +" INTEGER,"
            + Medication.TAKEWAY +" INTEGER,"
            + Medication.REFILL_REMIND_TIME +" LONG,"
            + Medication.REFILL_SWITCH +" INTEGER,"
            + Medication.ALERT_SWITCH +" INTEGER,"
            + Medication.SOUND_TYPE +" INTEGER,"
            + Medication.DURING +" INTEGER,"
            + Medication.DURING_EXTRA + " INTEGER,"
            + Medication.MCOUNT + " DOUBLE,"
            + Medication.INTERVAL_EXTRA + " TEXT)";

    /**
     * Each ALTER adds one column that older medication tables lacked. Each runs from the onUpgrade
     * block for the version that introduced it.
     */
    private static final String SQL_ALTER_MEDICATION1 = "ALTER TABLE " + TABLE_MEDICATION + " ADD " + Medication.ALERT_SWITCH + " INTEGER";
    private static final String SQL_ALTER_MEDICATION2 = "ALTER TABLE " + TABLE_MEDICATION + " ADD " + Medication.SOUND_TYPE  +" INTEGER";
    private static final String SQL_ALTER_MEDICATION3 = "ALTER TABLE " + TABLE_MEDICATION + " ADD " + Medication.DURING  +" INTEGER";
    private static final String SQL_ALTER_MEDICATION4 = "ALTER TABLE " + TABLE_MEDICATION + " ADD " + Medication.DURING_EXTRA  +" INTEGER";
    private static final String SQL_ALTER_MEDICATION5 = "ALTER TABLE " + TABLE_MEDICATION + " ADD " + Medication.MCOUNT  +" DOUBLE";
    private static final String SQL_ALTER_MEDICATION6 = "ALTER TABLE " + TABLE_MEDICATION + " ADD " + Medication.INSTRUCTION  +" INTEGER";
    private static final String SQL_ALTER_MEDICATION7 = "ALTER TABLE " + TABLE_MEDICATION + " ADD " + Medication.TAKEWAY  +" INTEGER";
    private static final String SQL_ALTER_MEDICATION8 = "ALTER TABLE " + TABLE_MEDICATION + " ADD " + Medication.REFILL_REMIND_TIME +" LONG";
    private static final String SQL_ALTER_MEDICATION9 = "ALTER TABLE " + TABLE_MEDICATION + " ADD " + Medication.REFILL_SWITCH +" INTEGER";

    private static final String SQL_CREATE_ALERT = "CREATE TABLE " + TABLE_ALERT + "("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + " INTEGER,"
            + "medication_id INTEGER,"
            + "checked INTEGER,"
            + "name TEXT,"
            + "type INTEGER,"
            + "color INTEGER,"
            + "patient_id INTEGER,"
            + "unit INTEGER,"
            + "time_day LONG,"
            + "time_day2 LONG,"
            + "time INTEGER,"
            + "count DOUBLE,"
            + "status INTEGER,"
            + "feel INTEGER,"
            + "actual_time LONG,"
            + "actual_count DOUBLE,"
            + "left DOUBLE,"
            + "is_delete INTEGER,"
            + "instruction INTEGER,"
            + "takeway INTEGER,"
            + "during INTEGER,"
            + "during_extra INTEGER,"
            + "reason TEXT,"
            + "doctor TEXT,"
            + "start_time LONG,"
            + "time2 TEXT,"
            + "time3 LONG,"
            + "memo TEXT)";

    private static final String SQL_CREATE_APPOINTMENT = "CREATE TABLE " + TABLE_APPOINTMENT + "("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "timestamp LONG,"
            + "type INTEGER,"
            + "alert_switch INTEGER,"
            + "name TEXT,"
            + "memo TEXT,"
            + "patient_name TEXT,"
            + "alert_timestamp LONG,"
            + "has_alert INTEGER,"
            + "patient_id INTEGER)";

    private static final String SQL_ALTER_ALERT1 ="ALTER TABLE " + TABLE_ALERT + " ADD time_day2 LONG";
    private static final String SQL_ALTER_ALERT2 ="ALTER TABLE " + TABLE_ALERT + " ADD time2 TEXT";
    private static final String SQL_ALTER_ALERT3 ="ALTER TABLE " + TABLE_ALERT + " ADD time3 TEXT";
    private static final String SQL_ALTER_ALERT4 ="ALTER TABLE " + TABLE_ALERT + " ADD instruction INTEGER";
    private static final String SQL_ALTER_ALERT5 ="ALTER TABLE " + TABLE_ALERT + " ADD takeway INTEGER";
    private static final String SQL_ALTER_ALERT6 ="ALTER TABLE " + TABLE_ALERT + " ADD reason TEXT";
    private static final String SQL_ALTER_ALERT7 ="ALTER TABLE " + TABLE_ALERT + " ADD during INTEGER";
    private static final String SQL_ALTER_ALERT8 ="ALTER TABLE " + TABLE_ALERT + " ADD during_extra INTEGER";

    /**
     * Holds preset medications that dowithVersion3 rebuilds. It has fewer columns than the
     * medication table, so only the columns listed here can be set on a template.
     */
    private static final String SQL_CREATE_MEDICATION_TEMP = "CREATE TABLE " + TABLE_MEDICATION_TEMP + "("
            + Medication._ID +" INTEGER PRIMARY KEY AUTOINCREMENT,"
            + Medication.ID +" INTEGER,"
            + Medication.NAME +" TEXT,"
            + Medication.TYPE +" INTEGER,"
            + Medication.COLOR +" INTEGER,"
            + Medication.PATIENT_ID +" INTEGER,"
            + Medication.INTERVAL +" INTEGER,"
            + Medication.TIME_SCHEDUL +" TEXT,"
            + Medication.START_DAY +" LONG,"
            + Medication.TOTAL + " INTEGER,"
            + Medication.LEFT +" DOUBLE,"
            + Medication.UNIT +" INTEGER,"
            + Medication.ALERT_SWITCH +" INTEGER,"
            + Medication.SOUND_TYPE +" INTEGER,"
            + Medication.DURING + " INTEGER,"
            + Medication.DOCTOR +" TEXT,"
            + Medication.NOTES +" TEXT,"
            + Medication.INTERVAL_EXTRA + " TEXT)";


    /**
     * Kept so dowithVersion3 can read localized template names and notes from string resources
     * during onCreate or onUpgrade, which run after the constructor.
     */
    private Context mContext;


    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db){
        // A new database gets the full current schema directly, so none of the ALTER statements
        // are needed here.
        db.execSQL(SQL_CREATE_PATIENT);
        db.execSQL(SQL_CREATE_MEDICATION);
        db.execSQL(SQL_CREATE_ALERT);
        db.execSQL(SQL_CREATE_APPOINTMENT);
        db.execSQL(SQL_CREATE_MEDICATION_TEMP);
        // Seeds the template rows on first creation; onUpgrade does the same at its end.
        dowithVersion3(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        // The blocks are independent ifs rather than else-ifs, so an old database runs every later
        // block in order. For example, oldVersion 5 runs the blocks for 6, 8 and 9 and skips the
        // earlier ones. No block tests oldVersion < 7, so a version-7 file runs only the blocks
        // for 8 and 9.
        if(oldVersion < 2){
            db.execSQL(SQL_ALTER_MEDICATION1);
            db.execSQL(SQL_ALTER_MEDICATION2);
            db.execSQL(SQL_ALTER_MEDICATION3);
        }
        // The template and appointment tables are created here, not altered, because databases
        // before version 3 had no such tables.
        if(oldVersion < 3) {
            db.execSQL(SQL_CREATE_MEDICATION_TEMP);
            db.execSQL(SQL_CREATE_APPOINTMENT);
        }
        if(oldVersion < 4){
            db.execSQL(SQL_ALTER_MEDICATION4);
        }
        if(oldVersion < 5){
            db.execSQL(SQL_ALTER_ALERT1);
        }
        if(oldVersion < 6){
            db.execSQL(SQL_ALTER_MEDICATION5);
            db.execSQL(SQL_ALTER_ALERT2);
            db.execSQL(SQL_ALTER_ALERT3);
        }
        if(oldVersion < 8){
            db.execSQL(SQL_ALTER_MEDICATION6);
            db.execSQL(SQL_ALTER_MEDICATION7);
            db.execSQL(SQL_ALTER_MEDICATION8);
            db.execSQL(SQL_ALTER_MEDICATION9);
        }
        if(oldVersion < 9){
            db.execSQL(SQL_ALTER_ALERT4);
            db.execSQL(SQL_ALTER_ALERT5);
            db.execSQL(SQL_ALTER_ALERT6);
            db.execSQL(SQL_ALTER_ALERT7);
            db.execSQL(SQL_ALTER_ALERT8);
        }
        // Runs on every upgrade, whatever the old version, so the template rows are rebuilt each
        // time.
        dowithVersion3(db);
    }

    /**
     * Replaces the whole template table with three presets inside one transaction. The delete
     * comes first so repeated calls from onCreate and onUpgrade never leave duplicate templates.
     */
    private void dowithVersion3(SQLiteDatabase db){
        db.beginTransaction();
        db.delete(TABLE_MEDICATION_TEMP, null, null);
        // Arguments in order are name, shape type, colour index, during, interval, interval extra
        // (empty here), notes, JSON dose schedule, total and unit. The schedule is a JSON array of
        // objects with a count and a time.
        insertMedicationTemp(db, mContext.getString(R.string.med_temp_name1), MedicationEntity.TYPE_ELLIPSE, 3
                , MedicationEntity.DURING_FOREVER, MedicationEntity.INTERVAL_DAILY, "", mContext.getString(R.string.med_temp_note1)
                , "[{\"count\":1,\"time\":18}]", 30, MedicationEntity.UNIT_PILLS);
        insertMedicationTemp(db, mContext.getString(R.string.med_temp_name2), MedicationEntity.TYPE_CONTRACEPTION, 1
                , MedicationEntity.DURING_THREE_WEEK, MedicationEntity.INTERVAL_DAILY, "", mContext.getString(R.string.med_temp_note2)
                , "[{\"count\":1,\"time\":18}]", 21,  MedicationEntity.UNIT_PILLS);
        // This template's schedule has two entries, each with count 1, at times 18 and 42, and a
        // total of 30 in drops.
        insertMedicationTemp(db, mContext.getString(R.string.med_temp_name3), MedicationEntity.TYPE_ROUND, 0
                , MedicationEntity.DURING_ONE_MONTH, MedicationEntity.INTERVAL_DAILY, "", mContext.getString(R.string.med_temp_note3)
                , "[{\"count\":1,\"time\":18},{\"count\":1,\"time\":42}]", 30, MedicationEntity.UNIT_DROPS);
        // Only after this call does endTransaction commit; without it the delete and inserts would
        // be rolled back.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Writes one template row. Columns it does not put, such as patient_id, start_day, doctor,
     * alert_switch and sound_type, stay NULL.
     */
    private void insertMedicationTemp(SQLiteDatabase db, String name, int type, int color, int during, int interval
            , String intervalE, String notes, String timeSchedul, int total, int unit){
        ContentValues values = new ContentValues();
        values.put(Medication.NAME, name);
        values.put(Medication.TYPE, type);
        values.put(Medication.COLOR, color);
        values.put(Medication.DURING, during);
        values.put(Medication.INTERVAL, interval);
        values.put(Medication.INTERVAL_EXTRA, intervalE);
        values.put(Medication.NOTES, notes);
        values.put(Medication.TIME_SCHEDUL, timeSchedul);
        values.put(Medication.TOTAL, total);
        // The remaining amount starts equal to the total, so a new template is full; for example,
        // total 21 stores 21 in both columns.
        values.put(Medication.LEFT, total);
        values.put(Medication.UNIT, unit);
        db.insert(TABLE_MEDICATION_TEMP, null, values);
    }
}
