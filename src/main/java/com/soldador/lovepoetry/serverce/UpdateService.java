/*
 * Downloads an APK on request and hands it to the package installer, or forwards push registration
 * IDs to an upload helper, depending on the start intent's "tag" extra. A download runs on a
 * pooled worker thread that streams the response into a temp file and posts DOWNLOAD,
 * DOWNLOAD_SUCCESS or NETWORK_ERROR messages to MyHandler. MyHandler updates or removes the
 * notification on the looper captured in onCreate. Static loadMap, mNft and remoteViews are shared
 * between the worker and the handler. onCreate must run before onStart, because it sets
 * mNtfManager, mHandler and mContext.
 */
package com.soldador.lovepoetry.serverce;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.soldador.lovepoetry.R;
import com.soldador.lovepoetry.baidupush.HttpRequestUtil;
import com.soldador.lovepoetry.tool.AppUtil;
import com.soldador.lovepoetry.tool.DebugLog;
import com.soldador.lovepoetry.tool.FileUtils;
import com.soldador.lovepoetry.tool.NetworkChecker;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateService extends Service {
	private static final String TAG = "UpdateService";
	/**
	 * Set in onCreate; downloadNewFile and the worker thread use it to resolve strings and show
	 * toasts.
	 */
	public static Context mContext;

	/**
	 * Checked in the copy loop and before the success message; while it is true, copying stops and
	 * no success message is posted.
	 */
	private static boolean cancelUpdate = false;
	/**
	 * These are the message codes MyHandler switches on; it also has a case for 0.
	 */
	private static final int DOWNLOAD_SUCCESS = 2;
	private static final int DOWNLOAD = 3;
	private static final int NETWORK_ERROR = 4;
	/**
	 * Static, so the same five threads serve every instance of the service; each downFile call
	 * submits one task.
	 */
	private static ExecutorService executorService = Executors
			.newFixedThreadPool(5);
	@SuppressLint("UseSparseArrays")
	public static Map<Integer, Integer> loadMap = new HashMap<Integer, Integer>();// 记录正在下载啊的任务
	/**
	 * onStart always uses this id, so a second download request is ignored while the first is
	 * still in loadMap.
	 */
	private static final int NOTIFICATION_ID = 1111;
	/**
	 * A single notification and view set shared by all downloads; showNft replaces them, and
	 * updateNtf edits remoteViews and reposts mNft.
	 */
	private static Notification mNft;
	private static NotificationManager mNtfManager;
	private static RemoteViews remoteViews;
	private static MyHandler mHandler;
	
	public static final int TAG_UPLOAD_PUSHUSERINFO=2334; // 上传百度推送用户信息

	@Override
	public IBinder onBind(Intent intent) {
		
		return null;
	}

	@Override
	public void onCreate() {

		super.onCreate();
		mNtfManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// onCreate runs on the main thread, so the handler processes messages there, where toasts
		// and notification updates are made.
		mHandler = new MyHandler(Looper.myLooper(), this);
		mContext = this;
	}

	@Override
	public void onDestroy() {

		super.onDestroy();

	}

	@Override
	public void onStart(Intent intent, int startId) {

		super.onStart(intent, startId);
		DebugLog.logd(TAG, "******onStart");
		if (intent != null) {
			// The default of -1 sends any intent without a matching tag down the download path.
			int tag = intent.getIntExtra("tag", -1);
			if (TAG_UPLOAD_PUSHUSERINFO == tag){
				String appid=intent.getStringExtra("appid");
				String channelid=intent.getStringExtra("channelid");
				String userid=intent.getStringExtra("userid");			
				HttpRequestUtil.uploadPushUserInfo(appid, channelid, userid);
			}
			else{
				String url = intent.getStringExtra("url");
				downloadNewFile(url, NOTIFICATION_ID,mContext.getString(R.string.app_name));
				// The hint toast is shown after the call even when downloadNewFile started nothing
				// because the network was down or the id was already in use.
				Toast.makeText(mContext,mContext.getString(R.string.loading_app_hint), Toast.LENGTH_LONG).show();				
			}

		}
	}

	/**
	 * 下载新apk文件
	 */
	public void downloadNewFile(String url, int notificationId,String name) {
		if (!NetworkChecker.isNetworkConnected(mContext)) {
			Toast.makeText(mContext, mContext.getString(R.string.networkUnavailable), Toast.LENGTH_SHORT)
					.show();
		} else {
			// 是否已在下载
			if (!loadMap.containsKey(notificationId)) {
				showNft(notificationId, name);
				// The entry is seeded with 0 before the worker starts, because the progress check
				// reads it and unboxing a missing entry would throw.
				loadMap.put(notificationId, 0);
				downFile(url, notificationId, name);
			}
		}
	}

	/**
	 * 显示下载通知
	 * 
	 * @param notificationId
	 */
	private void showNft(int notificationId,String name) {
		long when = System.currentTimeMillis();
		mNft = new Notification(R.drawable.app_icon, mContext
				.getString(R.string.is_loading) + name, when);
		// The custom layout below is what shows progress; updateNtf changes these same views.
		mNft.flags = Notification.FLAG_AUTO_CANCEL;
		remoteViews = new RemoteViews(mContext.getPackageName(),
				R.layout.notification_item);
		remoteViews.setImageViewResource(R.id.iv, R.drawable.app_icon);
		remoteViews.setTextViewText(R.id.state, mContext
				.getString(R.string.is_loading) + name);
		mNft.contentView = remoteViews;
		mNtfManager.notify(notificationId, mNft);
	}

	/**
	 * Runs the transfer off the calling thread; all results reach the UI only through mHandler
	 * messages.
	 */
	private void downFile(final String url, final int notificationId,final String name) {

		executorService.execute(new Runnable() {
			// This field is shared by run and setLoadError, and each send gets a fresh message
			// from obtainMessage.
			Message message;

			@Override
			public void run() {
				InputStream inputStream = null;
				BufferedInputStream bis = null;
				FileOutputStream fileOutput = null;
				BufferedOutputStream bos = null;
				File file = null;
				try {

					HttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(url);
					HttpResponse response = client.execute(get);
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						HttpEntity entity = response.getEntity();
						long length = entity.getContentLength();
						inputStream = entity.getContent();
						if (inputStream != null) {

							String path = FileUtils.getTempFileDir();
							// The target is the temp directory plus a file name derived from the
							// URL, so repeated downloads of one URL write to the same path.
							String fileName = AppUtil.getFileName4Url(url);
							file = FileUtils.createNewFile(path + fileName);
							fileOutput = new FileOutputStream(file);
							bis = new BufferedInputStream(inputStream);
							bos = new BufferedOutputStream(fileOutput);
							int ch = -1;
							long count = 0;
							byte[] buffer = new byte[3 * 1024];
							while ((ch = bis.read(buffer)) != -1
									&& !cancelUpdate) {
								bos.write(buffer, 0, ch);
								count += ch;
								// The percentage is truncated to an integer; for example, 153600
								// bytes of 1536000 gives 10.
								int num = (int) ((double) count / length * 100);
								// A message is posted only when the percentage rises by at least
								// one whole point, so the handler gets about one update per
								// percent; going from 10 to 10.9 posts nothing.
								if ((num - loadMap.get(notificationId)) >= 1) {// 下载进度增加不少于1%才更新
									loadMap.put(notificationId, num);
									message = mHandler.obtainMessage(DOWNLOAD,
											Integer.valueOf(num));
									Bundle data=new Bundle();
									data.putString("name", name);
									message.setData(data);
									message.arg1 = notificationId;
									mHandler.sendMessage(message);
								}
							}
							bos.flush();
							fileOutput.flush();
						}
						// The finished File object travels as msg.obj so the handler can pass it
						// to the installer.
						if (!cancelUpdate) {
							message = mHandler.obtainMessage(
									DOWNLOAD_SUCCESS, file);
							message.arg1 = notificationId;
							Bundle data=new Bundle();
							data.putString("name", name);
							message.setData(data);
							mHandler.sendMessage(message);
						}
					} else {
						// Any status other than 200 is reported like a request failure.
						setLoadError(notificationId, name, R.string.load_error);
					}

				} catch (ClientProtocolException e) {
					setLoadError(notificationId, name, R.string.load_error);
				} catch (IOException e) {
					// I/O failures while reading or writing get the file-error text; other
					// exceptions get the generic load-error text.
					setLoadError(notificationId, name,
							R.string.load_file_error);
				} catch (Exception e) {
					setLoadError(notificationId, name, R.string.load_error);
				} finally {
					try {
						// The buffered wrappers are closed first so their buffers go into the
						// underlying streams before those are closed.
						if (bis != null)
							bis.close();
						if (bos != null)
							bos.close();
						if (inputStream != null)
							inputStream.close();
						if (fileOutput != null)
							fileOutput.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			// The resolved error text goes in msg.obj and the id in arg1; name is not added to the
			// message.
			private void setLoadError(int notificationId, String name, int res) {
				message = mHandler.obtainMessage(NETWORK_ERROR, mContext
						.getString(res));
				message.arg1 = notificationId;
				mHandler.sendMessage(message);
			}

		});
	}

	/**
	 * 处理下载
	 */
	class MyHandler extends Handler {
		private Context context;

		public MyHandler(Looper looper, Context context) {
			super(looper);
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				switch (msg.what) {
				// On success the notification is removed and the id is cleared so a later request
				// can download again; then the installer is launched.
				case DOWNLOAD_SUCCESS:
					cancelNtf(msg);
					loadMap.remove(msg.arg1);
					installApk((File) msg.obj, context);
					break;
				case DOWNLOAD:
					updateNtf(msg);
					break;
				// Like NETWORK_ERROR, but the notification is left in place.
				case 0:
					Toast.makeText(context, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
					loadMap.remove(msg.arg1);
					break;
				case NETWORK_ERROR:
					Toast.makeText(context, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
					loadMap.remove(msg.arg1);
					mNtfManager.cancel(msg.arg1);
					break;
				default:
					break;
				}
			}
		}

		/**
		 * 取消通知
		 * 
		 * @param msg
		 */
		private void cancelNtf(Message msg) {
			// Posting the stored notification again and then cancelling it removes it from the
			// status bar.
			mNtfManager.notify(msg.arg1, mNft);
			mNtfManager.cancel(msg.arg1);
		}

		/**
		 * 更新通知
		 * 
		 */
		private void updateNtf(Message msg) {
			// The percentage comes from loadMap rather than msg.obj; the worker stores it there
			// before it sends the message.
			remoteViews.setTextViewText(R.id.state,context
					.getString(R.string.is_loading)+msg.getData().getString("name"));
			remoteViews.setTextViewText(R.id.progress,
					String.valueOf(loadMap.get(msg.arg1)) + "%");
			remoteViews.setProgressBar(R.id.pb, 100, loadMap.get(msg.arg1),
					false);
			mNtfManager.notify(msg.arg1, mNft);
		}
	}

	/**
	 * 安装apk
	 */
	private void installApk(File apkFile, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// A Service context is not an Activity, so starting an activity from it requires a new
		// task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 必须
		intent.setAction("android.intent.action.VIEW");
		intent.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
		// Once the installer is launched, the service stops itself; the static fields keep their
		// values.
		stopSelf();
	}
}
