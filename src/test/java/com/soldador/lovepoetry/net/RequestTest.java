package com.soldador.lovepoetry.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Request answers with message 3 in every case and reads the reply body in the shapes callers use. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestTest {
	private HttpServer server;
	private Message answer;

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/api/asgs.php", ex -> {
			String q = ex.getRequestURI().getQuery();
			String body = q.contains("shape=array") ? "[{\"a\":1},{\"a\":2}]"
					: q.contains("shape=data") ? "{\"error\":0,\"data\":[1,2,3]}"
					: q.contains("shape=object") ? "{\"error\":0}" : "not json";
			byte[] b = body.getBytes("UTF-8");
			ex.sendResponseHeaders(200, b.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(b);
			}
		});
		server.start();
		proxyTo(server.getAddress().getPort());
	}

	@After
	public void tearDown() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private static void proxyTo(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	private Request send(String shape) throws InterruptedException {
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				answer = Message.obtain(msg);
			}
		};
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("shape", shape);
		Request request = new Request();
		request.sendRequest(h, "asgs.php", data, "GET", "JSON");
		for (int i = 0; i < 500 && answer == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull("no answer", answer);
		assertEquals(3, answer.what);
		assertSame(request, answer.obj);
		return request;
	}

	@Test
	public void bareArrayBody() throws Exception {
		Request r = send("array");
		assertNull(r.getError());
		assertEquals(200, r.getResponseCode());
		assertEquals(2, r.getJSONArray().length());
		assertNull(r.getJSONObject());
	}

	@Test
	public void objectBodyGivesItsDataArray() throws Exception {
		Request r = send("data");
		assertEquals(3, r.getJSONArray().length());
		assertSame(r.getJSONObject(), r.getJSONObject());
		assertEquals(0, r.getJSONObject().getInt("error"));
	}

	@Test
	public void objectWithoutDataOrNonJsonGivesNull() throws Exception {
		Request r = send("object");
		assertNotNull(r.getJSONObject());
		assertNull(r.getJSONArray());
		answer = null;
		r = send("text");
		assertNull(r.getJSONObject());
		assertNull(r.getJSONArray());
	}

	@Test
	public void failureStillAnswersWithMessage3() throws Exception {
		int closed;
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		proxyTo(closed);
		Request r = send("object");
		assertNotNull(r.getError());
		assertNull(r.getJSONObject());
		assertNull(r.getJSONArray());
	}
}
