/*
 * Deletes one alert on the background thread. If that alert had been taken, it then adds the
 * alert's actual count back to the stored remaining amount before broadcasting the change.
 */
package com.valmenix.mypillbox.asynctask;

import android.content.Context;
import android.content.Intent;

import com.valmenix.mypillbox.data.database.AlertSet;
import com.valmenix.mypillbox.data.database.MedicationSet;
import com.valmenix.mypillbox.data.entity.AlertEntity;
import com.valmenix.mypillbox.util.manager.BroadcastManager;

public class DeleteAlertTask extends BaseAsyncTask
{
	private Context mContext;
	private AlertEntity mAlertEntity;
	
	public DeleteAlertTask(Context context, AlertEntity alert)
	{
		mContext=context;
		mAlertEntity=alert;
	}

	@Override
	protected void taskExecuteCode()
	{
		// The row is removed by id first; the fields read below still come from the entity object
		// passed in.
		AlertSet.deleteAlertById(mContext, mAlertEntity.getId());
		//give the taken amount back to the medication left
		if (!mAlertEntity.isDelete() && mAlertEntity.isCheck() && mAlertEntity.getStatus()==AlertEntity.STATUS_TAKEN)
		{
			// The new amount is the alert's left plus its actual count: left 8 and actual count 2
			// give 10, which is written to every alert of the medication and then to the
			// medication.
			AlertSet.updateAlertsLeftByMedicationId(mContext, mAlertEntity.getMedicationId(), mAlertEntity.getLeft()+mAlertEntity.getActualCount());
			//update medication quantity
			MedicationSet.updateMedicationEntityLeft(mContext, mAlertEntity.getMedicationId(), mAlertEntity.getLeft()+mAlertEntity.getActualCount());
			
			// ACTION_ALEAT_CHANGED is broadcast in both branches.
			Intent in = new Intent(BroadcastManager.getFullAction(mContext, BroadcastManager.ACTION_ALEAT_CHANGED));
			mContext.sendBroadcast(in);
		}
		else
		{
			Intent in = new Intent(BroadcastManager.getFullAction(mContext, BroadcastManager.ACTION_ALEAT_CHANGED));
			mContext.sendBroadcast(in);
		}
	}
}
