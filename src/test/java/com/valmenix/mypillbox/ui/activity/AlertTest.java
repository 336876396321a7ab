/*
 * Tests the doses-by-day pager and the single-dose detail screen, and provides builders that the
 * other tests share. build makes a capsule medication, add stores it through GlobalManager and
 * settles, and med does both. Screen helpers find the shown pager page (rows), read joined
 * TextView texts (text), open a row's detail screen (open) and press OK in dialogs (confirm).
 * doses and left read the database back to check what the screens stored. Days are counted from
 * NOW, which is fixed when the class loads.
 */
package com.valmenix.mypillbox.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmenix.mypillbox.Jobs;
import com.valmenix.mypillbox.R;
import com.valmenix.mypillbox.data.database.AlertSet;
import com.valmenix.mypillbox.data.database.MedicationSet;
import com.valmenix.mypillbox.data.entity.AlertEntity;
import com.valmenix.mypillbox.data.entity.MedicationEntity;
import com.valmenix.mypillbox.data.entity.TimeScheduleEntity;
import com.valmenix.mypillbox.manager.GlobalManager;
import com.valmenix.mypillbox.ui.widget.TimeDialog;
import com.valmenix.mypillbox.util.normal.TimeUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Doses by day (AlertActivity) and recording a dose (AlertDetailActivity). */
@RunWith(RobolectricTestRunner.class)
public class AlertTest {
    static final int DAILY = MedicationEntity.INTERVAL_DAILY;
    /**
     * Captured once at class load; day and doses count whole days from this instant.
     */
    static final long NOW = System.currentTimeMillis();
    Context c = RuntimeEnvironment.getApplication();

    @Before
    public void fresh() {
        Jobs.fresh();
    }

    /** A capsule medication (one per step) of the current patient, started two days ago. */
    public static MedicationEntity build(Context c, String name, int interval, double left, int sound, String... times) {
        MedicationEntity m = new MedicationEntity();
        // The medication goes to whichever patient GlobalManager returns as current, so it follows
        // a patient added earlier in a test.
        m.setPatientId(GlobalManager.getPatient(c, false).getId());
        m.setName(name);
        m.setInterval(interval);
        m.setType(MedicationEntity.TYPE_CAPSULE);
        m.setUnit(MedicationEntity.UNIT_CAPSULES);
        m.setLeft(left);
        m.setSoundType(sound);
        m.setStartDay(TimeUtil.getXDayTimestamp(System.currentTimeMillis(), -2));
        // Each HHmm string becomes one schedule entry; passing no times gives a medication with no
        // scheduled time, as the as-needed medications here use.
        for (String t : times) {
            TimeScheduleEntity ts = new TimeScheduleEntity();
            ts.setTime2(t);
            m.getTimeSchedules().add(ts);
        }
        return m;
    }

    /** Enters the medication through the app's own code and lets its doses be made. */
    public static MedicationEntity add(Context c, MedicationEntity m) throws Exception {
        GlobalManager.addMedication(c, m);
        Jobs.settle();
        return m;
    }

    public static MedicationEntity med(Context c, String name, int interval, double left, int sound,
            String... times) throws Exception {
        return add(c, build(c, name, interval, left, sound, times));
    }

    /** The rows of the page the pager shows. */
    static ViewGroup rows(Activity a) {
        ViewPager vp = (ViewPager) a.findViewById(R.id.vp);
        for (int i = 0; i < vp.getChildCount(); i++) {
            // The pager keeps neighbouring pages as children; the shown page is the child at
            // currentItem times the pager width, for example 14400 for item 30 on a 480-pixel
            // pager. Returns null when no child sits at that offset.
            if (vp.getChildAt(i).getLeft() == vp.getCurrentItem() * vp.getWidth()) {
                return (ViewGroup) vp.getChildAt(i).findViewById(R.id.ll);
            }
        }
        return null;
    }

    /**
     * Joins the views' texts with single spaces in id order, so ids tv_time and tv_name read like
     * "08:00 Aspirin". v must be an Activity or a View, and each id must name a TextView, or the
     * cast throws ClassCastException.
     */
    public static String text(Object v, int... ids) {
        String s = "";
        for (int id : ids) {
            View t = v instanceof Activity ? ((Activity) v).findViewById(id) : ((View) v).findViewById(id);
            s += (s.isEmpty() ? "" : " ") + ((TextView) t).getText();
        }
        return s;
    }

