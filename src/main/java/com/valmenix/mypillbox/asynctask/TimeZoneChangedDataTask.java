package com.valmenix.mypillbox.asynctask;

import android.content.Context;
import android.content.Intent;

import com.valmenix.mypillbox.data.database.AlertSet;
import com.valmenix.mypillbox.manager.ShareManager;
import com.valmenix.mypillbox.util.manager.BroadcastManager;

public class TimeZoneChangedDataTask extends BaseAsyncTask {
	private Context mContext;
	
	public TimeZoneChangedDataTask(Context context) {
		mContext = context;
	}

	@Override
	protected void taskExecuteCode() {
		// Runs only once. The flag is set only after the update returns, so a failed update runs
		// again next time. ACTION_ALEAT_CHANGED is broadcast only when the migration ran.
		if (!ShareManager.isTimeZoneChangedData(mContext)) {//时区数据迁移
			AlertSet.updateTimeday2(mContext);
			ShareManager.setTimeZoneChangedData(mContext, true);
			Intent intent = new Intent(BroadcastManager.getFullAction(mContext,
					BroadcastManager.ACTION_ALEAT_CHANGED));
			mContext.sendBroadcast(intent);
		}
	}
}
