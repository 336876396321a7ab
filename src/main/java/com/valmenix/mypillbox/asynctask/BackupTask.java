/*
 * Runs on the BaseAsyncTask thread: taskExecuteCode recreates the backup file, fills four sheets
 * in order from PatientSet, MedicationSet, AlertSet and AppointmentSet, writes and closes the
 * workbook, and then reports through notifyComplete. Every cell is a text Label built by string
 * concatenation, so numbers and booleans are stored in their string form and a null field becomes
 * the text "null". The caller learns the result only from the broadcast, which also echoes the
 * email flag given to the constructor.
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
import com.valmenix.mypillbox.util.io.FileUtil;
import com.valmenix.mypillbox.util.manager.BroadcastManager;
import com.valmenix.mypillbox.util.normal.TimeUtil;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * Writes patients, medications, alerts and appointments to sheets one to four of a jxl workbook,
 * then broadcasts ACTION_BACKUP_COMPLETE with the result.
 */
public class BackupTask extends BaseAsyncTask
{
	/**
	 * Used both for the database queries and to send the completion broadcast.
	 */
	private Context mContext;
	/**
	 * Path of the workbook file; any existing file at this path is deleted before each run.
	 */
	private String mBackupFile;
	/**
	 * Not used by the backup itself; it is only passed back in extra_arg2 of the completion
	 * broadcast.
	 */
	private boolean mSendEmail;
	
	public BackupTask(Context context, String backupFile, boolean sendEmail)
	{
		mContext=context;
		mBackupFile=backupFile;
		mSendEmail=sendEmail;
	}

