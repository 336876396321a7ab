package com.valmenix.mypillbox.asynctask;

import android.content.Context;
import android.content.Intent;

import com.valmenix.mypillbox.data.database.AlertSet;
import com.valmenix.mypillbox.data.database.MedicationSet;
import com.valmenix.mypillbox.data.entity.AlertEntity;
import com.valmenix.mypillbox.manager.ShareManager;
import com.valmenix.mypillbox.util.manager.BroadcastManager;

/**
 * update alert's status  <br/>
 * 1.update alert entity <br/>
 * 2.update left of alerts whose med_id matches <br/>
 * 3.update left of medication entity, this med_id equals alert's <br/>
 * 4.send broadcast to update alert UI <br/>
 * 5.send broadcast for refill remind when left is lower than count <br/>
 */
public class UpdateAlertTask extends BaseAsyncTask {
	private Context mContext;
	private AlertEntity mAlertEntity;

	public UpdateAlertTask(Context c, AlertEntity alert) {
		this.mContext = c;
		this.mAlertEntity = alert;
	}

	/**
	 * Rows are written first, and only non-deleted alerts then pass their left to the other alerts
	 * of the same medication and to the medication itself.
	 */
	@Override
	protected void taskExecuteCode() {
		// unchecked as needed alerts are ignored
		if (!mAlertEntity.isAsNeeded() || mAlertEntity.isCheck()) {
			// 1.update alert entity
			// as needed alerts are inserted as new records
			if (mAlertEntity.isAsNeeded()) {
				AlertSet.insertAlert(mContext, mAlertEntity);
			} else if (!mAlertEntity.isCheck() && mAlertEntity.getTime() == -1) {
				// An unchecked scheduled alert whose time is -1 has its row removed; any other
				// scheduled alert keeps its row and is rewritten.
				AlertSet.deleteAlertById(mContext, mAlertEntity.getId());
			} else {
				AlertSet.updateAlert(mContext, mAlertEntity);
			}

			if (mAlertEntity.isDelete()) {
				// deleted alert: no left update, only refresh UI
				Intent in = new Intent(BroadcastManager.getFullAction(mContext, BroadcastManager.ACTION_ALEAT_CHANGED));
				in.putExtra("extra_arg1", 1);
				mContext.sendBroadcast(in);
			} else {
				// 2.update left of alerts whose med_id matches
				AlertSet.updateAlertsLeftByMedicationId(mContext, mAlertEntity.getMedicationId(), mAlertEntity.getLeft());

				// 3.update left of medication entity, this med_id equals alert's
				MedicationSet.updateMedicationEntityLeft(mContext, mAlertEntity.getMedicationId(), mAlertEntity.getLeft());

				// 4.update alert UI
				Intent in = new Intent(BroadcastManager.getFullAction(mContext, BroadcastManager.ACTION_ALEAT_CHANGED));
				in.putExtra("extra_arg1", 1);
				mContext.sendBroadcast(in);

				// 5.send broadcast for refill remind
				if (ShareManager.isRefillRemind(mContext) && !mAlertEntity.isAsNeeded()) {
					// Runs after steps 2 and 3, so the latest valid alert already carries the new
					// left.
					AlertEntity alert = AlertSet.getLatestValidAlertByMedicationId(mContext, mAlertEntity.getMedicationId());
					// The reminder fires only when left is below count, e.g. left 1 and count 2
					// sends it, left 2 and count 2 does not.
					if (alert != null && alert.getLeft() < alert.getCount()) {
						Intent in1 = new Intent(BroadcastManager.getFullAction(mContext, BroadcastManager.ACTION_MEDICATION_COUNT_NOT_ENOUGH));
						// Unlike the UI refresh, this broadcast carries the medication id.
						in1.putExtra("extra_arg1", alert.getMedicationId());
						mContext.sendBroadcast(in1);
					}
				}
			}
		}
	}

}
