/*
 * Handles the same start intents as UpdateService: a matching "tag" uploads push registration IDs,
 * and any other intent downloads the URL through FileDownloader. The progress and failure
 * callbacks are empty, so nothing is shown to the user. When onDownLoad fires, the installer is
 * opened if the expected file exists, and the service then stops.
 */
package com.soldador.lovepoetry.serverce;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.soldador.lovepoetry.baidupush.HttpRequestUtil;
import com.soldador.lovepoetry.tool.AppUtil;
import com.soldador.lovepoetry.tool.DebugLog;
import com.soldador.lovepoetry.tool.FileDownloader;
import com.soldador.lovepoetry.tool.FileUtils;

import java.io.File;

public class UpdateService111 extends Service {
	/**
	 * Uses the same log tag text as UpdateService, so both services' log lines look alike.
	 */
	private static final String TAG = "UpdateService";

	public static final int TAG_UPLOAD_PUSHUSERINFO=2334; // 上传百度推送用户信息
	
	@Override
	public void onCreate() {
		DebugLog.logd(TAG, "******onCreate");
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		DebugLog.logd(TAG, "******onDestroy");
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {

		super.onStart(intent, startId);
		DebugLog.logd(TAG, "******onStart");
		if (intent != null) {
			int tag = intent.getIntExtra("tag", -1);
			if (TAG_UPLOAD_PUSHUSERINFO == tag){
				String appid=intent.getStringExtra("appid");
				String channelid=intent.getStringExtra("channelid");
				String userid=intent.getStringExtra("userid");
				
				HttpRequestUtil.uploadPushUserInfo(appid, channelid, userid);

			}
			else{
			String url = intent.getStringExtra("url");
			loadApp(url);
			}

		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		DebugLog.logd(TAG, "******onBind");
		return null;
	}

	/**
	 * The local file path is derived from the URL twice, here and in onDownLoad; the two must
	 * produce the same path.
	 */
	private void loadApp(final String url) {

		FileDownloader downFile = new FileDownloader(
				new FileDownloader.FileLoaderListener() {

					@Override
					public void setPercent(int percent) {

					}

					@Override
					public void onDownLoadFailed() {

					}

					@Override
					public void onDownLoad() {
						// The listener only receives the URL, so it rebuilds the target path
						// instead of being given it.
						String path = FileUtils.getTempFileDir();
						String fileName = AppUtil.getFileName4Url(url);
						File file = new File(path + fileName);
						if (file.exists()) {
							openFile(file);
						}
					}
				});
		String path = FileUtils.getTempFileDir();
		String fileName = AppUtil.getFileName4Url(url);
		File file = new File(path + fileName);
		// Removes a file left by an earlier download at the same path before loading a new one.
		if (file.exists()) {
			file.delete();
		}
		downFile.loadFile(url, file.getAbsolutePath());
	}

	private void openFile(File file) {
		Intent intent = new Intent();
		// A new task is needed because the activity is started from a Service context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 必须
		intent.setAction("android.intent.action.VIEW");
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
		stopSelf();
	}

	private void stopService(String url) {
		stopSelf();
	}
}
