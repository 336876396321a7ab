package com.valmenix.mypillbox.asynctask;

import android.content.Context;
import android.content.Intent;

import com.valmenix.mypillbox.data.entity.MedicationEntity;
import com.valmenix.mypillbox.manager.PillboxManager;
import com.valmenix.mypillbox.util.manager.BroadcastManager;
import com.valmenix.mypillbox.util.normal.TimeUtil;

/**
 * Creates alerts for one medication from its start day up to the end of next month, then
 * broadcasts ACTION_ALEAT_CHANGED.
 */
public class CreateMedicationAlertTask extends BaseAsyncTask
{
	private Context mContext;
	private MedicationEntity mMedication;
	
	public CreateMedicationAlertTask(Context context, MedicationEntity medication)
	{
		mContext=context;
		mMedication=medication;
	}

	@Override
	protected void taskExecuteCode() 
	{
		long startDayTime=TimeUtil.getDayTimestamp(mMedication.getStartDay());
		long timestamp=System.currentTimeMillis();
		// For a run in March, this range ends at 1 May, the day after 30 April.
		long nextMonth=TimeUtil.getXMonthTimestamp(timestamp, 1);
		int dayCount=TimeUtil.getDayCount(nextMonth);
		//day after the last day of next month
		long endDayTime=TimeUtil.getXDayTimestamp(TimeUtil.getMonthDay(nextMonth, dayCount), 1);

		PillboxManager.createAlerts(mContext, mMedication, false, startDayTime, endDayTime);
		
		Intent in = new Intent(BroadcastManager.getFullAction(mContext, BroadcastManager.ACTION_ALEAT_CHANGED));
		mContext.sendBroadcast(in);
	}
}
