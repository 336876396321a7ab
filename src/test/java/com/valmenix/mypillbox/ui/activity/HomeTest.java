/*
 * Exercises the home screen under Robolectric: the dose list, marking a dose taken from its status
 * icon, the not-enough-supply dialog, the navigation buttons, the banner, and the back press that
 * exits only on its second use. reset() runs before and after each test. addMedication stores a
 * one-slot daily medication and settles so its doses exist. row() forces a layout so the list has
 * child views to search.
 */
package com.valmenix.mypillbox.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valmenix.mypillbox.Jobs;
import com.valmenix.mypillbox.R;
import com.valmenix.mypillbox.data.database.AlertSet;
import com.valmenix.mypillbox.data.database.MedicationSet;
import com.valmenix.mypillbox.data.entity.AlertEntity;
import com.valmenix.mypillbox.data.entity.MedicationEntity;
import com.valmenix.mypillbox.data.entity.TimeScheduleEntity;
import com.valmenix.mypillbox.manager.GlobalManager;
import com.valmenix.mypillbox.util.normal.TimeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** The app keeps a singleton cache and a launch flag in statics; each test starts clean. */
    @Before
    @After
    public void reset() {
        Jobs.fresh();
    }

    /** A daily medication of the current patient with one dose at 23:59, today's last minute. */
    static MedicationEntity addMedication(Context c, String name, double left) throws Exception {
        MedicationEntity med = new MedicationEntity();
        med.setName(name);
        med.setLeft(left);
        // The medication belongs to whichever patient GlobalManager currently returns.
        med.setPatientId(GlobalManager.getPatient(c, false).getId());
        TimeScheduleEntity slot = new TimeScheduleEntity();
        // Slot 47 is the last half-hour (23:30). Time2 "2359" holds the exact minute, and the list
        // shows that minute.
        slot.setTime(47);
        slot.setTime2("2359");
        med.setTimeSchedules(Collections.singletonList(slot));
        GlobalManager.addMedication(c, med);
        Jobs.settle();
        return med;
    }

    /** The laid-out row of a list whose tv_name shows the name, or null. */
    public static View row(Activity a, int listId, String name) {
        ListView lv = (ListView) a.findViewById(listId);
        // Robolectric does not lay views out on its own. Measuring and laying out at 480×800
        // creates the row children; rows without a tv_name are skipped.
        lv.measure(0, 0);
        lv.layout(0, 0, 480, 800);
        for (int i = 0; i < lv.getChildCount(); i++) {
            TextView tv = (TextView) lv.getChildAt(i).findViewById(R.id.tv_name);
            if (tv != null && name.equals(tv.getText().toString())) {
                return lv.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void doseListOpensAndMarksDoseTaken() throws Exception {
        HomeActivity home = Jobs.launchHome();
        // With no medication stored, the empty view is visible.
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_empty).getVisibility());
        MedicationEntity med = addMedication(home, "Aspirin", 30);

        View row = row(home, R.id.lv_alert, "Aspirin");
        assertEquals("23:59", ((TextView) row.findViewById(R.id.tv_time)).getText().toString());
        row.findViewById(R.id.rl_content).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(AlertDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Aspirin", ((AlertEntity) detail.getSerializableExtra("extra_alert")).getName());

        // Tapping the status icon marks the dose taken. The row is then fetched again, because the
        // list may rebind or replace the old view.
        row.findViewById(R.id.iv_status).performClick();
        ImageView status = (ImageView) row(home, R.id.lv_alert, "Aspirin").findViewById(R.id.iv_status);
        assertEquals(R.drawable.icon_taken, shadowOf(status.getDrawable()).getCreatedFromResId());
        Jobs.settle();
        AlertEntity dose = AlertSet.getDayAlertsByPatientId(home, med.getPatientId(),
                TimeUtil.getDayTimestamp(System.currentTimeMillis())).get(0);
        assertTrue(dose.isCheck() && dose.getStatus() == 0);
        // Taking one dose lowers the supply from 30 to 29.
        assertEquals(29, MedicationSet.getMedicationById(home, med.getId()).getLeft(), 0.001);
        // Once the only dose is taken, the empty view shows again.
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_empty).getVisibility());
    }

    @Test
    public void shortSupplyShowsNotEnoughDialogAndTakesNothing() throws Exception {
        HomeActivity home = Jobs.launchHome();
        // A supply of 0 makes the row show its tv_left warning.
        MedicationEntity med = addMedication(home, "Zinc", 0);
        View row = row(home, R.id.lv_alert, "Zinc");
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_left).getVisibility());
        // With nothing left, the tap opens the not-enough dialog, and the dose stays unchecked.
        row.findViewById(R.id.iv_status).performClick();
        Jobs.settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.alert_not_enough_title), shadowOf(dialog).getTitle().toString());
        assertFalse(AlertSet.getLatestValidAlertByMedicationId(home, med.getId()).isCheck());
        // Tapping the row content also opens a new dialog rather than starting the detail screen.
        row.findViewById(R.id.rl_content).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != dialog);
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void buttonsBannerAndBackTwice() throws Exception {
        HomeActivity home = Jobs.launchHome();
        // buttons[i] must open screens[i]; the two arrays are kept in the same order.
        int[] buttons = {R.id.rl_patient, R.id.iv_setting, R.id.btn_medications, R.id.btn_alert,
                R.id.btn_history, R.id.btn_doctor_notes};
        Class<?>[] screens = {PatientsActivity.class, SettingActivity.class, MedicationActivity.class,
                AlertActivity.class, HistoryActivity.class, DoctorNotesActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(),
                    shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }

        ImageView banner = (ImageView) home.findViewById(R.id.adBannerPic);
        assertNotNull(banner.getDrawable());
        // The banner opens a Play Store details URL through ACTION_VIEW.
        banner.performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().contains("play.google.com/store/apps/details"));

        // The first back press only shows the next_time_out toast; the second one finishes the
        // activity.
        home.onBackPressed();
        assertEquals(home.getString(R.string.next_time_out), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
