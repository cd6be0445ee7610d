/*
 * Declares the contract for something that supplies page bitmaps per Tile: a page count, a
 * render-ahead factor, and the set of currently visible tiles.
 */
package com.soldador.lovepoetry.image;

import android.graphics.Bitmap;

import java.util.Collection;

abstract public class PagesProvider {
	abstract public int getPageCount();
	abstract public Bitmap getPageBitmap(Tile tile);
	abstract public float getRenderAhead();
	abstract public void setVisibleTiles(Collection<Tile> visibleTiles);
	
	/**
	 * An empty default body, so subclasses that never report finished renders need not override
	 * it.
	 */
	public void setOnImageRenderedListener(OnImageRenderedListener listener){};
}
