/*
 * Renders an activity's whole window into one bitmap with a footer picture appended below it, then
 * saves the result as a PNG file. Write failures are logged, not thrown.
 */
package com.soldador.lovepoetry.tool;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.soldador.lovepoetry.R;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Screenshots for sharing.
 */
public class ScreenShotUtil {
    private static final String TAG = ScreenShotUtil.class.getSimpleName();

    /**
     * Draws the window's decor view with the share_footer picture below it (scaled to the width)
     * and writes the PNG to pngPath before returning.
     */
    public static void shootAddFooter(Activity activity, String pngPath) {
        View view = activity.getWindow().getDecorView();
        // The view may not be laid out yet; clamping each side to 1 keeps createBitmap from
        // getting a zero size.
        int width = Math.max(view.getWidth(), 1);
        int height = Math.max(view.getHeight(), 1);
        Bitmap footer = BitmapFactory.decodeResource(activity.getResources(), R.drawable.share_footer);
        // Keeps the footer's aspect ratio at the window's width. For example, a 720 by 120 footer
        // on a window 1080 wide gets 120*1080/720 = 180 rows.
        int footerHeight = footer.getHeight() * width / footer.getWidth();

        Bitmap shot = Bitmap.createBitmap(width, height + footerHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        // White fills whatever the decor view leaves transparent, which the PNG would otherwise
        // keep see-through.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        canvas.drawBitmap(footer, null, new Rect(0, height, width, height + footerHeight),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        footer.recycle();

        try (FileOutputStream out = new FileOutputStream(FileUtils.createNewFile(pngPath))) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            DebugLog.loge(TAG, "shootAddFooter " + e);
        } finally {
            shot.recycle();
        }
    }
}