	/**
	 * Any exception from the file, database or jxl calls is caught here and ends in a failure
	 * broadcast instead of propagating out of the thread.
	 */
	@Override
	protected void taskExecuteCode() 
	{
		try {
			// The file is removed and created again before the stream opens, so the workbook is
			// written into an empty file.
			FileUtil.deleteFile(mBackupFile);
			FileUtil.createFile(mBackupFile);
			
			OutputStream os = new FileOutputStream(mBackupFile); 
			WritableWorkbook wwb = Workbook.createWorkbook(os);
			// The index argument fixes the sheet order: patients at 0, medications at 1, alerts at
			// 2 and appointments at 3.
			WritableSheet sheet = wwb.createSheet("sheet1", 0);
			List<PatientEntity> patients=PatientSet.getPatients(mContext);
			for (int i=0; i<patients.size(); i++)
			{
				PatientEntity patient=patients.get(i);
				// Row i matches the list position, so patient k lands on row k, with the id in
				// column 0 and the name in column 1.
				Label label = new Label(0, i, patient.getId()+"");
				sheet.addCell(label);
				label = new Label(1, i, patient.getName()+"");
				sheet.addCell(label);
			}

			sheet = wwb.createSheet("sheet2", 1);
			List<MedicationEntity> medications=MedicationSet.getAllMedications(mContext);
			for (int i=0; i<medications.size(); i++)
			{
				MedicationEntity medication=medications.get(i);
				// Medication rows use columns 0 to 22 in this fixed order, from the id to the
				// refill switch, so anything reading the file must use the same positions.
				Label label = new Label(0, i, medication.getId()+"");
				sheet.addCell(label);
				label = new Label(1, i, medication.getName()+"");
				sheet.addCell(label);
				label = new Label(2, i, medication.getType()+"");
				sheet.addCell(label);
				label = new Label(3, i, medication.getColor()+"");
				sheet.addCell(label);
				label = new Label(4, i, medication.getPatientId()+"");
				sheet.addCell(label);
				label = new Label(5, i, medication.getInterval()+"");
				sheet.addCell(label);
				label = new Label(6, i, medication.getTimeSchedulesJson()+"");
				sheet.addCell(label);
				label = new Label(7, i, medication.getStartDay()+"");
				sheet.addCell(label);
				label = new Label(8, i, medication.getTotal()+"");
				sheet.addCell(label);
				label = new Label(9, i, medication.getLeft()+"");
				sheet.addCell(label);
				label = new Label(10, i, medication.getUnit()+"");
				sheet.addCell(label);
				label = new Label(11, i, medication.getDoctor()+"");
				sheet.addCell(label);
				label = new Label(12, i, medication.getNotes()+"");
				sheet.addCell(label);
				label = new Label(13, i, medication.getIntervalExtraString()+"");
				sheet.addCell(label);
				label = new Label(14, i, medication.isAlertSwitch()+"");
				sheet.addCell(label);
				label = new Label(15, i, medication.getSoundType()+"");
				sheet.addCell(label);
				label = new Label(16, i, medication.getDuring()+"");
				sheet.addCell(label);
				label = new Label(17, i, medication.getDuringExtra()+"");
				sheet.addCell(label);
				label = new Label(18, i, medication.getCount()+"");
				sheet.addCell(label);
				label = new Label(19, i, medication.getInstruction()+"");
				sheet.addCell(label);
				label = new Label(20, i, medication.getTakeway()+"");
				sheet.addCell(label);
				label = new Label(21, i, medication.getRefillRemindTime()+"");
				sheet.addCell(label);
				label = new Label(22, i, medication.isRefillSwitch()+"");
				sheet.addCell(label);
			}

			sheet = wwb.createSheet("sheet3", 2);
			List<AlertEntity> alerts=AlertSet.getAllAlerts(mContext);
			for (int i=0; i<alerts.size(); i++)
			{
				AlertEntity alert=alerts.get(i);
				// Only alerts whose day timestamp is below TimeUtil.getXDayTimestamp(now, 2) are
				// written, and the limit is recomputed for each alert. Because the row is still i,
				// each skipped alert leaves an empty row: if alerts 0 and 2 pass and alert 1 does
				// not, rows 0 and 2 are filled and row 1 stays blank.
				if (alert.getTimeDay()<TimeUtil.getXDayTimestamp(System.currentTimeMillis(), 2))
				{
					// The alert's own id is not written; column 0 holds the medication id, and the
					// columns run up to 26.
					Label label = new Label(0, i, alert.getMedicationId()+"");
					sheet.addCell(label);
					label = new Label(1, i, alert.isCheck()+"");
					sheet.addCell(label);
					label = new Label(2, i, alert.getName()+"");
					sheet.addCell(label);
					label = new Label(3, i, alert.getType()+"");
					sheet.addCell(label);
					label = new Label(4, i, alert.getColor()+"");
					sheet.addCell(label);
					label = new Label(5, i, alert.getPatientId()+"");
					sheet.addCell(label);
					label = new Label(6, i, alert.getUnit()+"");
					sheet.addCell(label);
					label = new Label(7, i, alert.getTimeDay()+"");
					sheet.addCell(label);
					label = new Label(8, i, alert.getTime()+"");
					sheet.addCell(label);
					label = new Label(9, i, alert.getCount()+"");
					sheet.addCell(label);
					label = new Label(10, i, alert.getStatus()+"");
					sheet.addCell(label);
					label = new Label(11, i, alert.getFeel()+"");
					sheet.addCell(label);
					label = new Label(12, i, alert.getActualTime()+"");
					sheet.addCell(label);
					label = new Label(13, i, alert.getActualCount()+"");
					sheet.addCell(label);
					label = new Label(14, i, alert.getMemo()+"");
					sheet.addCell(label);
					label = new Label(15, i, alert.getLeft()+"");
					sheet.addCell(label);
					label = new Label(16, i, alert.isDelete()+"");
					sheet.addCell(label);
					label = new Label(17, i, alert.getDoctor()+"");
					sheet.addCell(label);
					label = new Label(18, i, alert.getStartTime()+"");
					sheet.addCell(label);
					label = new Label(19, i, alert.getPatientName()+"");
					sheet.addCell(label);
					label = new Label(20, i, alert.getTimeDay2()+"");
					sheet.addCell(label);
					label = new Label(21, i, alert.getTime2()+"");
					sheet.addCell(label);
					label = new Label(22, i, alert.getInstruction()+"");
					sheet.addCell(label);
					label = new Label(23, i, alert.getTakeway()+"");
					sheet.addCell(label);
					label = new Label(24, i, alert.getReason()+"");
					sheet.addCell(label);
					label = new Label(25, i, alert.getDuring()+"");
					sheet.addCell(label);
					label = new Label(26, i, alert.getDuringExtra()+"");
					sheet.addCell(label);
				}
			}
			
			sheet = wwb.createSheet("sheet4", 3);
			List<AppointEntity> appoints=AppointmentSet.getAllAppointment(mContext);
			for (int i=0; i<appoints.size(); i++)
			{
				AppointEntity appoint=appoints.get(i);
				// Appointment rows start with the timestamp in column 0 and carry no id of their
				// own.
				Label label = new Label(0, i, appoint.getTimestamp()+"");
				sheet.addCell(label);
				label = new Label(1, i, appoint.getType()+"");
				sheet.addCell(label);
				label = new Label(2, i, appoint.isAlertSwitch()+"");
				sheet.addCell(label);
				label = new Label(3, i, appoint.getName()+"");
				sheet.addCell(label);
				label = new Label(4, i, appoint.getMemo()+"");
				sheet.addCell(label);
				label = new Label(5, i, appoint.getPatientId()+"");
				sheet.addCell(label);
				label = new Label(6, i, appoint.getAlertTimestamp()+"");
				sheet.addCell(label);
				label = new Label(7, i, appoint.getPatientName()+"");
				sheet.addCell(label);
			}
			
			// write() puts the sheets into the stream, and the workbook is closed before the
			// stream it writes to.
			wwb.write(); 
			wwb.close();
			os.close();
			
			// Reached only when every sheet was filled and both closes succeeded.
			notifyComplete(true);
		} catch (Exception e) {
			// A failure still sends the broadcast, with extra_arg1 set to 1.
			notifyComplete(false);
			e.printStackTrace();
		} 
	}

	/**
	 * Builds the ACTION_BACKUP_COMPLETE intent through BroadcastManager.getFullAction and sends it
	 * on mContext.
	 */
	private void notifyComplete(boolean ok)
	{
		Intent in = new Intent(BroadcastManager.getFullAction(mContext, BroadcastManager.ACTION_BACKUP_COMPLETE));
		//0 = success, 1 = failure
		in.putExtra("extra_arg1", ok?0:1);
		// The value is 0 when sendEmail was true and 1 otherwise, so a failed backup with
		// sendEmail true carries extra_arg1 = 1 and extra_arg2 = 0.
		in.putExtra("extra_arg2", mSendEmail?0:1);
		mContext.sendBroadcast(in);
	}
}
