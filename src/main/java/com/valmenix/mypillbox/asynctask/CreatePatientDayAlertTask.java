package com.valmenix.mypillbox.asynctask;

import android.content.Context;
import android.content.Intent;

import com.valmenix.mypillbox.data.database.MedicationSet;
import com.valmenix.mypillbox.data.entity.MedicationEntity;
import com.valmenix.mypillbox.manager.PillboxManager;
import com.valmenix.mypillbox.util.manager.BroadcastManager;
import com.valmenix.mypillbox.util.normal.TimeUtil;

import java.util.List;

/**
 * Creates alerts for all medications, or for one patient's, from the start day up to end. It then
 * broadcasts ACTION_ALEAT_CHANGED and ACTION_HIS_ALEAT_CHANGED with the tag.
 */
public class CreatePatientDayAlertTask extends BaseAsyncTask
{
	private Context mContext;
	private long mStartTime, mEndTime;
	/**
	 * -1 means unset. A patient id of -1 selects all medications, and a tag of -1 is sent back
	 * unchanged.
	 */
	private int mTag=-1;
	private int mPatientId=-1;
	
	public CreatePatientDayAlertTask(Context context, long start, long end)
	{
		mContext=context;
		// Only the start is moved to its day timestamp; end is passed on unchanged.
		mStartTime=TimeUtil.getDayTimestamp(start);
		mEndTime=end;
	}
	
	public void setTag(int tag)
	{
		mTag=tag;
	}

	public void setPatientId(int patientId)
	{
		mPatientId=patientId;
	}
	
	@Override
	protected void taskExecuteCode() 
	{
		//create patient alerts for the range
		List<MedicationEntity> medications;
		
		if (mPatientId==-1)
		{
			medications=MedicationSet.getAllMedications(mContext);
		}
		else
		{
			medications=MedicationSet.getMedicationsByPatientId(mContext,mPatientId);
		}

		for (int i=0; i<medications.size(); i++)
		{
			MedicationEntity medication=medications.get(i);
			PillboxManager.createAlerts(mContext, medication, false, mStartTime, mEndTime);
		}
		
		Intent in = new Intent(BroadcastManager.getFullAction(mContext, BroadcastManager.ACTION_ALEAT_CHANGED));
		// extra_arg1 = 1 sets this ACTION_ALEAT_CHANGED broadcast apart from the tasks that send it
		// with no extra.
		in.putExtra("extra_arg1", 1);
		mContext.sendBroadcast(in);
		
		Intent in2 = new Intent(BroadcastManager.getFullAction(mContext, BroadcastManager.ACTION_HIS_ALEAT_CHANGED));
		in2.putExtra("extra_arg1", mTag);
		mContext.sendBroadcast(in2);
	}
}
