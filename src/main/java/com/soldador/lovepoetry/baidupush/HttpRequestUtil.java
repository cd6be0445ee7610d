package com.soldador.lovepoetry.baidupush;

import com.soldador.lovepoetry.net.Request;

import java.util.HashMap;

/**
 * Server calls for the push binding.
 */
public class HttpRequestUtil {

	/** Posts this device's push binding to the server, on a worker thread; nobody waits for the reply. */
	public static void uploadPushUserInfo(String appid, String channelid, String userid) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("appid", appid);
		data.put("channelid", channelid);
		data.put("userid", userid);
		new Request().sendRequest(null, "asgs.php?debug=gs&c=push&a=bind", data, "POST", "JSON");
	}
}
