/*
 * Clears the alerts of one medication by id and then broadcasts ACTION_ALEAT_CHANGED; this task
 * does not touch the medication record itself.
 */
package com.valmenix.mypillbox.asynctask;

import android.content.Context;
import android.content.Intent;

import com.valmenix.mypillbox.data.database.AlertSet;
import com.valmenix.mypillbox.util.manager.BroadcastManager;

public class DeleteMedicationTask extends BaseAsyncTask
{
	private Context mContext;
	private int mMedicationId;
	
	public DeleteMedicationTask(Context context, int medicationId)
	{
		mContext=context;
		mMedicationId=medicationId;
	}

	@Override
	protected void taskExecuteCode()
	{

		//remove alerts
		AlertSet.deleteAlertByMedicationId(mContext, mMedicationId);
		// Runs after deleteAlertByMedicationId on the same id, and before the broadcast.
		AlertSet.updateAlertsDeletedByMedicationId(mContext, mMedicationId);
		
		Intent in = new Intent(BroadcastManager.getFullAction(mContext, BroadcastManager.ACTION_ALEAT_CHANGED));
		mContext.sendBroadcast(in);
	}
}
