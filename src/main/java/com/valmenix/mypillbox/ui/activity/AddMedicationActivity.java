/*
 * Edits one medication, either a new one or the one GlobalManager already holds, through name,
 * notes, color, appearance, unit, takeway, doctor and remaining-total fields. onCreate resolves
 * the medication once in initData; initViews binds every widget to it, and refreshViews fills the
 * text that comes from its numbers. Color, appearance and unit changes go straight into the
 * entity, while the text fields are copied in only when Next or commit runs. Next passes on to
 * AddMedication2Activity with the add flag. The back icon and the back key both go through commit,
 * which validates the fields and then adds or updates the medication before finishing.
 */
package com.valmenix.mypillbox.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmenix.mypillbox.R;
import com.valmenix.mypillbox.data.entity.MedicationEntity;
import com.valmenix.mypillbox.manager.GlobalManager;
import com.valmenix.mypillbox.manager.PillboxManager;
import com.valmenix.mypillbox.ui.adapter.AppearanceAdapter;
import com.valmenix.mypillbox.util.normal.EditTextStringLengthFilter;
import com.valmenix.mypillbox.util.normal.NormalUtil;
import com.valmenix.mypillbox.util.normal.StringUtil;

public class AddMedicationActivity extends BaseActivity {
    //params
    public static final String EXTRA_ADD = "extra_add";

    /**
     * Request code for TakewayActivity, matched in onActivityResult to redraw the takeway line.
     */
    private static final int
            REQUEST_TAKEWAY = 1;

    //RunTime
    private MedicationEntity mMedication;
    /**
     * Set once from the intent; it decides whether commit adds or updates and whether the delete
     * button is wired.
     */
    private boolean mAdd;
    private AppearanceAdapter mAppearanceAdapter;

