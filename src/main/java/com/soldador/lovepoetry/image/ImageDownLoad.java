/*
 * Downloads an image over HTTP on a new background thread and decodes it back on the thread that
 * called downLoadImage. The raw response bytes travel from the worker to that thread in a Message.
 * ImageCallBack receives the decoded bitmap there.
 */
package com.soldador.lovepoetry.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.soldador.lovepoetry.tool.DebugLog;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * @Description: 从网络上下载图片
 */
public class ImageDownLoad {
	protected static final String TAG = ImageDownLoad.class.getSimpleName();

	public void downLoadImage(final String path,
			final ImageCallBack callBack) {
		// A no-argument Handler binds to the calling thread's Looper, so downLoadImage must be
		// called from a Looper thread such as the main thread; the callback runs on that thread.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					byte[] imageBytes = (byte[]) msg.obj;
					Bitmap bitmap = BitmapFactory.decodeByteArray(
							imageBytes, 0, imageBytes.length);
					// If decodeByteArray cannot decode the bytes, the callback receives null.
					callBack.getCallBack(bitmap);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(path);
				try {
					HttpResponse httpResponse = httpClient.execute(httpGet);
					DebugLog.logd(
							TAG,
							"ImageDownLoad --StatusCode"
									+ httpResponse.getStatusLine()
											.getStatusCode());
					// Non-200 responses and exceptions send no message, so the callback is never
					// invoked for them.
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						byte[] entity = EntityUtils.toByteArray(httpResponse
								.getEntity());
						Message msg = Message.obtain();
						msg.obj = entity;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
			}
		}).start();
	}

	public interface ImageCallBack {
		void getCallBack(Bitmap bitmap);
	}

}
