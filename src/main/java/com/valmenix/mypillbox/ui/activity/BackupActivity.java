/*
 * Lets the user back up app data to a single spreadsheet file on external storage, optionally
 * e-mail it, and restore from it. A click starts a BackupTask or RestoreTask. Their results arrive
 * later through BaseActivity's broadcast dispatch into backupComplete and restoreComplete. The
 * flags mBackuping and mRestoring block a second start while one is running, and they are cleared
 * only in those callbacks, so a task that never reports back leaves its button inert until the
 * activity is recreated.
 */
package com.valmenix.mypillbox.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.valmenix.mypillbox.R;
import com.valmenix.mypillbox.asynctask.BackupTask;
import com.valmenix.mypillbox.asynctask.RestoreTask;
import com.valmenix.mypillbox.manager.ShareManager;
import com.valmenix.mypillbox.util.io.FileUtil;
import com.valmenix.mypillbox.util.manager.BroadcastManager;
import com.valmenix.mypillbox.util.normal.NormalUtil;
import com.valmenix.mypillbox.util.normal.SystemInfoUtil;
import com.valmenix.mypillbox.util.normal.TimeUtil;

import java.io.File;

public class BackupActivity extends BaseActivity {

	/**
	 * Path of the one backup file; backup and restore both use it, so each backup overwrites the
	 * previous one.
	 */
	private String mFileName;
	private boolean mBackuping;
	private boolean mRestoring;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_backup);
		// Built from the external storage root, e.g. "/sdcard/mypillbox/pillbox_backup.xls" when
		// the root is /sdcard.
		mFileName = Environment.getExternalStorageDirectory()
				+ "/mypillbox/pillbox_backup.xls";
		initViews();
	}

	private void initViews() {
		View v = findViewById(R.id.iv_back);
		v.setOnClickListener(mOnClickListener);

		v = findViewById(R.id.ll_backup_sd);
		v.setOnClickListener(mOnClickListener);

		v = findViewById(R.id.btn_backup_email);
		v.setOnClickListener(mOnClickListener);

		v = findViewById(R.id.ll_restore);
		v.setOnClickListener(mOnClickListener);
		refreshLastBackup();
	}

	private void refreshLastBackup() {
		long last = ShareManager.getLastBackup(this);
		String dateFormat = ShareManager.getDateFormat(this);
		String timeFormat = ShareManager.getTimeFormat(this);
		TextView tv = (TextView) findViewById(R.id.tv_restore_prompt);
		// A stored value of 0 or less means no backup has been recorded, so the prompt is hidden.
		if (last > 0) {
			tv.setVisibility(View.VISIBLE);
			tv.setText(getString(
					R.string.settings_restore_prompt,
					TimeUtil.getStringByStamp(last, dateFormat + " "
							+ timeFormat)));
		} else {
			tv.setVisibility(View.GONE);
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.ll_backup_sd:
				backUp();
				break;
			case R.id.btn_backup_email:
				sendEmail();
				break;
			case R.id.ll_restore:
				restore();
				break;
			default:
				break;
			}
		}
	};

	private void backUp() {
		if (!SystemInfoUtil.isSDCardMounted()) {
			NormalUtil.showToast(this, R.string.no_sd_card);
		} else {
			// The flag is shared with sendEmail, so a plain backup and an e-mail backup cannot run
			// at the same time.
			if (!mBackuping) {
				mBackuping = true;
				NormalUtil.showToast(this, R.string.starting_backup);
				BackupTask task = new BackupTask(mBaseA, mFileName, false);
				task.start();
			}
		}
	}

	private void sendEmail() {
		if (!SystemInfoUtil.isSDCardMounted()) {
			NormalUtil.showToast(this, R.string.no_sd_card);
		} else {
			if (!mBackuping) {
				mBackuping = true;
				NormalUtil.showToast(this, R.string.starting_backup);
				// Same as backUp except that the last argument is true, which selects the e-mail
				// flow once the file is written.
				BackupTask task = new BackupTask(mBaseA, mFileName, true);
				task.start();
			}
		}
	}

	@Override
	protected void backupComplete(boolean success, boolean sendEmail) {
		mBackuping = false;
		if (!success) {
			NormalUtil.showToast(mBaseA, R.string.back_fail);
		} else {
			ShareManager.setLastBackup(mBaseA, System.currentTimeMillis());
			refreshLastBackup();
			NormalUtil.showToast(mBaseA, R.string.backup_complete);
			if (sendEmail) {
				try {
					File file = new File(mFileName);
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.putExtra(Intent.EXTRA_SUBJECT,
							getString(R.string.backup_mail_title));
					intent.putExtra(Intent.EXTRA_TEXT,
							getString(R.string.backup_mail_content));
					intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
					// With the current file name ending in ".xls", neither suffix matches, so the
					// stream is sent as application/octet-stream.
					if (file.getName().endsWith(".gz")) {
						intent.setType("application/x-gzip");
					} else if (file.getName().endsWith(".txt")) {
						intent.setType("text/plain");
					} else {
						intent.setType("application/octet-stream");
					}
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void restore() {
		if (!SystemInfoUtil.isSDCardMounted()) {
			NormalUtil.showToast(mBaseA, R.string.no_sd_card);
		} else {
			// Restore reads the file written by an earlier backup; if it is absent, a prompt is
			// shown instead.
			if (!FileUtil.isFileExist(mFileName)) {
				NormalUtil.showToast(mBaseA, R.string.restore_prompt);
			} else {
				if (!mRestoring) {
					mRestoring = true;
					// Non-cancelable, so the user cannot dismiss it while the restore runs;
					// restoreComplete removes it.
					showLoadingView(R.string.starting_restore, false);
					RestoreTask task = new RestoreTask(mBaseA, mFileName);
					task.start();
				}
			}
		}
	}

	@Override
	protected void restoreComplete(boolean success) {
		mRestoring = false;
		dismissLoadingView();
		if (success) {
			NormalUtil.showToast(this, R.string.restore_complete);
		} else {
			NormalUtil.showToast(this, R.string.restore_fail);
		}
		// patient data changed
		Intent in = new Intent(
				BroadcastManager.getFullAction(this, BroadcastManager.ACTION_PATIENT_CHANGED));
		// Sent on failure as well as success, so every screen listening for ACTION_PATIENT_CHANGED
		// reloads its data in either case.
		sendBroadcast(in);
	}

}
