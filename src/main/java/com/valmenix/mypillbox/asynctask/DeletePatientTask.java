/*
 * Removes one patient's medications, then alerts, then appointments by patient id on the
 * background thread. It sends no broadcast, so listeners are not told of the change.
 */
package com.valmenix.mypillbox.asynctask;

import android.content.Context;

import com.valmenix.mypillbox.data.database.AlertSet;
import com.valmenix.mypillbox.data.database.AppointmentSet;
import com.valmenix.mypillbox.data.database.MedicationSet;

public class DeletePatientTask extends BaseAsyncTask
{
	private Context mContext;
	private int mPatientId;
	
	public DeletePatientTask(Context context, int patientId)
	{
		mContext=context;
		mPatientId=patientId;
	}

	@Override
	protected void taskExecuteCode()
	{
		MedicationSet.deleteMedicationByPatientId(mContext, mPatientId);
		AlertSet.deleteAlertByPatientId(mContext, mPatientId);
		AppointmentSet.deleteAppointByPatientId(mContext, mPatientId);
	}
}
