/*
 * Supplies tile bitmaps decoded from a directory of image files, where a tile's page number picks
 * a file by its position in the directory listing. Decoded bitmaps live in a BitmapCache whose
 * byte budget is derived from heap size, screen size, the render-ahead flag and extraCache. The
 * budget is recomputed whenever either of the last two changes. setVisibleTiles filters out cached
 * tiles and hands the rest to RendererWorker, which decodes them one at a time on a low-priority
 * thread. The worker reports bitmaps, failures and completion to the OnImageRenderedListener.
 * getBitmap and getPageBitmap instead decode synchronously on the caller's thread when the cache
 * misses.
 */
package com.soldador.lovepoetry.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.soldador.lovepoetry.tool.DebugLog;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImagesProvider extends PagesProvider {

    private static final int MB = 1024 * 1024;
    private static final String TAG = "ImagesProvider";
    /**
     * setMaxCacheSize sets this to 2.1 when 2.1 screens' worth of memory fits the budget, and to
     * 1.0001 otherwise.
     */
    private float renderAhead = 2.1f;
    private boolean doRenderAhead = true;
	/**
	 * Bytes added by setExtraCache, both to the lower bound of the search budget and to the final
	 * cache size.
	 */
	private int extraCache = 0;
	Context context = null;
    private int mDisplayWidth = 0;
    private int mDisplayHeight = 0;
	
	/**
	 * Refreshed from the directory listing by getImageCount and by each file decode; getPageCount
	 * returns it unchanged, so it is 0 until one of those has run.
	 */
	private int mImageCount = 0;

	private String imageFileDir = null;
	
	private boolean omitImages;
	private BitmapCache bitmapCache = null;
	private RendererWorker rendererWorker = null;
	private OnImageRenderedListener onImageRendererListener = null;

	public ImagesProvider(Context context, String imageFilePath) {
		super();
		this.imageFileDir = imageFilePath;
		this.bitmapCache = new BitmapCache();
		this.rendererWorker = new RendererWorker(this);
		// Must be assigned before setMaxCacheSize runs, because that method reads the display
		// through this context.
		this.context = context;
		setMaxCacheSize();
	}

	public void setExtraCache(int maxSize) {
		this.extraCache = maxSize;
		setMaxCacheSize();
	}

	/**
	 * Worked example with a 64 MB heap and a 1080x1920 screen: avail = 39 MB, so searchSize = 39
	 * MB. The base estimate is about 2.59 MB, and 2.1 times that (about 5.44 MB) fits, so
	 * renderAhead becomes 2.1. The estimate plus 20 MB still fits in 39 MB, so it is raised to 39
	 * − 20 = 19 MB. That is the final size when extraCache is 0.
	 */
	private void setMaxCacheSize() {
		// Keeps 25 MB of heap in reserve and caps the result at 256 MB, so the cast to int cannot
		// overflow.
		long size = Runtime.getRuntime().maxMemory() - 25*MB;
		int avail;
		if (size > 256*MB)
			avail = 256*MB;
		else
			avail = (int) size;
		// The net result is searchSize = max(7 MB + extraCache, avail, 4 MB).
		int searchSize = 7*MB + extraCache;
		if (searchSize < avail)
			searchSize = avail;
		int minSize = 4*MB;
		if (searchSize < minSize)
			searchSize = minSize;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int screenHeight = display.getHeight();
        int screenWidth = display.getWidth();
        
        // Swaps the dimensions so that screenWidth is the shorter side in either orientation;
        // mDisplayWidth is a third of that side, e.g. 1080 gives 360x540.
        if(screenWidth > screenHeight){
        	int tmp = screenHeight;
        	screenHeight = screenWidth;
        	screenWidth = tmp;
        }
        mDisplayWidth = screenWidth / 3;
        mDisplayHeight = (int) Math.round(mDisplayWidth * 1.5);
        DebugLog.logd("provider mDisplayWidth:"+mDisplayWidth+";mDisplayHeight:"+mDisplayHeight);
		int screenSize = screenWidth * screenHeight;
		if (screenSize <= 320 * 240) { // at least 320x240
			screenSize = 320 * 240;
		}

		// About 1.25 bytes per screen pixel, floored at a 320x240 screen.
		int suggestedCache = (int) (screenSize * 1.25f * 1.0001f);
		if (doRenderAhead) {
			if ((int) (suggestedCache * 2.1f) <= searchSize) {
				renderAhead = 2.1f;
				suggestedCache *= renderAhead;
			} else
				renderAhead = 1.0001f;
		}
		else
			renderAhead = 1.0001f;

		if (suggestedCache < minSize)
			suggestedCache = minSize;

		// When at least 20 MB of headroom remains, the cache grows to leave exactly 20 MB of
		// searchSize unused.
		if (suggestedCache + 20*MB <= searchSize ) {
			suggestedCache = searchSize - 20*MB;
		}

		// extraCache is added on top, but the result never exceeds searchSize.
		if (suggestedCache < searchSize) {
			suggestedCache += extraCache;
			if (searchSize < suggestedCache)
				suggestedCache = searchSize;
		}

		Log.v(TAG, "Setting cache size=" + suggestedCache + " renderAhead=" + renderAhead + " for " + screenWidth + "x" + screenHeight + " (avail=" + avail + ")");

		this.bitmapCache.setMaxCacheSizeBytes(suggestedCache);
	}
	
	public void setOmitImages(boolean omitImages) {
		// Only a real change empties the cache and recycles its bitmaps; setting the same value
		// keeps every entry.
		if (this.omitImages != omitImages) {
			this.omitImages = omitImages;
			if (this.bitmapCache != null) {
				this.bitmapCache.clearCache();
			}
		}
	}
	
	public void clear() {
		if (this.bitmapCache != null) {
			this.bitmapCache.clearCache();
		}
	}

	/**
	 * Drops the entry without recycling its bitmap.
	 */
	public void remove(Tile tile) {
		if (this.bitmapCache != null) {
			this.bitmapCache.remove(tile);
		}
	}

	@Override
	public float getRenderAhead() {
		return renderAhead;
	}

	public void setRenderAhead(boolean doRenderAhead) {
		this.doRenderAhead = doRenderAhead;
		// Only the limit changes here; entries over a smaller limit stay until the next put evicts
		// them.
		setMaxCacheSize();
	}

	/**
	 * Renders the given tiles, blocking the current thread until bitmaps are
	 * rendered.
	 * @return map of the newly rendered tiles to their bitmaps
	 * @throws Exception
	 */
	private Map<Tile, Bitmap> renderTiles(Collection<Tile> tiles, BitmapCache cache) throws Exception {
        // A tile that is already cached yields null from renderBitmap and is left out, as is a
        // failed decode, so the map holds only bitmaps made by this call.
        Map<Tile, Bitmap> renderedTiles = new HashMap<Tile, Bitmap>();
	        for (Tile tile : tiles) {
	        	Bitmap bitmap = renderBitmap(tile);
	        	if (bitmap != null) {
	        		renderedTiles.put(tile, bitmap);
	        	}
	        }
		return renderedTiles;
	}

	/**
	 * A miss decodes the file on the caller's thread; a failed decode returns null and is not
	 * cached, so the next call reads the file again.
	 */
	public Bitmap getBitmap(Tile tile) {
		Bitmap bitmap = null;
		if (this.bitmapCache.contains(tile)) {
			bitmap = this.bitmapCache.get(tile);
		}
		else {
			bitmap = renderBitmapFromFile(tile.getPage());
			this.bitmapCache.put(tile, bitmap);
		}
		return bitmap;
	}
	
	// imageIndex is one-based
	private Bitmap renderBitmapFromFile(int imageIndex){
		DebugLog.logd("imageIndex:"+imageIndex);
		// imageFileDir is joined to the file name without a separator, so it must end with one.
		// imageIndex must be at least 1, because 0 would index −1 and throw. An index past the
		// file count returns null.
		File dir = new File(imageFileDir);
		if (dir.exists()){
			String[] imagefilenames = dir.list();
			mImageCount = imagefilenames.length;
			if(imageIndex <= mImageCount){
				String path = imageFileDir+imagefilenames[imageIndex-1];
				Bitmap fullBitmap = BitmapUtil.LoadBitmapFromFile(path);
				Bitmap zoomedBitmap = null;
				if(fullBitmap != null){
					zoomedBitmap = BitmapUtil.ZoomBitmap(fullBitmap,240,240,0,0);
				}
				// The full-size decode is recycled after scaling, so only the 240x240 result is
				// kept; this relies on ZoomBitmap returning a separate bitmap.
				if(fullBitmap != null)
					fullBitmap.recycle();
				return zoomedBitmap;
			}
		}
		return null;
	}

	/**
	 * @return the rendered bitmap, or null if the tile is already cached
	 * @throws Exception 
	 */
	private Bitmap renderBitmap(Tile tile) throws Exception {
		Bitmap bitmap = null;
		
		// Check and insert happen under one lock on the tile object, so two threads holding the
		// same Tile cannot both decode and cache it. The loser gets null.
		synchronized (tile) {
			if (this.bitmapCache.contains(tile)){
				return null;
			}

			bitmap = renderBitmapFromFile(tile.getPage());
			this.bitmapCache.put(tile, bitmap);
		}
		return bitmap;
	}

	private void publishRenderFinish(boolean isFinish) {
		if (this.onImageRendererListener != null) {
			this.onImageRendererListener.onRenderedFinish(isFinish);
		}
		else Log.w(TAG, "we've got new bitmaps, but there's no one to notify about it!");
	}
	
	/**
	 * Called on the worker thread, so the listener must move any view work onto the UI thread
	 * itself.
	 */
	private void publishBitmaps(Map<Tile, Bitmap> bitmaps) {
		if (this.onImageRendererListener != null) {
			this.onImageRendererListener.onImagesRendered(bitmaps);
		}
		else Log.w(TAG, "we've got new bitmaps, but there's no one to notify about it!");
	}

	private void publishRenderingException(Exception ex) {
		if (this.onImageRendererListener != null) {
			this.onImageRendererListener.onRenderingException(ex);
		}
	}

	/**
	 * Drains a queue of pending tiles on a single low-priority thread that exists only while there
	 * is work. setTiles and popTiles share this object's lock, which keeps the queue and
	 * workerThread consistent between the caller and the worker.
	 */
	private static class RendererWorker implements Runnable {

        private boolean isFailed = false;
        /**
         * Static, so the counter is shared by every provider; it is used only to number thread
         * names.
         */
        private static int workerThreadId = 0; 
        private Thread workerThread = null;
        private Collection<Tile> tiles = null;
        private BitmapCache bitmapCache;

        private ImagesProvider imagesProvider;

		RendererWorker(ImagesProvider imagesProvider) {
			this.imagesProvider = imagesProvider;
		}

        /**
         * Tells the renderer to render the given tiles, starting a worker
         * thread if none is running.
         */
        synchronized void setTiles(Collection<Tile> tiles, BitmapCache bitmapCache) {
        	// Replaces rather than appends: tiles still pending from an earlier call are dropped
        	// in favour of the new visible set.
        	this.tiles = tiles;
        	this.bitmapCache = bitmapCache;

        	// A running thread picks up the new collection at its next popTiles, so only an idle
        	// worker needs a new thread.
        	if (workerThread == null) {
                workerThread = new Thread(this);
                workerThread.setPriority(Thread.MIN_PRIORITY);
                workerThread.setName("RendererWorkerThread#" + workerThreadId++);
                workerThread.start();
                
                Log.d(TAG, "started new worker thread");
            }
        }

        /**
         * @return next Tiles to render, or null, if there's no new Tiles to render
         */
        synchronized Collection<Tile> popTiles() {
        	Collection<Tile> popTiles = null;
        	
        	// Hands out one tile per call, so a setTiles arriving mid-run takes effect after the
        	// current tile.
        	if (this.tiles != null && !this.tiles.isEmpty()) {
                Tile tile = this.tiles.iterator().next();
                this.tiles.remove(tile);
                popTiles = Collections.singleton(tile);
            }
            else {
                // Clearing workerThread in the same locked step as the empty check means any
                // setTiles after this point starts a fresh thread, so no tiles are left waiting.
                workerThread = null;
            }

        	return popTiles;
        }

        @Override
        public void run() {
            // After a rendering exception this loop stops, and the thread exits.
            while (!isFailed) {
                Collection<Tile> nextTiles = popTiles();
                if (nextTiles == null || nextTiles.size() == 0)
                    break;
                try {
                	Map<Tile, Bitmap> bitmaps = imagesProvider.renderTiles(nextTiles, bitmapCache);
                	// The map is empty when the tile was cached in the meantime or its file failed
                	// to decode; nothing is published then.
                	if(bitmaps.size() > 0){
                		imagesProvider.publishBitmaps(bitmaps);
                	}
                }catch (Exception e) {
                	// Any exception stops the loop after the listener is told; remaining queued
                	// tiles stay pending until a later setTiles.
                	this.isFailed = true;
                    imagesProvider.publishRenderingException(e);
                }
            }
            if (this.isFailed) {
                Log.i(TAG, "RendererWorker is failed, exiting");
                // Cleared under the setTiles lock, so a later setTiles starts a fresh thread.
                synchronized (this) {
                    workerThread = null;
                    isFailed = false;
                }
            } else {
            	// Sent only after the queue drained normally. workerThread is already null by
            	// then, so a newer thread may be running concurrently.
            	imagesProvider.publishRenderFinish(true);
            }
        }
    }
  

	@Override
	public void setOnImageRenderedListener(OnImageRenderedListener onImageRendererListener) {
		this.onImageRendererListener = onImageRendererListener;
	}

	@Override
	public Bitmap getPageBitmap(Tile tile) {
		// get counts a hit or miss and refreshes the access time of a found entry.
		Bitmap result = this.bitmapCache.get(tile);
		if(result == null){
			Log.e(TAG, "getPageBitmap: null--use renderBitmap");
			try {
				// If the worker cached the tile between these two calls, renderBitmap returns
				// null, and so does this method.
				result = renderBitmap(tile);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "getPageBitmap: null");
			}
		}
		return result;
	}

    /**
     * @return number of images in the image directory.
     */
	public int getImageCount() {
        // Lists the directory on every call and also updates the count that getPageCount returns.
        File dir = new File(imageFileDir);
		if (dir.exists()){
			String[] imagefilenames = dir.list();
			mImageCount = imagefilenames.length;
		} else {
			mImageCount = 0;
		}
        return this.mImageCount;
    }
	
	@Override
	public synchronized void setVisibleTiles(Collection<Tile> tiles) {
        List<Tile> newtiles = null;
        for (Tile tile : tiles) {

        	if (!bitmapCache.contains(tile)){
                if (newtiles == null) {
                        newtiles = new LinkedList<Tile>();
                }
        		newtiles.add(tile);
            }
        }
        if (newtiles != null) {
                // The list is handed over, not copied; popTiles removes tiles from it as they are
                // rendered.
                rendererWorker.setTiles(newtiles, bitmapCache);
        }
	}

	@Override
	public int getPageCount() {
		return this.mImageCount;
	}

	/**
	 * Size-bounded cache that evicts the entry with the oldest access time. The cache owns its
	 * bitmaps: eviction and clearCache recycle them, so a bitmap handed out earlier becomes
	 * unusable once its entry is evicted.
	 */
	private static class BitmapCache {
        /**
         * Stays at 4 MB until setMaxCacheSizeBytes is called.
         */
        private int maxCacheSizeBytes = 4*MB;
        private Map<Tile, BitmapCacheValue> bitmaps = new HashMap<Tile, BitmapCacheValue>();
        private long hits = 0;
        private long misses = 0;

        BitmapCache() {
        }
        
        public void setMaxCacheSizeBytes(int maxCacheSizeBytes) {
			this.maxCacheSizeBytes = maxCacheSizeBytes;
		}
        
        /**
         * Looks in the cache for a bitmap for tile. If bitmap is found,
         * millisAccessed is updated
         * @param tile
         * @return the bitmap if found, or <code>null</code> if a bitmap was not found.
         */
        synchronized Bitmap get(Tile tile) {
                Bitmap result = null;

                BitmapCacheValue value = bitmaps.get(tile);
                if (value != null) {
                        result = value.bitmap;
                        assert result != null;
                        value.millisAccessed = System.currentTimeMillis();
                        ++hits;
                } else {
                        ++misses;
                }
                // Logs hit statistics on every 100th lookup.
                if ((hits + misses) % 100 == 0) {
                        if (hits > 0 || misses > 0) {
                        	Log.d("cx.hell.android.pdfview.pagecache", "hits: " + hits + ", misses: " + misses + ", hit ratio: " + ((float)hits / (hits + misses)) + ", size: " + bitmaps.size());
                        }
                }
                return result;
        }

        synchronized void put(Tile tile, Bitmap bitmap) {
                // A failed decode (null) is not cached.
                if (bitmap == null) {
                        return;
                }
                // Evicts until the new bitmap fits or the map is empty, so a bitmap larger than
                // the whole limit is still inserted after the cache has been emptied.
                while (willExceedCacheSize(bitmap) && !bitmaps.isEmpty()) {
                        Log.v(TAG, "Removing oldest");
                        removeOldest();
                }
                // The access time starts at insertion, making the new entry the last candidate for
                // eviction.
                bitmaps.put(tile, new BitmapCacheValue(bitmap, System.currentTimeMillis(), 0));
        }

        synchronized boolean contains(Tile tile) {
                return bitmaps.containsKey(tile);
        }

        /**
         * Bytes per pixel are 2 for RGB_565, 1 for ALPHA_8 and 4 otherwise; e.g. a 240x240
         * ARGB_8888 bitmap counts 230,400 bytes.
         */
        private static int getBitmapSizeInCache(Bitmap bitmap) {
        	int bitmapSize = bitmap.getWidth() * bitmap.getHeight();
			if (bitmap.getConfig() == Bitmap.Config.RGB_565) {
				bitmapSize *= 2;
			}
			else if (bitmap.getConfig() == Bitmap.Config.ALPHA_8) {
			}
			else {
				bitmapSize *= 4;
			}

			return bitmapSize;
        }

        /**
         * Recomputed by summing every entry, so each pass of the eviction loop in put walks the
         * whole map again.
         */
        private synchronized int getCurrentCacheSize() {
                int sum = 0;
                for (BitmapCacheValue value : bitmaps.values()) {
                		Bitmap bitmap = value.bitmap;
                		sum += getBitmapSizeInCache(bitmap);
                }
                Log.v(TAG, "Cache size: " + sum);
                return sum;
        }

        private synchronized boolean willExceedCacheSize(Bitmap bitmap) {
                int currentSize = getCurrentCacheSize();
                int bitmapSize = getBitmapSizeInCache(bitmap);
                return (currentSize + bitmapSize > maxCacheSizeBytes);
        }

        /**
         * Not synchronized itself; it is only called from put, which holds the lock and ensures
         * the map is non-empty.
         */
        private void removeOldest() {
                Tile oldest = null;
                long minmillis = 0;
                Set<Tile> s = bitmaps.keySet();
                Iterator<Tile> i = s.iterator();
                while (i.hasNext()) {
                        Tile key = i.next();
                        BitmapCacheValue value = bitmaps.get(key);
                        if (oldest == null) {
                                oldest = key;
                                minmillis = value.millisAccessed;
                        } else {
                                // The strict comparison keeps the first key found when access
                                // times tie.
                                if (minmillis > value.millisAccessed) {
                                		minmillis = value.millisAccessed;
                                        oldest = key;
                                }
                        }
                }

                if (oldest == null) {
                        throw new RuntimeException("couldnt find oldest");
                }
                // dispose
                BitmapCacheValue value = bitmaps.get(oldest);
                // Recycled before removal, so callers still holding this bitmap from an earlier
                // get must not draw it.
                value.bitmap.recycle();
                bitmaps.remove(oldest);
        }

		public synchronized void remove(Tile tile) {
			bitmaps.remove(tile);
		}

		// recycles all cached bitmaps and empties the cache
		public synchronized void clearCache() {
			Set<Tile> s = bitmaps.keySet();
			Iterator<Tile> i = s.iterator();
			while (i.hasNext()) {
				Tile key = i.next();
				Log.v("Deleting", key.toString());
				BitmapCacheValue value = bitmaps.get(key);
				value.bitmap.recycle();
				// Removing through the iterator avoids a ConcurrentModificationException while
				// walking the key set.
				i.remove();
			}
		}
    }

	public static class Size implements Cloneable {
		public int width = 0, height = 0;

		public Size() {
		}

		public Size(int width, int height) {
			this.width = width;
			this.height = height;
		}

		@Override
		public Size clone() {
			// Copies the two fields into a new object instead of calling Object.clone.
			return new Size(width, height);
		}
	}

}
