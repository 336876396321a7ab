/*
 * Entry gate that asks for the stored passcode before opening HomeActivity. onCreate removes a
 * desktop shortcut on first launch, stops media and reads notification extras from the launching
 * intent. If no passcode is stored, the lock is off or HomeActivity is already launched, it calls
 * skip() at once; otherwise the confirm button compares the trimmed input with the stored
 * passcode. skip() forwards any notification extras to HomeActivity and then finishes this screen.
 */
package com.valmenix.mypillbox.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.valmenix.mypillbox.R;
import com.valmenix.mypillbox.data.entity.AlertEntity;
import com.valmenix.mypillbox.data.entity.MedicationEntity;
import com.valmenix.mypillbox.manager.ShareManager;
import com.valmenix.mypillbox.util.manager.MediaPlayerMachine;
import com.valmenix.mypillbox.util.normal.NormalUtil;
import com.valmenix.mypillbox.util.normal.StringUtil;
import com.valmenix.mypillbox.util.normal.SystemInfoUtil;

public class PasscodeConfirmActivity extends BaseActivity {

    /**
     * Notification kind taken from the launching intent. It is HomeActivity.NOTIFICATION_TYPE_NONE
     * when the intent carries none, which makes skip() send a plain intent with no extras.
     */
    private int mNotificationType;
    private int mPatientId;
    private AlertEntity mAlertEntity;
    private MedicationEntity mMedicationEntity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // delete shortcut
        if (ShareManager.isFirstLaunch(mBaseA)) {
            SystemInfoUtil.delDeskShortCut(mBaseA);
        }

        // stop any playing media
        MediaPlayerMachine.stopMedia();

        // Must run before the passcode check below, because skip() may be called right away and
        // reads these fields.
        initDatas();

        String password = ShareManager.getPassword(this);
        // no passcode check when none is set, the lock is off or home is already launched
        if (StringUtil.isEmpty(password) || !ShareManager.isPasswordTurn(this)
                || HomeActivity.mIsLaunched) {
            skip();
        }

        setContentView(R.layout.activity_passcode_confirm);
        initViews();
    }

    private void initDatas() {
        mNotificationType = getIntent().getIntExtra("extra_notification_type", HomeActivity.NOTIFICATION_TYPE_NONE);
        // Defaults to patient id 1 when the launching intent carries no patient id.
        mPatientId = getIntent().getIntExtra("extra_patient_id", 1);
        mAlertEntity = (AlertEntity) getIntent().getSerializableExtra(
                "extra_alert_data");
        mMedicationEntity = (MedicationEntity) getIntent().getSerializableExtra(
                "extra_refill_data");
    }

    private void initViews() {
        View v;

        v = findViewById(R.id.btn_confirm);
        v.setOnClickListener(mOnClickListener);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            confirm();
        }
    };

    private void confirm() {
        EditText et = (EditText) findViewById(R.id.et_password);
        String password = et.getText().toString().trim();

        // The input is trimmed before comparison, so leading or trailing spaces never count. A
        // mismatch only shows a toast and leaves the screen open for another try.
        if (!password.equals(ShareManager.getPassword(mBaseA))) {
            NormalUtil.showToast(mBaseA, R.string.passcode_confirm_err);
        } else {
            skip();
        }
    }

    private void skip() {
        Intent intent = new Intent(mBaseA, HomeActivity.class);

        // pass the notification data on when launched from a notification
        if (mNotificationType != HomeActivity.NOTIFICATION_TYPE_NONE) {
            // Only notification launches set FLAG_ACTIVITY_CLEAR_TOP and forward the extras, under
            // the same keys initDatas read them from, so HomeActivity receives the alert or refill
            // data under those names.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            intent.putExtra("extra_notification_type", mNotificationType);
            intent.putExtra("extra_patient_id", mPatientId);
            intent.putExtra("extra_alert_data", mAlertEntity);
            intent.putExtra("extra_refill_data", mMedicationEntity);
        }

        startActivity(intent);
        finish();
    }
}
