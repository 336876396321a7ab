package com.valmenix.mypillbox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.valmenix.mypillbox.asynctask.BaseAsyncTask;
import com.valmenix.mypillbox.manager.AlertsManager;
import com.valmenix.mypillbox.manager.GlobalManager;
import com.valmenix.mypillbox.ui.activity.HomeActivity;
import com.valmenix.mypillbox.ui.activity.PasscodeConfirmActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helpers: a clean app state, the launch to Home, and letting the app's background tasks
 * (threads) finish and their broadcasts reach the main looper.
 */
public final class Jobs {

    private Jobs() {
    }

    /** The app keeps singletons and a launch flag in statics, which outlive a Robolectric test. */
    public static void fresh() {
        GlobalManager.destory();
        AlertsManager.destory();
        HomeActivity.mIsLaunched = false;
    }

    /** Runs the launcher intent through the passcode gate to Home. */
    public static HomeActivity launchHome() throws InterruptedException {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), PasscodeConfirmActivity.class);
        Activity gate = Robolectric.buildActivity(PasscodeConfirmActivity.class, main).setup().get();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                shadowOf(gate).getNextStartedActivity()).setup().get();
        settle();
        return home;
    }

    public static void settle() throws InterruptedException {
        for (int round = 0; round < 10; round++) {
            // Queued broadcasts and clicks may start tasks, so the looper runs first.
            shadowOf(Looper.getMainLooper()).idle();
            boolean waited = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t instanceof BaseAsyncTask && t.isAlive()) {
                    t.join(30000);
                    waited = true;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (!waited) {
                return;
            }
        }
    }
}
