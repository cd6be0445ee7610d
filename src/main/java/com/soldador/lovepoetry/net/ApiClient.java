/*
 * Static helpers that send calls to the asgs.php endpoint. Each one fills a String map of
 * parameters, creates a new Request, and calls sendRequest with the Handler of the given activity
 * or fragment, so the reply arrives on that Handler. GET calls put the debug, c and a routing keys
 * into the map. POST calls carry them in the path's query string instead, and the map becomes the
 * form body. Nothing is shared between calls, since every call builds its own map and Request.
 */
package com.soldador.lovepoetry.net;

import com.soldador.lovepoetry.activity.BaseActivity;
import com.soldador.lovepoetry.fragment.NetworkFragment;
import com.soldador.lovepoetry.tool.DeviceUtil;

import java.util.HashMap;

public class ApiClient {
	private static final String TAG = "ApiClient";
	/**
	 * Integer request tags, in the same int space as the tag arguments that the methods below hand
	 * to Request.setRequestTag.
	 */
	public static final int TAG_REQ_LOGIN = 11;
	public static final int TAG_REQ_REGISTER = 12;
	public static final int TAG_REQ_USER_INFO = 13;

	/**
	 * Takes no caller input: every parameter is a constant. No request tag is set, so the
	 * activity's Handler cannot tell this reply apart by a tag given here.
	 */
	public static void loadData(BaseActivity baseActivity) {
		HashMap<String, String> data = new HashMap<String, String>();
		// Only constant puts sit in this try, so the catch path is not expected to run. The
		// request is sent either way.
		try {
			data.put("debug", "gs");
			data.put("c", "api");
			data.put("cond", "1");
			data.put("poet", "4");
			data.put("poetry", "3");

		} catch (Exception e) {
			e.printStackTrace();
		}
		Request request = new Request();
		request.sendRequest(baseActivity.getHandler(), "asgs.php", data, "GET",
				"JSON");
	}

