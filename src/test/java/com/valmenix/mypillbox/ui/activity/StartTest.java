/*
 * Checks the cold start: the app's first launcher activity is the passcode gate, and with no code
 * stored it forwards straight to Home and finishes. Home is then built from that forwarded intent,
 * and after the queued work settles it shows the default patient and today's date, starts the
 * alarm service and seeds the medication templates.
 */
package com.valmenix.mypillbox.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.valmenix.mypillbox.Jobs;
import com.valmenix.mypillbox.R;
import com.valmenix.mypillbox.data.database.MedicationTempSet;
import com.valmenix.mypillbox.manager.AlarmService;
import com.valmenix.mypillbox.util.normal.TimeUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void reset() {
        Jobs.fresh();
    }

    @Test
    public void launcherOpensHomeWithDefaultPatientAndToday() throws Exception {
        // Limiting the query to the app's own package keeps other launcher entries out of the
        // list.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, PackageManager.MATCH_ALL);
        assertEquals(PasscodeConfirmActivity.class.getName(), launchers.get(0).activityInfo.name);

        main.setClassName(RuntimeEnvironment.getApplication(), launchers.get(0).activityInfo.name);
        // No passcode is stored after the reset, so the gate starts Home during setup without
        // waiting for input.
        Activity gate = Robolectric.buildActivity(PasscodeConfirmActivity.class, main).setup().get();
        Intent next = shadowOf(gate).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(gate.isFinishing());

        Activity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // The title and the template count are read only after Jobs.settle().
        Jobs.settle();
        String title = ((TextView) home.findViewById(R.id.tv_patient_name)).getText().toString();
        assertTrue(title, title.contains(home.getString(R.string.patient_default_name)));
        // The expected strings come from the same TimeUtil call with the same patterns, so the
        // check does not depend on the locale format.
        long now = System.currentTimeMillis();
        assertEquals(TimeUtil.getStringByStamp(now, "dd"),
                ((TextView) home.findViewById(R.id.tv_day)).getText().toString());
        assertEquals(TimeUtil.getStringByStamp(now, "MMM yyyy"),
                ((TextView) home.findViewById(R.id.tv_month_year)).getText().toString());
        // The alarm service is started and the three medication templates are seeded.
        assertEquals(AlarmService.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());
        // Three medication templates are expected after the first start, alongside the alarm
        // service started by Home.
        assertEquals(3, MedicationTempSet.getMedicationTemps(home).size());
    }
}
