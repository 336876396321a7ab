/*
 * Replaces the stored patients, medications, alerts and appointments with the contents of a backup
 * workbook, whose sheets 0 to 3 hold those tables in that order. Each table is cleared just before
 * its sheet is read, and every row is inserted with no header row skipped. After all four sheets
 * are loaded, the alerts of each stored medication are rebuilt through createAlertsByMedication.
 * Two broadcasts then report the change and the result. An exception outside the per-row inner try
 * blocks stops the rest of the restore. Tables cleared or filled before that point stay as they
 * are, and failure is reported.
 */
package com.valmenix.mypillbox.asynctask;

import android.content.Context;
import android.content.Intent;

import com.valmenix.mypillbox.data.database.AlertSet;
import com.valmenix.mypillbox.data.database.AppointmentSet;
import com.valmenix.mypillbox.data.database.MedicationSet;
import com.valmenix.mypillbox.data.database.PatientSet;
import com.valmenix.mypillbox.data.entity.AlertEntity;
import com.valmenix.mypillbox.data.entity.AppointEntity;
import com.valmenix.mypillbox.data.entity.MedicationEntity;
import com.valmenix.mypillbox.data.entity.PatientEntity;
import com.valmenix.mypillbox.manager.GlobalManager;
import com.valmenix.mypillbox.manager.PillboxManager;
import com.valmenix.mypillbox.manager.ShareManager;
import com.valmenix.mypillbox.util.manager.BroadcastManager;
import com.valmenix.mypillbox.util.normal.StringUtil;
import com.valmenix.mypillbox.util.normal.TimeUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

public class RestoreTask extends BaseAsyncTask {
	private Context mContext;
	private String mFileName;

	public RestoreTask(Context context, String fileName) {
		this.mContext = context;
		this.mFileName = fileName;
	}

