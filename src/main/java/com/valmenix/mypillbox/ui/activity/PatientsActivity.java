/*
 * Lists patients through PatientAdapter, with a plain header view and a footer holding an add
 * button. Tapping a patient stores its id as the selected patient, reloads it through
 * GlobalManager and leaves the screen; a long press opens a dialog to rename or delete that
 * patient. Adding and renaming both go through EditActivity with the same request code, and a
 * RESULT_OK return reloads the adapter. Every exit path, including the system back key, goes
 * through back(), which sends a patient-changed broadcast before finishing.
 */
package com.valmenix.mypillbox.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.valmenix.mypillbox.R;
import com.valmenix.mypillbox.asynctask.DeletePatientTask;
import com.valmenix.mypillbox.data.entity.PatientEntity;
import com.valmenix.mypillbox.manager.GlobalManager;
import com.valmenix.mypillbox.manager.ShareManager;
import com.valmenix.mypillbox.ui.adapter.PatientAdapter;
import com.valmenix.mypillbox.util.manager.BroadcastManager;

public class PatientsActivity extends BaseActivity {

    /**
     * Shared by the add and rename flows, so onActivityResult handles both results the same way.
     */
    public static final int REQUEST_EDIT_PATIENT_NAME = 1;
    /**
     * Compared against the index of the tapped dialog item: index 0 renames the patient and index
     * 1 deletes it.
     */
    public static final int TYPE_EDIT_NAME = 0;
    public static final int TYPE_DELETE = 1;
    private PatientAdapter mPatientAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_patients);
        initViews();
    }

    private void initViews() {
        View v;
        ListView lv;

        v = findViewById(R.id.iv_back);
        v.setOnClickListener(mOnClickListener);

        lv = (ListView) findViewById(R.id.lv_patient);

        // A bare View with a background image serves as the list header; it has no click listener.
        v = new View(this);
        v.setBackgroundResource(R.drawable.bg_patient_head);
        lv.addHeaderView(v);

        // The footer is inflated without a parent; its add button is then looked up inside it and
        // wired to the shared listener.
        v = mInflater.inflate(R.layout.item_patient_foot, null);
        lv.addFooterView(v);
        v = v.findViewById(R.id.btn_add_patient);
        v.setOnClickListener(mOnClickListener);

        mPatientAdapter = new PatientAdapter(this, mOnClickPatientListener);
        lv.setAdapter(mPatientAdapter);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent;

            switch (v.getId()) {
            case R.id.iv_back:
                back();
                break;

            case R.id.btn_add_patient: // add patient
                intent = new Intent(mBaseA, EditActivity.class);
                intent.putExtra("extra_title", getString(R.string.patient_add));
                intent.putExtra("extra_value", "");
                intent.putExtra("extra_type", EditActivity.TYPE_ADD_PATIENT);
                // Passes 16 as extra_length, the same value used when renaming a patient.
                intent.putExtra("extra_length", 16);
                startActivityForResult(intent, REQUEST_EDIT_PATIENT_NAME);
                break;

            default:
                break;
            }
        }
    };

    private PatientAdapter.OnClickPatientListener mOnClickPatientListener = new PatientAdapter.OnClickPatientListener() {

        @Override
        public void onClickPatient(PatientEntity patient) {
            // update selected patient id
            ShareManager.setSelectPatientId(mBaseA, patient.getId());
            GlobalManager.getPatient(mBaseA, true);

            back();
        }

        @Override
        public void onLongClickPatient(PatientEntity patient) {
            showEditDialog(patient);
        }
    };

    @Override
    public void onBackPressed() {
        // Routes the system back key through back(), so the patient-changed broadcast is sent on
        // this exit too.
        back();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Canceled edits change nothing, so the list is reloaded only on RESULT_OK.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case REQUEST_EDIT_PATIENT_NAME:
                // refresh patient list
                mPatientAdapter.refreshPatient();
                break;

            default:
                break;
            }
        }
    }

    private void back() {
        // The action string is built by BroadcastManager.getFullAction from
        // ACTION_PATIENT_CHANGED. It is sent on every exit, even when nothing changed.
        Intent in = new Intent(BroadcastManager.getFullAction(mBaseA, BroadcastManager.ACTION_PATIENT_CHANGED));
        sendBroadcast(in);
        finish();
    }

    /**
     * displays edit dialog with the options to edit the patient's name or
     * delete the patient
     *
     * @param patient the patient to be edited
     */
    private void showEditDialog(final PatientEntity patient) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent;
                switch (which) {
                case TYPE_EDIT_NAME: // edit patient's name
                    intent = new Intent(mBaseA, EditActivity.class);
                    intent.putExtra("extra_title", patient.getName());
                    intent.putExtra("extra_value", patient.getName());
                    intent.putExtra("extra_type", EditActivity.TYPE_EDIT_PATIENT);
                    intent.putExtra("extra_patient", patient);
                    intent.putExtra("extra_length", 16);
                    startActivityForResult(intent, REQUEST_EDIT_PATIENT_NAME);
                    break;

                case TYPE_DELETE:// delete the patient
                    // The in-memory removal and adapter refresh come first, so the list updates at
                    // once; DeletePatientTask is then started with the patient's id to delete the
                    // stored data.
                    GlobalManager.deletePatient(mBaseA, patient);
                    mPatientAdapter.refreshPatient();

                    // delete data in database
                    DeletePatientTask task = new DeletePatientTask(mBaseA, patient.getId());
                    task.start();
                    break;

                default:
                    break;
                }
            }
        };

        String[] strs;
        // When more than one patient exists the dialog uses the patient_edit items, otherwise
        // patient_edit2. Either way the tapped index is matched against TYPE_EDIT_NAME and
        // TYPE_DELETE.
        if (GlobalManager.getPatients(mBaseA).size() > 1) {
            strs = getResources().getStringArray(R.array.patient_edit);
        } else {
            strs = getResources().getStringArray(R.array.patient_edit2);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mBaseA);
        builder.setTitle(patient.getName());
        builder.setItems(strs, listener);
        builder.create();
        builder.show();
    }
}
