/*
 * Tests the reminder side of the app under Robolectric. Each test starts AlarmService, adds
 * medications through the AlertTest helpers and fires the shadow AlarmManager's next alarm. It
 * then checks the activities started, the notifications posted, the vibration pattern and the
 * fields of MediaPlayerMachine. Settings are written through ShareManager before the service start
 * or tick that reads them. The next started activity is taken from a queue, so each started
 * activity has to be consumed in order before a later check can see the one it wants. Tests that
 * match a dose to the wall-clock minute first call minute so the minute does not roll over
 * mid-test.
 */
package com.valmenix.mypillbox.manager;

import static com.valmenix.mypillbox.ui.activity.AlertTest.med;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.View;
import android.widget.RemoteViews;

import com.valmenix.mypillbox.Jobs;
import com.valmenix.mypillbox.R;
import com.valmenix.mypillbox.data.entity.MedicationEntity;
import com.valmenix.mypillbox.ui.activity.AlertActivity;
import com.valmenix.mypillbox.ui.activity.AlertDetailActivity;
import com.valmenix.mypillbox.ui.activity.AlertDialogActivity;
import com.valmenix.mypillbox.ui.activity.AlertTest;
import com.valmenix.mypillbox.ui.activity.HomeActivity;
import com.valmenix.mypillbox.ui.activity.HomeTest;
import com.valmenix.mypillbox.ui.activity.PasscodeConfirmActivity;
import com.valmenix.mypillbox.ui.widget.MyWidget;
import com.valmenix.mypillbox.util.manager.MediaPlayerMachine;
import com.valmenix.mypillbox.util.normal.TimeUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

