/*
 * Keeps one Android MediaPlayer behind a lazily built singleton that plays a URL or path, resumes
 * after a pause and reports start, pause, stop and error to the listeners passed with each play
 * call. Public calls update mState and fire callbacks on the caller's thread, while reset,
 * setDataSource, prepareAsync and pause run in order on one worker thread. Sound actually begins
 * in onPrepared, and onCompletion and onError return the state to STOP.
 */
package com.soldador.lovepoetry.video;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.soldador.lovepoetry.tool.DebugLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("Wakelock")
public class MusicPlayer implements AudioManager.OnAudioFocusChangeListener,
		MediaPlayer.OnPreparedListener,MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener{
	/**
	 * Milliseconds from the start of the track within which checkRePlay restarts playback.
	 */
	private static final int REPLAY_TIME = 5000;
	public static String TAG = "SoundPlayer";
	public static enum State {
		PLAYING, STOP, PAUSE
	}
	private MediaPlayer mMediaPlayer;
	/**
	 * Records the intended state; because worker tasks run later, it can read PLAYING or PAUSE
	 * before the MediaPlayer has actually reached that state.
	 */
	private State mState=State.STOP;
	private String mUrl;
	private String mPlayingId;
	/**
	 * A single thread, so queued MediaPlayer operations run strictly in submission order.
	 */
	private ExecutorService mPlayerService = Executors.newSingleThreadExecutor();
	private SoundPlayListener mSoundPlayListener;
	private SoundPlayErrorListener mSoundPlayErrorListener;
	private boolean mIsLooping;
	private MusicPlayer(){
		initPlayer();
	}
	private static MusicPlayer sInstance;
	/**
	 * Builds the player lazily on first call. The instance is dropped again by onDestroy.
	 */
	public static final MusicPlayer getInstance(){
		if(sInstance == null){
			sInstance = new MusicPlayer();
		}
		return sInstance;
	}
	
	public String getPlayingId() {
		return mPlayingId;
	}
	
	public void setPlayingId(String playingId) {
		this.mPlayingId = playingId;
	}

	private void initPlayer(){
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnErrorListener(this);
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Restarts the current URL from the top only if it is playing and at most 5000 ms in: at 3200
	 * ms it re-prepares, at 5001 ms it does nothing. Sound resumes through onPrepared.
	 */
	public void checkRePlay(){
		if (mMediaPlayer.isPlaying()
				&& (mMediaPlayer.getCurrentPosition() <=REPLAY_TIME)) {
			mPlayerService.submit(new Runnable() {
				@Override
				public void run() {
					try {
						if(!TextUtils.isEmpty(mUrl)){
							mMediaPlayer.reset();
							mMediaPlayer.setDataSource(mUrl);
							mMediaPlayer.prepareAsync();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	public void play(final String url,final String id,final SoundPlayListener listener,
			final SoundPlayErrorListener errorListener){
		// The same URL while paused resumes in place on the caller's thread, without re-preparing.
		if (mState == State.PAUSE && mUrl != null && url !=null && mUrl.equals(url)
				&& mMediaPlayer != null) {
			DebugLog.logd(TAG, "******replay******");
			mMediaPlayer.start();
			mState = State.PLAYING;
		} else {
			if (TextUtils.isEmpty(url)) {
				stop();
			} else {
				// Tells the previous listener its playback is ending before startPlay registers
				// the new listeners.
				if (mSoundPlayListener != null) {
					mSoundPlayListener.onPlayStop();
				}
				mUrl = url;
				mPlayingId = id;
				mPlayerService.submit(new Runnable() {
					@Override
					public void run() {
						startPlay(url,listener,errorListener);
					}
				});
			}
		}
	}
	
	/**
	 * Runs on the worker thread after play has set mUrl; start happens later in onPrepared once
	 * buffering completes.
	 */
	private void startPlay(String url,SoundPlayListener listener,SoundPlayErrorListener errorListener) {
		registerSoundPlayErrorListener(errorListener);
		registerSoundPlayListener(listener);
		try {
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(mUrl);
			mMediaPlayer.prepareAsync();// 缓冲
			mState = State.PLAYING;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void play(String url) {
		play(url, null, null, null);
	}
	/**
	 * Clears the session fields at once but only queues the reset, which runs later on the worker
	 * thread. The listener is notified before it is unregistered so the current caller still
	 * receives onPlayStop.
	 */
	public void stop(){
		DebugLog.logd(TAG, "stop");
		mState = State.STOP;
		if (mSoundPlayListener != null) {
			mSoundPlayListener.onPlayStop();
		}
		mPlayerService.submit(new Runnable() {
			@Override
			public void run() {
				mMediaPlayer.reset();
			}
		});
		unRegisterSoundPlayErrorListener();
		unRegisterSoundPlayListener();
		mPlayingId = null;
		mUrl = null;
		mIsLooping = false;
	}
	public void pause(){
		if (mSoundPlayListener != null) {
			mSoundPlayListener.onPlayPause();
		}
		mPlayerService.submit(new Runnable() {
			@Override
			public void run() {
				mMediaPlayer.pause();
			}
		});
		mState = State.PAUSE;
		DebugLog.logd(TAG, "******State.PAUSE******");
	}
	public void registerSoundPlayErrorListener(SoundPlayErrorListener soundPlayErrorListener) {
		mSoundPlayErrorListener = soundPlayErrorListener;
	}
	public void unRegisterSoundPlayErrorListener() {
		mSoundPlayErrorListener = null;
	}
	public void registerSoundPlayListener(
			SoundPlayListener listener) {
		this.mSoundPlayListener = listener;
	}
	public void unRegisterSoundPlayListener(){
		this.mSoundPlayListener = null;
	}
	@Override
	public void onAudioFocusChange(int focusChange) {
	}
	/**
	 * Notifies the error listener first, because stop unregisters it.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if(mSoundPlayErrorListener!=null){
			mSoundPlayErrorListener.onPlayError();
		}
		stop();
		return false;
	}
	/**
	 * 媒体声音播放完毕
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		if(mSoundPlayListener!=null){
			mSoundPlayListener.onPlayStop();
		}
		mState = State.STOP;
	}
	/**
	 * Called when prepareAsync finishes; this is where sound actually starts and onPlayStart
	 * fires.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		mMediaPlayer.start();
		mState = State.PLAYING;
		if(mSoundPlayListener!=null){
			mSoundPlayListener.onPlayStart();
		}
	}
	/**
	 * Nulling sInstance means any later getInstance builds a fresh MediaPlayer instead of
	 * returning this released one.
	 */
	public void onDestroy(){
		if(mMediaPlayer!=null){
			mMediaPlayer.release();
		}
		mMediaPlayer=null;
		sInstance = null;
	}
	public State getState() {
		return mState;
	}
	public String getUrl() {
		return mUrl;
	}
	public static interface SoundPlayListener{
		public void onPlayStart();
		public void onPlayPause();
		public void onPlayStop();
	}
	public static interface SoundPlayErrorListener{
		public void onPlayError();
	}
	public boolean isIsLooping() {
		return mIsLooping;
	}
	/**
	 * Applies the flag to the live MediaPlayer immediately as well as storing it.
	 */
	public void setIsLooping(boolean isLooping) {
		this.mIsLooping = isLooping;
		if (mMediaPlayer != null) {
			mMediaPlayer.setLooping(isLooping);
		}
	}
}
