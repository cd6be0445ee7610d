package com.soldador.lovepoetry;

import android.app.Application;
import android.content.Intent;

import com.soldador.lovepoetry.db.PoetTable;
import com.soldador.lovepoetry.db.PoetryLabelTable;
import com.soldador.lovepoetry.db.PoetryTable;
import com.soldador.lovepoetry.tool.MobclickAgentTool;
import com.soldador.lovepoetry.video.MusicService;

/**
 * The application: holds the in-memory data cache, loaded from the database at start-up and
 * reloaded by getSdCache after the database changed.
 */
public class AppApplication extends Application {

    private static AppApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // A return from the background within 30 s continues the same analytics session.
        MobclickAgentTool.setOnSessionContinueMillis(30000);
        MobclickAgentTool.setAutoLocation();
        getSdCache();
    }

    public static AppApplication getInstance() {
        return mInstance;
    }

    public AppDataCache getAppDataCache() {
        return AppDataCache.getInstance();
    }

    /**
     * Reloads poets, poems and labels from the database into the shared cache lists. The lists
     * are refilled in place, so references that screens already hold stay current.
     */
    public void getSdCache() {
        AppDataCache cache = AppDataCache.getInstance();
        cache.setData(PoetTable.fetchAllPoet(this), PoetryTable.fetchAllPoetry(this),
                PoetryLabelTable.fetchAllLabel(this));
    }

    /**
     * Closes every screen (each BaseActivity listens for "finish"), stops the music service,
     * saves the analytics data and ends the process.
     */
    public void appExit() {
        sendBroadcast(new Intent("finish"));
        stopService(new Intent(this, MusicService.class));
        MobclickAgentTool.setOnSaveData(this);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
