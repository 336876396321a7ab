/*
 * Fills the GlobalManager cache for the current patient so that history and day views can read
 * prepared alert lists. After clearing the cache, it runs three passes covering the previous,
 * current and next month, and yesterday, today and tomorrow. For each month it caches the history
 * alerts from its first day to its last day. For each day it caches a list that puts as-needed
 * alerts first, followed by that day's scheduled alerts sorted by actual time. Cache keys join the
 * patient id, the formatted month or day, and the suffix ",history" or ",today".
 */
package com.valmenix.mypillbox.asynctask;

import android.content.Context;

import com.valmenix.mypillbox.data.database.AlertSet;
import com.valmenix.mypillbox.data.database.MedicationSet;
import com.valmenix.mypillbox.data.entity.AlertEntity;
import com.valmenix.mypillbox.data.entity.PatientEntity;
import com.valmenix.mypillbox.manager.GlobalManager;
import com.valmenix.mypillbox.util.normal.TimeUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PrepareDataTask extends BaseAsyncTask {
	private Context mContext;

	public PrepareDataTask(Context context) {
		mContext = context;
	}

	@Override
	protected void taskExecuteCode() {
		GlobalManager.clearCache();
		long timestamp = System.currentTimeMillis();
		// i runs 0, 1, 2, giving offsets of -1, 0 and +1 for both the month and the day.
		for (int i = 0; i < 3; i++) {
			long time = TimeUtil.getXMonthTimestamp(timestamp, i - 1);// 过去，这个月，将来
			int dayCount = TimeUtil.getDayCount(time);
			long startTime = TimeUtil.getMonthDay(time, 1);
			// The end is the first day plus dayCount minus 1 days; for a 30-day month that is day
			// 1 plus 29, which is day 30.
			long endTime = TimeUtil.getXDayTimestamp(startTime, dayCount - 1);
			PatientEntity patient = GlobalManager.getPatient(mContext, false);
			List<AlertEntity> alerts = AlertSet.getAlertsForHistory(mContext, patient.getId(), startTime, endTime);
			GlobalManager.putCache(
					patient.getId()
							+ ","
							+ TimeUtil.getStringByStamp(time, "yyyyMM")
							+ ",history", alerts);
			long timeToday = TimeUtil.getXDayTimestamp(timestamp, i - 1);// 昨天，今天，明天
			List<AlertEntity> alertsToday = MedicationSet.getAsNeededAlerts(mContext, patient, timeToday);
			List<AlertEntity> list = AlertSet.getDayAlertsByPatientId(mContext, patient.getId(), timeToday);
			// Only the scheduled list is sorted. The as-needed alerts keep their returned order,
			// ahead of the scheduled ones.
			Collections.sort(list, new CompareAlert());
			alertsToday.addAll(list);
			GlobalManager.putCache(
					patient.getId()
							+ ","
							+ TimeUtil.getStringByStamp(timeToday, "yyyyMMdd")
							+ ",today", alertsToday);
		}
	}

	/**
	 * Orders alerts by actual time, earliest first, and returns 0 for equal times. Because
	 * Collections.sort is stable, equal-time alerts keep their order from the query.
	 */
	private class CompareAlert implements Comparator {// 排序类
		@Override
		public int compare(Object lhs, Object rhs) {
			AlertEntity a = (AlertEntity) lhs;
			AlertEntity b = (AlertEntity) rhs;
			return a.getActualTime() > b.getActualTime() ? 1 : a
					.getActualTime() < b.getActualTime() ? -1 : 0;
		}

	}

}
