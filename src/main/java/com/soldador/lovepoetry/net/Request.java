package com.soldador.lovepoetry.net;

import android.os.Handler;

import com.soldador.lovepoetry.constant.NetConsts;
import com.soldador.lovepoetry.tool.DebugLog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One API call: runs a fresh HttpConnect on a worker thread and always answers the handler with
 * message NetConsts.RESPONSE_SUCCESS (3, obj = this request), on success and on failure alike.
 */
public class Request {
	private static final String TAG = "Request";

	private final HttpConnect mConnect = new HttpConnect();
	private int mRequestTag = 0;
	private String mUrl;
	private String mError;
	private JSONObject mJSONObject;
	private boolean mParsed;

	public void setRequestTag(int tag) {
		mRequestTag = tag;
	}

	public int getRequestTag() {
		return mRequestTag;
	}

	public String getUrl() {
		return mUrl;
	}

	public String getError() {
		return mError != null ? mError : mConnect.getError();
	}

	public int getResponseCode() {
		return mConnect.getResponseCode();
	}

	public String getCode() {
		return mConnect.getCode();
	}

	/** The body parsed as an object (cached), or null when it is not one. */
	public synchronized JSONObject getJSONObject() {
		if (!mParsed) {
			mParsed = true;
			String body = mConnect.getResponseBody();
			if (body != null && body.trim().startsWith("{")) {
				try {
					mJSONObject = new JSONObject(body);
				} catch (Exception e) {
					DebugLog.loge(TAG, "not a JSON object: " + e.getMessage());
				}
			}
		}
		return mJSONObject;
	}

	/** A bare array body, else the "data" array of an object body, else null. */
	public JSONArray getJSONArray() {
		String body = mConnect.getResponseBody();
		if (body != null && body.trim().startsWith("[")) {
			try {
				return new JSONArray(body.trim());
			} catch (Exception e) {
				DebugLog.loge(TAG, "not a JSON array: " + e.getMessage());
				return null;
			}
		}
		JSONObject json = getJSONObject();
		return json != null ? json.optJSONArray("data") : null;
	}

	/** url is relative to the API host, which HttpConnect adds; format is always "JSON". */
	public void sendRequest(final Handler handler, final String url,
			final HashMap<String, String> data, final String method, String format) {
		mUrl = url;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mConnect.openHttp(url, data, method);
				} catch (Throwable t) {
					mError = String.valueOf(t);
					DebugLog.loge(TAG, url + " failed: " + t);
				}
				if (handler != null) {
					handler.obtainMessage(NetConsts.RESPONSE_SUCCESS, Request.this).sendToTarget();
				}
			}
		}, TAG).start();
	}
}
