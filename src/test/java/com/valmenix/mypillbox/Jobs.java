package com.valmenix.mypillbox;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valmenix.mypillbox.asynctask.BaseAsyncTask;

/**
 * Lets the app's background tasks (threads) finish and their broadcasts reach the main looper.
 */
public final class Jobs {

    private Jobs() {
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
