/*
 * Exports a list of medication alerts to an Excel workbook at the given file path, then broadcasts
 * whether the export worked. The constructor only stores the context, alert list and path;
 * taskExecuteCode does all the work, writing a header row of 16 localized column titles and then
 * one row per alert, with integer codes turned into text through string-array resources. Any
 * exception while writing stops the export and sends the failure broadcast instead of the success
 * one. In both cases the broadcast carries the same file path.
 */
package com.valmenix.mypillbox.asynctask;

import android.content.Context;
import android.content.Intent;

import com.valmenix.mypillbox.R;
import com.valmenix.mypillbox.data.entity.AlertEntity;
import com.valmenix.mypillbox.data.entity.MedicationEntity;
import com.valmenix.mypillbox.manager.PillboxManager;
import com.valmenix.mypillbox.manager.ShareManager;
import com.valmenix.mypillbox.util.io.FileUtil;
import com.valmenix.mypillbox.util.manager.BroadcastManager;
import com.valmenix.mypillbox.util.normal.TimeUtil;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class EmailHistoryAsyncTask extends BaseAsyncTask {
	private Context mContext;
	/**
	 * The initial empty list is always replaced by the constructor argument, which is stored as
	 * passed, so later changes by the caller to that list are seen here.
	 */
	private List<AlertEntity> mAlerts = new ArrayList<AlertEntity>();
	private String mEmailFile;

	public EmailHistoryAsyncTask(Context context, List<AlertEntity> alerts,
			String emailFile) {
		this.mContext = context;
		this.mAlerts = alerts;
		this.mEmailFile = emailFile;
	}

	@Override
	protected void taskExecuteCode() {
		try {
			// Deleting and recreating the file means the stream below starts from an empty file at
			// this path rather than writing over an earlier export.
			FileUtil.deleteFile(mEmailFile);
			FileUtil.createFile(mEmailFile);
			OutputStream os = new FileOutputStream(mEmailFile);
			WritableWorkbook wwb;
			wwb = Workbook.createWorkbook(os);
			// The one sheet is placed at index 0. Header cells use row 0, and the column indices 0
			// to 15 below match the per-alert cells in the loop.
			WritableSheet sheet = wwb.createSheet(
					mContext.getString(R.string.excel_sheet_name), 0);
			Label label = new Label(0, 0,
					mContext.getString(R.string.excel_date));
			sheet.addCell(label);
			label = new Label(1, 0, mContext.getString(R.string.excel_med_name));
			sheet.addCell(label);
			label = new Label(2, 0,
					mContext.getString(R.string.excel_take_status));
			sheet.addCell(label);
			label = new Label(3, 0, mContext.getString(R.string.excel_due_time));
			sheet.addCell(label);
			label = new Label(4, 0,
					mContext.getString(R.string.excel_taken_time));
			sheet.addCell(label);
			label = new Label(5, 0, mContext.getString(R.string.excel_does));
			sheet.addCell(label);
			label = new Label(6, 0,
					mContext.getString(R.string.excel_actual_does));
			sheet.addCell(label);
			label = new Label(7, 0, mContext.getString(R.string.excel_unit));
			sheet.addCell(label);
			label = new Label(8, 0, mContext.getString(R.string.excel_feeling));
			sheet.addCell(label);
			label = new Label(9, 0,
					mContext.getString(R.string.excel_start_time));
			sheet.addCell(label);
			label = new Label(10, 0, mContext.getString(R.string.excel_duration));
			sheet.addCell(label);
			label = new Label(11, 0,
					mContext.getString(R.string.excel_instruction));
			sheet.addCell(label);
			label = new Label(12, 0, mContext.getString(R.string.excel_route));
			sheet.addCell(label);
			label = new Label(13, 0, mContext.getString(R.string.excel_doctor));
			sheet.addCell(label);
			label = new Label(14, 0, mContext.getString(R.string.excel_notes));
			sheet.addCell(label);
			label = new Label(15, 0,
					mContext.getString(R.string.excel_reason_for_taking));
			sheet.addCell(label);
			// The code-to-text arrays are loaded once, outside the loop. Alert codes index
			// straight into them, so an out-of-range code throws, which ends the whole export as a
			// failure.
			String[] status = mContext.getResources().getStringArray(
					R.array.alert_status);
			String[] feel = mContext.getResources().getStringArray(
					R.array.alert_feel);
			String[] unit = mContext.getResources().getStringArray(
					R.array.add_medication_units);
			String dateFormat = ShareManager.getDateFormat(mContext);
			String timeFormat = ShareManager.getTimeFormat(mContext);
			// Data rows start at row 1 because row 0 holds the header. For example, the alert at
			// list index 2 is written to row 3.
			for (int i = 0; i < mAlerts.size(); i++) {
				AlertEntity alert = mAlerts.get(i);
				label = new Label(0, i + 1, "" + alert.getTimeDay2());// date
				sheet.addCell(label);
				label = new Label(1, i + 1, alert.getName());// name
				sheet.addCell(label);
				// The default status has no entry in the status array, so it gets its own string;
				// every other status is used as an index.
				if (alert.getStatus() == AlertEntity.STATUS_DEFAULT) {// status
					label = new Label(
							2,
							i + 1,
							mContext.getString(R.string.excel_undisposed));
				} else {
					label = new Label(2, i + 1, status[alert.getStatus()]);
				}
				sheet.addCell(label);
				label = new Label(3, i + 1,
						PillboxManager.getTimeScheduleTime(mContext,
								alert.getTime2()));// due time
				sheet.addCell(label);
				// An actual time of 0 means no taken time was recorded, so this column repeats the
				// due-time text from column 3.
				if (alert.getActualTime() == 0) {// taken time
					label = new Label(4, i + 1,
							PillboxManager.getTimeScheduleTime(mContext,
									alert.getTime2()));
				} else {
					label = new Label(4, i + 1, TimeUtil.getStringByStamp(
							alert.getActualTime(), timeFormat));
				}
				sheet.addCell(label);
				label = new Label(5, i + 1, "" + alert.getCount());// does
				sheet.addCell(label);
				label = new Label(6, i + 1, "" + alert.getActualCount());// actual does
				sheet.addCell(label);
				label = new Label(7, i + 1, unit[alert.getUnit()]);// unit
				sheet.addCell(label);
				// The default feeling is shown as the second entry of the feel array rather than
				// indexed by its own value.
				if (alert.getFeel() == AlertEntity.FEEL_DEFAULT) {// feeling
					label = new Label(8, i + 1, feel[1]);
				} else {
					label = new Label(8, i + 1, feel[alert.getFeel()]);
				}
				sheet.addCell(label);
				label = new Label(9, i + 1, TimeUtil.getStringByStamp(
						alert.getStartTime(), dateFormat));// start time
				sheet.addCell(label);
				// A negative duration leaves the cell empty. Values below DURING_X_DAY index the
				// durations array. Larger values use the formatted string with the extra count;
				// for example, a duringExtra of 5 fills the format with "5".
				if (alert.getDuring() < 0) {// duration
					label = new Label(10, i + 1, "");
				} else {
					String[] durings = mContext.getResources()
							.getStringArray(R.array.medication_durings);
					if (alert.getDuring() < MedicationEntity.DURING_X_DAY) {
						label = new Label(10, i + 1, ""
								+ durings[alert.getDuring()]);
					} else {
						label = new Label(10, i + 1, mContext
								.getString(R.string.med_during_x_day, ""
										+ alert.getDuringExtra()));
					}
				}
				sheet.addCell(label);
				// As with duration, a negative instruction or route code writes an empty cell
				// instead of indexing the array.
				if (alert.getInstruction() < 0) {// instruction
					label = new Label(11, i + 1, "");
				} else {
					String[] instructions = mContext.getResources()
							.getStringArray(
									R.array.add_medication_instruction);
					label = new Label(11, i + 1, ""
							+ instructions[alert.getInstruction()]);
				}
				sheet.addCell(label);
				if (alert.getTakeway() < 0) {// route/ take way
					label = new Label(12, i + 1, "");
				} else {
					String[] takeways = mContext.getResources()
							.getStringArray(R.array.add_medication_takeway);
					label = new Label(12, i + 1, ""
							+ takeways[alert.getTakeway()]);
				}
				sheet.addCell(label);
				label = new Label(13, i + 1, alert.getDoctor());// doctor
				sheet.addCell(label);
				label = new Label(14, i + 1, alert.getMemo());// notes
				sheet.addCell(label);
				label = new Label(15, i + 1, "" + alert.getReason());// reason of taking
				sheet.addCell(label);
			}
			// write must come before close, because the workbook's content reaches the stream only
			// when write is called. The output stream is closed only after the workbook.
			wwb.write();
			wwb.close();
			os.close();
			// Success is reported only after every row has been written and both closes have
			// returned.
			notifyComplete(true);
		} catch (Exception e) {
			notifyComplete(false);
			e.printStackTrace();
		}
	}

	/**
	 * Sends ACTION_EMAIL with extra_arg1 set to 0 on success and 1 on failure, plus the file path
	 * in extra_object.
	 */
	private void notifyComplete(boolean isSuccess) {
		Intent intent = new Intent(BroadcastManager.getFullAction(mContext,
				BroadcastManager.ACTION_EMAIL));
		intent.putExtra(
				"extra_arg1",
				isSuccess ? 0
						: 1);
		intent.putExtra("extra_object", mEmailFile);
		mContext.sendBroadcast(intent);
	}

}
