package com.valmenix.mypillbox.ui.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.valmenix.mypillbox.manager.AlarmService;
import com.valmenix.mypillbox.util.manager.BroadcastManager;
import com.valmenix.mypillbox.util.normal.AppInfoUtil;

/**
 * The home-screen widget. AlarmService fills it on ACTION_ALEAT_CHANGED; an update asks for that
 * refresh.
 */
public class MyWidget extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		if (!AppInfoUtil.isServiceRunning(context)) {
			context.startService(new Intent(context, AlarmService.class));
		}
		// extra_arg1 = 1 refreshes the widget without raising the minute's alerts again.
		Intent in = new Intent(BroadcastManager.getFullAction(context, BroadcastManager.ACTION_ALEAT_CHANGED));
		in.putExtra(BroadcastManager.EXTRA_ARG1, 1);
		context.sendBroadcast(in);
	}
}
