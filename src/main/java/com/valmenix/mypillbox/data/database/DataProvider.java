package com.valmenix.mypillbox.data.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Content Provider to offer data
 */
public class DataProvider extends ContentProvider {

	// UriMatcher parameters
	private static final int PATIENT_ITEM = 1;
	private static final int PATIENT_LIST = 2;
	private static final int MEDICATION_ITEM = 3;
	private static final int MEDICATION_LIST = 4;
	private static final int ALERT_ITEM = 5;
	private static final int ALERT_LIST = 6;
	private static final int MEDICATION_TEMP_ITEM = 7;
	private static final int MEDICATION_TEMP_LIST = 8;
	private static final int APPOINTMENT_ITEM = 9;
	private static final int APPOINTMENT_LIST = 10;
	
	// Authority
	public static final String AUTHORITY = "com.valmenix.mypillbox";

	
	/**
	 * UriMatcher - assign Uri match index for clients requesting data access
	 */
	private static final UriMatcher mUriMatcher;	
	static 
	{
		mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		mUriMatcher.addURI(AUTHORITY, "patient/#", PATIENT_ITEM);
		mUriMatcher.addURI(AUTHORITY, "patient", PATIENT_LIST);
		mUriMatcher.addURI(AUTHORITY, "medication/#", MEDICATION_ITEM);
		mUriMatcher.addURI(AUTHORITY, "medication", MEDICATION_LIST);
		mUriMatcher.addURI(AUTHORITY, "myalert/#", ALERT_ITEM);
		mUriMatcher.addURI(AUTHORITY, "myalert", ALERT_LIST);
		mUriMatcher.addURI(AUTHORITY, "medicationtemp/#", MEDICATION_TEMP_ITEM);
		mUriMatcher.addURI(AUTHORITY, "medicationtemp", MEDICATION_TEMP_LIST);
		mUriMatcher.addURI(AUTHORITY, "appointment/#", APPOINTMENT_ITEM);
		mUriMatcher.addURI(AUTHORITY, "appointment", APPOINTMENT_LIST);
	}

	
	private DatabaseHelper mOpenHelper;

	
	// Returns true if the provider was successfully loaded, false otherwise.
	@Override
	public boolean onCreate() {
		
		mOpenHelper = new DatabaseHelper(getContext());
		
		return true;
	}

	
	/**
	 * Handle incoming URI to match with existing data
	 * Clients can query Uri in 2 ways: 
	 * 1. request a specific item by adding "ID" 
	 * 2. request all items
	 */
	@Override
	public String getType(Uri uri) {
		
		// Using switch statement to handle Uri match
		switch(mUriMatcher.match(uri))
		{			
			// PATIENT_ITEM
			case PATIENT_ITEM:
				return "vnd.android.cursor.item/vnd.mypillbox.patient";	
			
			// PATIENT_LIST
			case PATIENT_LIST:
				return "vnd.android.cursor.dir/vnd.mypillbox.patient";
				
			// MEDICATION_ITEM
			case MEDICATION_ITEM:
				return "vnd.android.cursor.item/vnd.mypillbox.medication";
			
			// MEDICATION_LIST
			case MEDICATION_LIST:
				return "vnd.android.cursor.dir/vnd.mypillbox.medication";
				
			// ALERT_ITEM
			case ALERT_ITEM:
				return "vnd.android.cursor.item/vnd.mypillbox.myalert";
			
			// ALERT_LIST
			case ALERT_LIST:
				return "vnd.android.cursor.dir/vnd.mypillbox.myalert";
				
			// MEDICATION_TEMP_ITEM
			case MEDICATION_TEMP_ITEM:
				return "vnd.android.cursor.item/vnd.mypillbox.medicationtemp";
				
			// MEDICATION_TEMP_LIST
			case MEDICATION_TEMP_LIST:
				return "vnd.android.cursor.dir/vnd.mypillbox.medicationtemp";
				
			// APPOINTMENT_ITEM
			case APPOINTMENT_ITEM:
				return "vnd.android.cursor.item/vnd.mypillbox.appointment";				
				
			// APPOINTMENT_LIST
			case APPOINTMENT_LIST:
				return "vnd.android.cursor.dir/vnd.mypillbox.appointment";
				
			// Otherwise return null
			default:
				return null;		
		}
		
	}

	
	/**	
	 * Return a Cursor that contains information about rows in the database 
	 * that match the query conditions.
	 * 
	 * @param uri
	 * @param projection list of fields to return
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		String id;

		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor c;
		
        switch(mUriMatcher.match(uri))
        {
		// PATIENT_ITEM
		case PATIENT_ITEM:
			id = uri.getPathSegments().get(1);
			c = db.query("patient",      // Table to query
					projection,                   // Columns to return 
					"_id = '" + id + "'"      // Ensure the ID of row return 
					+  (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""),     // The WHERE clause, 1 row
					selectionArgs,                // The values for the WHERE clause
					null,                         // don't group the rows
					null,                         // don't filter by row groups
					sortOrder                     // The sort order
			);
			break;
			
		// PATIENT_LIST
		case PATIENT_LIST:
			c = db.query(
					"patient",  // Table to query 
					projection,             // List of columns to return 
					selection,              // Selection
					selectionArgs,          // Selections Args
					null,                   // Don't group the rows
					null,                   // Don't filter by row groups
					sortOrder               // The sort order
			);
			break;
		
		// MEDICATION_ITEM
		case MEDICATION_ITEM:
			id = uri.getPathSegments().get(1);
			c = db.query(
					"medication",  // Table to query 
					projection,             // List of columns to return 
					"_id = '" + id + "'" // Ensure return row with specific ID
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""),  // Selection
					selectionArgs,          // Selections Args
					null,                   // Don't group the rows
					null,                   // Don't filter by row groups
					sortOrder               // The sort order
			);
			break;
			
		// MEDICATION_LIST
		case MEDICATION_LIST:
			c = db.query(
					"medication",  // Table to query 
					projection,             // List of columns to return 
					selection,              // Selection
					selectionArgs,          // Selections Args
					null,                   // Don't group the rows
					null,                   // Don't filter by row groups
					sortOrder               // The sort order
			);			
			break;
		
	    // ALERT_ITEM
		case ALERT_ITEM:
			id = uri.getPathSegments().get(1);
			c = db.query(
					"myalert",  // Table to query 
					projection,             // List of columns to return 
					"_id = '" + id + "'"  // Ensure return row with specific ID
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""),  // Selection
					selectionArgs,          // Selections Args
					null,                   // Don't group the rows
					null,                   // Don't filter by row groups
					sortOrder               // The sort order
			);
			break;
			
	    // ALERT_LIST
		case ALERT_LIST:
			c = db.query(
					"myalert",  // Table to query 
					projection,             // List of columns to return 
					selection,              // Selection
					selectionArgs,          // Selections Args
					null,                   // Don't group the rows
					null,                   // Don't filter by row groups
					sortOrder               // The sort order
			);
			break;
		
		// MEDICATION_TEMP_ITEM
		case MEDICATION_TEMP_ITEM:
			id = uri.getPathSegments().get(1);
			c = db.query(
					"medication_temp",  // Table to query 
					projection,             // List of columns to return 
					"_id = '" + id + "'"  // Ensure return row with specific ID
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""),  // Selection
					selectionArgs,          // Selections Args
					null,                   // Don't group the rows
					null,                   // Don't filter by row groups
					sortOrder               // The sort order
			);
			break;
			
	    // MEDICATION_TEMP_LIST
		case MEDICATION_TEMP_LIST:
			c = db.query(
					"medication_temp",  // Table to query 
					projection,             // List of columns to return 
					selection,              // Selection
					selectionArgs,          // Selections Args
					null,                   // Don't group the rows
					null,                   // Don't filter by row groups
					sortOrder               // The sort order
			);
			break;
		
		// APPOINTMENT_ITEM
		case APPOINTMENT_ITEM:
			id = uri.getPathSegments().get(1);
			c = db.query(
					"appointment",  // Table to query 
					projection,             // List of columns to return 
					"_id = '" + id + "'"  // Ensure return row with specific ID
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""),  // Selection
					selectionArgs,          // Selections Args
					null,                   // Don't group the rows
					null,                   // Don't filter by row groups
					sortOrder               // The sort order
			);
			break;
			
	    // APPOINTMENT_LIST
		case APPOINTMENT_LIST:
			c = db.query(
					"appointment",  // Table to query 
					projection,             // List of columns to return 
					selection,              // Selection
					selectionArgs,          // Selections Args
					null,                   // Don't group the rows
					null,                   // Don't filter by row groups
					sortOrder               // The sort order
			);
			break;
		
		// Otherwise throw IllegalArgumentException
		default:
				throw new IllegalArgumentException("Unknown URI " + uri);	
        }
		
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	
	// Insert a new row, that returns the Uri of the inserted row.
	@Override
	public Uri insert(Uri uri, ContentValues values) {

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		
		long rowId;
		
		// Call appropriate method based on content type
		switch (mUriMatcher.match(uri)) 
		{
		case PATIENT_ITEM:
		case PATIENT_LIST:
			rowId = db.insert("patient", null, values);
			if (rowId > 0) {
				Uri patientUri = ContentUris.withAppendedId(Patient.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(patientUri, null);				
				
				return patientUri;
			}
			
			break;
			
		case MEDICATION_ITEM:
		case MEDICATION_LIST:
			rowId = db.insert("medication", null, values);
			if (rowId > 0) {
				Uri medicationUri = ContentUris.withAppendedId(Medication.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(medicationUri, null);
				return medicationUri;
			}			
			break;
			
		case ALERT_ITEM:
		case ALERT_LIST:
			rowId = db.insert("myalert", null, values);
			if (rowId > 0) {
				Uri alertUri = ContentUris.withAppendedId(Alert.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(alertUri, null);
				return alertUri;
			}			
			break;
			
		case MEDICATION_TEMP_ITEM:
		case MEDICATION_TEMP_LIST:
			rowId = db.insert("medication_temp", null, values);
			if (rowId > 0) {
				Uri medicationTempUri = ContentUris.withAppendedId(MedicationTemp.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(medicationTempUri, null);
				return medicationTempUri;
			}			
			break;
		
		case APPOINTMENT_ITEM:
		case APPOINTMENT_LIST:
			rowId = db.insert("appointment", null, values);
			if (rowId > 0) {
				Uri appointmentUri = ContentUris.withAppendedId(Appointment.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(appointmentUri, null);
				return appointmentUri;
			}			
			break;			
		}
		
		throw new SQLException("Failed to insert to row into " + uri);			
    }

	
	// Delete a record from the database.
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		int count;
		String id;

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		
		switch(mUriMatcher.match(uri))
		{
		// PATIENT_ITEM
		case PATIENT_ITEM:
			id = uri.getPathSegments().get(1);
			count = db.delete("patient",
					"_id = '" + id + "'"
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""),  // The WHERE clause, 1 row
					selectionArgs 
			);	
			break;
			
		// PATIENT_LIST
		case PATIENT_LIST:
			count = db.delete("patient", selection, selectionArgs);
			break;
			
		// MEDICATION_ITEM
		case MEDICATION_ITEM:
			id = uri.getPathSegments().get(1);
			count = db.delete("medication",
					"_id = '" + id + "'"
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""),  // The WHERE clause, 1 row
					selectionArgs 
			);	
			break;
			
		// MEDICATION_LIST
		case MEDICATION_LIST:
			count = db.delete("medication", selection, selectionArgs);
			break;
			
		// ALERT_ITEM
		case ALERT_ITEM:
			id = uri.getPathSegments().get(1);
			count = db.delete("myalert",
					"_id = '" + id + "'"
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""),  // The WHERE clause, 1 row
					selectionArgs 
			);	
			break;
			
		// ALERT_LIST
		case ALERT_LIST:
			count = db.delete("myalert", selection, selectionArgs);
			break;
			
		// MEDICATION_TEMP_ITEM
		case MEDICATION_TEMP_ITEM:
			id = uri.getPathSegments().get(1);
			count = db.delete("medication_temp",
					"_id = '" + id + "'"
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""),  // The WHERE clause, 1 row
					selectionArgs 
			);	
			break;
			
		// MEDICATION_TEMP_LIST
		case MEDICATION_TEMP_LIST:
			count = db.delete("medication_temp", selection, selectionArgs);
			break;
			
		// APPOINTMENT_ITEM
		case APPOINTMENT_ITEM:
			id = uri.getPathSegments().get(1);
			count = db.delete("appointment",
					"_id = '" + id + "'"
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""),  // The WHERE clause, 1 row
					selectionArgs 
			);	
			break;
			
		// APPOINTMENT_LIST
		case APPOINTMENT_LIST:
			count = db.delete("appointment", selection, selectionArgs);
			break;
			
		// Otherwise throw IllegalArgumentException
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
	

	// Update records in the database.
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {

		int count;
		String id;
		
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		
		switch(mUriMatcher.match(uri))
		{
			case PATIENT_ITEM:
				id = uri.getPathSegments().get(1);
				count = db.update("patient", 
						values, 
						"_id = '" + id + "'"
						+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), // The WHERE clause, update only 1 row
						selectionArgs
				);			
				break;
	        
			case PATIENT_LIST:
				count = db.update("patient",
						values,
						selection,
						selectionArgs
				);
				break;
	        
			case MEDICATION_ITEM:
				id = uri.getPathSegments().get(1);
				count = db.update(
						"medication", 
						values, 
						"_id = '" + id + "'"
						+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), // The WHERE clause, update only 1 row
						selectionArgs
				);
				break;
				
			case MEDICATION_LIST:
				count = db.update(
						"medication", 
						values,
						selection,  // WHERE clause
						selectionArgs
				);
				break;
				
			case ALERT_ITEM:
				id = uri.getPathSegments().get(1);
				count = db.update(
						"myalert", 
						values, 
						"_id = '" + id + "'"
						+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), // The WHERE clause, update only 1 row
						selectionArgs
				);
				break;
				
			case ALERT_LIST:
				count = db.update(
						"myalert", 
						values,
						selection,  // WHERE clause
						selectionArgs
				);
				break;
				
			case MEDICATION_TEMP_ITEM:
				id = uri.getPathSegments().get(1);
				count = db.update(
						"medication_temp", 
						values, 
						"_id = '" + id + "'"
						+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), // The WHERE clause, update only 1 row
						selectionArgs
				);
				break;
			
			case MEDICATION_TEMP_LIST:
				count = db.update("medication_temp", values, selection, selectionArgs);
				break;
				
			case APPOINTMENT_ITEM:
				id = uri.getPathSegments().get(1);
	        	count = db.update(
	        			"appointment", 
	        			values, 
						"_id = '" + id + "'"
						+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), // The WHERE clause, update only 1 row
						selectionArgs
				);
				break;
	
			case APPOINTMENT_LIST:
				count = db.update("appointment", values, selection, selectionArgs);
				break;
				
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);				
		}
		
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}


}