/** The minute alarm with its pop-up or notification, refill and low-stock notices, widget, receivers. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    static final int DAILY = MedicationEntity.INTERVAL_DAILY;
    Application c = RuntimeEnvironment.getApplication();
    AlarmManager am = c.getSystemService(AlarmManager.class);
    NotificationManager nm = c.getSystemService(NotificationManager.class);

    @Before
    public void fresh() {
        Jobs.fresh();
        // ShadowMediaPlayer needs media info for each data source it is given; this provider
        // answers every source with a 1000 ms duration and no preparation delay, so the alarm
        // sounds can be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Doses are due at the current minute: start with at least s seconds of it left. */
    static String minute(int s) throws InterruptedException {
        // Milliseconds left in the current wall-clock minute. For example, at 50 s past the minute
        // left is 10000, so with s = 15 the check sleeps 10200 ms and the returned HHmm names the
        // following minute, reached 200 ms in.
        long left = 60000 - System.currentTimeMillis() % 60000;
        if (left < s * 1000L) {
            Thread.sleep(left + 200);
        }
        return TimeUtil.getStringByStamp(System.currentTimeMillis(), "HHmm");
    }

    void service() throws Exception {
        // Each test step waits with Jobs.settle after an action and before asserting on its
        // results.
        Robolectric.buildService(AlarmService.class).create();
        Jobs.settle();
    }

    /** The system fires the armed minute alarm. */
    void tick() throws Exception {
        // peekNextScheduledAlarm needs an armed alarm, so service must have been called before
        // tick.
        shadowOf(am).fireAlarm(shadowOf(am).peekNextScheduledAlarm());
        Jobs.settle();
    }

    Intent next() {
        return shadowOf(c).getNextStartedActivity();
    }

    AlertDialogActivity popUp() {
        return Robolectric.buildActivity(AlertDialogActivity.class, next()).setup().get();
    }

    static String player(String name) throws Exception {
        // mInstance is a static field, so it is read with a null target; the named field is then
        // read from that singleton.
        Field i = MediaPlayerMachine.class.getDeclaredField("mInstance");
        Field f = MediaPlayerMachine.class.getDeclaredField(name);
        i.setAccessible(true);
        f.setAccessible(true);
        Object v = f.get(i.get(null));
        // A MediaPlayer is reported as its shadow state name, such as STARTED or STOPPED; any
        // other value is reported as its string form, and a null field gives "null".
        return v instanceof MediaPlayer ? shadowOf((MediaPlayer) v).getState().toString() : "" + v;
    }

    /** Follows an intent through the launcher gate and home to the doses-by-day screen it opens. */
    static AlertActivity openedDay(Intent gateIntent) throws Exception {
        // Each step builds the next activity from the intent the previous one started, so the
        // given intent must lead to the passcode gate, and the gate must go on to home.
        Activity gate = Robolectric.buildActivity(PasscodeConfirmActivity.class, gateIntent).setup().get();
        Activity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(gate).getNextStartedActivity()).setup().get();
        AlertActivity a = Robolectric.buildActivity(AlertActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        Jobs.settle();
        return a;
    }

    @Test
    public void doseMinutePopsUpWithSoundAndVibrationAndSnoozeBringsItBack() throws Exception {
        // Fifteen seconds of slack keep the dose time now equal to the current minute through the
        // first two ticks.
        String now = minute(15);
        ShareManager.setSoundCount(c, 2);
        ShareManager.setSnoozeTime(c, 1);
        service();
        // Starting the service arms the alarm for the start of the next minute.
        assertEquals(TimeUtil.getNextMinuteTimestamp(System.currentTimeMillis()),
                shadowOf(am).peekNextScheduledAlarm().triggerAtTime);
        // A dose entered for this minute is raised at once, and again by the minute tick.
        med(c, "Aspirin", DAILY, 10, 2, now);
        // This consumes the pop-up started when the dose was added, so the popUp after the tick
        // builds from the intent that the tick raised.
        assertEquals(AlertDialogActivity.class.getName(), next().getComponent().getClassName());
        tick();
        AlertDialogActivity d = popUp();
        assertEquals("Me, time to take: Aspirin", AlertTest.text(d, R.id.tv_msg));
        assertEquals("[0, 500, 300, 500]", Arrays.toString(shadowOf(c.getSystemService(Vibrator.class)).getPattern()));
        // Sound type 2, passed to med, selects sound2.mp3; the count setting of 2 is expected to
        // show as 3 in mCount while the player is started.
        assertEquals("sound2.mp3 3 STARTED", player("mFileName") + " " + player("mCount") + " " + player("mMediaPlayer"));
        d.findViewById(R.id.btn_cancel).performClick();
        assertEquals("true STOPPED", d.isFinishing() + " " + player("mMediaPlayer"));

        ShareManager.setSoundCount(c, 10); // endless
        tick();
        // With the endless count setting, the player is given Integer.MAX_VALUE repeats.
        assertEquals(Integer.MAX_VALUE + "", player("mCount"));
        d = popUp();
        d.findViewById(R.id.btn_snooze).performClick();
        assertTrue(d.isFinishing());
        // Sleeps until 200 ms past the next minute boundary (for example 40200 ms when 20 s into
        // the minute), so the one-minute snooze is due when the next tick fires.
        Thread.sleep(60200 - System.currentTimeMillis() % 60000);
        tick();
        d = popUp();
        assertEquals("Me, time to take: Aspirin", AlertTest.text(d, R.id.tv_msg));
        d.findViewById(R.id.btn_ok).performClick();
        // OK starts the passcode gate; following it ends on today's doses screen for the current
        // patient.
        assertEquals("Me's Doses Today", AlertTest.text(openedDay(shadowOf(d).getNextStartedActivity()), R.id.tv_title));
    }

    @Test
    public void notificationReminderOpensTheDayAndNoneStaysSilent() throws Exception {
        String now = minute(10);
        ShareManager.setRemindType(c, ShareManager.REMIND_TYPE_NOTIFICATION);
        ShareManager.setVibrate(c, false);
        service();
        med(c, "Aspirin", DAILY, 10, 0, now);
        // In notification mode no activity is started, and with vibration off the vibrator is
        // given no pattern.
        assertNull(next());
        assertNull(shadowOf(c.getSystemService(Vibrator.class)).getPattern());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Medication Reminder", n.extras.getString(Notification.EXTRA_TITLE));
        // The notification's content intent holds the gate intent; following it lands on the page
        // for today's date.
        AlertActivity day = openedDay(shadowOf(n.contentIntent).getSavedIntent());
        assertEquals(AlertTest.day(0), AlertTest.text(day, R.id.tv_date));

        // All notifications are removed first, so a count of zero after the tick shows that the
        // none type posts nothing.
        nm.cancelAll();
        ShareManager.setRemindType(c, ShareManager.REMIND_TYPE_NONE);
        tick();
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        assertNull(next());
    }

    @Test
    public void refillDayAndLowStockSendNotifications() throws Exception {
        ShareManager.setSoundCount(c, 10); // endless
        service();
        MedicationEntity refill = AlertTest.build(c, "Aspirin", DAILY, 10, 0, "0800");
        refill.setRefillSwitch(true);
        refill.setRefillRemindTime(System.currentTimeMillis());
        // The refill notice is expected only when the test runs at hour 9 or later; before that,
        // no notification with that id should exist.
        boolean afterNine = TimeUtil.getHourOfDay(System.currentTimeMillis()) >= 9;
        AlertTest.add(c, refill);
        assertEquals(afterNine, shadowOf(nm).getNotification(refill.getId() + 15000) != null);
        if (afterNine) {
            assertEquals(Integer.MAX_VALUE + "", player("mCount"));
        }
        // After clearing, a tick in the same run is expected to post no notification at all.
        nm.cancelAll();
        tick();
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        // Two doses of one from a supply of two: the second leaves less than a dose.
        MedicationEntity low = med(c, "Ibuprofen", DAILY, 2, 0, "0000", "2359");
        AlertActivity a = Robolectric.buildActivity(AlertActivity.class).setup().get();
        Jobs.settle();
        // Rows are listed in time order, so rows 0 and 2 are the 00:00 and 23:59 Ibuprofen doses,
        // and row 1 is the 08:00 Aspirin dose from above.
        for (int row = 0; row < 2; row++) {
            // Before each recording, no low-stock notice is posted under the medication's own id;
            // it appears only after the second dose.
            assertNull(shadowOf(nm).getNotification(low.getId()));
            AlertDetailActivity d = AlertTest.open(a, row * 2);
            d.findViewById(R.id.rb_taken).performClick();
            d.onBackPressed();
            Jobs.settle();
        }
        Notification n = shadowOf(nm).getNotification(low.getId());
        assertEquals("Medication Running Low", n.extras.getString(Notification.EXTRA_TITLE));

        // The last dose of a one-time medication leaves no later dose to run low for.
        MedicationEntity once = AlertTest.build(c, "Once", 0, 1, 0, "2359");
        once.setStartDay(System.currentTimeMillis());
        AlertTest.add(c, once);
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Tapping the status icon in the home list records the dose straight from the home screen.
        HomeTest.row(home, R.id.lv_alert, "Once").findViewById(R.id.iv_status).performClick();
        Jobs.settle();
        assertNull(shadowOf(nm).getNotification(once.getId()));
    }

    /** Robolectric leaves out updateAppWidget(ComponentName, ...): it updates the provider's widgets. */
    @Implements(AppWidgetManager.class)
    public static class ProviderUpdate extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Passes every widget id bound to the provider to the id-array overload, so a widget
            // made by createWidget receives the provider-wide update.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @Test
    @Config(shadows = ProviderUpdate.class)
    public void widgetShowsTheNextDoseAndOpensTheApp() throws Exception {
        service();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(c));
        int id = widgets.createWidget(MyWidget.class, R.layout.widget_layout);
        Jobs.settle();
        View w = widgets.getViewFor(id);
        // With no medication, the widget shows the app name in the time slot and keeps its empty
        // message visible.
        assertEquals("My Pillbox " + View.VISIBLE, AlertTest.text(w, R.id.tv_time) + " "
                + w.findViewById(R.id.tv_empty).getVisibility());

        // 23:59 is the last minute of the day, so this dose is still upcoming whenever the test
        // runs before that minute.
        med(c, "Aspirin", DAILY, 10, 0, "2359");
        w = widgets.getViewFor(id);
        assertEquals(View.INVISIBLE, w.findViewById(R.id.tv_empty).getVisibility());
        assertEquals("23:59 For Me", AlertTest.text(w, R.id.tv_time, R.id.tv_one_patient));
        assertTrue(AlertTest.text(w, R.id.tv_time_left).startsWith("Time left: "));
        w.findViewById(R.id.ll_widget).performClick();
        Intent open = next();
        assertEquals(PasscodeConfirmActivity.class.getName(), open.getComponent().getClassName());
        // Tapping the widget opens the passcode gate with notification type 1.
        assertEquals(1, open.getIntExtra("extra_notification_type", 0));
    }

    @Test
    public void bootStartsTheServiceWhenNotRunningAndTimeChangeResetsTheDay() throws Exception {
        // With no running service recorded, boot completion starts AlarmService.
        c.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Jobs.settle();
        assertEquals(AlarmService.class.getName(), shadowOf(c).getNextStartedService().getComponent().getClassName());
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(c, AlarmService.class);
        // Once the activity manager reports AlarmService as running, a user-present broadcast
        // starts no service.
        shadowOf(c.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        c.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        Jobs.settle();
        assertNull(shadowOf(c).getNextStartedService());

        // The stored day is cleared, so the service makes the day's doses again.
        service();
        long day = ShareManager.getDateTimestamp(c);
        // The 5 ms pause lets the clock move, so a date timestamp rewritten after the time change
        // is strictly greater than the one read before.
        Thread.sleep(5);
        c.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        Jobs.settle();
        // After the time change, the alarm is armed again as a repeating one with a 60000 ms
        // interval.
        assertEquals(60000, shadowOf(am).peekNextScheduledAlarm().interval);
        assertTrue(ShareManager.getDateTimestamp(c) > day);
    }
}
