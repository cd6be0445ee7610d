package com.soldador.lovepoetry.image;

import android.graphics.Bitmap;

import java.util.Map;

/**
 * ImagesProvider calls all three from its worker thread. onRenderedFinish comes only after the
 * queue drains without failure, and always with true.
 */
public interface OnImageRenderedListener {
    /**
     * Notifies listener than images were rendered, and ready to be drawn.
     * NOTE: method could be called inside another thread
     * @param bitmaps
     */
	void onImagesRendered(Map<Tile, Bitmap> bitmaps);

    /**
     * Notifies listener that images rendering finished and there are no another images to render. 
     */
	void onRenderedFinish(boolean isFinish);
    /**
     * Notifies listener than an exception has occurred during rendering process
     * @param ex
     */
    void onRenderingException(Exception ex);

}
