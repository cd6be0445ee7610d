/*
 * Sends HTTP requests to one fixed API host and keeps the last response's status, body and error
 * on the instance. openHttp chooses the path. GET appends the encoded parameters to the relative
 * URL and calls sendGetRequestByUC; any other method goes to sendPostRequestByUC, which writes a
 * urlencoded form, or a multipart body when file bytes are given. Each sender runs up to RETRY_NUM
 * attempts, clearing mError before each one and stopping once an attempt leaves it null. Callers
 * read getResponseCode, getResponseBody, getCode and getError after openHttp returns, because each
 * request overwrites these fields.
 */
package com.soldador.lovepoetry.net;

import com.soldador.lovepoetry.tool.DebugLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpConnect {
	private static final String QUESTION_MARK = "?";
	/**
	 * Stored in mError when an attempt fails with an IOException (GET) or with any other Exception
	 * not caught earlier (POST); getError hands it back.
	 */
	private static final String NET_ERROR = "message is content fail";
	private static final String EMPTY = "";
	private static final String EQUAL_SIGN = "=";
	private static final String AND_SIGN = "&";

	private static final int DEFAULT_CONNECT_TIMEOUT = 10000;
	private static final int DEFAULT_READ_TIMEOUT = 60000;
	/**
	 * Counts total attempts, not extra retries: the loops run i = 0 and i = 1, so a request is
	 * tried at most twice.
	 */
	private static final int RETRY_NUM = 2;

	public static List<HttpConnect> s_httpConnect = new ArrayList<HttpConnect>();

	private int mStatusCode;
	private String mBody;
	/**
	 * Null after an attempt that did not reach the error branches; only those branches set
	 * NET_ERROR, and they are also what makes the loops try again.
	 */
	private String mError = null;

	public String getError() {
		return mError;
	}

	public String getResponseBody() {
		return mBody;
	}

	/**
	 * Parses mBody as JSON and returns its "code" field. optString gives "" when the key is
	 * absent, and a null or non-JSON body also yields "".
	 */
	public String getCode() {
		String code = "";
		try {
			if (mBody == null) {
				return "";
			}
			JSONObject json = new JSONObject(mBody);
			code = json.optString("code");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return code;
	}

	public int getResponseCode() {
		return mStatusCode;
	}

	// content=参数信息, method= 请求方式GET or POST
	public void openHttp(String url, HashMap<?, ?> content, String method) {
		// Passing null bytes means a POST from this overload always takes the urlencoded form
		// branch.
		openHttp(url, content, method, null);
	}

	// 打开http链接, bytes=文件字节数据信息
	public void openHttp(String url, HashMap<?, ?> content, String method,
			HashMap<?, byte[]> bytes) {
		// 连带参数的至url里面，这样可以直接当做请求完整路径，而不需要外部去判断使用什么请求
		if ("GET".equals(method)) {
			try {
				// The parameters become part of the path. For example, "list" with {page=1}
				// becomes "list?page=1&", keeping encodeUrl's trailing '&'. A null map gives
				// "list?".
				url = url + QUESTION_MARK + encodeUrl(content);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			sendGetRequestByUC(url, content, method, DEFAULT_READ_TIMEOUT);
		} else {
			// Any method string other than exactly "GET", including "get" or null, is sent as a
			// POST.
			sendPostRequestByUC(url, content, DEFAULT_CONNECT_TIMEOUT,
					DEFAULT_READ_TIMEOUT, bytes);
		}

	}

	/**
	 * Builds "key=value&" pairs for the form body. Only values are URL-encoded, using the
	 * single-argument URLEncoder.encode and its platform default charset; keys are appended as
	 * they are. For example, {name="a b", id=null} gives "name=a+b&id=&" in the map's iteration
	 * order. params must not be null.
	 */
	private StringBuffer getFormString(HashMap<?, ?> params) {

		StringBuffer str = new StringBuffer(EMPTY);
		Set entries = params.entrySet();
		Iterator it = entries.iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			Object key = entry.getKey();
			Object val = entry.getValue();

			if (val != null) {
				str.append(key.toString() + EQUAL_SIGN).append(
						URLEncoder.encode(val.toString()) + AND_SIGN);
				DebugLog.logd(key.toString() + "=\"" + val.toString() + "\"");
			} else {
				str.append(key.toString() + EQUAL_SIGN).append(AND_SIGN);
				DebugLog.logd(key.toString() + "= null");
			}
		}
		return str;
	}

	/**
	 * 发送GET请求，失败时重试
	 */
	private void sendGetRequestByUC(String url, HashMap<?, ?> content,
			String method, int timeOut) {
		DebugLog.logi("------------- sendGetRequestByUC ------------");
		DebugLog.logi("http://api.app-server.example/api/" + url);
		System.out.println("http://api.app-server.example/api/" + url);
		for (int i = 0; i < RETRY_NUM; i++) {
			// Each attempt starts clear, so a retry that succeeds reports no error.
			mError = null;
			try {
				// The url argument is a path fragment resolved against the fixed "/api/" base, and
				// the query was already appended by openHttp.
				URL urlObj = new URL("http://api.app-server.example/api/" + url);
				HttpURLConnection httpURLConnection = (HttpURLConnection) urlObj
						.openConnection();
				httpURLConnection.setRequestMethod(method);
				httpURLConnection.setUseCaches(false);
				httpURLConnection.setDoInput(true);
				httpURLConnection.connect();
				// HttpURLConnection throws IOException here for status codes of 400 and above.
				// Such responses therefore count as failures and are retried, and mStatusCode and
				// mBody keep their values from the previous request.
				InputStream is = httpURLConnection.getInputStream();
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is));
				StringBuilder sb = new StringBuilder();
				String data = null;
				while ((data = br.readLine()) != null) {
					sb.append(data);
				}
				br.close();
				// The status is read only after the body has been fully consumed.
				mStatusCode = httpURLConnection.getResponseCode();
				mBody = sb.toString();
				httpURLConnection.disconnect();
				DebugLog.logd("+++++++++++++ Request:http://api.app-server.example/api/"
						+ url + "+++++++++++++");
				DebugLog.logd(mBody);
				DebugLog.logd("+++++++++++++ Request Receive End +++++++++++++");
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				mError = NET_ERROR;
				DebugLog.loge("Request err:" + e.getMessage());
				e.printStackTrace();
			}
			// A null mError also follows a MalformedURLException, which is only printed, so that
			// case ends the loop without a retry.
			if (mError == null) {
				break;
			} else {
				DebugLog.logi("HttpConnect times: ", i + "");
			}
		}
	}

	/**
	 * 发送POST请求，有文件数据时使用multipart格式，失败时重试
	 */
	private void sendPostRequestByUC(String url, HashMap<?, ?> content,
			int connectTimeOut, int readTimeout, HashMap<?, byte[]> bytes) {
		DebugLog.logi("------------- sendPostRequestByUC ------------");
		DebugLog.logi("http://api.app-server.example/api/" + url);
		for (int i = 0; i < RETRY_NUM; i++) {
			// Each attempt starts clear, so a retry that succeeds reports no error.
			mError = null;
			try {
				URL urlObj = new URL("http://api.app-server.example/api/" + url);
				HttpURLConnection httpURLConnection = (HttpURLConnection) urlObj
						.openConnection();
				httpURLConnection.setDoOutput(true);
				httpURLConnection.setDoInput(true);
				httpURLConnection.setRequestMethod("POST");
				httpURLConnection.setUseCaches(false);
				httpURLConnection.setConnectTimeout(connectTimeOut);
				httpURLConnection.setReadTimeout(readTimeout);
				httpURLConnection.setInstanceFollowRedirects(true);
				httpURLConnection.setRequestProperty("connection", "keep-alive");
				httpURLConnection.setRequestProperty("Charsert", "UTF-8");

				// Multipart is chosen whenever a bytes map is given, even an empty one. In that
				// case the body holds only the text parts and the closing boundary.
				if (bytes != null) {
					// A random UUID serves as the boundary, making it unlikely to occur inside any
					// part's content.
					String BOUNDARY = UUID.randomUUID().toString();
					String PREFIX = "--";
					String LINE_END = "\r\n";
					String CONTENT_TYPE = "multipart/form-data";
					String CHARSET = "UTF-8";
					httpURLConnection.setRequestProperty("Content-Type",
							CONTENT_TYPE + ";boundary=" + BOUNDARY);
					// 参数内容
					StringBuilder sb = new StringBuilder();
					// In this branch content must be non-null, because its entries become text
					// parts.
					Set<?> params_set = content.entrySet();
					Iterator<?> params_iterator = params_set.iterator();
					while (params_iterator.hasNext()) {
						Entry<?, ?> entry = (Entry<?, ?>) params_iterator.next();
						sb.append(PREFIX);
						sb.append(BOUNDARY);
						sb.append(LINE_END);
						sb.append("Content-Disposition: form-data; name=\""
								+ entry.getKey() + "\"" + LINE_END);
						sb.append("Content-Type: text/plain; charset="
								+ CHARSET + LINE_END);
						sb.append("Content-Transfer-Encoding: 8bit" + LINE_END);
						sb.append(LINE_END);
						// The value is appended through StringBuilder, so a null value is sent as
						// the text "null".
						sb.append(entry.getValue());
						sb.append(LINE_END);
						DebugLog.logd(entry.getKey() + ":" + entry.getValue());
					}
					DebugLog.logd("  Param End");
					DataOutputStream outStream = new DataOutputStream(
							httpURLConnection.getOutputStream());
					// getBytes() uses the platform default charset, although each part header
					// declares UTF-8.
					outStream.write(sb.toString().getBytes());
					// 文件内容写入
					Set<?> files_set = bytes.entrySet();
					Iterator<?> files_iterator = files_set.iterator();
					while (files_iterator.hasNext()) {
						Entry<?, byte[]> entry = (Entry<?, byte[]>) files_iterator.next();
						byte[] bs=entry.getValue();
						// Entries with a null byte array are skipped. The key is used as both the
						// field name and the filename.
						if(bs!=null){
							sb = new StringBuilder();
							sb.append(PREFIX);
							sb.append(BOUNDARY);
							sb.append(LINE_END);
							String fName = String.valueOf(entry.getKey());
							sb.append("Content-Disposition: form-data; name=\"" + fName + "\"; filename=\""
									+ fName + "\"" + LINE_END);
							sb.append("Content-Type: application/octet-stream" + LINE_END);
							sb.append(LINE_END);
							DebugLog.logd(sb.toString());
							outStream.write(sb.toString().getBytes()); 
							outStream.write(bs, 0, bs.length); 
							outStream.write(LINE_END.getBytes());	
						}
						
					}

					// The closing delimiter is "--" + boundary + "--\r\n", which ends the
					// multipart body after the last part.
					byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END)
							.getBytes();
					outStream.write(end_data);
					outStream.flush();
					outStream.close();
				}else{
					// Without file data the body is the form string from getFormString, written as
					// UTF-8 text.
					httpURLConnection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
					BufferedWriter out = new BufferedWriter(
					new OutputStreamWriter(
							httpURLConnection.getOutputStream(), "UTF-8"));
					out.write(getFormString(content).toString());
					out.flush();
					out.close();
				}
				DebugLog.logi("+++++++++++++ SendPostRequest End ++++++++++++++");
				InputStream is = httpURLConnection.getInputStream();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(is));
				StringBuilder sb = new StringBuilder();
				String data = null;
				while ((data = bufferedReader.readLine()) != null) {
					sb.append(data);
				}
				bufferedReader.close();
				mStatusCode = httpURLConnection.getResponseCode();
				mBody = sb.toString();
				httpURLConnection.disconnect();
				DebugLog.logd("+++++++++++++ Respone Start from:http://api.app-server.example/api/"
						+ url + "+++++++++++++");
				DebugLog.logd(mBody);
				DebugLog.logd("+++++++++++++ Respone End +++++++++++++");
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				mError = NET_ERROR;
				DebugLog.loge("Request err:" + e.getMessage());
				e.printStackTrace();
			}
			if (mError == null) {
				break;
			} else {
				DebugLog.logi("HttpConnect times: ", i + "");
			}
		}
	}

	/**
	 * Both keys and values are UTF-8 encoded, and entries with a null key or value are left out.
	 * For example, {q="é", x=null} gives "q=%C3%A9&". A null map gives "".
	 */
	private static String encodeUrl(HashMap<?, ?> parameters)
			throws UnsupportedEncodingException {
		if (parameters != null) {
			StringBuilder sb = new StringBuilder();
			Set<?> set = parameters.entrySet();

			for (Iterator<?> iter = set.iterator(); iter.hasNext();) {
				Entry<?, ?> entry = (Entry<?, ?>) iter.next();
				Object key = entry.getKey();
				Object val = entry.getValue();
				if ((key != null) && (val != null)) {
					sb.append(URLEncoder.encode(key.toString(), "UTF-8"))
							.append(EQUAL_SIGN)
							.append(URLEncoder.encode(val.toString(), "UTF-8"))
							.append(AND_SIGN);
				}
			}
			return sb.toString();
		}
		return EMPTY;
	}
}
