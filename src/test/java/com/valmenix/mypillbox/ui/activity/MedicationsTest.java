/*
 * Walks the medication screens as a user would, starting from the home screen. The helpers open
 * each started activity from its recorded intent, hand a finished child's result back to its
 * parent, fill fields, answer dialogs, and read the stored medication and its doses as sorted
 * "yyyyMMdd HHmm" strings. The tests cover browsing, adding from a template and from scratch,
 * refused input, editing, deleting, refill, the doses each interval kind generates, and a wheel
 * drag. The child screens edit the medication held by GlobalManager, which tests also set and read
 * directly. Every open() must follow the click that started that screen.
 */
package com.valmenix.mypillbox.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.valmenix.mypillbox.Jobs;
import com.valmenix.mypillbox.R;
import com.valmenix.mypillbox.data.database.AlertSet;
import com.valmenix.mypillbox.data.entity.AlertEntity;
import com.valmenix.mypillbox.data.database.MedicationSet;
import com.valmenix.mypillbox.data.entity.MedicationEntity;
import com.valmenix.mypillbox.data.entity.PatientEntity;
import com.valmenix.mypillbox.data.entity.TimeScheduleEntity;
import com.valmenix.mypillbox.manager.GlobalManager;
import com.valmenix.mypillbox.ui.widget.TimeView;
import com.valmenix.mypillbox.ui.widget.WheelView;
import com.valmenix.mypillbox.util.normal.TimeUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TreeSet;

