/*
 * Settings screen for the passcode lock. A toggle image flips the stored lock flag in ShareManager
 * and redraws its on/off drawable, a row opens PasscodeSetActivity, and the back image finishes
 * the screen. The toggle is drawn in onCreate and again after every tap. The set/change label is
 * refreshed in onResume, so it reflects a passcode saved in PasscodeSetActivity once the user
 * returns.
 */
package com.valmenix.mypillbox.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valmenix.mypillbox.R;
import com.valmenix.mypillbox.manager.ShareManager;
import com.valmenix.mypillbox.util.normal.StringUtil;

public class PasscodeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passcode);

        initViews();
        refreshTurnPassword();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to this screen, so after PasscodeSetActivity stores a passcode the
        // row reads "change" instead of "set".
        refreshPasswordSet();
    }

    private void initViews() {
        View v;

        v = findViewById(R.id.iv_passcode_turn);
        v.setOnClickListener(mOnClickListener);

        v = findViewById(R.id.rl_passcode_set);
        v.setOnClickListener(mOnClickListener);

        v = findViewById(R.id.iv_back);
        v.setOnClickListener(mOnClickListener);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.iv_passcode_turn:
                // Reads the stored flag and writes its negation, so the toggle keeps no local
                // state; the image is then redrawn from storage.
                boolean turn = ShareManager.isPasswordTurn(mBaseA);
                ShareManager.setPasswordTurn(mBaseA, !turn);
                refreshTurnPassword();
                break;

            case R.id.rl_passcode_set:
                Intent intent = new Intent(mBaseA, PasscodeSetActivity.class);
                startActivity(intent);
                break;

            case R.id.iv_back:
                finish();
                break;

            default:
                break;
            }
        }
    };

    private void refreshTurnPassword() {
        boolean turn = ShareManager.isPasswordTurn(this);
        View v = findViewById(R.id.iv_passcode_turn);
        v.setBackgroundResource(turn ? R.drawable.icon_passcode_turn_on
                : R.drawable.icon_passcode_turn_off);
    }

    private void refreshPasswordSet() {
        TextView tv = (TextView) findViewById(R.id.tv_passcode_set);
        String password = ShareManager.getPassword(mBaseA);

        // An empty stored passcode means none has been set, so the row offers setting one;
        // otherwise it offers changing it.
        if (StringUtil.isEmpty(password)) {
            tv.setText(R.string.passcode_lock_set);
        } else {
            tv.setText(R.string.passcode_lock_change);
        }
    }
}