    public static String day(int x) {
        return TimeUtil.getStringByStamp(TimeUtil.getXDayTimestamp(NOW, x), "MM/dd/yy");
    }

    static AlertActivity days() throws Exception {
        AlertActivity a = Robolectric.buildActivity(AlertActivity.class).setup().get();
        Jobs.settle();
        return a;
    }

    /**
     * The row index follows the screen order, in which an as-needed row comes before timed doses.
     */
    public static AlertDetailActivity open(AlertActivity a, int row) {
        rows(a).getChildAt(row).findViewById(R.id.rl_content).performClick();
        return Robolectric.buildActivity(AlertDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
    }

    static void click(Activity a, int... ids) {
        for (int id : ids) {
            a.findViewById(id).performClick();
        }
    }

    /** OK in the latest dialog; its listener runs from the main looper. */
    static void confirm() throws Exception {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Jobs.settle();
    }

    List<AlertEntity> doses(int x) {
        // Patient 1's stored doses for the day x days from NOW.
        return AlertSet.getDayAlertsByPatientId(c, 1, TimeUtil.getXDayTimestamp(NOW, x));
    }

    double left(MedicationEntity m) {
        return MedicationSet.getMedicationById(c, m.getId()).getLeft();
    }

    @Test
    public void pagesOfDaysListThePatientsDosesAndReload() throws Exception {
        med(c, "Aspirin", DAILY, 10, 0, "0800", "2000");
        med(c, "Ibuprofen", MedicationEntity.INTERVAL_ASNEEDED, 10, 0);
        AlertActivity a = days();
        assertEquals("Me's Doses Today " + day(-1) + " " + day(0) + " " + day(1),
                text(a, R.id.tv_title, R.id.tv_pre, R.id.tv_date, R.id.tv_next));
        ViewGroup ll = rows(a);
        // Three rows: the as-needed medication first, then the 08:00 and 20:00 Aspirin doses.
        assertEquals(3, ll.getChildCount());
        assertEquals("Ibuprofen", text(ll.getChildAt(0), R.id.tv_name));
        assertEquals("08:00 Aspirin 1 capsule(s) Not recorded",
                text(ll.getChildAt(1), R.id.tv_time, R.id.tv_name, R.id.tv_count, R.id.tv_status));

        click(a, R.id.tv_next);
        assertEquals(day(1), text(a, R.id.tv_date));
        click(a, R.id.tv_pre, R.id.tv_pre);
        assertEquals(day(-1), text(a, R.id.tv_date));
        ViewPager vp = (ViewPager) a.findViewById(R.id.vp);
        // The pager runs from item 0 to 60; the next arrow is hidden at the last item and the
        // previous arrow at the first.
        vp.setCurrentItem(60);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.tv_next).getVisibility());
        vp.setCurrentItem(0);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.tv_pre).getVisibility());

        // Item 30 is today. A medication added while the screen is open appears without reopening
        // it, placed by its 12:00 time between the two Aspirin rows.
        vp.setCurrentItem(30);
        med(c, "Vitamin D", DAILY, 10, 0, "1200");
        assertEquals("Vitamin D", text(rows(a).getChildAt(2), R.id.tv_name));
    }

    @Test
    public void recordADoseMovesTheSupplyAndTappingItAgainClearsIt() throws Exception {
        MedicationEntity m = med(c, "Aspirin", DAILY, 10, 0, "0800", "2000");
        AlertActivity a = days();
        AlertDetailActivity d = open(a, 0);
        click(d, R.id.rb_taken, R.id.rb_better, R.id.iv_add, R.id.iv_add, R.id.iv_reduce);
        // Starting from the scheduled one capsule, two adds and one reduce give 1 + 1 + 1 - 1 = 2.
        assertEquals("Aspirin 2", text(d, R.id.tv_name, R.id.tv_actual_count));
        ((TextView) d.findViewById(R.id.et_memo)).setText("with food");
        d.onBackPressed();
        Jobs.settle();
        AlertEntity dose = doses(0).get(0);
        // Taken is stored as status 0 and better as feel 2; the 2 capsules taken bring the supply
        // from 10 down to 8.
        assertEquals("0 2 2.0 with food", dose.getStatus() + " " + dose.getFeel() + " " + dose.getActualCount()
                + " " + dose.getMemo());
        assertEquals(8, left(m), 0);
        assertEquals("Taken 2 capsule(s)", text(rows(a).getChildAt(0), R.id.tv_status, R.id.tv_count));

        d = open(a, 0);
        assertTrue(d.findViewById(R.id.rb_taken).isSelected());
        // an amount edited on screen is not what clearing gives back
        click(d, R.id.iv_add, R.id.iv_add, R.id.rb_taken);
        confirm();
        // Clearing sets the status back to -1 and returns the 2 capsules recorded, not the 4 on
        // screen, so the supply is 10 again.
        assertEquals(-1, doses(0).get(0).getStatus());
        assertEquals(10, left(m), 0);
        assertEquals("Not recorded", text(rows(a).getChildAt(0), R.id.tv_status));
    }

    @Test
    public void amountIsCappedBySupplyAndADateAfterTomorrowIsRefused() throws Exception {
        med(c, "Aspirin", DAILY, 2, 0, "0800");
        AlertDetailActivity d = open(days(), 0);
        // With a supply of 2, the second add would ask for 3; the amount stays at 2 and a toast
        // says the supply is short.
        click(d, R.id.iv_add, R.id.iv_add);
        assertEquals("2", text(d, R.id.tv_actual_count));
        assertEquals(d.getString(R.string.add_medication_total_not_enough), ShadowToast.getTextOfLatestToast());

        String date = text(d, R.id.tv_actual_date);
        click(d, R.id.ll_actual_time);
        TimeDialog t = (TimeDialog) ShadowDialog.getLatestDialog();
        // Two days after NOW is later than tomorrow, so the dialog's choice is refused with a
        // toast and the shown date is kept.
        long after = TimeUtil.getXDayTimestamp(NOW, 2);
        t.setYear(TimeUtil.getYear(after));
        t.setMonth(TimeUtil.getMonth(after));
        t.setDay(TimeUtil.getDay(after));
        t.findViewById(R.id.btn_confirm).performClick();
        assertEquals(d.getString(R.string.alert_prompt), ShadowToast.getTextOfLatestToast());
        assertEquals(date, text(d, R.id.tv_actual_date));
    }

    @Test
    public void aPastDoseIsDeletedAndAnAsNeededDoseBecomesANewRow() throws Exception {
        MedicationEntity m = med(c, "Aspirin", DAILY, 10, 0, "0800");
        MedicationEntity prn = med(c, "Ibuprofen", MedicationEntity.INTERVAL_ASNEEDED, 10, 0);
        AlertActivity a = days();
        // On today's page row 1 is the Aspirin dose, and its delete button is hidden; on
        // yesterday's page the same row can be deleted.
        assertEquals(View.GONE, open(a, 1).findViewById(R.id.iv_delete).getVisibility());
        click(a, R.id.tv_pre);
        click(open(a, 1), R.id.iv_delete);
        confirm();
        assertEquals(0, doses(-1).size());
        // Yesterday keeps only the as-needed row, which has no stored dose.
        assertEquals(1, rows(a).getChildCount());

        click(a, R.id.tv_next);
        AlertDetailActivity d = open(a, 0);
        assertEquals("As needed", text(d, R.id.tv_time));
        click(d, R.id.rb_taken);
        d.onBackPressed();
        Jobs.settle();
        List<AlertEntity> rows = doses(0);
        // Today's stored doses are the Aspirin dose and the new as-needed one. Their order is not
        // relied on, so the taken one is picked by medication id.
        AlertEntity taken = rows.get(rows.get(0).getMedicationId() == prn.getId() ? 0 : 1);
        assertEquals("2 -1 0 1.0", rows.size() + " " + taken.getTime() + " " + taken.getStatus() + " "
                + taken.getActualCount());
        // The new dose has time -1, status 0 and one capsule, which comes off the as-needed supply
        // only; the page grows to three rows.
        assertEquals("9.0 10.0", left(prn) + " " + left(m));
        assertEquals(3, rows(a).getChildCount());
    }
}
