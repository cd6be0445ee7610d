package com.soldador.lovepoetry.baidupush;

import com.soldador.lovepoetry.net.HttpConnect;
import com.soldador.lovepoetry.tool.DebugLog;

import java.util.HashMap;

/**
 * Server calls for the push binding.
 */
public class HttpRequestUtil {
	private static final String TAG = "HttpRequestUtil";

	/** Posts this device's push binding to the server, on a worker thread. */
	public static void uploadPushUserInfo(String appid, String channelid, String userid) {
		final HashMap<String, String> data = new HashMap<String, String>();
		data.put("appid", appid);
		data.put("channelid", channelid);
		data.put("userid", userid);
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpConnect connect = new HttpConnect();
				try {
					connect.openHttp("asgs.php?debug=gs&c=push&a=bind", data, "POST");
				} catch (Throwable t) {
					DebugLog.loge(TAG, "uploadPushUserInfo failed: " + t);
					return;
				}
				DebugLog.logd(TAG, "uploadPushUserInfo " + connect.getResponseCode() + " "
						+ connect.getResponseBody() + " error=" + connect.getError());
			}
		}, TAG).start();
	}
}
