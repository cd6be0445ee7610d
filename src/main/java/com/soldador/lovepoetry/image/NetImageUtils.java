/*
 * Loads network images through three layers: an in-memory map of soft references, a PNG file named
 * by the MD5 of the URL under the app cache directory, and a download on the shared thread pool.
 * Memory and disk hits return a bitmap synchronously. Otherwise loadThumbnailImage returns null,
 * and a Handler on the calling thread later passes the downloaded bitmap and its local path to
 * ImageCallback. setThumbnailImage shows a default resource in the meantime, and tags the view
 * with the same path the callback receives.
 */
package com.soldador.lovepoetry.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.soldador.lovepoetry.AppApplication;
import com.soldador.lovepoetry.R;
import com.soldador.lovepoetry.tool.AppUtil;
import com.soldador.lovepoetry.tool.MD5Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * @Description: 网络图片异步加载的工具类
 */
public class NetImageUtils {
	public static final int CORNER_ANGLE_FOR_LESSON_LEVEL = 30;
	public static final int CORNER_ANGLE_FOR_MY_LESSON = 40;
	public static final int Default_Img_Normal = R.drawable.pic_defalt;
	/**
	 * In loadThumbnailImage only OPTION_ROUND changes the downloaded bitmap; any other value keeps
	 * it as decoded.
	 */
	public static final int OPTION_ROUND = 2, OPTION_NORMAL = 3,
			OPTION_FOUR_ROUND_WITH_MASK = 5;
	/**
	 * In-memory cache keyed by local file path. The soft references let the GC reclaim bitmaps,
	 * but keys are never evicted; 20 is only the initial capacity. It is written from pool threads
	 * and read from the calling thread, so every access is synchronized.
	 */
	private static Map<String, SoftReference> imageCache = Collections.synchronizedMap(
			new LinkedHashMap<String, SoftReference>(20));

	/**
	 * 加载网络图片
	 * 
	 * @param imageUrl
	 *            图片的URL 地址
	 * @param imageView
	 *            用于显示该图片的view
	 * @param imgcallback
	 *            回调接口
	 * @param cache
	 *            是否进行二级缓存
	 */
	public static void setThumbnailImage(Context context, String imageUrl,
			ImageView imageView, ImageCallback imgcallback, boolean cache) {
		setThumbnailImage(context, imageUrl, imageView, imgcallback, cache,
				Default_Img_Normal, NetImageUtils.OPTION_NORMAL);
	}

	/**
	 * 加载网络图片
	 * 
	 * @param imageUrl
	 *            图片的URL 地址
	 * @param imageView
	 *            用于显示该图片的view
	 * @param imgcallback
	 *            回调接口
	 * @param cache
	 *            是否进行二级缓存
	 * @param defaultRes
	 *            默认图片资源
	 * @param option
	 *            显示选项
	 */
	public static void setThumbnailImage(Context context, String imageUrl,
			ImageView imageView, ImageCallback imgcallback, boolean cache,
			int defaultRes, int option) {
		//生成图片的路径(存储在本地)
		String imagePath = AppUtil.getCacheRootDir(context) + File.separator
				+ MD5Util.md5(imageUrl);
		// The tag matches the imagePath later passed to the callback, so the callback can compare
		// the two and skip a view that has since been reused for another URL.
		imageView.setTag(imagePath);
		//生成原始图片
		Bitmap bitmap = loadThumbnailImage(imagePath, imageUrl, imgcallback,
				cache, option);
		// Null usually means a download was queued; a defaultRes of −1 or less leaves the view's
		// current image in place.
		if (bitmap == null) {
			//设备默认显示图片
			if (defaultRes > -1)
				imageView.setImageResource(defaultRes);
		}else{
			if (imageView.getVisibility() != View.VISIBLE) {
				imageView.setVisibility(View.VISIBLE);
			}
			imageView.setImageBitmap(bitmap);
		}
	}

	public static void setThumbnailImage(Context context, String imageUrl,
			View imageView, ImageCallback imgcallback, boolean cache,
			int defaultRes, int option) {
		String imagePath = AppUtil.getCacheRootDir(context) + File.separator
				+ MD5Util.md5(imageUrl);
		imageView.setTag(imagePath);
		Bitmap bitmap = loadThumbnailImage(imagePath, imageUrl, imgcallback,
				cache, option);
		if (bitmap == null) {
			// Unlike the ImageView overload, defaultRes is applied without the > −1 check.
			imageView.setBackgroundResource(defaultRes);
		} else {
			imageView.setBackgroundDrawable(BitmapUtil
					.convertBitmap2Drawable(bitmap));
		}
	}

