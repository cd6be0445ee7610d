package com.soldador.lovepoetry.serverce;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.soldador.lovepoetry.baidupush.PushPlatform;
import com.soldador.lovepoetry.tool.DebugLog;

/**
 * Registers the device with the push platform and hands the binding to UpdateService, which
 * uploads it to the server.
 */
public class PushService extends Service {
	private static final String TAG = "PushService";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		PushPlatform binding = PushPlatform.getBinding(this);
		DebugLog.logd(TAG, "bind appid=" + binding.appid + " channelid=" + binding.channelid
				+ " userid=" + binding.userid);
		Intent upload = new Intent(this, UpdateService.class);
		upload.putExtra("tag", UpdateService.TAG_UPLOAD_PUSHUSERINFO);
		upload.putExtra("appid", binding.appid);
		upload.putExtra("channelid", binding.channelid);
		upload.putExtra("userid", binding.userid);
		startService(upload);
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
