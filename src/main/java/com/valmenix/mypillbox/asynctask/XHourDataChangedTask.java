/*
 * Rewrites the time2 column of stored alerts once per installation, guarded by a shared-preference
 * flag. When the flag is unset it updates the database, then sets the flag, then broadcasts the
 * alert-changed action so alert views reload.
 */
package com.valmenix.mypillbox.asynctask;

import android.content.Context;
import android.content.Intent;

import com.valmenix.mypillbox.data.database.AlertSet;
import com.valmenix.mypillbox.manager.ShareManager;
import com.valmenix.mypillbox.util.manager.BroadcastManager;

/**
 * One-time update of alerts' time2 column, guarded by a shared preference flag.
 */
public class XHourDataChangedTask extends BaseAsyncTask {
	private Context mContext;

	public XHourDataChangedTask(Context c) {
		this.mContext = c;
	}

	@Override
	protected void taskExecuteCode() {

		// The flag is set only after updateTime2 returns, so if that call throws, the flag stays
		// false and the update runs again on the next execution.
		if (!ShareManager.isXHourChangedData(mContext)) {
			// 更新数据库
			AlertSet.updateTime2(mContext);
			// 更新sp
			ShareManager.setXHourChangedData(mContext, true);

			Intent in = new Intent(BroadcastManager.getFullAction(mContext, BroadcastManager.ACTION_ALEAT_CHANGED));
			mContext.sendBroadcast(in);
		}
	}
}
