/*
 * Holds the content URI and the list and single-item MIME types for the medicationtemp path, which
 * MedicationTempSet queries.
 */
package com.valmenix.mypillbox.data.database;

import android.net.Uri;
import android.provider.BaseColumns;

public interface MedicationTemp extends BaseColumns {
    Uri CONTENT_URI = Uri.parse("content://com.valmenix.mypillbox/medicationtemp");
    String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.mypillbox.medicationtemp";
    String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.mypillbox.medicationtemp";
}
