/*
 * Starts AlarmService after the device finishes booting or the user unlocks the screen, unless
 * AppInfoUtil reports it already running.
 */
package com.valmenix.mypillbox.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valmenix.mypillbox.util.normal.AppInfoUtil;

public class BootReceiver extends BroadcastReceiver {
    private static final String ACTION_BOOT = "android.intent.action.BOOT_COMPLETED";
    private static final String ACTION_PRESENT = "android.intent.action.USER_PRESENT";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(ACTION_BOOT) || action.equals(ACTION_PRESENT)) {
            boolean isServiceRunning = AppInfoUtil.isServiceRunning(context);
            // Checking first avoids a start request to a running service, which would otherwise
            // receive another start command.
            if (!isServiceRunning) {
                Intent i = new Intent(context, AlarmService.class);
                context.startService(i);
            }
        }
    }
}