	@Override
	protected void taskExecuteCode() {
		try {
			InputStream inputStream = new FileInputStream(mFileName);
			Workbook wwb = Workbook.getWorkbook(inputStream);
			Sheet sheet = wwb.getSheet(0);
			PatientSet.clear(mContext);
			// Column 0 holds the numeric id and column 1 the name. A non-numeric id throws and
			// aborts the whole restore.
			for (int i = 0; i < sheet.getRows(); i++) {
				Cell cell = sheet.getCell(0, i);
				String id = cell.getContents();
				String name = sheet.getCell(1, i).getContents();
				PatientEntity patient = new PatientEntity();
				patient.setId(Integer.parseInt(id));
				patient.setName(name);
				PatientSet.insertPatient(mContext, patient);
				// The patient in the first row becomes the selected patient.
				if (i == 0) {
					ShareManager.setSelectPatientId(mContext, patient.getId());
				}
			}
			GlobalManager.getPatient(mContext, true);

			sheet = wwb.getSheet(1);
			MedicationSet.clear(mContext);
			// Columns 0 to 18 are required. Any parse error there aborts the restore, because it
			// is outside the inner try.
			for (int i = 0; i < sheet.getRows(); i++) {
				MedicationEntity medication = new MedicationEntity();
				String value;
				Cell cell = sheet.getCell(0, i);
				value = cell.getContents();
				medication.setId(Integer.parseInt(value));
				value = sheet.getCell(1, i).getContents();
				medication.setName(value);
				value = sheet.getCell(2, i).getContents();
				medication.setType(Integer.parseInt(value));
				value = sheet.getCell(3, i).getContents();
				medication.setColor(Integer.parseInt(value));
				value = sheet.getCell(4, i).getContents();
				medication.setPatientId(Integer.parseInt(value));
				value = sheet.getCell(5, i).getContents();
				medication.setInterval(Integer.parseInt(value));
				value = sheet.getCell(6, i).getContents();
				medication.setTimeSchedules(value);
				value = sheet.getCell(7, i).getContents();
				medication.setStartDay(Long.parseLong(value));
				value = sheet.getCell(8, i).getContents();
				medication.setTotal(Integer.parseInt(value));
				value = sheet.getCell(9, i).getContents();
				medication.setLeft(Double.parseDouble(value));
				value = sheet.getCell(10, i).getContents();
				medication.setUnit(Integer.parseInt(value));
				value = sheet.getCell(11, i).getContents();
				medication.setDoctor(value);
				value = sheet.getCell(12, i).getContents();
				medication.setNotes(value);
				value = sheet.getCell(13, i).getContents();
				medication.setIntervalExtra(value);
				value = sheet.getCell(14, i).getContents();
				medication.setAlertSwitch(Boolean.parseBoolean(value));
				value = sheet.getCell(15, i).getContents();
				medication.setSoundType(Integer.parseInt(value));
				value = sheet.getCell(16, i).getContents();
				medication.setDuring(Integer.parseInt(value));
				value = sheet.getCell(17, i).getContents();
				medication.setDuringExtra(Integer.parseInt(value));
				value = sheet.getCell(18, i).getContents();
				medication.setCount(Double.parseDouble(value));
				// Columns 19 to 22 are optional. Blank cells leave the entity's own values. Any
				// exception here is only logged, so the medication is still inserted with whatever
				// fields were set before the failure.
				try {
					value = sheet.getCell(19, i).getContents();
					if (!StringUtil.isEmpty(value)) {
						medication.setInstruction(Integer.parseInt(value));
					}
					value = sheet.getCell(20, i).getContents();
					if (!StringUtil.isEmpty(value)) {
						medication.setTakeway(Integer.parseInt(value));
					}
					value = sheet.getCell(21, i).getContents();
					if (!StringUtil.isEmpty(value)) {
						medication.setRefillRemindTime(Long.parseLong(value));
					}
					value = sheet.getCell(22, i).getContents();
					if (!StringUtil.isEmpty(value)) {
						medication.setRefillSwitch(Boolean.parseBoolean(value));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				MedicationSet.insertMedication(mContext, medication);
			}

			Sheet alertSheet = wwb.getSheet(2);
			AlertSet.clear(mContext);
			for (int i = 0; i < alertSheet.getRows(); i++) {
				AlertEntity alert = new AlertEntity();
				String value;
				Cell cell = alertSheet.getCell(0, i);
				value = cell.getContents();
				// A row whose first cell is blank is skipped entirely and inserts no alert.
				if (!StringUtil.isEmpty(value)) {
					alert.setMedicationId(Integer.parseInt(value));
					value = alertSheet.getCell(1, i).getContents();
					alert.setCheck(Boolean.parseBoolean(value));
					value = alertSheet.getCell(2, i).getContents();
					alert.setName(value);
					value = alertSheet.getCell(3, i).getContents();
					alert.setType(Integer.parseInt(value));
					value = alertSheet.getCell(4, i).getContents();
					alert.setColor(Integer.parseInt(value));
					value = alertSheet.getCell(5, i).getContents();
					alert.setPatientId(Integer.parseInt(value));
					value = alertSheet.getCell(6, i).getContents();
					alert.setUnit(Integer.parseInt(value));
					value = alertSheet.getCell(7, i).getContents();
					alert.setTimeDay(Long.parseLong(value));
					value = alertSheet.getCell(8, i).getContents();
					alert.setTime(Integer.parseInt(value));
					value = alertSheet.getCell(9, i).getContents();
					alert.setCount(Double.parseDouble(value));
					value = alertSheet.getCell(10, i).getContents();
					alert.setStatus(Integer.parseInt(value));
					value = alertSheet.getCell(11, i).getContents();
					alert.setFeel(Integer.parseInt(value));
					value = alertSheet.getCell(12, i).getContents();
					alert.setActualTime(Long.parseLong(value));
					value = alertSheet.getCell(13, i).getContents();
					alert.setActualCount(Double.parseDouble(value));
					value = alertSheet.getCell(14, i).getContents();
					alert.setMemo(value);
					value = alertSheet.getCell(15, i).getContents();
					alert.setLeft(Double.parseDouble(value));
					value = alertSheet.getCell(16, i).getContents();
					alert.setDelete(Boolean.parseBoolean(value));
					value = alertSheet.getCell(17, i).getContents();
					alert.setDoctor(value);
					value = alertSheet.getCell(18, i).getContents();
					alert.setStartTime(Long.parseLong(value));
					value = alertSheet.getCell(19, i).getContents();
					alert.setPatientName(value);
					// When column 20 cannot be read or parsed, timeDay2 is derived from timeDay
					// formatted as yyyyMMdd and parsed as a number, so a day stamp becomes an
					// eight-digit value such as 20000101-style digits.
					try {
						value = alertSheet.getCell(20, i).getContents();
						alert.setTimeDay2(Long.parseLong(value));
					} catch (Exception e) {
						value = TimeUtil.getStringByStamp(alert.getTimeDay(), "yyyyMMdd");// 时区变化迁移数据
						alert.setTimeDay2(Long.parseLong(value));
					}
					// The time code chooses where time2 comes from. For -2 or -3 it is read from
					// column 21, and time3 is computed from it. For 0 or above it is the schedule
					// time formatted as HHmm. For -1 it is the actual time formatted as HHmm. Any
					// other negative code leaves time2 unset.
					if (alert.getTime() == -2
							|| alert.getTime() == -3) {
						value = alertSheet.getCell(21, i).getContents();
						alert.setTime2(value);
						alert.setTime3(PillboxManager.getTimestampByTime2(alert.getTimeDay2(), value));
					} else if (alert.getTime() >= 0) {
						value = PillboxManager.getTimeScheduleTime("HHmm", alert.getTime());
						alert.setTime2(value);
					} else if (alert.getTime() == -1) {
						value = TimeUtil.getStringByStamp(alert.getActualTime(), "HHmm");
						alert.setTime2(value);
					}

					// These three columns share one silent try. If the instruction fails to parse,
					// route and reason are not read either, and the alert is still inserted.
					try {
						value = alertSheet.getCell(22, i).getContents();
						alert.setInstruction(Integer.parseInt(value));
						value = alertSheet.getCell(23, i).getContents();
						alert.setTakeway(Integer.parseInt(value));
						value = alertSheet.getCell(24, i).getContents();
						alert.setReason(value);
					} catch (Exception e) {
					}
					// Duration comes from columns 25 and 26, as BackupTask writes them, when present.
					try {
						value = alertSheet.getCell(25, i).getContents();
						alert.setDuring(Integer.parseInt(value));
						value = alertSheet.getCell(26, i).getContents();
						alert.setDuringExtra(Integer.parseInt(value));
					} catch (Exception e) {
					}
					AlertSet.insertAlert(mContext, alert);
				}
			}

			Sheet appointSheet = wwb.getSheet(3);
			AppointmentSet.clear(mContext);
			for (int i = 0; i < appointSheet.getRows(); i++) {
				AppointEntity appoint = new AppointEntity();
				String value;
				Cell cell = appointSheet.getCell(0, i);
				value = cell.getContents();
				// All eight appointment columns are required. Any parse error aborts the restore.
				appoint.setTimestamp(Long.parseLong(value));
				value = appointSheet.getCell(1, i).getContents();
				appoint.setType(Integer.parseInt(value));
				value = appointSheet.getCell(2, i).getContents();
				appoint.setAlertSwitch(Boolean.parseBoolean(value));
				value = appointSheet.getCell(3, i).getContents();
				appoint.setName(value);
				value = appointSheet.getCell(4, i).getContents();
				appoint.setMemo(value);
				value = appointSheet.getCell(5, i).getContents();
				appoint.setPatientId(Integer.parseInt(value));
				value = appointSheet.getCell(6, i).getContents();
				appoint.setAlertTimestamp(Long.parseLong(value));
				value = appointSheet.getCell(7, i).getContents();
				appoint.setPatientName(value);
				AppointmentSet.insertAppointment(mContext, appoint);
			}
			
			// Medications are read back from storage after the inserts, so every restored
			// medication has its alerts rebuilt.
			List<MedicationEntity> medications = MedicationSet.getAllMedications(mContext);
			for (int i = 0; i < medications.size(); i++) {
				MedicationEntity medication = medications.get(i);
				createAlertsByMedication(medication);
			}
			// The workbook and stream are closed only on the success path.
			wwb.close();
			inputStream.close();
			
			notifyComplete(true);
		} catch (Exception e) {
			notifyComplete(false);
			e.printStackTrace();
		}
	}

	/**
	 * Removes the medication's alerts by id and calls updateAlert with the medication. It then
	 * asks PillboxManager to create alerts from the start of the medication's start day to one day
	 * past the last day of next month. For example, if next month has 30 days, getMonthDay returns
	 * day 30 of that month, and adding one day gives the first day of the month after.
	 */
	private void createAlertsByMedication(MedicationEntity medication) {
		AlertSet.deleteAlertByMedicationId(mContext, medication.getId());
		AlertSet.updateAlert(mContext, medication);
		long startDayTime = TimeUtil.getDayTimestamp(medication.getStartDay());
		long timestamp = System.currentTimeMillis();
		long nextMonth = TimeUtil.getXMonthTimestamp(timestamp, 1);
		int dayCount = TimeUtil.getDayCount(nextMonth);
		PillboxManager.createAlerts(
				mContext,
				medication,
				false,
				startDayTime,
				TimeUtil.getXDayTimestamp(
						TimeUtil.getMonthDay(nextMonth, dayCount), 1));
	}

	/**
	 * Sends ACTION_ALEAT_CHANGED with no extras, then ACTION_RESTORE_COMPLETE with extra_arg1 set
	 * to 0 on success and 1 on failure.
	 */
	private void notifyComplete(boolean isSuccess) {
		// The change broadcast goes out on failure too, before the result broadcast, because
		// tables may already have been cleared or partly refilled.
		Intent intent = new Intent(BroadcastManager.getFullAction(mContext,
				BroadcastManager.ACTION_ALEAT_CHANGED));
		mContext.sendBroadcast(intent);
		Intent resultIntent = new Intent(BroadcastManager.getFullAction(
				mContext, BroadcastManager.ACTION_RESTORE_COMPLETE));
		resultIntent
				.putExtra(
						"extra_arg1",
						isSuccess ? 0
								: 1);
		mContext.sendBroadcast(resultIntent);
	}
}
