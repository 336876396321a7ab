package com.valmenix.mypillbox.asynctask;

import android.content.Context;
import android.content.Intent;

import com.valmenix.mypillbox.data.database.MedicationSet;
import com.valmenix.mypillbox.data.entity.MedicationEntity;
import com.valmenix.mypillbox.manager.PillboxManager;
import com.valmenix.mypillbox.manager.ShareManager;
import com.valmenix.mypillbox.util.manager.BroadcastManager;
import com.valmenix.mypillbox.util.normal.TimeUtil;

import java.util.List;

/**
 * For every medication, creates alerts from its start day up to now with the flag true. It then
 * stores the run time and broadcasts ACTION_ALEAT_CHANGED.
 */
public class CreateTodayAlertTask extends BaseAsyncTask
{
	private Context mContext;
	
	public CreateTodayAlertTask(Context context)
	{
		mContext=context;
	}

	@Override
	protected void taskExecuteCode() 
	{
		//create medication alerts for today
		List<MedicationEntity> medications=MedicationSet.getAllMedications(mContext);
		for (int i=0; i<medications.size(); i++)
		{
			MedicationEntity medication=medications.get(i);
			long startDayTime=TimeUtil.getDayTimestamp(medication.getStartDay());
			PillboxManager.createAlerts(mContext, medication, true, startDayTime, System.currentTimeMillis());
		}
		
		// Saved only after every medication is processed. If createAlerts throws, the stored
		// timestamp stays at its old value.
		ShareManager.setDateTimestamp(mContext, System.currentTimeMillis());
		
		Intent in = new Intent(BroadcastManager.getFullAction(mContext, BroadcastManager.ACTION_ALEAT_CHANGED));
		mContext.sendBroadcast(in);
	}
}
