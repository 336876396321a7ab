/*
 * Common base for the app's screens. It wraps each screen's layout in a shared frame with a banner
 * area, reports screen views and banner taps to Analytics, owns one progress dialog, and turns app
 * broadcasts into hook methods. onCreate must run before a subclass calls setContentView, because
 * setContentView uses the inflater created there. The BroadcastManager built in onCreate delivers
 * Messages to notifyBroadcast, which decodes arg1 and arg2 and calls hooks that are empty here and
 * overridden by subclasses. onDestroy releases the ad view, the broadcast registration and any
 * open dialog before the framework destroys the activity.
 */
package com.valmenix.mypillbox.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.valmenix.mypillbox.MyApplication;
import com.valmenix.mypillbox.R;
import com.valmenix.mypillbox.util.io.HandlerCallback;
import com.valmenix.mypillbox.util.io.NormalHandler;
import com.valmenix.mypillbox.util.manager.BroadcastListener;
import com.valmenix.mypillbox.util.manager.BroadcastManager;

import java.util.Random;

public class BaseActivity extends Activity implements BroadcastListener,
		HandlerCallback {

	private BroadcastManager mBroadcastManager;
	private ProgressDialog mProgressDialog;
	private AdView mAdView;
	/**
	 * True between onPause and onResume; subclasses can read it to tell whether the screen is in
	 * the foreground.
	 */
	protected boolean mPause;
	/**
	 * The same object as this, kept for anonymous listeners, where this refers to the listener
	 * instead.
	 */
	protected BaseActivity mBaseA;
	protected LayoutInflater mInflater;
	protected NormalHandler<HandlerCallback> mHandler;
	protected Tracker mTracker;
	/**
	 * Checked in setContentView; nothing in this class changes it after initialisation, so every
	 * screen gets a banner.
	 */
	private boolean mNeedAd = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBaseA = this;
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Messages sent to this handler come back to handleMessage, which is empty here for
		// subclasses to override.
		mHandler = new NormalHandler<HandlerCallback>(this);
		initBroadcastReceiveManager();

		// Get tracker.
		MyApplication application = (MyApplication) getApplication();
		mTracker = application.getDefaultTracker();

	}

	@Override
	protected void onPause() {
		super.onPause();
		mPause = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mPause = false;
		String className = getClass().getSimpleName();
		// The simple class name of the running subclass, e.g. "BackupActivity", becomes the
		// Analytics screen name.
		mTracker.setScreenName(className);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	protected void onDestroy() {
		// Non-null only when the installed-package branch of postSetContentView created an ad
		// view.
		if (mAdView != null) {
			mAdView.destroy();
		}
		destoryBroadcast();
		// Dismissing before super.onDestroy avoids leaving a dialog attached to a window that is
		// being destroyed.
		dismissLoadingView();
		super.onDestroy();
	}

	@Override
	public void setContentView(int layoutResID) {
		// The shared base layout is set first, and the screen's own layout is inflated into its
		// content frame, so findViewById in a subclass finds views from both.
		super.setContentView(R.layout.activity_base);
		FrameLayout rlContent = (FrameLayout) findViewById(R.id.rl_content_base);
		View v = mInflater.inflate(layoutResID, null);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		rlContent.addView(v, lp);
		if (mNeedAd) {
			postSetContentView();
		}
	}

	private void postSetContentView() {
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl);
		boolean loopInstalled = false;
		String packageName = "com.loopvideo.reverse.video.editor";
		PackageManager packageManager = getPackageManager();

		try {
			// getPackageInfo throws NameNotFoundException when the package is absent, so reaching
			// the next line means it is installed.
			packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			loopInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {

		}

		// If that package is installed, a network ad banner is loaded; otherwise a local image
		// banner is shown that links to that package's store page.
		if (loopInstalled) {
			// Create an ad.
			mAdView = new AdView(this);
			mAdView.setAdSize(AdSize.SMART_BANNER);
			mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			rl.addView(mAdView);
			// Create an ad request.
			AdRequest.Builder builder = new AdRequest.Builder();
			AdRequest adRequest = builder.build();

			// Start loading the ad in the background.
			mAdView.loadAd(adRequest);
		} else {
			RelativeLayout relativeLayout = (RelativeLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.banner, null);
			rl.addView(relativeLayout);
			ImageView adBannerPic = (ImageView) relativeLayout.findViewById(R.id.adBannerPic);

			Random random = new Random();
			// nextInt(7) returns 0 to 6, one valid index into the seven-entry array below; adding
			// a banner means changing both the bound and the array.
			int x = random.nextInt(7);
			int[] bannerPictures = new int[]{R.drawable.banner1, R.drawable.banner2,
					R.drawable.banner3, R.drawable.banner4, R.drawable.banner5,
					R.drawable.banner6, R.drawable.banner7};
			adBannerPic.setImageResource(bannerPictures[x]);

			adBannerPic.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String url = "https://play.google.com/store/apps/details?id=com.loopvideo.reverse.video.editor&referrer=utm_source%3DMyPillBox%26utm_medium%3Dbanner";
					try {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						// Targets the store app's own activity; if that activity cannot be found,
						// the catch falls back to any handler for the same URL.
						browserIntent
								.setClassName("com.android.vending",
										"com.android.vending.AssetBrowserActivity");
						browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(browserIntent);
					} catch (ActivityNotFoundException anfe) {
						startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse(url)));
					}
					String className = BaseActivity.this.getClass().getSimpleName();
					// Records which screen's banner was tapped, e.g. the category
					// "BannerOnBackupActivity".
					mTracker.send(new HitBuilders.EventBuilder().setCategory("BannerOn" + className).setAction("OpenLoopShotOnGP").build());
				}
			});

		}
	}

	private void initBroadcastReceiveManager() {
		// The null check keeps one manager per activity even if this is called again.
		if (mBroadcastManager == null) {
			// patient, medication, alert, history, count not enough,
			// backup, restore, history alert
			mBroadcastManager = new BroadcastManager(this, new int[] {
					BroadcastManager.ACTION_PATIENT_CHANGED,
					BroadcastManager.ACTION_MEDICATION_CHANGED,
					BroadcastManager.ACTION_ALEAT_CHANGED,
					BroadcastManager.ACTION_EMAIL,
					BroadcastManager.ACTION_MEDICATION_COUNT_NOT_ENOUGH,
					BroadcastManager.ACTION_BACKUP_COMPLETE,
					BroadcastManager.ACTION_RESTORE_COMPLETE,
					BroadcastManager.ACTION_HIS_ALEAT_CHANGED });
			mBroadcastManager.setBroadcastListener(this);
		}
	}

	private void destoryBroadcast() {
		if (mBroadcastManager != null) {
			mBroadcastManager.onDestory();
		}
	}

	protected void showLoadingView(int resId, boolean cancelable) {
		// Only one dialog exists at a time: an existing one is closed before the new one replaces
		// the reference.
		if (mProgressDialog != null) {
			dismissLoadingView();
		}
		mProgressDialog = new ProgressDialog(mBaseA);
		mProgressDialog.setMessage(getString(resId));
		mProgressDialog.setCancelable(cancelable);
		mProgressDialog.show();
	}

	protected void showLoadingView(int resId) {
		showLoadingView(resId, true);
	}

	protected void dismissLoadingView() {
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
		// Cleared even when the dialog was not showing, so the next show call starts fresh.
		mProgressDialog = null;
	}

	@Override
	public void handleMessage(Message msg) {

	}

	@Override
	public void notifyBroadcast(Message msg) {
		// Argument encoding: for ACTION_EMAIL, ACTION_BACKUP_COMPLETE and ACTION_RESTORE_COMPLETE,
		// arg1 == 0 means success. For ACTION_MEDICATION_CHANGED, arg1 == 1 means reset the index.
		// For ACTION_BACKUP_COMPLETE, arg2 == 0 means send email. For ACTION_EMAIL, msg.obj must be
		// non-null because toString is called on it.
		switch (msg.what) {
		case BroadcastManager.ACTION_PATIENT_CHANGED:
			patientChanged();
			break;
		case BroadcastManager.ACTION_MEDICATION_CHANGED:
			medicationChanged((1 == msg.arg1));
			break;
		case BroadcastManager.ACTION_ALEAT_CHANGED:
			alertChanged();
			break;
		case BroadcastManager.ACTION_EMAIL:
			sendHistoryEmail(0 == msg.arg1, msg.obj.toString());
			break;
		case BroadcastManager.ACTION_MEDICATION_COUNT_NOT_ENOUGH:
			medicationCountNotEnough(msg.arg1);
			break;
		case BroadcastManager.ACTION_HIS_ALEAT_CHANGED:
			hisAlertChanged(msg.arg1);
			break;
		case BroadcastManager.ACTION_BACKUP_COMPLETE:
			// For example, arg1=0 and arg2=1 yield backupComplete(true, false), a successful
			// backup with no e-mail.
			backupComplete(0 == msg.arg1, 0 == msg.arg2);
			break;
		case BroadcastManager.ACTION_RESTORE_COMPLETE:
			restoreComplete(0 == msg.arg1);
			break;
		default:
			break;
		}
	}

	/**
	 * These hooks do nothing by default; each subclass overrides only the events it handles.
	 */
	protected void hisAlertChanged(int tag) {

	}

	protected void backupComplete(boolean success, boolean sendEmail) {

	}

	protected void restoreComplete(boolean success) {

	}

	protected void patientChanged() {

	}

	protected void medicationChanged(boolean resetIndex) {

	}

	protected void alertChanged() {

	}

	protected void sendHistoryEmail(boolean success, String filePath) {

	}

	protected void medicationCountNotEnough(int medId) {

	}

}
