/*
 * Turns the system's close-system-dialogs broadcast into Home callbacks. startWatch registers one
 * receiver on the stored context, and stopWatch unregisters it. In between, onReceive reads the
 * broadcast's reason extra and calls onHomePressed for the home key or onHomeLongPressed for the
 * recent-apps key. Any other reason is ignored, and a broadcast that arrives while no listener is
 * set is dropped.
 */
package com.soldador.lovepoetry.tool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Watches the Home and recent-apps keys through the system's ACTION_CLOSE_SYSTEM_DIALOGS
 * broadcast, between startWatch and stopWatch.
 */
public class HomeKeyListener {
    private static final String SYSTEM_REASON = "reason";
    private static final String REASON_HOME_KEY = "homekey";
    private static final String REASON_RECENT_APPS = "recentapps";

    public interface OnHomePressedListener {
        void onHomePressed();

        void onHomeLongPressed();
    }

    private final Context mContext;
    private OnHomePressedListener mListener;
    /**
     * Keeps registering and unregistering paired, so a second startWatch does not register the
     * receiver twice and a stopWatch without a start does not ask the context to unregister a
     * receiver it never had.
     */
    private boolean mWatching;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction()) || mListener == null) {
                return;
            }
            String reason = intent.getStringExtra(SYSTEM_REASON);
            if (REASON_HOME_KEY.equals(reason)) {
                mListener.onHomePressed();
            } else if (REASON_RECENT_APPS.equals(reason)) {
                mListener.onHomeLongPressed();
            }
        }
    };

    public HomeKeyListener(Context context) {
        mContext = context;
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        mListener = listener;
    }

    public void startWatch() {
        if (!mWatching) {
            mContext.registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            mWatching = true;
        }
    }

    public void stopWatch() {
        if (mWatching) {
            mContext.unregisterReceiver(mReceiver);
            mWatching = false;
        }
    }
}
