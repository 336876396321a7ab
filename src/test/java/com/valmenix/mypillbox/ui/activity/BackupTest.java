/*
 * Tests the backup screen end to end. Data for two patients are built with the HistoryTest and
 * DoctorNotesTest helpers, saved to external storage, offered by e-mail, wiped from all four
 * tables and then restored. data flattens the stored patients, medications, appointments and past
 * doses into sorted strings, so the state before backup and after restore can be compared with one
 * equality. The restored data are then checked on the doctor-notes and history screens. Last,
 * restore is shown to refuse when the backup file is gone.
 */
package com.valmenix.mypillbox.ui.activity;

import static com.valmenix.mypillbox.ui.activity.HistoryTest.DAY;
import static com.valmenix.mypillbox.ui.activity.HistoryTest.add;
import static com.valmenix.mypillbox.ui.activity.HistoryTest.home;
import static com.valmenix.mypillbox.ui.activity.HistoryTest.medication;
import static com.valmenix.mypillbox.ui.activity.HistoryTest.take;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.valmenix.mypillbox.Jobs;
import com.valmenix.mypillbox.R;
import com.valmenix.mypillbox.data.database.AlertSet;
import com.valmenix.mypillbox.data.database.AppointmentSet;
import com.valmenix.mypillbox.data.database.MedicationSet;
import com.valmenix.mypillbox.data.database.PatientSet;
import com.valmenix.mypillbox.data.entity.AlertEntity;
import com.valmenix.mypillbox.data.entity.AppointEntity;
import com.valmenix.mypillbox.data.entity.MedicationEntity;
import com.valmenix.mypillbox.manager.GlobalManager;
import com.valmenix.mypillbox.ui.widget.DayView;
import com.valmenix.mypillbox.util.normal.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    /** Every stored patient, medication, past dose and appointment, as text. */
    static List<String> data(Context c) {
        List<String> rows = new ArrayList<String>();
        // Today's date as a yyyyMMdd number, the same form getTimeDay2 returns, so day order
        // matches numeric order; only doses of earlier days are listed, and today's doses play no
        // part in the comparison.
        long today = Long.parseLong(TimeUtil.getStringByStamp(System.currentTimeMillis(), "yyyyMMdd"));
        for (AlertEntity a : AlertSet.getAllAlerts(c)) {
            if (a.getTimeDay2() < today) {
                rows.add("dose " + a.getPatientId() + " " + a.getMedicationId() + " " + a.getTimeDay2() + " "
                        + a.getTime2() + " " + a.isCheck() + " " + a.getStatus() + " " + a.getFeel() + " "
                        + a.getMemo() + " " + a.getDuring() + " " + a.getDuringExtra());
            }
        }
        for (MedicationEntity m : MedicationSet.getAllMedications(c)) {
            rows.add("med " + m.getId() + " " + m.getPatientId() + " " + m.getName() + " " + m.getLeft());
        }
        for (AppointEntity a : AppointmentSet.getAllAppointment(c)) {
            rows.add("appointment " + a.getPatientId() + " " + a.getName() + " " + a.getTimestamp());
        }
        rows.add("patients " + PatientSet.getPatients(c).size());
        // Sorting makes the list independent of the order in which each table returns its rows.
        Collections.sort(rows);
        return rows;
    }

    @Test
    public void backUpEmailAndRestoreEverything() throws Exception {
        HomeActivity home = home();
        MedicationEntity pills = medication("Aspirin", 3, MedicationEntity.INTERVAL_DAILY, 16, 40);
        pills.setDuring(MedicationEntity.DURING_X_DAY);
        pills.setDuringExtra(10);
        add(pills);
        MedicationEntity hourly = medication("Insulin", 2, MedicationEntity.INTERVAL_EVERY_X_HOURS);
        hourly.setIntervalExtra("8,");
        add(hourly);
        long yesterday = TimeUtil.getDayTimestamp(System.currentTimeMillis() - DAY);
        for (AlertEntity a : AlertSet.getDayAlertsByPatientId(home, 1, yesterday)) { // 2 + 3 doses
            take(a, "dose " + a.getTime2());
        }
        DoctorNotesActivity notes = DoctorNotesTest.openNotes(home).get();
        DoctorNotesTest.addNote(notes, "Dr. Kim", System.currentTimeMillis() + 2 * DAY, 0);
        // The medication and note after this are made with a second patient present, and their
        // rows are part of the snapshot.
        GlobalManager.addPatient(home, "Ann");
        add(medication("Vitamin", 1, MedicationEntity.INTERVAL_DAILY, 20));
        notes = DoctorNotesTest.openNotes(home).get();
        DoctorNotesTest.addNote(notes, "Dr. Lee", System.currentTimeMillis() - DAY, 3);
        List<String> before = data(home);

        // Without mounted external storage the backup is refused with a toast; mounting it through
        // ShadowEnvironment lets the second tap write the file.
        BackupActivity backup = Robolectric.buildActivity(BackupActivity.class).setup().get();
        backup.findViewById(R.id.ll_backup_sd).performClick();
        assertEquals(backup.getString(R.string.no_sd_card), ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        backup.findViewById(R.id.ll_backup_sd).performClick();
        Jobs.settle();
        assertEquals(backup.getString(R.string.backup_complete), ShadowToast.getTextOfLatestToast());
        assertTrue(HistoryTest.text(backup, R.id.tv_restore_prompt).startsWith("Last backup: "));

        backup.findViewById(R.id.btn_backup_email).performClick();
        Jobs.settle();
        Intent send = shadowOf(backup).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The e-mail intent attaches the backup file by a file URI under the external storage
        // directory.
        File file = new File(Environment.getExternalStorageDirectory(), "mypillbox/pillbox_backup.xls");
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Lose everything, then restore from the card.
        AlertSet.clear(home);
        MedicationSet.clear(home);
        AppointmentSet.clear(home);
        PatientSet.clear(home);
        backup.findViewById(R.id.ll_restore).performClick();
        Jobs.settle();
        assertEquals(backup.getString(R.string.restore_complete), ShadowToast.getTextOfLatestToast());
        // The restored rows, dose details included, equal the snapshot taken before the backup.
        assertEquals(before, data(home));

        // The screens show the restored data: the first patient's doctor notes and history.
        ListView lv = (ListView) DoctorNotesTest.openNotes(home).get().findViewById(R.id.lv_appointment);
        assertEquals("Dr. Kim", ((AppointEntity) lv.getAdapter().getItem(0)).getName());
        HistoryActivity his = HistoryTest.openHistory(home);
        ViewPager vp = (ViewPager) his.findViewById(R.id.vp);
        DayView day = HistoryTest.cell(HistoryTest.page(vp, yesterday), yesterday);
        assertEquals(2, HistoryTest.field(day, "mCheckStatus")); // all taken
        day.performClick();
        HistoryTest.idle();
        // Tapping the day lists the five doses taken yesterday, two and three from the first two
        // medications.
        assertEquals(5, ((ListView) his.findViewById(R.id.lv_history)).getAdapter().getCount());

        // With the file deleted, restore answers at once with the prompt toast, and the test does
        // not settle jobs before checking it.
        assertTrue(file.delete());
        backup.findViewById(R.id.ll_restore).performClick();
        assertEquals(backup.getString(R.string.restore_prompt), ShadowToast.getTextOfLatestToast());
    }
}