	/**
	 * @param imagePath
	 *            图片在本地存储的路径
	 * @param imgUrl
	 *            图片的URL 地址
	 * @param imgcallback
	 *            回调接口
	 * @param cache
	 *            是否进行二级缓存
	 * @param option
	 *            图片的显示选项
	 * @return
	 */
	public static Bitmap loadThumbnailImage(final String imagePath,
			final String imgUrl, final ImageCallback imgcallback,
			final boolean cache, final int option) {
		//一级缓存
		if (imageCache.containsKey(imagePath)) {
			// A cleared soft reference, or one stored for a failed decode, yields null and the
			// lookup falls through to disk.
			SoftReference reference = imageCache.get(imagePath);
			Bitmap bitmap = (Bitmap) reference.get();
			if (bitmap != null) {
				return bitmap;
			}
		}
		//二级缓存
		Bitmap localBitmap = null;
		// With cache false, the disk layer is skipped for reading here and for writing after the
		// download.
		if (cache) {
			localBitmap = getImageFromLocal(imagePath);
		}
		if (localBitmap == null) {
			// Bound to the calling thread's Looper, so loadThumbnailImage must be called from a
			// Looper thread such as the main thread; the callback runs there.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.obj != null) {
						Bitmap bitmap = (Bitmap) msg.obj;
						imgcallback.loadImage(bitmap, imagePath);
					}
				}
			};
			Runnable loadImageRunnable = new Runnable() {
				public void run() {
					try {
						URL url = new URL(imgUrl);
						URLConnection conn = url.openConnection();
						// A timeout raises an IOException that is caught below, so the callback
						// never fires for that request.
						conn.setConnectTimeout(5000);
						conn.setReadTimeout(5000);
						conn.connect();
						InputStream in = conn.getInputStream();

						BitmapFactory.Options newOpts = new BitmapFactory.Options();
						// Network images are decoded at full resolution, while disk reads are
						// sampled down to the screen size.
						newOpts.inSampleSize = 1;
						Bitmap netBitmap = BitmapFactory.decodeStream(in,
								new Rect(0, 0, 0, 0), newOpts);

						switch (option) {
						case OPTION_ROUND:
							if (netBitmap != null)
								netBitmap = BitmapUtil.toRoundCorner(netBitmap,
										netBitmap.getWidth(), netBitmap.getHeight());
							break;
						default:
							break;
						}

						// Stored even when the decode failed; that reference yields null and is
						// skipped by later lookups.
						imageCache.put(imagePath, new SoftReference<Bitmap>(
								netBitmap));
						Message msg = handler.obtainMessage();
						msg.obj = netBitmap;
						// The Handler drops a null bitmap, so the callback runs only after a
						// successful decode.
						handler.sendMessage(msg);

						// 检查是否进行二级缓存
						if (netBitmap != null && cache) {
							// The disk copy holds the bitmap after the option's transform, so a
							// later disk hit returns it already rounded.
							saveImage(imagePath, netBitmap);
						}
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			};
			// Queued on the shared pool; the method returns null immediately while the download
			// runs.
			ThreadPoolManager.getInstance().addTask(loadImageRunnable);
		} else {
			return localBitmap;
		}
		return null;
	}

	/**
	 * 异步回调的接口
	 */
	public interface ImageCallback {
		public void loadImage(Bitmap bmp, String imagePath);
	}

	/**
	 * 保存图片:在后台线程实现
	 */
	private static void saveImage(String imagePath, Bitmap bm) {
		if (bm == null||imagePath == null||"".equals(imagePath)) {
			return;
		}
		File f = new File(imagePath);
			// An existing file is never overwritten, even if its contents differ from the new
			// bitmap.
			if (!f.exists()) {
				try {
					File parentDir = f.getParentFile();
			        if(!parentDir.exists()){
			        	parentDir.mkdirs();
			        }
			        
					f.createNewFile();
					
					FileOutputStream fos = new FileOutputStream(f);
					bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.close();
				} catch (FileNotFoundException e) {
					// A partly written file is deleted so that a later disk lookup does not decode
					// a truncated image.
					f.delete();
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					f.delete();
				}
			}
	}

	/**
	 * 根据该缩略图的路径从本地加载图片
	 * 
	 * @param path
	 * @return
	 */
	private static Bitmap getImageFromLocal(final String path) {
		Bitmap bitmap = null;
		File file = new File(path);
		if (file.exists()) {
			int imgWidth = 0;
			int imgHeight = 0;
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;// 只解析图片信息
			// First pass reads only the dimensions. If it fails, both stay 0, inSampleSize becomes
			// 0, and BitmapFactory treats that as 1 (full size).
			try (FileInputStream in = new FileInputStream(path)) {
				BitmapFactory.decodeStream(in, null, opts);
				imgWidth = opts.outWidth;
				imgHeight = opts.outHeight;
			} catch (IOException e) {
				e.printStackTrace();
			}
			// 设置options的参数
			BitmapFactory.Options newopts = new BitmapFactory.Options();
			setNewopts(AppApplication.getInstance(), newopts, imgWidth, imgHeight);
			// Existence is checked again because the file could have been removed since the first
			// check.
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(path, newopts);
				// Each successful read sets the file's modification time to now.
				file.setLastModified(System.currentTimeMillis());
			}
		}
		return bitmap;
	}

	/**
	 * 根据屏幕大小和图片信息设置decode bitmap options, 避免出现OOM
	 * 
	 * @param context
	 * @param newopts
	 * @param imgWidth
	 * @param imgHeight
	 */
	private static void setNewopts(final Context context,
			BitmapFactory.Options newopts, int imgWidth, int imgHeight) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int w = metrics.heightPixels;
		int h = metrics.widthPixels;
		// Divides the image's longer side by the screen's longer side. E.g. a 4000x3000 image on a
		// 1080x1920 screen takes the else branch: min(4000/1920, 3000/1080) = min(2, 2) = 2,
		// decoding at 2000x1500. Integer division means an image smaller than the screen gets 0,
		// which decodes at full size.
		if ((imgHeight > imgWidth && w > h) || (imgHeight < imgWidth && w < h)) {
			newopts.inSampleSize = Math.min(imgHeight / w, imgWidth / h);// 设置缩放比例
		} else {
			newopts.inSampleSize = Math.min(imgWidth / w, imgHeight / h);// 设置缩放比例
		}
		newopts.inJustDecodeBounds = false;
		// RGB_565 uses 2 bytes per pixel instead of 4 and drops transparency.
		newopts.inPreferredConfig = Bitmap.Config.RGB_565;
	}
}
