/*
 * Shows a toast with the given text and duration at once, creating a new one on each call.
 */
package com.soldador.lovepoetry.tool;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows toasts from any context.
 */
public class ToastFactory {

    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
