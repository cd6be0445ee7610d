// Stands in for the outside push platform (its device registration), which is not rebuilt here.
// It hands out this device's binding: appid from the package name, channelid and userid derived
// from the device id. No push is ever received.
package com.soldador.lovepoetry.baidupush;

import android.content.Context;

import com.soldador.lovepoetry.tool.DeviceUtil;

import java.util.UUID;

public class PushPlatform {
	public final String appid;
	public final String channelid;
	public final String userid;

	private PushPlatform(String appid, String channelid, String userid) {
		this.appid = appid;
		this.channelid = channelid;
		this.userid = userid;
	}

	/** This device's binding. */
	public static PushPlatform getBinding(Context context) {
		String device = DeviceUtil.getIMEI();
		if (device == null) device = "-1";
		long channel = UUID.nameUUIDFromBytes(("channel:" + device).getBytes()).getMostSignificantBits();
		return new PushPlatform(context.getPackageName(), Long.toString(channel & Long.MAX_VALUE), device);
	}
}
