package com.valmenix.mypillbox.asynctask;

import android.content.Context;
import android.content.Intent;

import com.valmenix.mypillbox.data.database.AlertSet;
import com.valmenix.mypillbox.data.entity.MedicationEntity;
import com.valmenix.mypillbox.manager.PillboxManager;
import com.valmenix.mypillbox.util.manager.BroadcastManager;
import com.valmenix.mypillbox.util.normal.TimeUtil;

/**
 * Rebuilds every alert of one medication from its current settings.
 */
public class UpdateMedicationAlertTask extends BaseAsyncTask {

	private Context mContext;
	private MedicationEntity mMedication;

	public UpdateMedicationAlertTask(Context c, MedicationEntity medication) {
		this.mContext = c;
		this.mMedication = medication;
	}

	@Override
	protected void taskExecuteCode() {

		// delete and update previous alerts and then insert new future alerts
		AlertSet.deleteAlertByMedicationId(mContext, mMedication.getId());

		AlertSet.updateAlert(mContext, mMedication);
		// insert alerts into db
		long startDayTime = TimeUtil.getDayTimestamp(mMedication.getStartDay());

		// create alerts up to the day after the end of next month
		long now = System.currentTimeMillis();
		// The window ends the day after the last day of next month, e.g. on 15 March it ends on 1
		// May.
		long firstDate = TimeUtil.getXMonthTimestamp(now, 1);
		int lastDay = TimeUtil.getDayCount(firstDate);
		long lastDate = TimeUtil.getMonthDay(firstDate, lastDay);
		lastDate = TimeUtil.getXDayTimestamp(lastDate, 1);
		// Alerts are created first so that the following left update also reaches them.
		PillboxManager.createAlerts(mContext, mMedication, false, startDayTime, lastDate);
		// update alerts
		AlertSet.updateAlertsLeftByMedicationId(mContext, mMedication.getId(), mMedication.getLeft());

		// after update, notify alert UI
		Intent in = new Intent(BroadcastManager.getFullAction(mContext, BroadcastManager.ACTION_ALEAT_CHANGED));
		// No extra is attached here, unlike the refresh sent by UpdateAlertTask.
		mContext.sendBroadcast(in);
	}
}
