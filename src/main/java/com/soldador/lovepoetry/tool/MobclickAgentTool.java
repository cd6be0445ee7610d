/*
 * Thin static wrappers over the Umeng MobclickAgent analytics API: each method logs through
 * DebugLog and forwards its arguments, and the public constants are event id strings. setOnResume
 * and setOnPause, and likewise setOnPageStart and setonPageEnd, forward to MobclickAgent's
 * matching start and end calls.
 */
package com.soldador.lovepoetry.tool;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class MobclickAgentTool {
    private static final String TAG = MobclickAgentTool.class.getSimpleName();

    public static final String EVENT_POETRY_TEXT_AGAIN = "event_poetry_text_again";
    public static final String EVENT_STUDY_POETRY_TEXT = "event_study_poetry_text";
    public static final String EVEN_POETRY_READ_AGAIN = "even_poetry_read_again";
    public static final String EVENT_STUDY_POETRY_READ = "event_study_poetry_read";
    /**
     * Private, so only setEvent4video sends this id.
     */
    private static final String EVEN_VIDEO_PLAY = "even_video_play";

    public static final String EVEN_SKIP_VIDEO = "even_skip_video";

    /**
     * using
     */
    public static void setOnResume(Context context) {
        DebugLog.logd(TAG, "setOnResume");
        MobclickAgent.onResume(context);
    }

    /**
     * using
     */
    public static void setOnPause(Context context) {
        DebugLog.logd(TAG, "setOnPause");
        MobclickAgent.onPause(context);
    }

    /**
     * using
     */
    public static void setOnSaveData(Context context) {
        DebugLog.logd(TAG, "setOnSaveData");
        // Maps to MobclickAgent.onKillProcess, with the context as its only argument.
        MobclickAgent.onKillProcess(context);
    }

    /**
     * using
     */
    public static void setOnSessionContinueMillis(long millis) {
        DebugLog.logd(TAG, "setOnSessionContinueMillis");
        // The millis value is passed straight through with no range check.
        MobclickAgent.setSessionContinueMillis(millis);
    }

    /**
     * 事件统计
     */
    public static void setOnEvent(Context context, String eventid) {
        // Same effect as setEvent, except that the log line comes after the event is sent.
        MobclickAgent.onEvent(context, eventid);
        DebugLog.logd(TAG, "setOnEvent ---" + eventid);
    }

    /**
     * using
     */
    public static void setOnPageStart(String activity) {
        DebugLog.logd(TAG, "setOnPageStart--" + activity);
        MobclickAgent.onPageStart(activity);
    }

    /**
     * using
     */
    public static void setonPageEnd(String activity) {
        DebugLog.logd(TAG, "setonPageEnd ---" + activity);
        MobclickAgent.onPageEnd(activity);
    }

    /**
     * using
     */
    public static void setAutoLocation() {
        DebugLog.logd(TAG, "setAutoLocation ---");
        // Always passes false, so calling this turns automatic location off.
        MobclickAgent.setAutoLocation(false);

    }

    /**
     * @param context
     * @param eventId
     */
    public static void setEvent(Context context, String eventId) {
        DebugLog.logd(TAG, "setEvent ---" + eventId);
        MobclickAgent.onEvent(context, eventId);
    }
    /**
     * @param context
     * @param videoid
     */
    public static void setEvent4video(Context context, String videoid) {
        DebugLog.logd(TAG, "setEvent4video ---" + videoid);
        // The video id travels as the single attribute "videoid" of the play event.
        HashMap<String,String> map = new HashMap<String, String>();
        map.put("videoid",videoid);
        MobclickAgent.onEvent(context, EVEN_VIDEO_PLAY,map);
    }

}
