/*
 * Device helpers: adding and removing a launcher shortcut that opens the passcode screen, checking
 * external storage, and a vibration gated by a setting. Both shortcut methods build their
 * broadcast through getShortCutIntent, so install and uninstall carry the same name and target
 * intent.
 */
package com.valmenix.mypillbox.util.normal;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Vibrator;

import com.valmenix.mypillbox.R;
import com.valmenix.mypillbox.manager.ShareManager;
import com.valmenix.mypillbox.ui.activity.PasscodeConfirmActivity;

public class SystemInfoUtil {
	private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
	private static final String ACTION_UNINSTALL_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";

	/**
	 * The launcher intent that a desktop shortcut opens.
	 */
	private static Intent getShortCutIntent(Context context, String action) {
		Intent launchIntent = new Intent(Intent.ACTION_MAIN);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		launchIntent.setClass(context, PasscodeConfirmActivity.class);

		Intent shortcut = new Intent(action);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
		return shortcut;
	}

	public static void createDeskShortCut(Context context) {
		Intent shortcut = getShortCutIntent(context, ACTION_INSTALL_SHORTCUT);
		// Asks the launcher not to add a second copy when a matching shortcut already exists.
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(context, R.drawable.icon));
		context.sendBroadcast(shortcut);
	}

	public static void delDeskShortCut(Context context) {
		context.sendBroadcast(getShortCutIntent(context, ACTION_UNINSTALL_SHORTCUT));
	}

	public static boolean isSDCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Vibrates once when the vibrate setting is on.
	 */
	public static void vibrate(Context context) {
		if (ShareManager.isVibrate(context)) {
			Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			// The pattern alternates off and on times in milliseconds: start at once, buzz 500,
			// pause 300, buzz 500; the -1 means no repeat.
			vibrator.vibrate(new long[] { 0, 500, 300, 500 }, -1);
		}
	}
}
