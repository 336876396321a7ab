/*
 * Form that stores a new passcode. The title reads "set" or "change" depending on whether a
 * passcode is already stored. confirm() validates the two trimmed entries before saving through
 * ShareManager and finishing; on a validation failure it shows a toast and the screen stays open.
 */
package com.valmenix.mypillbox.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valmenix.mypillbox.R;
import com.valmenix.mypillbox.manager.ShareManager;
import com.valmenix.mypillbox.util.normal.NormalUtil;
import com.valmenix.mypillbox.util.normal.StringUtil;

public class PasscodeSetActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passcode_set);

        initViews();
    }

    private void initViews() {
        TextView tv;
        View v;

        tv = (TextView) findViewById(R.id.tv_title);
        String password = ShareManager.getPassword(mBaseA);
        if (StringUtil.isEmpty(password)) {
            tv.setText(R.string.passcode_lock_set);
        } else {
            tv.setText(R.string.passcode_lock_change);
        }

        v = findViewById(R.id.iv_back);
        v.setOnClickListener(mOnClickListener);

        v = findViewById(R.id.btn_confirm);
        v.setOnClickListener(mOnClickListener);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.btn_confirm:
                confirm();
                break;

            default:
                break;
            }
        }
    };

    private void confirm() {
        EditText et = (EditText) findViewById(R.id.et_password);
        String password = et.getText().toString().trim();
        EditText etPasswordAgain = (EditText) findViewById(R.id.et_password_again);
        String passwordAgain = etPasswordAgain.getText().toString().trim();

        // Rejects empty input and anything shorter than 4 characters after trimming; e.g. "  12 "
        // trims to "12", length 2, and fails here before the match check.
        if (StringUtil.isEmpty(password) || password.length() < 4) {
            NormalUtil.showToast(mBaseA, R.string.set_passcode_err1);
        } else if (!password.equals(passwordAgain)) {
            NormalUtil.showToast(mBaseA, R.string.set_passcode_err2);
        } else {
            // Only reached when both checks pass; PasscodeActivity re-reads the stored value in
            // onResume to update its set/change label.
            ShareManager.setPassword(this, password);
            finish();
        }
    }
}
