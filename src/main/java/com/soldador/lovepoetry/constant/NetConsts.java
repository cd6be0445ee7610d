/*
 * Holds the string and number constants that the network code shares: response codes, the server
 * base, HTTP header names and values, cookie and key names, timeouts, message ids and request
 * paths. Request paths are built when the class is initialized by joining DEBUG with fixed query
 * text. Several paths use the same script name and differ only in their query parameters, and some
 * are identical.
 */
package com.soldador.lovepoetry.constant;

public class NetConsts {
	/* 返回数据 */
	public static final String RESP_NODATA = "-2";
	/**
	 * Response codes are Strings, not ints, so they must be compared with equals; success is "0",
	 * the same value as ZERO.
	 */
	public static final String RESP_SUCCESS = "0";
	public static final String RESP_SYSTEM_ERROR = "-1";
	public static final String EMPTY = "";
	public static final String ZERO = "0";

	/**
	 * Serves as the first query key in the request paths below, so REQUEST_FEEDBACK becomes
	 * "asgs.php?debug=gs&c=feedback&a=add".
	 */
	public static final String DEBUG = "debug";

	/* 服务器地址 */
	public static final String SERVER_NAME = "server.example/api/";
	public static final String SERVER = "http://" + SERVER_NAME;

	public static final String ACCEPT = "Accept";
	/**
	 * Ends in "version=", so the header value is only complete once a version string is appended
	 * to it.
	 */
	public static final String ACCEPT_VALUE = "*/*;version=";
	public static final String CONTENT_TYPE = "Content-Type";
	public static final String CONTENT_ENCODING = "Content-Encoding";
	public static final String COOKIE = "Cookie";
	public static final String USER_AGENT_KEY = "User-Agent";

	public static final String HEAD_URL_BASE = "";

	public static final String UTF_8 = "UTF-8";

	/* 连接 */
	public static final String CONNECT_METHOD_GET = "GET";
	public static final String CONNECT_METHOD_POST = "POST";
	public static final String ACCEPT_ENCODING = "Accept-Encoding";
	/**
	 * A comma-separated pair of encodings, given as the value of an Accept-Encoding header.
	 */
	public static final String GZIP_DEFLATE = "gzip,deflate";

	/* cookie */
	public static final String COOKIE_TOKEN = "pep_token";
	public static final String COOKIE_USER_ID = "pep_userid";

	/* 密钥 */
	public static final String SECRET_KEY = "Secret Key";
	public static final String SECRET_KEY_VALUE = "YOUR_SECRET_KEY";

	/* 应用程序标志 */
	public static final String APP_KEY = "appKey";
	public static final String APP_KEY_VALUE = "YOUR_APP_KEY";
	public static final String APP_VERSION = "app_version"; // 应用程序版本

	/* 消息id */
	public static final String MESSAGEID = "messageid";

	/* 返回数据类型 */
	public static final String FORMAT_JSON = "JSON";

	/* gzip */
	public static final String GZIP = "gzip";
	/**
	 * Unlike the other constants this one is not final, so any code can change the buffer size at
	 * run time.
	 */
	public static int ZIP_BUFFER_SIZE = 1024;

	/** 超时设置 **/
	public static final int CONNECT_TIMEOUT = 10 * 1000;
	/**
	 * Both timeouts are written as seconds times 1000: 10 000 ms for connecting and 60 000 ms for
	 * reading.
	 */
	public static final int READ_TIMEOUT = 60 * 1000;

	public static final String CHAT_NAME = "";

	/** 消息ID **/
	public static final int TOAST = 1;
	/**
	 * The message ids are the distinct values 1 to 6, so a single switch on an id can tell them
	 * apart; a new id needs a value not already in use.
	 */
	public static final int NET_ERROR = 2;
	public static final int RESPONSE_SUCCESS = 3;
	public static final int LOAD = 4;
	public static final int SYNCLOAD = 5;
	public static final int DISMISS = 6;

	/** 接口版本 **/
	public static final String API_VERSION = "1.1.0";

	/******************************************************************************
	 ***** PHP接口
	 ***********************************************/

	/** 接口地址 **/
	public static final String REQUEST_AD = "asgs.php";

	/** 上传用户设定的阅读进度 **/
	public static final String REQUEST_UPDATE_READ_SCORE = "asgs.php?" + DEBUG
			+ "=gs&c=score&a=add_repeat";

	/** 上传用户设定的测试进度 **/
	public static final String REQUEST_UPDATE_TEST_SCORE = "asgs.php?" + DEBUG
			+ "=gs&c=score&a=add_puzzle";

	/** 修改用户昵称 **/
	public static final String REQUEST_MODIFY_USERNAME = "asgs.php?" + DEBUG
			+ "=gs&c=user&a=create_user";

	/** 意见反馈 **/
	public static final String REQUEST_FEEDBACK = "asgs.php?" + DEBUG
			+ "=gs&c=feedback&a=add";

	/** 检查软件更新 **/
	public static final String REQUEST_CHECK_UPDATE = "asgs.php";

	/** 阅读排名 **/
	public static final String REQUEST_READ_RANKING = "asgs.php";

	/** 加载视频次数 **/
	public static final String REQUEST_VIDEO_STATISTICS = "asgs.php?" + DEBUG
			+ "=gs&c=score&a=collect_poetry_view_times";

	public static final String MSG_OBJ = "msg_obj";
	
	public static final String SET_IMGSCOPE = "set_imgscope";
}
