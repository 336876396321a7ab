/*
 * Plays an asset sound through one shared MediaPlayer on the notification stream and repeats it a
 * set number of times. playMedia creates the singleton on first use, loads the asset and stores
 * the file name and the remaining count. The completion listener decrements that count and replays
 * while it stays above zero. Each start or resume acquires a wake lock through AppInfoUtil, and
 * each pause, stop and completion releases it. The static pause, resume and stop methods do
 * nothing until an instance exists.
 */
package com.valmenix.mypillbox.util.manager;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.valmenix.mypillbox.util.normal.AppInfoUtil;

public class MediaPlayerMachine {
	private MediaPlayer mMediaPlayer;
	private Context mContext;
	private String mFileName;
	private int mCount;
	private boolean mPause;
	private static MediaPlayerMachine mInstance;

	private MediaPlayerMachine(Context context) {
		mMediaPlayer = new MediaPlayer();
		mContext = context;
	}

	/**
	 * The first caller's Context is kept for the life of the instance; contexts passed later are
	 * ignored.
	 */
	public static synchronized MediaPlayerMachine getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new MediaPlayerMachine(context);
		}
		return mInstance;
	}

	public static void playMedia(Context context, String filename, int count) {
		getInstance(context);
		try {
			if (mInstance.mMediaPlayer.isPlaying()) {
				mInstance.mMediaPlayer.stop();
			}
			AssetFileDescriptor afd = context.getAssets().openFd(filename);
			mInstance.mMediaPlayer.setOnCompletionListener(mInstance.mOnCompletionListener);
			// reset returns the player to its idle state, which setDataSource needs after earlier
			// playback or a stop.
			mInstance.mMediaPlayer.reset();
			mInstance.mMediaPlayer.setDataSource(afd.getFileDescriptor(),
					afd.getStartOffset(), afd.getLength());
			afd.close();
			mInstance.mMediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
			mInstance.mMediaPlayer.prepare();
			mInstance.mMediaPlayer.start();
			mInstance.mFileName = filename;
			mInstance.mCount = count;
			AppInfoUtil.acquireWakeLock(mInstance.mContext);
		} catch (Exception e) {
			// A missing asset or a prepare error is only printed, and the previous file name and
			// count stay in place.
			e.printStackTrace();
		}
	}

	public static void resumeMedia() {
		if (mInstance != null && mInstance.mPause) {
			mInstance.mMediaPlayer.start();
			mInstance.mPause = false;
			AppInfoUtil.acquireWakeLock(mInstance.mContext);
		}
	}

	public static void pauseMedia() {
		if (mInstance != null && mInstance.mMediaPlayer.isPlaying()) {
			mInstance.mMediaPlayer.pause();
			mInstance.mPause = true;
			AppInfoUtil.releaseWakeLock();
		}
	}

	public static void stopMedia() {
		if (mInstance != null) {
			mInstance.mCount = 0;
			mInstance.mPause = false;
			mInstance.mMediaPlayer.stop();
			AppInfoUtil.releaseWakeLock();
		}
	}

	private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			// Example: count 3 plays three times. Completions leave 2 and then 1, which both
			// replay, then 0, which ends. A count of 1 or 0 plays once.
			mCount--;
			if (mCount > 0) {
				playMedia(mContext, mFileName, mCount);
			}
			AppInfoUtil.releaseWakeLock();
		}
	};
}