	/**
	 * POST whose body holds only sUserName, sContent and sMobile. The routing keys travel in the
	 * path.
	 */
	public static void feedback(BaseActivity baseActivity, String userName,
			String content, String phoneNumber) {
		HashMap<String, String> data = new HashMap<String, String>();
		try {
			// If getIMEI throws, the catch prints the error and the request still goes out, but
			// with an empty body, because no put has run yet.
			String userId = DeviceUtil.getIMEI();
			data.put("sUserName", userId);
			data.put("sContent", content);
			data.put("sMobile", phoneNumber);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Request request = new Request();
		request.sendRequest(baseActivity.getHandler(),
				"asgs.php?debug=gs&c=feedback&a=add", data, "POST", "JSON");
	}

	/**
	 * Here getIMEI runs outside the try, so if it throws, the exception escapes and nothing is
	 * sent. The type string is passed through unchanged. The requestTag lets the fragment's
	 * Handler match the reply to this call.
	 */
	public static void loadReadRanking(NetworkFragment fragment, String type, int requestTag) {
		String userId = DeviceUtil.getIMEI();
		HashMap<String, String> data = new HashMap<String, String>();
		try {
			data.put("user_id", userId);
			data.put("debug", "gs");
			data.put("c", "score");
			data.put("a", "my_repeat_top");
			data.put("type", type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Request request = new Request();
		request.setRequestTag(requestTag);
		request.sendRequest(fragment.getHandler(),
				"asgs.php", data, "GET", "JSON");
	}

	/**
	 * Convenience overload that fills in the userId from DeviceUtil.getIMEI() and delegates.
	 */
	public static void loadTestRanking(NetworkFragment fragment, String type, int requestTag) {
		String userId = DeviceUtil.getIMEI();
		loadTestRanking(fragment, type, requestTag, userId);
	}
	
	public static void loadTestRanking(NetworkFragment fragment, String type, int requestTag, String userId) {
		HashMap<String, String> data = new HashMap<String, String>();
		try {
			// A null or empty userId leaves the user_id key out entirely. For example, userId ""
			// gives a map with only debug, c, a and type.
			if (null != userId && userId.length() > 0) {
				data.put("user_id", userId);
			}
			data.put("debug", "gs");
			data.put("c", "score");
			data.put("a", "my_puzzle_top");
			data.put("type", type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Request request = new Request();
		request.setRequestTag(requestTag);
		request.sendRequest(fragment.getHandler(),
				"asgs.php", data, "GET", "JSON");
	}

	/**
	 * POST to the add_puzzle action, with no request tag. takeTime is sent as the caller's string,
	 * while the int fields are turned into decimal strings.
	 */
	public static void uploadTestScore(BaseActivity baseActivity,
			String userId, String userName, String takeTime, int poetryId,
			int star) {
		HashMap<String, String> data = new HashMap<String, String>();
		try {
			data.put("user_id", userId);
			data.put("user_alias", userName);
			// Concatenating with "" turns the int into its decimal text, so poetryId 7 is sent as
			// "7".
			data.put("poetry_id", "" + poetryId);
			data.put("take_time", takeTime);
			data.put("star", "" + star);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Request request = new Request();
		request.sendRequest(baseActivity.getHandler(),
				"asgs.php?debug=gs&c=score&a=add_puzzle", data, "POST", "JSON");
	}

	/**
	 * Same shape as uploadTestScore, but for the add_repeat action. Here score and medal replace
	 * take_time and star, each converted with "" + value.
	 */
	public static void uploadReadScore(BaseActivity baseActivity,
			String userId, String userName, int poetryId, int score, int medal) {
		HashMap<String, String> data = new HashMap<String, String>();
		try {
			data.put("user_id", userId);
			data.put("user_alias", userName);
			data.put("poetry_id", "" + poetryId);
			data.put("score", "" + score);
			data.put("medal", "" + medal);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Request request = new Request();
		request.sendRequest(baseActivity.getHandler(),
				"asgs.php?debug=gs&c=score&a=add_repeat", data, "POST", "JSON");
	}

	/**
	 * Unlike most helpers here, this one takes the tag as its first parameter. The version and
	 * device values are sent exactly as given.
	 */
	public static void checkUpdates(int tag, BaseActivity baseActivity,
			String version, String device) {
		HashMap<String, String> data = new HashMap<String, String>();
		try {
			data.put("version", version);
			data.put("device", device);
			data.put("debug", "gs");
			data.put("c", "version");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Request request = new Request();
		request.setRequestTag(tag);
		request.sendRequest(baseActivity.getHandler(), "asgs.php", data, "GET",
				"JSON");
	}

	/**
	 * POST to create_user. The body pairs the new alias with the getIMEI value, plus a timestamp.
	 */
	public static void modifyUserName(int tag, BaseActivity baseActivity,
			String newUserName) {
		HashMap<String, String> data = new HashMap<String, String>();
		try {
			data.put("user_alias", newUserName);
			data.put("user_id", DeviceUtil.getIMEI());
			// The timestamp is milliseconds since the epoch as a decimal string, so it differs on
			// each call.
			data.put("timestamp", "" + System.currentTimeMillis());
		} catch (Exception e) {
			e.printStackTrace();
		}
		Request request = new Request();
		request.setRequestTag(tag);
		request.sendRequest(baseActivity.getHandler(),
				"asgs.php?debug=gs&c=user&a=create_user", data, "POST", "JSON");
	}

	/**
	 * POST without a request tag. The reply reaches the activity's Handler with no tag set by this
	 * method.
	 */
	public static void videoStatistics(BaseActivity baseActivity,
			String userName, int poetryId) {
		HashMap<String, String> data = new HashMap<String, String>();
		try {
			data.put("user_alias", userName);
			data.put("user_id", DeviceUtil.getIMEI());
			data.put("poetry_id", "" + poetryId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Request request = new Request();
		request.sendRequest(baseActivity.getHandler(),
				"asgs.php?debug=gs&c=score&a=collect_poetry_view_times", data,
				"POST", "JSON");
	}

	public static void getAnnouncement(int tag, BaseActivity baseActivity,
			long lastTime) {
		HashMap<String, String> data = new HashMap<String, String>();
		try {
			data.put("debug", "gs");
			data.put("c", "notice");
			// The long is appended to "", so a lastTime of 0 is sent as "0".
			data.put("lastTime", lastTime + "");
			data.put("device", "3");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Request request = new Request();
		request.setRequestTag(tag);
		request.sendRequest(baseActivity.getHandler(), "asgs.php", data, "GET",
				"JSON");
	}

	/**
	 * Note that the four task helpers that follow use the key "userid", not "user_id" as the score
	 * calls do.
	 */
	public static void queryCompleteTask(int tag, BaseActivity baseActivity) {
		HashMap<String, String> data = new HashMap<String, String>();
		try {
			data.put("debug", "gs");
			data.put("c", "task");
			data.put("a", "checktask");
			data.put("userid", DeviceUtil.getIMEI());
		} catch (Exception e) {
			e.printStackTrace();
		}
		Request request = new Request();
		request.setRequestTag(tag);
		request.sendRequest(baseActivity.getHandler(), "asgs.php", data, "GET",
				"JSON");
	}

	/**
	 * Identical to queryCompleteTask except that the a value is checktaskitem.
	 */
	public static void getTask(int tag, BaseActivity baseActivity) {
		HashMap<String, String> data = new HashMap<String, String>();
		try {
			data.put("debug", "gs");
			data.put("c", "task");
			data.put("a", "checktaskitem");
			data.put("userid", DeviceUtil.getIMEI());
		} catch (Exception e) {
			e.printStackTrace();
		}
		Request request = new Request();
		request.setRequestTag(tag);
		request.sendRequest(baseActivity.getHandler(), "asgs.php", data, "GET",
				"JSON");
	}

	/**
	 * Same shape as the other task calls, with a set to signin.
	 */
	public static void taskSignin(int tag, BaseActivity baseActivity) {
		HashMap<String, String> data = new HashMap<String, String>();
		try {
			data.put("debug", "gs");
			data.put("c", "task");
			data.put("a", "signin");
			data.put("userid", DeviceUtil.getIMEI());
		} catch (Exception e) {
			e.printStackTrace();
		}
		Request request = new Request();
		request.setRequestTag(tag);
		request.sendRequest(baseActivity.getHandler(), "asgs.php", data, "GET",
				"JSON");
	}

	/**
	 * Same shape as the other task calls, with a set to writeSpreadBack.
	 */
	public static void taskShare(int tag, BaseActivity baseActivity) {
		HashMap<String, String> data = new HashMap<String, String>();
		try {
			data.put("debug", "gs");
			data.put("c", "task");
			data.put("a", "writeSpreadBack");
			data.put("userid", DeviceUtil.getIMEI());
		} catch (Exception e) {
			e.printStackTrace();
		}
		Request request = new Request();
		request.setRequestTag(tag);
		request.sendRequest(baseActivity.getHandler(), "asgs.php", data, "GET",
				"JSON");
	}

	/**
	 * The only task call with an extra argument. taskId goes out as its decimal string under
	 * "taskid".
	 */
	public static void taskGetRewards(int tag, BaseActivity baseActivity,
			int taskId) {
		HashMap<String, String> data = new HashMap<String, String>();
		try {
			data.put("debug", "gs");
			data.put("c", "task");
			data.put("a", "getrewards");
			data.put("taskid", taskId + "");
			data.put("userid", DeviceUtil.getIMEI());
		} catch (Exception e) {
			e.printStackTrace();
		}
		Request request = new Request();
		request.setRequestTag(tag);
		request.sendRequest(baseActivity.getHandler(), "asgs.php", data, "GET",
				"JSON");
	}


	/**
	 * Builds the same map as loadReadRanking, but with a set to my_goldenAmount_top. Because
	 * getIMEI is called inside the try here, an exception from it still sends the request, just
	 * without any keys.
	 */
	public static void loadGoldRanking(NetworkFragment fragment, String type, int requestTag) {
		HashMap<String, String> data = new HashMap<String, String>();
		try {
			data.put("user_id", DeviceUtil.getIMEI());
			data.put("debug", "gs");
			data.put("c", "score");
			data.put("a", "my_goldenAmount_top");
			data.put("type", type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Request request = new Request();
		request.setRequestTag(requestTag);
		request.sendRequest(fragment.getHandler(), "asgs.php", data, "GET", "JSON");
	}

	/**
	 * This and the next two helpers take the request tag as their last parameter. getHistories and
	 * getUserAlias take it first.
	 */
	public static void getMe(BaseActivity baseActivity, int requestTag) {
		HashMap<String, String> data = new HashMap<String, String>();
		try {
			data.put("userid", DeviceUtil.getIMEI());
			data.put("debug", "gs");
			data.put("c", "user");
			data.put("a", "myCenter");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Request request = new Request();
		request.setRequestTag(requestTag);
		request.sendRequest(baseActivity.getHandler(), "asgs.php", data, "GET", "JSON");
	}
	
	/**
	 * The same user-controller request as getMe, with a set to checkGetrewards.
	 */
	public static void checkOldAwards(BaseActivity baseActivity, int requestTag) {
		HashMap<String, String> data = new HashMap<String, String>();
		try {
			data.put("userid", DeviceUtil.getIMEI());
			data.put("debug", "gs");
			data.put("c", "user");
			data.put("a", "checkGetrewards");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Request request = new Request();
		request.setRequestTag(requestTag);
		request.sendRequest(baseActivity.getHandler(), "asgs.php", data, "GET", "JSON");
	}
	
	/**
	 * The same user-controller request as getMe, with a set to getrewards.
	 */
	public static void getOldAwards(BaseActivity baseActivity, int requestTag) {
		HashMap<String, String> data = new HashMap<String, String>();
		try {
			data.put("userid", DeviceUtil.getIMEI());
			data.put("debug", "gs");
			data.put("c", "user");
			data.put("a", "getrewards");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Request request = new Request();
		request.setRequestTag(requestTag);
		request.sendRequest(baseActivity.getHandler(), "asgs.php", data, "GET", "JSON");
	}
	
	/**
	 * The tag comes first here, matching the task helpers rather than getMe.
	 */
	public static void getHistories(int requestTag, BaseActivity baseActivity) {
		HashMap<String, String> data = new HashMap<String, String>();
		try {
			data.put("userid", DeviceUtil.getIMEI());
			data.put("debug", "gs");
			data.put("c", "user");
			data.put("a", "histories");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Request request = new Request();
		request.setRequestTag(requestTag);
		request.sendRequest(baseActivity.getHandler(), "asgs.php", data, "GET", "JSON");
	}
	
	/**
	 * The same user-controller request as getHistories, with a set to userAlias.
	 */
	public static void getUserAlias(int requestTag, BaseActivity baseActivity) {
		HashMap<String, String> data = new HashMap<String, String>();
		try {
			data.put("userid", DeviceUtil.getIMEI());
			data.put("debug", "gs");
			data.put("c", "user");
			data.put("a", "userAlias");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Request request = new Request();
		request.setRequestTag(requestTag);
		request.sendRequest(baseActivity.getHandler(), "asgs.php", data, "GET", "JSON");
	}
}
