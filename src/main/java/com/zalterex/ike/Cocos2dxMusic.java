/*
 * Plays one background track at a time through a single MediaPlayer that playBackgroundMusic
 * creates and end releases. Paths open through openFd, which Cocos2dxSound also uses, so a leading
 * "/" means a file on disk and anything else an app asset. The player, the path it was opened from
 * and the paused flag are shared state, and end clears all three together. Every other call does
 * nothing while no player exists. The volume is kept apart from the player, so it outlives end and
 * applies to the next track.
 */
package com.zalterex.ike;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Background music with one MediaPlayer. A path is an asset of the app, or a file where it starts
 * with "/". A path that can't be opened is logged and plays nothing.
 */
public class Cocos2dxMusic {

	private Context mContext;
	private MediaPlayer mBackgroundMediaPlayer = null;
	private String mCurrentPath = null;
	/**
	 * Only pauseBackgroundMusic sets this, so resumeBackgroundMusic never starts a track that was
	 * stopped or never paused.
	 */
	private boolean mPaused = false;
	/**
	 * setBackgroundVolume clamps this to 0..1, and it is applied to each new player before that
	 * player starts.
	 */
	private float mVolume = 1.0f;

	public Cocos2dxMusic(Context context) {
		mContext = context;
	}

	// opens an asset, or a file where the path starts with "/"
	static AssetFileDescriptor openFd(Context context, String path) throws IOException {
		// The file is given a descriptor that starts at offset 0 and spans file.length() bytes, so
		// callers get the same shape as for an asset.
		if (path.startsWith("/")) {
			File file = new File(path);
			return new AssetFileDescriptor(ParcelFileDescriptor.open(file,
					ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length());
		}
		return context.getAssets().openFd(path);
	}

	// The same path again plays it from the start; another path replaces the one playing.
	public void playBackgroundMusic(String path, boolean isLoop) {
		// path must not be null here. After end both fields are null, so the same path is opened
		// again rather than rewound.
		if (mBackgroundMediaPlayer != null && path.equals(mCurrentPath)) {
			mBackgroundMediaPlayer.setLooping(isLoop);
			rewindBackgroundMusic();
			return;
		}
		// The old player is released before the new one opens, so a failed open leaves no music
		// playing at all.
		end();
		MediaPlayer player = new MediaPlayer();
		// try-with-resources closes the descriptor once prepare has read from it. On failure the
		// new player is released, and the fields still show no player, as end left them.
		try (AssetFileDescriptor fd = openFd(mContext, path)) {
			player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			player.prepare();
		} catch (IOException | RuntimeException e) {
			Log.e("JIKE", "Cannot play music " + path + ": " + e);
			player.release();
			return;
		}
		player.setVolume(mVolume, mVolume);
		player.setLooping(isLoop);
		player.start();
		// The fields are set only after start, so a failed open never records its path.
		mBackgroundMediaPlayer = player;
		mCurrentPath = path;
	}

	public void stopBackgroundMusic() {
		if (mBackgroundMediaPlayer != null) {
			// mPaused is cleared so that resume cannot start a stopped player.
			// rewindBackgroundMusic is what plays it again.
			mBackgroundMediaPlayer.stop();
			mPaused = false;
		}
	}

	public void pauseBackgroundMusic() {
		if (mBackgroundMediaPlayer != null && mBackgroundMediaPlayer.isPlaying()) {
			mBackgroundMediaPlayer.pause();
			mPaused = true;
		}
	}

	public void resumeBackgroundMusic() {
		if (mBackgroundMediaPlayer != null && mPaused) {
			mBackgroundMediaPlayer.start();
			mPaused = false;
		}
	}

	// plays from the start, also after a stop
	public void rewindBackgroundMusic() {
		if (mBackgroundMediaPlayer != null) {
			try {
				// A stopped MediaPlayer must be prepared again before seekTo and start. Stopping
				// first brings a playing, paused or already stopped player to the same state.
				mBackgroundMediaPlayer.stop();
				mBackgroundMediaPlayer.prepare();
				mBackgroundMediaPlayer.seekTo(0);
				mBackgroundMediaPlayer.start();
				mPaused = false;
			} catch (IOException | IllegalStateException e) {
				Log.e("JIKE", "Cannot rewind music " + mCurrentPath + ": " + e);
			}
		}
	}

	public boolean isBackgroundMusicPlaying() {
		return mBackgroundMediaPlayer != null && mBackgroundMediaPlayer.isPlaying();
	}

	public float getBackgroundVolume() {
		return mVolume;
	}

	// from 0 to 1
	public void setBackgroundVolume(float volume) {
		// For example, 1.5 becomes 1.0 and -0.2 becomes 0.0.
		mVolume = Math.max(0.0f, Math.min(1.0f, volume));
		if (mBackgroundMediaPlayer != null) {
			mBackgroundMediaPlayer.setVolume(mVolume, mVolume);
		}
	}

	// releases the player
	public void end() {
		if (mBackgroundMediaPlayer != null) {
			mBackgroundMediaPlayer.release();
		}
		// The fields are reset even when there was no player, so the next playBackgroundMusic of
		// the same path opens it anew.
		mBackgroundMediaPlayer = null;
		mCurrentPath = null;
		mPaused = false;
	}
}
