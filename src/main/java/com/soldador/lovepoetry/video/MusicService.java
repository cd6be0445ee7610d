/*
 * A started service that drives the shared MusicPlayer from intent extras: flag 1 plays the file
 * in urlpath with isloop, 2 stops, 3 closes the player and 4 pauses. The player reference is
 * fetched lazily on play and dropped by close, by onDestroy through close, or by PlayErrorListener
 * after a playback error, so the next play fetches a new instance. Binding returns a binder whose
 * getService hands back this service.
 */
package com.soldador.lovepoetry.video;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.soldador.lovepoetry.tool.DebugLog;
import com.soldador.lovepoetry.tool.FileUtils;

public class MusicService extends Service {
	private static final String TAG = "MusicService";
	private static final int PLAY=1;
	private static final int STOP=2;
	private static final int CLOSE=3;
	private static final int PAUSE=4;
	MyBinder mBinder = new MyBinder();
	private MusicPlayer.State state;
	private MusicPlayer mMusicPlayer;
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	@Override
	public void onCreate() {
		DebugLog.logd(TAG, "******onCreate");
		super.onCreate();
	}
	@Override
	public void onDestroy() {
		DebugLog.logd(TAG, "******onDestroy");
		close();
		super.onDestroy();
	}
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// The platform can deliver a null intent; a missing flag defaults to -1, which falls to
		// default and does nothing.
		if(intent!=null){
			int flag = intent.getIntExtra("flag", -1);
			String urlpath = intent.getStringExtra("urlpath");
			boolean isloop = intent.getBooleanExtra("isloop", false);
			DebugLog.logd(TAG, "******onStart**flag="+flag+"**urlpath="+urlpath+"***isloop="+isloop);
			switch (flag) {
				case PLAY:
					if(urlpath!=null&&urlpath.length()>0){
						play(urlpath, isloop);
					}
					break;
				case STOP:
					stop();
					break;
				case CLOSE:
					close();
					break;
				case PAUSE:
					pause();
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * Skips the call when already paused, so the listener does not get a second onPlayPause.
	 */
	private void pause() {
		if(mMusicPlayer!=null){
			state = mMusicPlayer.getState();
			if(!MusicPlayer.State.PAUSE.equals(state)){
				mMusicPlayer.pause();
			}
		}
	}

	/**
	 * Plays only when FileUtils.checkFile accepts the path; looping is set before play so it is in
	 * place on the player that will be prepared.
	 */
	private void play(String urlpath, boolean isloop){
		if(FileUtils.checkFile(urlpath)){
			if(mMusicPlayer==null){
				mMusicPlayer = MusicPlayer.getInstance();
			}
			mMusicPlayer.setIsLooping(isloop);
			mMusicPlayer.play(urlpath, null, null,new PlayErrorListener());
		}else{
			DebugLog.logd(TAG, "play urlpathFile lengch == 0");
		}
	}
	private void stop(){
		if(mMusicPlayer!=null){
			state = mMusicPlayer.getState();
			if(!MusicPlayer.State.STOP.equals(state)){
				mMusicPlayer.stop();
			}
		}
	}
	/**
	 * Stops before releasing so listeners get onPlayStop and the player's fields are cleared, then
	 * releases the player and forgets the reference.
	 */
	private void close(){
		DebugLog.logd(TAG, "close");
		if(mMusicPlayer!=null){
			state = MusicPlayer.State.STOP;
			mMusicPlayer.stop();
			mMusicPlayer.onDestroy();
			mMusicPlayer=null;
		}
	}
	public class MyBinder extends Binder{
		public MusicService getService(){
			return MusicService.this;
		}
	}
	/**
	 * Passed with every play request; MusicPlayer invokes it from onError just before its own
	 * stop.
	 */
	public class PlayErrorListener implements MusicPlayer.SoundPlayErrorListener {
		@Override
		public void onPlayError() {
			// Releases the shared player when playback fails, and drops it as close does, so a later
			// PLAY gets a fresh instance.
			if(mMusicPlayer!=null){
				mMusicPlayer.onDestroy();
				mMusicPlayer=null;
			}
		}
	}
}
