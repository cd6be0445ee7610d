package com.soldador.lovepoetry.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * Bitmap helpers for the image loaders. Every transform returns a new bitmap.
 */
public class BitmapUtil {

	public static Drawable convertBitmap2Drawable(Bitmap bitmap) {
		return new BitmapDrawable(Resources.getSystem(), bitmap);
	}

	/** A w x h copy with rounded corners (radius an eighth of the shorter side). */
	public static Bitmap toRoundCorner(Bitmap bitmap, int w, int h) {
		if (bitmap == null) return null;
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		float r = Math.min(w, h) / 8f;
		canvas.drawRoundRect(new RectF(0, 0, w, h), r, r, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, null, new Rect(0, 0, w, h), paint);
		return out;
	}

	/** Decodes a file; null when it is missing or not an image. */
	public static Bitmap LoadBitmapFromFile(String path) {
		if (path == null || !new File(path).isFile()) return null;
		return BitmapFactory.decodeFile(path);
	}

	/** A new w x h bitmap scaled from the source region that starts at (x, y). */
	public static Bitmap ZoomBitmap(Bitmap bitmap, int w, int h, int x, int y) {
		if (bitmap == null) return null;
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		new Canvas(out).drawBitmap(bitmap, new Rect(x, y, bitmap.getWidth(), bitmap.getHeight()),
				new Rect(0, 0, w, h), new Paint(Paint.FILTER_BITMAP_FLAG));
		return out;
	}
}
