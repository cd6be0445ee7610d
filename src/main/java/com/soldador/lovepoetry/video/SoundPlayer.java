/*
 * Keeps a name-to-sample-id map over one shared SoundPool, plus two id sets. mLoaded holds samples
 * whose load succeeded, and mPending holds plays asked for earlier than that. put starts a load,
 * play plays or queues, onLoadComplete records the result and fires a queued play, and unload
 * clears all three. Every method is synchronized on the single instance, so the pool's callback
 * and callers' threads share one state.
 */
package com.soldador.lovepoetry.video;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Short sound effects from res/raw, played through one SoundPool and addressed by name. A sound
 * played before it has finished loading starts as soon as it is loaded.
 */
public class SoundPlayer implements SoundPool.OnLoadCompleteListener {
	private static SoundPlayer sInstance;
	private final Context mContext;
	private final SoundPool mPool;
	private final HashMap<String, Integer> mSounds = new HashMap<String, Integer>();
	private final Set<Integer> mLoaded = new HashSet<Integer>();
	private final Set<Integer> mPending = new HashSet<Integer>();

	private SoundPlayer(Context context) {
		// Keeps the application context when there is one, so the process-wide instance does not
		// hold on to an activity.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// At most 8 streams play at once, all on the music stream.
		mPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
		mPool.setOnLoadCompleteListener(this);
	}

	public static synchronized SoundPlayer getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new SoundPlayer(context);
		}
		return sInstance;
	}

	/** Loads a raw sound under a name; a name already loaded is kept. */
	public synchronized void put(String name, int rawResId) throws FileNotFoundException {
		if (mSounds.containsKey(name)) return;
		try {
			mSounds.put(name, mPool.load(mContext, rawResId, 1));
		} catch (Resources.NotFoundException e) {
			throw new FileNotFoundException("no raw sound for " + name);
		}
	}

	public synchronized void play(String name) throws FileNotFoundException {
		Integer id = mSounds.get(name);
		if (id == null) {
			throw new FileNotFoundException("sound not loaded: " + name);
		}
		if (mLoaded.contains(id)) {
			mPool.play(id, 1f, 1f, 1, 0, 1f);
		} else {
			mPending.add(id);
		}
	}

	public synchronized void unload(String name) {
		Integer id = mSounds.remove(name);
		if (id != null) {
			mPool.unload(id);
			mLoaded.remove(id);
			mPending.remove(id);
		}
	}

	@Override
	public synchronized void onLoadComplete(SoundPool pool, int sampleId, int status) {
		// The id is removed before the status check, so a failed load does not leave a queued play
		// behind. A status of 0 means the load succeeded.
		boolean pending = mPending.remove(sampleId);
		if (status != 0) return;
		mLoaded.add(sampleId);
		if (pending) {
			pool.play(sampleId, 1f, 1f, 1, 0, 1f);
		}
	}
}
