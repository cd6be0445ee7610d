/*
 * Pairs a cached bitmap with its last access time, which starts at insertion time, and a priority
 * value.
 */
package com.soldador.lovepoetry.image;

import android.graphics.Bitmap;

public class BitmapCacheValue {
	public Bitmap bitmap;
	public long millisAccessed;
	public long priority;

	public BitmapCacheValue(Bitmap bitmap, long millisAdded, long priority) {
		this.bitmap = bitmap;
		this.millisAccessed = millisAdded;
		this.priority = priority;
	}

}
