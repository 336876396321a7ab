/*
 * Walks the settings screen opened from Home, picks values from each list dialog and checks both
 * the row text and the stored preference. The settings field is set once by the test and read by
 * the pick and next helpers, so those helpers can only run after it is assigned. The custom snooze
 * path goes through the shared editor with a result round trip, and the editor clears a value
 * above 60. The share, feedback, backup and passcode rows are each checked through the next intent
 * the screen starts. At the end, a dose added on Home shows its time in the 12-hour format picked
 * earlier.
 */
package com.valmenix.mypillbox.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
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
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    @After
    public void reset() {
        Jobs.fresh();
    }

    /**
     * Shared by the helpers and assigned inside the test.
     */
    private SettingActivity settings;

    /** Taps a row and picks an item from the list dialog it opens; returns the row's value text. */
    private String pick(int row, int item, int valueView) {
        // clickOnItem takes a list position, so item is an index into the dialog's items.
        settings.findViewById(row).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return ((TextView) settings.findViewById(valueView)).getText().toString();
    }

    /**
     * Each call removes the next started intent from the queue, so each row tap is paired with one
     * call.
     */
    private Intent next() {
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void settingsAreStoredAndShown() throws Exception {
        HomeActivity home = Jobs.launchHome();
        home.findViewById(R.id.iv_setting).performClick();
        settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Before any pick, the snooze row shows the default "10 min".
        assertEquals("10 min", ((TextView) settings.findViewById(R.id.tv_snooze_during)).getText().toString());

        // Position 1 is stored as the notification remind type.
        assertEquals("Notification", pick(R.id.rl_reminder_type, 1, R.id.tv_reminder_type));
        assertEquals(ShareManager.REMIND_TYPE_NOTIFICATION, ShareManager.getRemindType(settings));
        assertEquals("15 min", pick(R.id.rl_snooze_during, 2, R.id.tv_snooze_during));
        // Position 3 shows "4 times" but the stored count is 3, so the count is stored as the
        // position and the text shows it plus one.
        assertEquals("4 times", pick(R.id.rl_sound_count, 3, R.id.tv_sound_count));
        assertEquals(3, ShareManager.getSoundCount(settings));
        assertEquals("yyyy-MM-dd", pick(R.id.rl_date_format, 4, R.id.tv_date_format));
        assertEquals("hh:mm a", pick(R.id.rl_time_format, 1, R.id.tv_time_format));
        // The date format is stored as the same pattern text the row shows.
        assertEquals("yyyy-MM-dd", ShareManager.getDateFormat(settings));

        // Custom snooze: more than 60 is refused by the editor, 45 is taken.
        pick(R.id.rl_snooze_during, 6, R.id.tv_snooze_during);
        // Position 6 on the snooze list opens the editor for a result instead of setting a value.
        Intent in = shadowOf(settings).getNextStartedActivityForResult().intent;
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, in).setup().get();
        EditText et = (EditText) editor.findViewById(R.id.et);
        // The editor opens holding the current snooze of 15.
        assertEquals("15", et.getText().toString());
        // Replacing the first character stands in for typing over the selected "1": "15" becomes
        // "45".
        et.getText().replace(0, 1, "4"); // the 1 selected and 4 typed
        assertEquals("45", et.getText().toString());
        et.setText("75");
        // Setting "75" leaves the field empty, so a value above 60 never stays in the editor.
        assertEquals("", et.getText().toString());
        et.setText("45");
        editor.findViewById(R.id.iv_complete).performClick();
        // This time the editor's own result intent is passed back, and the screen reads the new
        // value from it: 45 is shown and stored.
        shadowOf(settings).receiveResult(in, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertEquals("45 min", ((TextView) settings.findViewById(R.id.tv_snooze_during)).getText().toString());
        assertEquals(45, ShareManager.getSnoozeTime(settings));

        // Vibrate starts on, so one tap turns it off and sets the off icon.
        settings.findViewById(R.id.iv_vibrate).performClick();
        assertFalse(ShareManager.isVibrate(settings));
        assertEquals(R.drawable.icon_passcode_turn_off,
                shadowOf(settings.findViewById(R.id.iv_vibrate).getBackground()).getCreatedFromResId());

        settings.findViewById(R.id.tv_share).performClick();
        // Share starts a chooser, and the real send intent sits in its EXTRA_INTENT.
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.valmenix.mypillbox"));
        settings.findViewById(R.id.tv_feedback).performClick();
        Intent mail = next();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        settings.findViewById(R.id.tv_data_backup).performClick();
        assertEquals(BackupActivity.class.getName(), next().getComponent().getClassName());
        settings.findViewById(R.id.tv_passcode_lock).performClick();
        assertEquals(PasscodeActivity.class.getName(), next().getComponent().getClassName());

        // The dose list now shows the 12-hour time format.
        HomeTest.addMedication(home, "Aspirin", 30);
        // The new dose row shows "11:59 PM", following the "hh:mm a" pattern picked at position 1.
        View row = HomeTest.row(home, R.id.lv_alert, "Aspirin");
        assertEquals("11:59 PM", ((TextView) row.findViewById(R.id.tv_time)).getText().toString());
    }
}
