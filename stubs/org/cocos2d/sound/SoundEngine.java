// Stand-in for the cocos2d-android engine's SoundEngine (not the engine itself): no audio output. It
// keeps which music plays, whether it is paused or muted, and which effects played, by raw id.
package org.cocos2d.sound;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SoundEngine {
	private static SoundEngine sInstance;

	private final Set<Integer> mLoaded = new HashSet<Integer>();
	private final List<Integer> mPlayedEffects = new ArrayList<Integer>();
	private int mMusic = -1;
	private boolean mPaused;
	private boolean mMuted;

	public static synchronized SoundEngine sharedEngine() {
		if (sInstance == null) {
			sInstance = new SoundEngine();
		}
		return sInstance;
	}

	public static synchronized void purgeSharedEngine() {
		sInstance = null;
	}

	public synchronized void preloadSound(Context context, int resId) {
		mLoaded.add(resId);
	}

	public synchronized void preloadEffect(Context context, int resId) {
		mLoaded.add(resId);
	}

	/** Playing the music that is already current resumes it; another one replaces it. */
	public synchronized void playSound(Context context, int resId, boolean loop) {
		mLoaded.add(resId);
		mMusic = resId;
		mPaused = false;
	}

	public synchronized void pauseSound() {
		if (mMusic != -1) {
			mPaused = true;
		}
	}

	public synchronized void resumeSound() {
		mPaused = false;
	}

	public synchronized void playEffect(Context context, int resId) {
		mLoaded.add(resId);
		mPlayedEffects.add(resId);
	}

	public synchronized void stopEffect(Context context, int resId) {
	}

	/** Releases a loaded sound or effect; the current music stops with it. */
	public synchronized void releaseSound(int resId) {
		mLoaded.remove(resId);
		if (mMusic == resId) {
			mMusic = -1;
			mPaused = false;
		}
	}

	public synchronized void releaseAllSounds() {
		mLoaded.clear();
		mMusic = -1;
		mPaused = false;
	}

	public synchronized void releaseAllEffects() {
		mPlayedEffects.clear();
	}

	public synchronized void mute() {
		mMuted = true;
	}

	public synchronized void unmute() {
		mMuted = false;
	}

	public synchronized boolean isMute() {
		return mMuted;
	}

	/** The raw id of the current music, -1 for none. */
	public synchronized int getCurrentSound() {
		return mMusic;
	}

	/** True while music is current, not paused and not muted. */
	public synchronized boolean isSoundPlaying() {
		return mMusic != -1 && !mPaused && !mMuted;
	}

	/** The raw ids of the effects played, oldest first. */
	public synchronized List<Integer> getPlayedEffects() {
		return new ArrayList<Integer>(mPlayedEffects);
	}
}