    //views
    private Gallery mGallery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_medication);

        // initData must run first, because every view set up after it reads mMedication.
        initData();
        initViews();
        refreshViews();
    }

    /**
     * In add mode a medication already held by GlobalManager is reused if there is one, otherwise
     * a blank one is created, and either way it is tied to the current patient. Edit mode takes
     * the held medication as it is. Writing it back keeps GlobalManager pointing at the instance
     * this screen edits, including a newly created one.
     */
    private void initData() {
        Intent intent = getIntent();
        mAdd = intent.getBooleanExtra(EXTRA_ADD, false);

        MedicationEntity medication = GlobalManager.getMedication();
        if (mAdd) {
            if (medication == null) {
                mMedication = new MedicationEntity();
            } else {
                mMedication = medication;
            }
            // Overwrites any patient id a reused draft had with the id of the patient from
            // getPatient.
            mMedication.setPatientId(GlobalManager.getPatient(this, false).getId());
        } else {
            mMedication = medication;
        }
        GlobalManager.setMedication(mMedication);
    }

    private void initViews() {
        View v;
        v = findViewById(R.id.iv_back);
        v.setOnClickListener(mOnClickListener);

        v = findViewById(R.id.btn_next);
        v.setOnClickListener(mOnClickListener);

        v = findViewById(R.id.iv_left);
        v.setOnClickListener(mOnClickListener);

        v = findViewById(R.id.iv_right);
        v.setOnClickListener(mOnClickListener);

        v = findViewById(R.id.tv_unit);
        v.setOnClickListener(mOnClickListener);

        v = findViewById(R.id.tv_takeway);
        v.setOnClickListener(mOnClickListener);

        TextView tv = (TextView) findViewById(R.id.tv_title);
        v = findViewById(R.id.iv_delete);
        //edit
        if (mAdd) {
            v.setVisibility(View.INVISIBLE);
        } else {
            v.setOnClickListener(mOnClickListener);
            tv.setText(R.string.add_medication_title2);
        }

        //name
        EditText et = (EditText) findViewById(R.id.et_name);
        et.append(mMedication.getName());
        // Limits the name with EditTextStringLengthFilter at 36; how length is counted is up to
        // that filter.
        InputFilter[] filters = {new EditTextStringLengthFilter(36)};
        et.setFilters(filters);

        //notes
        tv = (TextView) findViewById(R.id.et_notes);
        tv.append(mMedication.getNotes());

        //color
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll_colors);
        // Each swatch's tag is its position, which the default branch of onClick parses back as
        // the color index; the swatch whose position equals the stored color is checked, so color
        // 2 marks the third child.
        for (int i = 0; i < ll.getChildCount(); i++) {
            ImageView iv = (ImageView) ll.getChildAt(i);
            iv.setTag(i);
            iv.setOnClickListener(mOnClickListener);
            if (i == mMedication.getColor()) {
                iv.setImageResource(R.drawable.icon_selected_black);
            }

        }

        //appearance
        mGallery = (Gallery) findViewById(R.id.g_appearance);
        mAppearanceAdapter = new AppearanceAdapter(this);
        mAppearanceAdapter.setOnNextItemListener(mOnNextItemListener);

        // Set before setAdapter so the adapter already holds the stored color when the gallery
        // first asks it for views.
        mAppearanceAdapter.setColor(mMedication.getColor());

        mGallery.setAdapter(mAppearanceAdapter);
        // Gallery position and medication type are the same number, so type 3 selects the fourth
        // appearance.
        mGallery.setSelection(mMedication.getType());

        mGallery.setOnItemSelectedListener(new Gallery.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Only a real change of type resets the unit to that type's default and clears the
                // time schedules; if the gallery reports the stored type again, the equality check
                // leaves an existing medication's schedules intact.
                if (mMedication.getType() != i) {
                    mMedication.setType(i);
                    mMedication.setUnit(PillboxManager.getUnit(i));
                    refreshUnit();
                    //remove time schedules
                    mMedication.getTimeSchedules().clear();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        //doctor
        TextView tvName = (TextView) findViewById(R.id.et_doctor);
        tvName.setText(mMedication.getDoctor());

        //total
        EditText tv_left = (EditText) findViewById(R.id.et_left);
        // Typing is limited to digits and '.', on a phone-class keyboard; text with several dots
        // can still be entered, and Double.parseDouble rejects it in Next and commit.
        tv_left.setKeyListener(new NumberKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                char[] numberChars = {'1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '.'};
                return numberChars;
            }

            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_PHONE;
            }
        });
    }

    /**
     * Fills the fields whose text comes from entity numbers: the remaining total, the unit name
     * and the takeway name.
     */
    private void refreshViews() {
        refreshLeft();
        refreshUnit();
        refreshTakeway();
    }

    private void refreshLeft() {
        EditText et = (EditText) findViewById(R.id.et_left);
        et.append("" + mMedication.getLeft());
    }

    private void refreshUnit() {
        TextView tv = (TextView) findViewById(R.id.tv_unit);
        String[] units = getResources().getStringArray(R.array.add_medication_units);
        // The unit indexes add_medication_units, so unit 1 shows the second entry; the unit dialog
        // lists the same array, so a dialog row position and the stored unit match.
        tv.setText(units[mMedication.getUnit()]);
    }

    private void refreshTakeway() {
        TextView tv = (TextView) findViewById(R.id.tv_takeway);
        // Takeway uses the same scheme with add_medication_takeway; it is read from the entity,
        // and it is redrawn when TakewayActivity returns OK.
        tv.setText(getResources().getStringArray(R.array.add_medication_takeway)[mMedication.getTakeway()]);
    }

    // ###### View.OnClickListener
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent;
            int index;
            switch (view.getId()) {
                case R.id.iv_back:
                    // The back icon saves through commit, the same way the system back key does.
                    commit();
                    break;

                case R.id.iv_delete:
                    showDeleteDialog();
                    break;

                case R.id.btn_next:
                    // get medication total for current alert
                    TextView tv = (TextView) findViewById(R.id.et_left);
                    String left = tv.getText().toString().trim();
                    if (StringUtil.isEmpty(left)) {
                        NormalUtil.showToast(mBaseA, R.string.add_medication_total_empty_prompt);
                        return;
                    }

                    // get medication name
                    EditText et = (EditText) findViewById(R.id.et_name);
                    String str = et.getText().toString().trim();
                    if (StringUtil.isEmpty(str)) {
                        NormalUtil.showToast(mBaseA, R.string.add_medication_name_empty_ptompt);
                        return;
                    }
                    mMedication.setName(str);

                    // Always true after the early return above; a value such as "1.2.3" fails to
                    // parse and keeps the user on this screen.
                    if (!StringUtil.isEmpty(left)) {
                        try {
                            mMedication.setLeft(Double.parseDouble(left));
                        } catch (NumberFormatException e) {
                            NormalUtil.showToast(mBaseA, R.string.add_medication_total_empty_prompt);
                            return;
                        }
                    }

                    // doctor
                    TextView doctorEt = (TextView) findViewById(R.id.et_doctor);
                    str = doctorEt.getText().toString().trim();
                    mMedication.setDoctor(str);

                    //notes
                    doctorEt = (EditText) findViewById(R.id.et_notes);
                    str = doctorEt.getText().toString().trim();
                    mMedication.setNotes(str);

                    // Nothing is saved here: the entity edited on this screen is the one handed to
                    // GlobalManager.setMedication in initData, and only the add flag goes along in
                    // the intent.
                    intent = new Intent(mBaseA, AddMedication2Activity.class);
                    intent.putExtra(EXTRA_ADD, mAdd);
                    startActivity(intent);
                    break;

                case R.id.tv_unit:
                    showUnitDialog();
                    break;

                case R.id.tv_takeway:
                    intent = new Intent(mBaseA, TakewayActivity.class);
                    startActivityForResult(intent, REQUEST_TAKEWAY);
                    break;

                case R.id.iv_left:
                    // Steps back one appearance, wrapping from position 0 to the last index of
                    // PillboxManager.mAppearances, so with 5 appearances 0 becomes 4. Only the
                    // selection changes here; type, unit and schedules are left to onItemSelected.
                    index = (int) mGallery.getSelectedItemId();
                    if (index - 1 < 0) {
                        index = PillboxManager.mAppearances.length - 1;
                    } else {
                        index--;
                    }
                    mGallery.setSelection(index);
                    break;

                case R.id.iv_right:
                    nextAppearnce();
                    break;

                default:
                    // Any other clicked view is a color swatch whose tag holds its position from
                    // initViews. Every swatch is cleared, then only the tapped one is checked and
                    // its index is stored in both the entity and the adapter.
                    index = Integer.parseInt(view.getTag().toString());
                    LinearLayout ll = (LinearLayout) findViewById(R.id.ll_colors);
                    for (int i = 0; i < ll.getChildCount(); i++) {
                        ImageView iv = (ImageView) ll.getChildAt(i);
                        iv.setImageBitmap(null);
                        if (index == i) {
                            iv.setImageResource(R.drawable.icon_selected_black);
                            mMedication.setColor(i);
                            mAppearanceAdapter.setColor(i);
                        }
                    }

                    break;
            }
        }
    };
    /**
     * Lets the adapter advance the gallery in the same way as the right arrow.
     */
    private AppearanceAdapter.OnNextItemListener mOnNextItemListener =
            new AppearanceAdapter.OnNextItemListener() {
                @Override
                public void nextItem() {
                    nextAppearnce();
                }
            };

    /**
     * The back key does not just finish; commit decides whether the screen may close.
     */
    @Override
    public void onBackPressed() {
        commit();
    }

    /**
     * Confirms a discard: the positive button (labelled cancel) finishes without saving, and the
     * negative one keeps the user on the screen. The caller passes in the message resource.
     */
    private void showCancelDialog(int id) {
        DialogInterface.OnClickListener listener =
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AddMedicationActivity.this.finish();
                    }
                };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.appointment_giveup);
        builder.setMessage(id);
        builder.setPositiveButton(R.string.cancel, listener);
        builder.setNegativeButton(R.string.not_cancel, null);
        builder.create().show();
    }

    /**
     * Checks run in order: an empty total stays with a toast, and an empty name offers to discard.
     * With no schedules, INTERVAL_DAILY becomes INTERVAL_ASNEEDED, INTERVAL_ASNEEDED and
     * INTERVAL_EVERY_X_HOURS pass, and any other interval stays with a toast. Only then is
     * anything saved.
     */
    private void commit() {
        // get medication total for current alert
        TextView tv = (TextView) findViewById(R.id.et_left);
        String left = tv.getText().toString().trim();
        if (StringUtil.isEmpty(left)) {
            NormalUtil.showToast(this, R.string.add_medication_total_empty_prompt);
            return;
        }

        // get medication name
        EditText et = (EditText) findViewById(R.id.et_name);
        String str = et.getText().toString().trim();
        if (StringUtil.isEmpty(str)) {
            showCancelDialog(R.string.add_medication_giveup_mes2);
            return;
        }

        // check time schedules
        if (mMedication.getTimeSchedules().size() <= 0) {
            if (mMedication.getInterval() == MedicationEntity.INTERVAL_DAILY) {
                mMedication.setInterval(MedicationEntity.INTERVAL_ASNEEDED);
            } else if (mMedication.getInterval() != MedicationEntity.INTERVAL_ASNEEDED
                    && mMedication.getInterval() != MedicationEntity.INTERVAL_EVERY_X_HOURS) {
                NormalUtil.showToast(mBaseA, R.string.add_medication_time_schedule_empty_prompt);
                return;
            }
        }

        // Parsed only after the empty check above; a total that is no number stays with a toast.
        try {
            mMedication.setLeft(Double.parseDouble(left));
        } catch (NumberFormatException e) {
            NormalUtil.showToast(this, R.string.add_medication_total_empty_prompt);
            return;
        }

        // doctor
        TextView doctorEt = (TextView) findViewById(R.id.et_doctor);
        String doctor = doctorEt.getText().toString().trim();
        mMedication.setDoctor(doctor);

        // The name stored here is the value that passed the empty check earlier in commit.
        mMedication.setName(str);

        //notes
        doctorEt = (EditText) findViewById(R.id.et_notes);
        str = doctorEt.getText().toString().trim();
        mMedication.setNotes(str);

        // The add flag from the intent chooses between adding and updating the same entity; the
        // screen finishes after either one.
        if (mAdd) {
            GlobalManager.addMedication(this, mMedication);
        } else {
            GlobalManager.updateMedication(this, mMedication);
        }

        finish();
    }

    // medication changed finish
    @Override
    protected void medicationChanged(boolean addOrDelete) {
        // Closes the editor on any reported medication change, whatever the add-or-delete flag
        // says.
        finish();
    }

    /**
     * PANEL
     */
    private void showDeleteDialog() {
        // Confirm deletes by id through GlobalManager and then closes the screen; this dialog is
        // reachable only in edit mode, where iv_delete is wired.
        DialogInterface.OnClickListener listener =
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GlobalManager.deleteMedication(mBaseA, mMedication.getId());
                        finish();
                    }
                };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.add_medication_delete_title);
        builder.setMessage(R.string.add_medication_delete_msg);
        builder.setPositiveButton(R.string.confirm, listener);
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    /**
     * Choosing a row stores its position as the unit and redraws the label; unlike an appearance
     * change, the time schedules are kept.
     */
    private void showUnitDialog() {
        DialogInterface.OnClickListener listener =
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mMedication.setUnit(which);
                        refreshUnit();
                    }
                };

        String[] strs = getResources().getStringArray(R.array.add_medication_units);

        AlertDialog.Builder builder = new AlertDialog.Builder(mBaseA);
        builder.setTitle(R.string.add_medication_unit_dialog_title);
        builder.setItems(strs, listener);
        builder.create();
        builder.show();

    }

    /**
     * Advances one appearance with wrap-around, so the last position goes to 0. Unlike the left
     * arrow, it sets the type, the default unit and the cleared schedules directly; when
     * onItemSelected later sees the new type already stored, its equality check skips a second
     * reset.
     */
    private void nextAppearnce() {
        int index = (int) mGallery.getSelectedItemId();
        if (index + 1 >= PillboxManager.mAppearances.length) {
            index = 0;
        } else {
            index++;
        }
        mGallery.setSelection(index);
        mMedication.setType(index);
        mMedication.setUnit(PillboxManager.getUnit(index));
        refreshUnit();
        //remove time schedules
        mMedication.getTimeSchedules().clear();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result triggers a redraw; the takeway value is read from the entity,
        // not from data.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_TAKEWAY:
                    refreshTakeway();
                    break;
            }
        }
    }
}
