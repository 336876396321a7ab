/*
 * Drives the history screen under Robolectric. The static helpers store a medication, record a
 * dose through UpdateAlertTask, open HistoryActivity from the home button, and find a month page
 * and its day cells inside the ViewPager. The first test checks a day cell's marks, the dose list
 * shown under a tapped day, the detail intent, and that paging ahead creates later doses. The
 * second test checks the emailed spreadsheet and the prompts for missing storage and for an empty
 * month. Each test calls home() first, and Jobs.settle() follows each step that stores data,
 * before the database is read.
 */
package com.valmenix.mypillbox.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valmenix.mypillbox.Jobs;
import com.valmenix.mypillbox.R;
import com.valmenix.mypillbox.asynctask.UpdateAlertTask;
import com.valmenix.mypillbox.data.database.AlertSet;
import com.valmenix.mypillbox.data.entity.AlertEntity;
import com.valmenix.mypillbox.data.entity.MedicationEntity;
import com.valmenix.mypillbox.data.entity.TimeScheduleEntity;
import com.valmenix.mypillbox.manager.GlobalManager;
import com.valmenix.mypillbox.ui.widget.DayView;
import com.valmenix.mypillbox.util.normal.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Calendar;

import jxl.Sheet;
import jxl.Workbook;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /**
     * Milliseconds in 24 hours (24 × 3600 × 1000). It is used only to shift the current time by
     * whole days, not to find day boundaries.
     */
    static final long DAY = 86400000L;

    /**
     * Runs every task queued on the main looper, so posted UI work has finished before the next
     * assertion.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launcher -> home, with the app's singletons fresh. */
    static HomeActivity home() throws Exception {
        Jobs.fresh();
        return Jobs.launchHome();
    }

    /** A medication of the current patient, taken for good from days ago at half-hour slots. */
    static MedicationEntity medication(String name, int daysAgo, int interval, int... slots) {
        Context c = RuntimeEnvironment.getApplication();
        MedicationEntity m = new MedicationEntity();
        m.setName(name);
        m.setPatientId(GlobalManager.getPatient(c, false).getId());
        // DAY is a long, so daysAgo * DAY is computed in long arithmetic and does not overflow
        // int.
        m.setStartDay(System.currentTimeMillis() - daysAgo * DAY);
        m.setInterval(interval);
        m.setDuring(MedicationEntity.DURING_FOREVER);
        for (int slot : slots) {
            TimeScheduleEntity t = new TimeScheduleEntity();
            t.setTime(slot);
            m.getTimeSchedules().add(t);
        }
        return m;
    }

    /**
     * Stores the medication and then settles, so the doses created for it exist before a test
     * queries AlertSet.
     */
    static MedicationEntity add(MedicationEntity m) throws Exception {
        GlobalManager.addMedication(RuntimeEnvironment.getApplication(), m);
        Jobs.settle();
        return m;
    }

    /** Records a dose as AlertDetailActivity does: taken, with feel and memo. */
    static void take(AlertEntity a, String memo) throws Exception {
        a.setCheck(true);
        a.setStatus(0);
        a.setFeel(2);
        a.setMemo(memo);
        new UpdateAlertTask(RuntimeEnvironment.getApplication(), a).start();
        Jobs.settle();
    }

    /**
     * The click only records the intent that would be started. Building the activity from that
     * intent and calling setup() gives the screen the button would have launched.
     */
    static HistoryActivity openHistory(HomeActivity home) {
        home.findViewById(R.id.btn_history).performClick();
        return Robolectric.buildActivity(HistoryActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /**
     * Searches the pager's existing children by their tv_month text instead of using an index.
     * Only instantiated pages can match; any other month throws AssertionError.
     */
    static View page(ViewPager vp, long month) {
        String name = TimeUtil.getStringByStamp(month, "MMMMM yyyy");
        for (int i = 0; i < vp.getChildCount(); i++) {
            View p = vp.getChildAt(i);
            if (name.equals(text(p, R.id.tv_month))) {
                return p;
            }
        }
        throw new AssertionError("no page " + name);
    }

    static DayView cell(View page, long day) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(day);
        c.set(Calendar.DAY_OF_MONTH, 1);
        // Grid index equals the blank cells before the 1st plus the day of the month, minus 1.
        // Calendar numbers Sunday as 1, so a month starting on Wednesday (4) has 3 blanks, and its
        // 10th gets index 3 + 9 = 12, which is row 1, column 5.
        int i = c.get(Calendar.DAY_OF_WEEK) - 1 + TimeUtil.getDay(day) - 1;
        ViewGroup rows = (ViewGroup) page.findViewById(R.id.ll_date);
        return (DayView) ((ViewGroup) rows.getChildAt(i / 7)).getChildAt(i % 7);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static Object field(Object o, String name) throws Exception {
        // The field is always looked up on DayView.class, whatever the runtime type of o.
        Field f = DayView.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void monthPagesMarkDaysListDosesAndCreateLaterMonths() throws Exception {
        HomeActivity home = home();
        // Aspirin started three days ago, taken daily at 08:00 and 20:00.
        add(medication("Aspirin", 3, MedicationEntity.INTERVAL_DAILY, 16, 40));
        long yesterday = System.currentTimeMillis() - DAY;
        // Patient id 1 is hard-coded. The list row checked below shows 08:00 with this memo, so
        // index 0 is yesterday's 08:00 dose.
        AlertEntity dose = AlertSet.getDayAlertsByPatientId(home, 1, TimeUtil.getDayTimestamp(yesterday)).get(0);
        take(dose, "with food");

        HistoryActivity his = openHistory(home);
        assertEquals("Me's History", text(his, R.id.tv_title));
        ViewPager vp = (ViewPager) his.findViewById(R.id.vp);
        // The pager opens on position 61, the current month; position 63 below is two months
        // later.
        assertEquals(61, vp.getCurrentItem());
        // Yesterday can fall in the previous month. That page is still found because the pager
        // keeps one neighbour on each side instantiated by default.
        View month = page(vp, yesterday);
        ViewGroup heads = (ViewGroup) month.findViewById(R.id.ll_prompt);
        assertEquals("Su", ((TextView) heads.getChildAt(0)).getText().toString());
        assertEquals("Sa", ((TextView) heads.getChildAt(6)).getText().toString());
        DayView day = cell(month, yesterday);
        assertEquals("" + TimeUtil.getDay(yesterday), field(day, "mText"));
        assertEquals(1, field(day, "mCheckStatus")); // one of two doses taken
        // The feel value 2 and the non-empty memo set in take() show up in the cell as mFeel and
        // mNote.
        assertEquals(2, field(day, "mFeel"));
        assertEquals(true, field(day, "mNote"));

        // Tapping the cell fills lv_history once the looper runs. The two rows are that day's
        // 08:00 and 20:00 doses.
        day.performClick();
        idle();
        ListView lv = (ListView) his.findViewById(R.id.lv_history);
        assertEquals(2, lv.getAdapter().getCount());
        View row = lv.getChildAt(0);
        assertEquals("08:00", text(row, R.id.tv_time));
        assertEquals("Aspirin", text(row, R.id.tv_name));
        assertEquals("Taken", text(row, R.id.tv_status));
        assertEquals("with food", text(row, R.id.tv_notes));
        row.findViewById(R.id.rl_content).performClick();
        Intent detail = shadowOf(his).getNextStartedActivity();
        assertEquals(AlertDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The extra is compared by id, not by identity.
        assertEquals(dose.getId(), ((AlertEntity) detail.getSerializableExtra("extra_alert")).getId());

        // Paging to month +2 first creates the doses of months +2..+4.
        long later = TimeUtil.getMonthDay(TimeUtil.getXMonthTimestamp(System.currentTimeMillis(), 3), 10);
        // later is the 10th of the month three ahead, which lies inside the +2..+4 range. It has
        // no doses until the pager moves.
        assertEquals(0, AlertSet.getDayAlertsByPatientId(home, 1, later).size());
        vp.setCurrentItem(63);
        Jobs.settle();
        assertEquals(2, AlertSet.getDayAlertsByPatientId(home, 1, later).size());
    }

    /**
     * After a click, only the latest toast is checked, so each assertion follows the click it
     * belongs to.
     */
    @Test
    public void emailMonthSpreadsheetOrPromptWhenEmpty() throws Exception {
        HomeActivity home = home();
        // The medication starts today, so the current month has doses only from today on, and the
        // previous month has none.
        add(medication("Aspirin", 0, MedicationEntity.INTERVAL_DAILY, 16, 40));
        HistoryActivity his = openHistory(home);
        his.findViewById(R.id.iv_mail).performClick();
        // External storage is not mounted at this point, so mailing stops at the no_sd_card toast.
        assertEquals(his.getString(R.string.no_sd_card), ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        his.findViewById(R.id.iv_mail).performClick();
        // Confirms the export dialog, then runs the looper and settles so the spreadsheet is
        // written and the send intent is started.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Jobs.settle();
        Intent send = shadowOf(his).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The attachment lands under external storage as mypillbox/pillbox_history_ plus today's
        // MMddyyyy date and .xls.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "mypillbox/pillbox_history_"
                + TimeUtil.getStringByStamp(System.currentTimeMillis(), "MMddyyyy") + ".xls"), file);
        Sheet sheet = Workbook.getWorkbook(file).getSheet(0);
        // Counts the days left in the month, today included. On the 28th of a 30-day month that is
        // 3, so the sheet expects 1 header row + 2 × 3 dose rows = 7.
        int days = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH)
                - TimeUtil.getDay(System.currentTimeMillis()) + 1;
        assertEquals(1 + 2 * days, sheet.getRows());
        // Row 0 is the header. Column 1 holds the name, column 2 the status (an untaken dose reads
        // "Not recorded") and column 3 the time.
        assertEquals("Medication", sheet.getCell(1, 0).getContents());
        assertEquals("Aspirin", sheet.getCell(1, 1).getContents());
        assertEquals("08:00", sheet.getCell(3, 1).getContents());
        assertEquals("Not recorded", sheet.getCell(2, 1).getContents());

        ((ViewPager) his.findViewById(R.id.vp)).setCurrentItem(60);
        his.findViewById(R.id.iv_mail).performClick();
        assertEquals(his.getString(R.string.history_none_prompt), ShadowToast.getTextOfLatestToast());
    }
}
