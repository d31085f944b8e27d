/*
 * Plays short effects through one SoundPool with at most five streams at once. Each path is loaded
 * once and its sound id cached. playEffect loads through preloadEffect, then remembers the latest
 * stream ids so that setEffectsVolume can change effects already sounding. Paths open through
 * Cocos2dxMusic.openFd, so a leading "/" marks a file and anything else an asset. After end the
 * pool is released, and this instance does not build a new one.
 */
package com.zalterex.ike;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Sound effects with one SoundPool, each path loaded once. A path is an asset of the app, or a
 * file where it starts with "/". A path that can't be opened is logged and plays nothing.
 */
public class Cocos2dxSound {

	/**
	 * This is both the pool's stream limit and the number of stream ids kept for volume changes.
	 */
	private static final int MAX_STREAMS = 5;

	private Context mContext;
	private SoundPool mSoundPool;
	// path -> SoundPool sound id
	private HashMap<String, Integer> mSoundIds = new HashMap<String, Integer>();
	// the latest streams, for the volume
	private ArrayList<Integer> mStreamIds = new ArrayList<Integer>();
	private float mVolume = 1.0f;

	public Cocos2dxSound(Context context) {
		mContext = context;
		mSoundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
	}

	// answers the sound id, 0 where the path can't be opened
	public int preloadEffect(String path) {
		Integer soundId = mSoundIds.get(path);
		if (soundId == null) {
			// The descriptor is opened even for a file, so a missing file fails here before
			// SoundPool sees it.
			try (AssetFileDescriptor fd = Cocos2dxMusic.openFd(mContext, path)) {
				// a file loads by its path, an asset by its descriptor
				soundId = path.startsWith("/") ? mSoundPool.load(path, 1) : mSoundPool.load(fd, 1);
			} catch (IOException | RuntimeException e) {
				// Setting 0 for a thrown failure lets the single check below handle it. A failed
				// path is not cached, so each later call tries to load it again.
				soundId = 0;
			}
			if (soundId == 0) {
				Log.e("JIKE", "Cannot load effect " + path);
				return 0;
			}
			mSoundIds.put(path, soundId);
		}
		return soundId;
	}

	// answers the stream id that stopEffect takes, 0 where nothing plays
	public int playEffect(String path) {
		int soundId = preloadEffect(path);
		if (soundId == 0) {
			return 0;
		}
		int streamId = mSoundPool.play(soundId, mVolume, mVolume, 1, 0, 1.0f);
		if (streamId != 0) {
			mStreamIds.add(streamId);
			// Only the last MAX_STREAMS ids are kept. With five stored, a sixth play drops the
			// oldest from the front.
			if (mStreamIds.size() > MAX_STREAMS) {
				mStreamIds.remove(0);
			}
		}
		return streamId;
	}

	public void stopEffect(int streamId) {
		mSoundPool.stop(streamId);
		// Integer.valueOf makes this remove by value; remove(int) would treat the id as an index.
		mStreamIds.remove(Integer.valueOf(streamId));
	}

	public float getEffectsVolume() {
		return mVolume;
	}

	// from 0 to 1, for new and playing effects
	public void setEffectsVolume(float volume) {
		mVolume = Math.max(0.0f, Math.min(1.0f, volume));
		// Only the remembered streams change. Ids of streams that have ended stay in the list
		// until they are pushed out or stopped.
		for (int streamId : mStreamIds) {
			mSoundPool.setVolume(streamId, mVolume, mVolume);
		}
	}

	public void unloadEffect(String path) {
		Integer soundId = mSoundIds.remove(path);
		if (soundId != null) {
			mSoundPool.unload(soundId);
		}
	}

	// releases the pool
	public void end() {
		mSoundPool.release();
		mSoundIds.clear();
		mStreamIds.clear();
	}
}
