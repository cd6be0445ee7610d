/*
 * Static helpers that send commands to MusicService by starting it with an Intent. Each command is
 * an int flag (PLAY, STOP, CLOSE or PAUSE), an optional file path and a loop flag, and every
 * helper goes through the four-argument playServiceControl. Background music plays the
 * "background.mp3" asset in a loop only when the music setting is on, while recordings play once.
 */
package com.soldador.lovepoetry.video;

import android.app.Activity;
import android.content.Intent;

import com.soldador.lovepoetry.tool.DebugLog;
import com.soldador.lovepoetry.tool.FileUtils;
import com.soldador.lovepoetry.tool.SharedPrefHelper;

public class MusicCeontrol
{
    private static final String TAG = "MusicCeontrol";
    /**
     * Command codes sent in the "flag" extra.
     */
    private static final int PLAY = 1;
    private static final int STOP = 2;
    private static final int CLOSE = 3;
    private static final int PAUSE = 4;
    
    public static void playServiceControl(Activity activity,int flag, String urlPath)
    {
        playServiceControl(activity, flag, urlPath,false);
    }
    
    public static void playServiceControl(Activity activity,int flag)
    {
        playServiceControl(activity, flag, null,false);
    }

    /**
     * Puts the command into the "flag", "urlpath" and "isloop" extras; startService starts the
     * service or delivers the intent to the running one. urlPath may be null.
     */
    public static void playServiceControl(Activity activity,int flag, String urlPath, boolean isLoop)
    {
        DebugLog.logd(TAG, "******playServiceControl");
    	Intent intent = new Intent();
        intent.setClass(activity, MusicService.class);
        intent.putExtra("flag", flag);
        intent.putExtra("urlpath", urlPath);
        intent.putExtra("isloop", isLoop);
        activity.startService(intent);
    }
    
    public static void playBGmusic(Activity activity)
    {
        DebugLog.logd(TAG, "******playBGmusic");
        // The setting defaults to on when it has never been saved; when off, nothing is sent.
        boolean musicSwitch = SharedPrefHelper.getBoolean("key_setting_music_switch",true);
        if(musicSwitch)
        {
            String backgroundFile = FileUtils.getAssetsFile(activity, "background.mp3");
            playServiceControl(activity, PLAY, backgroundFile,true);
        }
        
    }
    
    public static void playRecord(Activity activity,String recordFile)
    {
        DebugLog.logd(TAG, "******playRecord");
        // Plays the recording once, since the overload passes isLoop false.
        playServiceControl(activity, PLAY, recordFile);
    }
    
    public static void pauseRecord(Activity activity)
    {
        DebugLog.logd(TAG, "******pauseRecord");
        // Pause and stop for recordings send no path, only the command.
        playServiceControl(activity, PAUSE, null);
    	
    }
    
    public static void stopRecord(Activity activity)
    {
        DebugLog.logd(TAG, "******pauseRecord");
        playServiceControl(activity, STOP, null);
    }

    public static void pauseBGmusic(Activity activity)
    {
        DebugLog.logd(TAG, "******pauseBGmusic");
        String background = "background.mp3";
        background = FileUtils.getAssetsFile(activity.getApplicationContext(), background);
        String backgroundFile = FileUtils.getAssetsFile(activity, background);
        playServiceControl(activity, PAUSE, backgroundFile);
        
    }
    
    public static void stopBGmusic(Activity activity)
    {
        DebugLog.logd(TAG, "******pauseBGmusic");
        String background = "background.mp3";
        background = FileUtils.getAssetsFile(activity.getApplicationContext(), background);
        String backgroundFile = FileUtils.getAssetsFile(activity, background);
        playServiceControl(activity, STOP, backgroundFile);
        
    }
    
    public  static void closeBGmusic(Activity activity)
    {
        DebugLog.logd(TAG, "******pauseBGmusic");
        String background = "background.mp3";
        background = FileUtils.getAssetsFile(activity.getApplicationContext(), background);
        String backgroundFile = FileUtils.getAssetsFile(activity, background);
        playServiceControl(activity, CLOSE, backgroundFile);
    }
    
    public static void closeMusic(Activity activity)
    {
        DebugLog.logd(TAG, "******closeMusic");
        // Sends CLOSE with no path and no loop.
        playServiceControl(activity, CLOSE);
    }
    
}
