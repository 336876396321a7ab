/*
 * Names the patient table for the content provider: its content URI, its list and single-item MIME
 * types, and its id and name column names.
 */
package com.valmenix.mypillbox.data.database;

import android.net.Uri;
import android.provider.BaseColumns;

public interface Patient extends BaseColumns {
    Uri CONTENT_URI = Uri.parse("content://com.valmenix.mypillbox/patient");
    String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.mypillbox.patient";
    String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.mypillbox.patient";

    String ID = "id";
    String NAME = "name";
}
