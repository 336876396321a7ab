/*
 * Covers the patient list from Home: adding, renaming, selecting and deleting patients, and the
 * name editor's checks. The edit helper stands in for the framework's result delivery, and it
 * sends RESULT_OK back only when the editor closed itself, so a refused name leaves the list
 * untouched. The longPress helper makes real touch events and moves the paused main looper forward
 * past the long-press timeout, which brings up the row menu. The main test runs in order, and each
 * step relies on the last: Anna gets data, is renamed to Anne, Me is selected, then Anne is
 * deleted together with everything linked to her.
 */
package com.valmenix.mypillbox.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.TextView;

import com.valmenix.mypillbox.Jobs;
import com.valmenix.mypillbox.R;
import com.valmenix.mypillbox.data.database.AlertSet;
import com.valmenix.mypillbox.data.database.AppointmentSet;
import com.valmenix.mypillbox.data.database.MedicationSet;
import com.valmenix.mypillbox.data.entity.AppointEntity;
import com.valmenix.mypillbox.manager.GlobalManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PatientsTest {

    /**
     * Both annotations sit on the one method, so Jobs.fresh() runs before and after each test.
     */
    @Before
    @After
    public void reset() {
        Jobs.fresh();
    }

    /**
     * Taps the patient row on Home and builds the list screen from the intent Home started.
     */
    private static PatientsActivity open(HomeActivity home) {
        home.findViewById(R.id.rl_patient).performClick();
        return Robolectric.buildActivity(PatientsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** Types a name into the editor the caller started and taps the check; returns the editor. */
    private static EditActivity edit(Activity caller, String name) {
        // Takes the intent the caller started for a result, so the caller must have just opened
        // the editor.
        Intent in = shadowOf(caller).getNextStartedActivityForResult().intent;
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, in).setup().get();
        EditText et = (EditText) editor.findViewById(R.id.et);
        et.setText(name);
        editor.findViewById(R.id.iv_complete).performClick();
        // Only an editor that closed itself counts as accepted. The result carries an empty Intent
        // rather than the editor's own result data.
        if (editor.isFinishing()) {
            shadowOf(caller).receiveResult(in, Activity.RESULT_OK, new Intent());
        }
        return editor;
    }

    /**
     * Looks the row up by name in the patient list; the deletion check expects null when no row
     * has that name.
     */
    private static View row(PatientsActivity patients, String name) {
        return HomeTest.row(patients, R.id.lv_patient, name);
    }

    /** A real long press on the row: finger down, held past the long-press timeout, lifted. */
    private static void longPress(View v) {
        // The down and up events share the same down time t, so the view treats them as one
        // gesture.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // idleFor moves the looper clock 100 ms past the system long-press timeout, so the pending
        // long-click callback runs while the finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        // idle() runs whatever the up event queued, such as the menu dialog being shown.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addRenameSelectAndDeletePatients() throws Exception {
        HomeActivity home = Jobs.launchHome();
        PatientsActivity patients = open(home);
        patients.findViewById(R.id.btn_add_patient).performClick();
        edit(patients, "Anna");
        // A newly added patient becomes the selected one, so the check mark moves from Me to Anna.
        assertEquals(View.VISIBLE, row(patients, "Anna").findViewById(R.id.iv_check).getVisibility());
        assertEquals(View.INVISIBLE, row(patients, "Me").findViewById(R.id.iv_check).getVisibility());

        // Anna's data: a medication with its doses and an appointment.
        int anna = GlobalManager.getPatient(patients, false).getId();
        // The medication and its doses go to Anna, since she is the current patient.
        HomeTest.addMedication(patients, "Aspirin", 30);
        AppointEntity appoint = new AppointEntity();
        appoint.setPatientId(anna);
        appoint.setPatientName("Anna");
        AppointmentSet.insertAppointment(patients, appoint);

        // Rename Anna: the list and her appointment follow.
        longPress(row(patients, "Anna"));
        assertFalse(patients.isFinishing());
        // While two patients exist the menu has two items. clickOnItem takes the activity's own
        // TYPE_EDIT_NAME constant as the list position.
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, shadowOf(menu).getItems().length);
        shadowOf(menu).clickOnItem(PatientsActivity.TYPE_EDIT_NAME);
        edit(patients, "Anne");
        assertNotNull(row(patients, "Anne"));
        // The rename also rewrites the patient name stored in her appointment, not only the list
        // row.
        assertEquals("Anne", AppointmentSet.getAppointmentByPatientId(patients, anna).get(0).getPatientName());

        // Select Me: the screen closes and Home's title follows.
        row(patients, "Me").performClick();
        // A plain tap on a row selects that patient and closes the list.
        assertTrue(patients.isFinishing());
        // Idling the main looper lets Home's update run before its title is read.
        shadowOf(Looper.getMainLooper()).idle();
        String title = ((TextView) home.findViewById(R.id.tv_patient_name)).getText().toString();
        assertEquals(home.getString(R.string.home_title, "Me"), title);

        // Delete Anne: her medications, doses and appointments go too.
        patients = open(home);
        // The list is reopened, because the previous one finished when Me was selected.
        longPress(row(patients, "Anne"));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(PatientsActivity.TYPE_DELETE);
        // Deletion effects are checked only after Jobs.settle().
        Jobs.settle();
        assertNull(row(patients, "Anne"));
        assertEquals(0, MedicationSet.getMedicationsByPatientId(patients, anna).size());
        assertEquals(0, AppointmentSet.getAppointmentByPatientId(patients, anna).size());
        // No alert at all may remain, because the only doses in this test were created for Anna's
        // medication.
        assertEquals(0, AlertSet.getAllAlerts(patients).size());

        // With one patient left, the menu offers rename only.
        longPress(row(patients, "Me"));
        // With one patient left, the menu drops the delete item and keeps only rename.
        assertEquals(1, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
    }

    @Test
    public void editorRefusesEmptyAndDuplicateNames() throws Exception {
        PatientsActivity patients = open(Jobs.launchHome());
        patients.findViewById(R.id.btn_add_patient).performClick();
        // A name of only spaces is refused with the empty prompt, and the editor stays open.
        EditActivity editor = edit(patients, "  ");
        assertEquals(patients.getString(R.string.edit_empty_prompt), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        patients.findViewById(R.id.btn_add_patient).performClick();
        // "Me" is refused because a patient of that name exists, so the count stays at one.
        editor = edit(patients, "Me");
        assertEquals(patients.getString(R.string.patient_exsit_prompt), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertEquals(1, GlobalManager.getPatients(patients).size());
    }
}
