/*
 * Drives the passcode lock through the real screens: Home opens Settings, Settings opens the
 * passcode screen, and that screen opens the editor that stores a code. Each hop builds the next
 * activity from the intent the previous one started, so a broken navigation step fails here first.
 * After a code is stored and the lock is switched on, a launcher intent goes to the confirm gate,
 * which must refuse a wrong code and forward the right one to Home with the launch extras.
 * Switching the lock off again makes the gate pass straight through.
 */
package com.valmenix.mypillbox.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.valmenix.mypillbox.Jobs;
import com.valmenix.mypillbox.R;
import com.valmenix.mypillbox.manager.ShareManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasscodeTest {

    /**
     * Both annotations sit on the one method, so Jobs.fresh() runs before and after each test.
     */
    @Before
    @After
    public void reset() {
        Jobs.fresh();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }
    /**
     * Fills both fields, taps confirm and returns the latest toast text. When a code is accepted
     * with no toast, this returns an earlier toast or null, so callers check the result only in
     * the refused cases.
     */
    private static String toastAfterSet(PasscodeSetActivity set, String first, String again) {
        type(set, R.id.et_password, first);
        type(set, R.id.et_password_again, again);
        set.findViewById(R.id.btn_confirm).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void setPasscodeTurnItOnAndLauncherAsksForIt() throws Exception {
        // setup() takes Home through create, start and resume, so its click listeners are live
        // before the settings icon is tapped.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                new Intent()).setup();
        home.get().findViewById(R.id.iv_setting).performClick();
        Activity settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.tv_passcode_lock).performClick();
        ActivityController<PasscodeActivity> passcode = Robolectric.buildActivity(PasscodeActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup();
        TextView setRow = (TextView) passcode.get().findViewById(R.id.tv_passcode_set);
        // With no code stored yet, the row offers to set one.
        assertEquals(settings.getString(R.string.passcode_lock_set), setRow.getText().toString());

        passcode.get().findViewById(R.id.rl_passcode_set).performClick();
        PasscodeSetActivity set = Robolectric.buildActivity(PasscodeSetActivity.class,
                shadowOf(passcode.get()).getNextStartedActivity()).setup().get();
        // The same three-digit code in both fields is refused with the first error, before the two
        // entries are compared.
        assertEquals(set.getString(R.string.set_passcode_err1), toastAfterSet(set, "123", "123"));
        // Four digits that differ are refused with the second error, and the screen stays open.
        assertEquals(set.getString(R.string.set_passcode_err2), toastAfterSet(set, "1234", "1235"));
        assertFalse(set.isFinishing());
        // The padded " 1234 " is accepted and read back as "1234", so surrounding spaces are
        // dropped before the comparison and the save.
        toastAfterSet(set, "1234", " 1234 ");
        assertTrue(set.isFinishing());
        assertEquals("1234", ShareManager.getPassword(set));
        // The row label changes only after the pause and resume, which make the screen read the
        // stored state again.
        passcode.pause().resume();
        assertEquals(settings.getString(R.string.passcode_lock_change), setRow.getText().toString());

        // The first tap on the toggle turns the lock on, stores that flag and swaps the icon to
        // the on drawable.
        passcode.get().findViewById(R.id.iv_passcode_turn).performClick();
        assertTrue(ShareManager.isPasswordTurn(set));
        assertEquals(R.drawable.icon_passcode_turn_on,
                shadowOf(passcode.get().findViewById(R.id.iv_passcode_turn).getBackground()).getCreatedFromResId());
        home.destroy();

        // The launcher now asks: a wrong code stays, the right one opens Home with the extras.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .putExtra("extra_notification_type", HomeActivity.NOTIFICATION_TYPE_APPOINT)
                .putExtra("extra_patient_id", 1);
        // The gate starts nothing on create while the lock is on, and waits for a code.
        PasscodeConfirmActivity gate = Robolectric.buildActivity(PasscodeConfirmActivity.class, main)
                .setup().get();
        assertNull(shadowOf(gate).getNextStartedActivity());
        type(gate, R.id.et_password, "4321");
        gate.findViewById(R.id.btn_confirm).performClick();
        // A wrong code shows the error toast and leaves the gate open.
        assertEquals(gate.getString(R.string.passcode_confirm_err), ShadowToast.getTextOfLatestToast());
        assertFalse(gate.isFinishing());
        type(gate, R.id.et_password, "1234");
        gate.findViewById(R.id.btn_confirm).performClick();
        // The right code starts Home and carries over the notification extras from the launch
        // intent, checked here with the appointment type.
        Intent next = shadowOf(gate).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(HomeActivity.NOTIFICATION_TYPE_APPOINT, next.getIntExtra("extra_notification_type", 0));
        assertTrue(gate.isFinishing());

        // Turned off again, the launcher goes straight to Home.
        passcode.get().findViewById(R.id.iv_passcode_turn).performClick();
        // The second tap on the toggle turns the lock off, so a gate built even from an empty
        // intent starts Home at once.
        gate = Robolectric.buildActivity(PasscodeConfirmActivity.class, new Intent()).setup().get();
        assertEquals(HomeActivity.class.getName(),
                shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
    }
}
