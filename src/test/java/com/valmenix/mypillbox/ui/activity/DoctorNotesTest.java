/*
 * Tests the doctor-notes screens and appointment alerts. openNotes reaches the notes list from
 * home and returns its controller, so a test can pause and resume the screen to reload the list.
 * addNote fills and saves the add screen through its date and time pickers and its alert-type
 * choice. One test adds, edits and deletes appointments and checks the list order. The other
 * starts AlarmService and calls AlarmReceiver directly to see an appointment raise an alert
 * pop-up.
 */
package com.valmenix.mypillbox.ui.activity;

import static com.valmenix.mypillbox.ui.activity.HistoryTest.DAY;
import static com.valmenix.mypillbox.ui.activity.HistoryTest.home;
import static com.valmenix.mypillbox.ui.activity.HistoryTest.idle;
import static com.valmenix.mypillbox.ui.activity.HistoryTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.valmenix.mypillbox.Jobs;
import com.valmenix.mypillbox.R;
import com.valmenix.mypillbox.data.entity.AppointEntity;
import com.valmenix.mypillbox.manager.AlarmReceiver;
import com.valmenix.mypillbox.manager.AlarmService;
import com.valmenix.mypillbox.ui.widget.TimeView;

import com.valmenix.mypillbox.util.normal.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DoctorNotesTest {

    /**
     * Returns the controller rather than the activity, so callers can drive pause and resume
     * themselves.
     */
    static ActivityController<DoctorNotesActivity> openNotes(HomeActivity home) {
        home.findViewById(R.id.btn_doctor_notes).performClick();
        return Robolectric.buildActivity(DoctorNotesActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
    }

    /** Adds an appointment on the screen: doctor, memo, date and time pickers, alert type. */
    static void addNote(DoctorNotesActivity notes, String doctor, long when, int alertType) {
        notes.findViewById(R.id.iv_add).performClick();
        AddDoctorNotesActivity add = Robolectric.buildActivity(AddDoctorNotesActivity.class,
                shadowOf(notes).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.et_doctor_name)).setText(doctor);
        ((EditText) add.findViewById(R.id.et_memo)).setText("memo " + doctor);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(when);
        add.findViewById(R.id.rl_date).performClick(); // the pickers' wheels, then OK
        Dialog d = ShadowDialog.getLatestDialog();
        TimeView tv = (TimeView) d.findViewById(R.id.tv);
        tv.setYear(c.get(Calendar.YEAR));
        // Calendar months count from 0, so adding 1 gives the 1-to-12 month the picker expects.
        tv.setMonth(c.get(Calendar.MONTH) + 1);
        tv.setDay(c.get(Calendar.DAY_OF_MONTH));
        d.findViewById(R.id.btn_confirm).performClick();
        add.findViewById(R.id.rl_time).performClick();
        d = ShadowDialog.getLatestDialog();
        tv = (TimeView) d.findViewById(R.id.tv);
        tv.setHour(c.get(Calendar.HOUR_OF_DAY));
        tv.setMinute(c.get(Calendar.MINUTE));
        d.findViewById(R.id.btn_confirm).performClick();
        add.findViewById(R.id.rl_alert).performClick();
        // alertType is the position picked in the alert list: the tests expect 0 to show as 5
        // minutes before and 1 to ring 15 minutes before.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(alertType);
        // Back saves the appointment and closes the add screen; the assertion fails if the screen
        // stays open.
        add.findViewById(R.id.iv_back).performClick();
        assertTrue(add.isFinishing());
    }

    @Test
    public void addEditDeleteAppointmentsUpcomingFirst() throws Exception {
        HomeActivity home = home();
        ActivityController<DoctorNotesActivity> screen = openNotes(home);
        DoctorNotesActivity notes = screen.get();
        assertEquals("Me's Doctor Notes", text(notes, R.id.tv_title));
        assertEquals(View.VISIBLE, notes.findViewById(R.id.rl_empty).getVisibility());

        // No doctor name: asks to discard, saves nothing.
        notes.findViewById(R.id.rl_empty).performClick();
        AddDoctorNotesActivity add = Robolectric.buildActivity(AddDoctorNotesActivity.class,
                shadowOf(notes).getNextStartedActivity()).setup().get();
        // With no doctor name, back asks to discard and keeps the screen open until the dialog's
        // OK is pressed.
        add.onBackPressed();
        AlertDialog discard = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(add.getString(R.string.appointment_giveup_mes), shadowOf(discard).getMessage());
        assertFalse(add.isFinishing());
        discard.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(add.isFinishing());

        long now = System.currentTimeMillis();
        addNote(notes, "Dr. Past", now - 3 * DAY, 2);
        addNote(notes, "Dr. Lee", now + 5 * DAY, 3);
        addNote(notes, "Dr. Kim", now + 2 * DAY, 0);
        // The checks below rely on pause and resume making the notes screen reload its list.
        screen.pause().resume();
        idle();
        ListView lv = (ListView) notes.findViewById(R.id.lv_appointment);
        // Upcoming appointments come first, soonest first, and the past one after them.
        String[] order = {"Dr. Kim", "Dr. Lee", "Dr. Past"};
        for (int i = 0; i < 3; i++) {
            assertEquals(order[i], ((AppointEntity) lv.getAdapter().getItem(i)).getName());
        }
        View first = lv.getChildAt(0);
        assertEquals("memo Dr. Kim", text(first, R.id.tv_notes));
        assertEquals("5 minutes before", text(first, R.id.tv_alert));
        assertEquals(TimeUtil.getStringByStamp(now + 2 * DAY, "MM/dd/yy HH:mm"),
                text(first, R.id.tv_date) + " " + text(first, R.id.tv_time));

        // Edit Dr. Lee by tapping the row: new memo, alert off.
        lv.getChildAt(1).performClick();
        Intent editIntent = shadowOf(notes).getNextStartedActivity();
        AddDoctorNotesActivity edit = Robolectric.buildActivity(AddDoctorNotesActivity.class, editIntent).setup().get();
        assertEquals("Edit Appointment", text(edit, R.id.tv_title));
        assertEquals("Dr. Lee", text(edit, R.id.et_doctor_name));
        ((EditText) edit.findViewById(R.id.et_memo)).setText("bring x-rays");
        // Turning the alert switch off hides that row's alert line.
        edit.findViewById(R.id.iv_alert_switch).performClick();
        edit.findViewById(R.id.iv_back).performClick();
        screen.pause().resume();
        idle();
        View lee = lv.getChildAt(1);
        assertEquals("bring x-rays", text(lee, R.id.tv_notes));
        assertEquals(View.GONE, lee.findViewById(R.id.tv_alert).getVisibility());

        // Delete it.
        edit = Robolectric.buildActivity(AddDoctorNotesActivity.class, editIntent).setup().get();
        edit.findViewById(R.id.iv_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(edit.isFinishing());
        screen.pause().resume();
        idle();
        // Two appointments remain, and the past one is second.
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("Dr. Past", ((AppointEntity) lv.getAdapter().getItem(1)).getName());
    }

    @Test
    public void appointmentAlertRingsThroughAlarmServiceAtChosenTimeBefore() throws Exception {
        HomeActivity home = home();
        DoctorNotesActivity notes = openNotes(home).get();
        long now = System.currentTimeMillis();
        if (now % 60000 > 45000) { // keep the whole job inside one minute
            // For example, at 50 s into the minute this sleeps 10500 ms, so the test resumes 500
            // ms into the next minute.
            Thread.sleep(60500 - now % 60000);
            now = System.currentTimeMillis();
        }
        addNote(notes, "Dr. Kim", now + 15 * 60000L, 1); // rings 15 minutes before
        addNote(notes, "Dr. Lee", now + 30 * 60000L, 1); // rings in 15 minutes

        Robolectric.buildService(AlarmService.class).create();
        Jobs.settle();
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what the service's start-up checks raised
        }
        // Calling the receiver directly stands in for the alarm firing; only the appointment whose
        // alert time is now, the one 15 minutes ahead, is expected to ring.
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));
        idle();
        Intent ring = shadowOf(app).getNextStartedActivity();
        assertEquals(AlertDialogActivity.class.getName(), ring.getComponent().getClassName());
        String msg = ring.getStringExtra("extra_msg"); // the time, with the date when not today
        // The message must end with that appointment's HH:mm followed by a period.
        assertTrue(msg, msg.startsWith("Me has a doctor appointment at ") && msg.endsWith(
                TimeUtil.getStringByStamp(now + 15 * 60000L, "HH:mm") + "."));
    }
}