/** The medication screens, run as a user would from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class MedicationsTest {

    @Before
    public void fresh() {
        Jobs.fresh();
    }

    /**
     * Takes the next recorded start intent, checks which class it targets, and builds that
     * activity with it. Each call uses up one queued intent.
     */
    static <T extends Activity> T open(Activity from, Class<T> c) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** Hands a finished child's result back to the screen that started it. */
    static void result(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }

    /** The texts of these views, joined by "|". */
    static String text(Activity a, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(((TextView) a.findViewById(id)).getText().toString());
        }
        return String.join("|", texts);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void choose(int item) {
        shadowOf(dialog()).clickOnItem(item);
    }

    /**
     * Clicks the positive button, then runs the main looper so handlers posted by the dialog
     * finish.
     */
    static void ok(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only the latest toast is compared; the activity is used just to look up the string.
     */
    static void prompted(Activity a, int message) {
        assertEquals(a.getString(message), ShadowToast.getTextOfLatestToast());
    }

    static MedicationActivity medications() throws Exception {
        Activity home = Jobs.launchHome();
        click(home, R.id.btn_medications);
        return open(home, MedicationActivity.class);
    }

    /** From the list to step 1 of a new medication, started from scratch. */
    static AddMedicationActivity addNew(MedicationActivity meds) {
        click(meds, R.id.iv_add_med);
        MedicationTempActivity temps = open(meds, MedicationTempActivity.class);
        click(temps, R.id.btn_add_med);
        return open(temps, AddMedicationActivity.class);
    }

    /**
     * The tests that call this have stored exactly one medication, so index 0 is the one they
     * added.
     */
    static MedicationEntity saved(Activity a) {
        return GlobalManager.getMedications(a, true).get(0);
    }

    /** The doses of one medication as "yyyyMMdd HHmm". */
    static TreeSet<String> doses(Activity a, int medId) {
        TreeSet<String> set = new TreeSet<>();
        for (AlertEntity e : AlertSet.getAllAlerts(a)) {
            if (e.getMedicationId() == medId && !e.isDelete()) {
                set.add(e.getTimeDay2() + " " + e.getTime2());
            }
        }
        return set;
    }

    static String day(long t) {
        return TimeUtil.getStringByStamp(t, "yyyyMMdd");
    }

    /** Turns the wheels of the open TimeDialog to that day, hour and minute and confirms. */
    static void pick(long day, int hour, int minute) {
        // The month wheel is given one more than TimeUtil.getMonth returns. Callers pass 0 as the
        // day when only the hour and minute matter.
        TimeView tv = ShadowDialog.getLatestDialog().findViewById(R.id.tv);
        tv.setYear(TimeUtil.getYear(day));
        tv.setMonth(TimeUtil.getMonth(day) + 1);
        tv.setDay(TimeUtil.getDay(day));
        tv.setHour(hour);
        tv.setMinute(minute);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
    }

    /** Ticks the half-hour row, or taps its plus button. */
    static void row(TimeScheduleActivity ts, int position, int viewId) {
        // Builds the row from the adapter instead of the laid-out list, so off-screen positions
        // work. Position 16 is the 08:00 half-hour row.
        ListView lv = ts.findViewById(R.id.lv_time_schedule);
        lv.getAdapter().getView(position, null, lv).findViewById(viewId).performClick();
    }

    @Test
    public void browseShowsEmptyViewThenTheSelectedMedication() throws Exception {
        MedicationActivity meds = medications();
        assertEquals(View.VISIBLE, meds.findViewById(R.id.rl_empty).getVisibility());
        assertEquals(View.INVISIBLE, meds.findViewById(R.id.sv).getVisibility());
        assertTrue(text(meds, R.id.tv_medication_title).endsWith("'s Medications"));
        long now = System.currentTimeMillis();
        // Interval 1 is daily and 5 is as needed. The as-needed medication, added last, is shown
        // first.
        MedicationEntity daily = kind(meds, 1, now);
        kind(meds, 5, now);
        Jobs.settle();
        // the newest first, with its details
        assertEquals(View.VISIBLE, meds.findViewById(R.id.sv).getVisibility());
        assertEquals(2, ((Gallery) meds.findViewById(R.id.g_medication)).getAdapter().getCount());
        assertEquals("Schedule: As needed|Left: 30", text(meds, R.id.tv_interval, R.id.tv_left));

        // from a refill notification, that medication is preselected
        Intent refill = new Intent(meds, HomeActivity.class)
                .putExtra(HomeActivity.EXTRA_NOTIFICATION_TYPE, HomeActivity.NOTIFICATION_TYPE_REFILL)
                .putExtra(HomeActivity.EXTRA_REFILL_DATA, daily);
        Activity home = Robolectric.buildActivity(HomeActivity.class, refill).setup().get();
        MedicationActivity shown = open(home, MedicationActivity.class);
        assertEquals("Schedule: Daily|08:00(1)|By mouth / No special instruction|Start date: "
                + TimeUtil.getStringByStamp(now, "MM/dd/yy"), text(shown, R.id.tv_interval,
                R.id.tv_time_schedule, R.id.tv_instruction_and_takeway, R.id.tv_start_day));
    }

    @Test
    public void addFromTemplate() throws Exception {
        MedicationActivity meds = medications();
        click(meds, R.id.rl_empty);
        MedicationTempActivity temps = open(meds, MedicationTempActivity.class);
        ListView lv = temps.findViewById(R.id.lv_temp);
        assertEquals(4, lv.getAdapter().getCount()); // the header and three templates
        lv.getAdapter().getView(3, null, lv).findViewById(R.id.rl_temp).performClick(); // Eye Drops
        AddMedicationActivity add = open(temps, AddMedicationActivity.class);
        // The template fills in the name, a supply of 30 and the drop unit.
        assertEquals("Eye Drops|30.0| drop(s)", text(add, R.id.et_name, R.id.et_left, R.id.tv_unit));

        add.onBackPressed(); // Back saves
        Jobs.settle();
        MedicationEntity m = saved(meds);
        assertEquals("Eye Drops", text(meds, R.id.tv_name));
        String today = day(System.currentTimeMillis());
        // The template's doses fall at 09:00 and 21:00, and today gets both.
        assertTrue(doses(meds, m.getId()).containsAll(List.of(today + " 0900", today + " 2100")));
    }

    @Test
    public void addFromScratchThroughBothSteps() throws Exception {
        MedicationActivity meds = medications();
        AddMedicationActivity add = addNew(meds);
        type(add, R.id.et_name, "Aspirin");
        type(add, R.id.et_left, "20");
        ((Gallery) add.findViewById(R.id.g_appearance)).getSelectedView().findViewById(R.id.iv_appearance).performClick(); // round tablet
        assertEquals(" tablet(s)", text(add, R.id.tv_unit));
        ((android.widget.LinearLayout) add.findViewById(R.id.ll_colors)).getChildAt(2).performClick();
        click(add, R.id.tv_unit);
        choose(8); // mg
        click(add, R.id.tv_takeway);
        TakewayActivity route = open(add, TakewayActivity.class);
        shadowOf((ListView) route.findViewById(R.id.lv_instruction)).performItemClick(3); // in the eye
        result(add, route);
        type(add, R.id.et_doctor, "Dr. Who");
        type(add, R.id.et_notes, "with water");
        click(add, R.id.btn_next);
        AddMedication2Activity add2 = open(add, AddMedication2Activity.class);

        click(add2, R.id.rl_interval);
        IntervalActivity interval = open(add2, IntervalActivity.class);
        // In the weekly dialog, items 0 and 3 are Monday and Thursday.
        click(interval, R.id.rl_weekly);
        choose(0);
        choose(3);
        ok(dialog());
        click(interval, R.id.iv_back);
        result(add2, interval);
        assertEquals("Weekly|Monday,Thursday", text(add2, R.id.tv_interval, R.id.tv_interval_value));

        click(add2, R.id.tv_time_schedule);
        TimeScheduleActivity times = open(add2, TimeScheduleActivity.class);
        row(times, 16, R.id.rl_content); // 08:00
        // One tap on plus raises the 08:00 count to 1.25.
        row(times, 16, R.id.iv_add);
        click(times, R.id.btn_add_time);
        // The added 13:15 time keeps a count of 1.
        pick(0, 13, 15);
        click(times, R.id.btn_add_time);
        pick(0, 9, 30); // an unticked half-hour row, which took the last count set
        click(times, R.id.iv_back);
        result(add2, times);
        // Times are listed in clock order with their counts.
        assertEquals("08:00(1.25) ; 09:30(1.25) ; 13:15(1)", text(add2, R.id.tv_time_schedule));

        // The start is set two days ahead, so no dose falls before it.
        long start = TimeUtil.getXDayTimestamp(System.currentTimeMillis(), 2);
        click(add2, R.id.tv_start_day);
        pick(start, 0, 0);
        assertEquals(TimeUtil.getStringByStamp(start, "MM/dd/yy"), text(add2, R.id.tv_start_day));
        click(add2, R.id.tv_during);
        choose(14); // custom
        EditActivity days = open(add2, EditActivity.class);
        // A custom duration of 10 days is saved as during 14 with an extra value of 10.
        type(days, R.id.et, "10");
        click(days, R.id.iv_complete);
        result(add2, days);
        assertEquals("10 days", text(add2, R.id.tv_during));
        click(add2, R.id.tv_instruction);
        InstructionActivity instruction = open(add2, InstructionActivity.class);
        shadowOf((ListView) instruction.findViewById(R.id.lv_instruction)).performItemClick(1);
        result(add2, instruction);
        // Switching the alert off hides the sound row; the second tap switches it back on before
        // choosing a sound.
        click(add2, R.id.iv_alert_switch);
        assertEquals(View.GONE, add2.findViewById(R.id.rl_sound_type).getVisibility());
        click(add2, R.id.iv_alert_switch);
        List<Object> played = new ArrayList<>();
        // Records every media source played and reports a 100 ms clip, so the preview can play
        // under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(ds);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        click(add2, R.id.rl_sound_type);
        // Item 2 is the Bell sound, saved as sound type 2.
        choose(2);
        assertEquals(1, played.size()); // the preview
        ok(dialog());
        assertEquals("Bell", text(add2, R.id.tv_sound_type_name));
        click(add2, R.id.btn_commit);
        Jobs.settle();

        assertTrue(add.isFinishing() && add2.isFinishing());
        MedicationEntity m = saved(meds);
        // The fields are expected in this order: type 1 (round tablet), color 2, unit 8 (mg),
        // takeway 3 (in the eye), instruction 1, sound 2, supply 20.0, then during 14 with 10
        // days.
        assertEquals("Aspirin|1|2|8|3|1|2|Dr. Who|with water|20.0|14|10|" + day(start),
                m.getName() + "|" + m.getType() + "|" + m.getColor() + "|" + m.getUnit() + "|"
                        + m.getTakeway() + "|" + m.getInstruction() + "|" + m.getSoundType() + "|"
                        + m.getDoctor() + "|" + m.getNotes() + "|" + m.getLeft() + "|" + m.getDuring()
                        + "|" + m.getDuringExtra() + "|" + day(m.getStartDay()));
        assertEquals("Aspirin", text(meds, R.id.tv_name));
        // Mondays and Thursdays of the ten days from the start, at both times
        TreeSet<String> expected = new TreeSet<>();
        for (int i = 0; i < 10; i++) {
            long d = TimeUtil.getXDayTimestamp(start, i);
            int w = TimeUtil.getWeekDay(d);
            if (w == Calendar.MONDAY || w == Calendar.THURSDAY) {
                expected.add(day(d) + " 0800");
                expected.add(day(d) + " 0930");
                expected.add(day(d) + " 1315");
            }
        }
        assertEquals(expected, doses(meds, m.getId()));
    }

    @Test
    public void refusedInputs() throws Exception {
        MedicationActivity meds = medications();
        AddMedicationActivity add = addNew(meds);
        // An empty supply is checked before the name, so this prompt comes first.
        type(add, R.id.et_left, "");
        click(add, R.id.btn_next);
        prompted(add, R.string.add_medication_total_empty_prompt);
        type(add, R.id.et_left, "5");
        click(add, R.id.btn_next);
        prompted(add, R.string.add_medication_name_empty_ptompt);
        add.onBackPressed(); // no name: offers to discard
        assertEquals(add.getString(R.string.add_medication_giveup_mes2),
                shadowOf(dialog()).getMessage().toString());
        // Forty characters are typed, but the field keeps only 36.
        type(add, R.id.et_name, "0123456789012345678901234567890123456789");
        assertEquals(36, text(add, R.id.et_name).length());
        // ".." does not parse as an amount, so it gets the same prompt as an empty supply.
        type(add, R.id.et_left, "..");
        click(add, R.id.btn_next);
        prompted(add, R.string.add_medication_total_empty_prompt);
        add.onBackPressed(); // saving refuses it too
        assertFalse(add.isFinishing());
        type(add, R.id.et_left, "5");

        click(add, R.id.btn_next);
        AddMedication2Activity add2 = open(add, AddMedication2Activity.class);
        click(add2, R.id.rl_interval);
        IntervalActivity interval = open(add2, IntervalActivity.class);
        click(interval, R.id.rl_weekly);
        // Confirming weekly with no day ticked blocks leaving the screen with
        // interval_weekly_empty_prompt.
        ok(dialog());
        interval.onBackPressed();
        prompted(add, R.string.interval_weekly_empty_prompt);
        click(interval, R.id.rl_monthly);
        ok(dialog());
        click(interval, R.id.iv_back);
        prompted(add, R.string.interval_monthly_empty_prompt);
        assertFalse(interval.isFinishing());
        click(interval, R.id.rl_monthly);
        // Item 14 is the 15th: monthly items count from 0.
        choose(14);
        ok(dialog());
        click(interval, R.id.iv_back);
        result(add2, interval);
        assertEquals("15th", text(add2, R.id.tv_interval_value));

        click(add2, R.id.btn_commit); // monthly with no times is refused
        prompted(add, R.string.add_medication_time_schedule_empty_prompt);
        assertFalse(add2.isFinishing());
        assertEquals(0, GlobalManager.getMedications(add, true).size());
    }

    @Test
    public void steppingLeftResetsUnitAndTimesAsSteppingRightDoes() throws Exception {
        // as on a device, the gallery reports a selection after its next layout
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            AddMedicationActivity add = addNew(medications());
            for (int i = 0; i < 9; i++) {
                click(add, R.id.iv_right); // to the shot, in injections
            }
            shadowOf(Looper.getMainLooper()).idle();
            MedicationEntity m = GlobalManager.getMedication();
            // Adds an extra time to the shared medication, so the reset on stepping left can be
            // seen.
            m.getTimeSchedules().add(new TimeScheduleEntity());
            assertEquals(" injection(s)", text(add, R.id.tv_unit));
            click(add, R.id.iv_left); // to the powder, in mg
            shadowOf(Looper.getMainLooper()).idle();
            // Type 8 is the powder, and its times were cleared.
            assertEquals(8, m.getType());
                assertEquals(0, m.getTimeSchedules().size());
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    /** Adds a daily medication at 08:00 from the day after tomorrow, through both steps. */
    static MedicationEntity addDaily(MedicationActivity meds, String name) throws Exception {
        AddMedicationActivity add = addNew(meds);
        type(add, R.id.et_name, name);
        click(add, R.id.btn_next);
        AddMedication2Activity add2 = open(add, AddMedication2Activity.class);
        click(add2, R.id.tv_time_schedule);
        TimeScheduleActivity times = open(add2, TimeScheduleActivity.class);
        // Ticks the 08:00 row; Back returns the schedule to step 2.
        row(times, 16, R.id.rl_content);
        times.onBackPressed();
        result(add2, times);
        click(add2, R.id.tv_start_day);
        pick(TimeUtil.getXDayTimestamp(System.currentTimeMillis(), 2), 0, 0);
        click(add2, R.id.btn_commit);
        Jobs.settle();
        return saved(meds);
    }

    @Test
    public void editInfoAndScheduleThenDelete() throws Exception {
        MedicationActivity meds = medications();
        MedicationEntity m = addDaily(meds, "Old name");
        long start = m.getStartDay();
        // The first dose is at 08:00 on the start day.
        assertTrue(doses(meds, m.getId()).contains(day(start) + " 0800"));

        click(meds, R.id.btn_info);
        AddMedicationActivity info = open(meds, AddMedicationActivity.class);
        assertEquals(info.getString(R.string.add_medication_title2), text(info, R.id.tv_title));
        type(info, R.id.et_name, "New name");
        click(info, R.id.iv_back); // saves
        Jobs.settle();
        assertEquals("New name", text(meds, R.id.tv_name));
        // The rename reaches every stored alert. Only this medication exists, so every alert
        // should carry the new name.
        for (AlertEntity e : AlertSet.getAllAlerts(meds)) {
            assertEquals("New name", e.getName());
        }

        // every 12 hours from 08:00 on the start day
        click(meds, R.id.btn_schedule);
        AddMedication2Activity schedule = open(meds, AddMedication2Activity.class);
        click(schedule, R.id.rl_interval);
        IntervalActivity interval = open(schedule, IntervalActivity.class);
        // Every-X-hours asks for the hour count in an EditActivity; 12 is typed.
        click(interval, R.id.rl_every_hours);
        EditActivity hours = open(interval, EditActivity.class);
        type(hours, R.id.et, "12");
        click(hours, R.id.iv_complete);
        result(interval, hours);
        click(interval, R.id.iv_back);
        result(schedule, interval);
        assertEquals(View.VISIBLE, schedule.findViewById(R.id.ll_x_hours).getVisibility());
        click(schedule, R.id.tv_start_time);
        // Sets 08:00 as the start time; plus then raises the count to 1.25.
        pick(0, 8, 0);
        click(schedule, R.id.iv_add);
        assertEquals("08:00|1.25", text(schedule, R.id.tv_start_time, R.id.tv_count));
        schedule.onBackPressed(); // opened from the list: Back saves
        Jobs.settle();
        assertEquals("Schedule: Every X hours(Every 12 hours)", text(meds, R.id.tv_interval));
        TreeSet<String> doses = doses(meds, m.getId());
        // With a 12-hour interval from 08:00, the first two doses are 08:00 and 20:00 on the start
        // day.
        assertEquals(List.of(day(start) + " 0800", day(start) + " 2000"),
                new ArrayList<>(doses).subList(0, 2));
        assertTrue(doses.contains(day(TimeUtil.getXDayTimestamp(start, 1)) + " 2000"));

        click(meds, R.id.btn_info);
        AddMedicationActivity del = open(meds, AddMedicationActivity.class);
        // Deleting needs the dialog confirmed. Afterwards the medication and all its undeleted
        // doses are gone.
        click(del, R.id.iv_delete);
        ok(dialog());
        Jobs.settle();
        assertTrue(del.isFinishing());
        assertEquals(0, GlobalManager.getMedications(meds, true).size());
        assertEquals(0, doses(meds, m.getId()).size());
        assertEquals(View.VISIBLE, meds.findViewById(R.id.rl_empty).getVisibility());
    }

    @Test
    public void refillSwitchDateAndRefillNow() throws Exception {
        MedicationActivity meds = medications();
        MedicationEntity m = addDaily(meds, "Pills");
        click(meds, R.id.btn_rx_refill);
        RXRefillActivity refill = open(meds, RXRefillActivity.class);
        // The refill date row stays hidden until the switch is turned on.
        assertEquals(View.GONE, refill.findViewById(R.id.ll_refill_time).getVisibility());
        click(refill, R.id.iv_refill_switch);
        assertEquals(View.VISIBLE, refill.findViewById(R.id.ll_refill_time).getVisibility());
        // The reminder is set 20 days after the start.
        long remind = TimeUtil.getXDayTimestamp(m.getStartDay(), 20);
        click(refill, R.id.tv_refill_remind_date);
        pick(remind, 0, 0);
        assertEquals(TimeUtil.getStringByStamp(remind, "MM/dd/yy"), text(refill, R.id.tv_refill_remind_date));
        // Refill now asks for an amount; the saved supply and the list then read 60.
        click(refill, R.id.btn_refill_now);
        EditActivity amount = open(refill, EditActivity.class);
        type(amount, R.id.et, "60");
        click(amount, R.id.iv_complete);
        result(refill, amount);
        refill.onBackPressed(); // saves
        Jobs.settle();

        m = saved(meds);
        assertTrue(m.isRefillSwitch());
        assertEquals(day(remind), day(m.getRefillRemindTime()));
        assertEquals(60.0, m.getLeft(), 0);
        assertEquals("Left: 60", text(meds, R.id.tv_left));
        assertTrue(text(meds, R.id.tv_start_day).endsWith(
                "refill on " + TimeUtil.getStringByStamp(remind, "MM/dd/yy")));
    }

    /**
     * Stores a medication for the current patient with the given interval code, its extra values
     * and one 08:00 slot. It does not settle, so callers must. Extra values are boxed Integers
     * because the interval extras are a list.
     */
    static MedicationEntity kind(Activity a, int interval, long start, Integer... extra) {
        MedicationEntity m = new MedicationEntity();
        m.setPatientId(GlobalManager.getPatient(a, false).getId());
        m.setInterval(interval);
        m.setStartDay(start);
        m.getIntervalExtra().addAll(List.of(extra));
        m.getTimeSchedules().add(new TimeScheduleEntity());
        m.getTimeSchedules().get(0).setTime(16); // 08:00
        GlobalManager.addMedication(a, m);
        return m;
    }

    @Test
    public void eachIntervalKindGetsTheDosesItsScheduleNames() throws Exception {
        // The home activity is built directly here, not through launchHome.
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        long s = TimeUtil.getXDayTimestamp(System.currentTimeMillis(), 2);
        long at8 = TimeUtil.getTimestamp(s, 8, 0);
        // dom1 and dom5 are the days of the month one and five days after the start. Monthly
        // extras are passed as day − 1, matching the zero-based list in the monthly dialog.
        int dom1 = TimeUtil.getDay(TimeUtil.getXDayTimestamp(s, 1));
        int dom5 = TimeUtil.getDay(TimeUtil.getXDayTimestamp(s, 5));
        // one time, daily, every 3 days, Mondays and Thursdays, two days of the month, every 5
        // hours, every 24 hours, as needed: all from 08:00 on the day after tomorrow
        MedicationEntity[] meds = {kind(home, 0, at8), kind(home, 1, at8), kind(home, 2, at8, 3),
                kind(home, 3, at8, 0, 3), kind(home, 4, at8, dom1 - 1, dom5 - 1),
                kind(home, 6, at8, 5), kind(home, 6, at8, 24), kind(home, 5, at8)};
        Jobs.settle();
        // The window covers 14 days: the start day plus 13.
        String last = day(TimeUtil.getXDayTimestamp(s, 13));
        for (int k = 0; k < meds.length; k++) {
            TreeSet<String> expected = new TreeSet<>();
            for (int i = 0; i < 14; i++) {
                long d = TimeUtil.getXDayTimestamp(s, i);
                int w = TimeUtil.getWeekDay(d);
                // on[k] says whether kind k has an 08:00 dose on day i: once for one-time, i % 3
                // == 0 for every 3 days, true for every 24 hours. It is false for as-needed, and
                // for every 5 hours, which the next loop fills.
                boolean[] on = {i == 0, true, i % 3 == 0, w == Calendar.MONDAY || w == Calendar.THURSDAY,
                        TimeUtil.getDay(d) == dom1 || TimeUtil.getDay(d) == dom5, false, true, false};
                if (on[k]) {
                    expected.add(day(d) + " 0800");
                }
            }
            // Every 5 hours from 08:00 gives 08:00, 13:00, 18:00 and 23:00, then 04:00 the next
            // day, and so on through the last day.
            for (long t = at8; k == 5 && day(t).compareTo(last) <= 0; t += 5 * 3600 * 1000L) {
                expected.add(day(t) + " " + TimeUtil.getStringByStamp(t, "HHmm"));
            }
            // subSet runs from "yyyyMMdd", which sorts before any dose that day, to last + " 9",
            // which sorts after "last 2359" because '9' > '2'. So doses outside the window are
            // excluded.
            assertEquals("kind " + k, expected, doses(home, meds[k].getId()).subSet(day(s), last + " 9"));
        }
        // as needed: offered on each day of its three weeks
        PatientEntity p = GlobalManager.getPatient(home, false);
        String offered = "";
        // The as-needed count is read one day before the start, on the start day, 20 days after
        // and 21 days after. "0110" means it is offered from the start through day 20 only.
        for (int i : new int[] {-1, 0, 20, 21}) {
            offered += MedicationSet.getAsNeededAlerts(home, p, TimeUtil.getXDayTimestamp(s, i)).size();
        }
        assertEquals("0110", offered);
    }

    @Test
    public void aSlowDragThatEndsOnARowAddsTheHourTheWheelShows() throws Exception {
        Jobs.launchHome();
        MedicationEntity m = new MedicationEntity();
        // A blank medication is made the shared one, so the time schedule screen edits it and the
        // test can read it afterwards.
        GlobalManager.setMedication(m);
        TimeScheduleActivity times = Robolectric.buildActivity(TimeScheduleActivity.class).setup().get();
        click(times, R.id.btn_add_time);
        shadowOf(Looper.getMainLooper()).idle();
        TimeView tv = ShadowDialog.getLatestDialog().findViewById(R.id.tv);
        WheelView hour = tv.findViewById(R.id.wv_hour);
        int from = tv.getHour();
        int padding = times.getResources().getDimensionPixelSize(R.dimen.size15);
        // Three rows fit between the top and bottom padding. For example, a 150 px wheel with 15
        // px padding gives rows of 40 px.
        int row = (hour.getHeight() - 2 * padding) / 3;
        int x = hour.getWidth() / 2, y = hour.getHeight() / 2;
        // up by exactly two rows, a pixel at a time, then the finger rests and lifts
        long t = SystemClock.uptimeMillis();
        hour.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moves one pixel every 50 ms, slow enough that lifting the finger does not fling.
        for (int i = 1; i <= 2 * row; i++) {
            hour.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, x, y - i, 0));
        }
        // The finger rests for 500 ms before lifting at exactly two rows up.
        hour.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * 2 * row + 500, MotionEvent.ACTION_UP, x, y - 2 * row, 0));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        times.onBackPressed();
        // Dragging up two rows moves the hour forward by two, wrapping at 24 (23 becomes 1), and
        // leaves the minute as it was.
        assertEquals(String.format("%02d%02d", (from + 2) % 24, tv.getMinute()), m.getTimeSchedules().get(0).getTime2());
    }
}
