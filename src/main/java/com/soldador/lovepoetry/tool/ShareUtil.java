package com.soldador.lovepoetry.tool;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.soldador.lovepoetry.R;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.io.File;

/**
 * Sharing through Android's send chooser.
 */
public class ShareUtil {
    private static ShareUtil mInstance;

    public static synchronized ShareUtil getInstance() {
        if (mInstance == null) {
            mInstance = new ShareUtil();
        }
        return mInstance;
    }

    /**
     * Shares the app (main_share_title / main_share_content) from the home screen.
     */
    public void shareWx4Main(Activity activity) {
        shareWx(activity, null, null, null);
    }

    /**
     * Shares an image file (a screenshot) with a title and text; null title or text take the
     * app's share strings, and a missing image sends the text alone.
     */
    public void shareWx(Activity activity, String title, String imagePath, String content) {
        String subject = title != null ? title : activity.getString(R.string.main_share_title);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, content != null ? content : activity.getString(R.string.main_share_content));
        if (imagePath != null && new File(imagePath).isFile()) {
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        } else {
            intent.setType("text/plain");
        }
        activity.startActivity(Intent.createChooser(intent, subject));
    }

    /**
     * The daily share task: opens the share chooser and reports onStart, then onComplete with 200
     * once the chooser was started (Android reports nothing about the chosen target), or -1 when
     * no activity could be started.
     */
    public void directShare(Activity activity, SocializeListeners.SnsPostListener listener) {
        if (listener != null) {
            listener.onStart();
        }
        int code = 200;
        try {
            shareWx4Main(activity);
        } catch (ActivityNotFoundException e) {
            code = -1;
        }
        if (listener != null) {
            listener.onComplete(null, code, null);
        }
    }
}
