/*
 * Checks that parameters put into the getParams map after construction are sent as a UTF-8
 * form-encoded POST. A JDK HttpServer on a free loopback port records the method, Content-Type and
 * decoded fields, then answers with a fixed JSON body. The request goes through a real Volley
 * queue, and the test pumps the Robolectric main looper until a listener fires.
 */
package com.android.volley.toolbox;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
public class StringRequestWithBodyTest {

	/** 调用方在构造后往 getParams() 的Map里填参数，请求以UTF-8表单POST出去 */
	@Test
	public void postsParamsAsForm() throws Exception {
		final Map<String, String> received = new HashMap<String, String>();
		// Port 0 lets the OS pick a free port, which is read back through getAddress when the URL
		// is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws java.io.IOException {
				received.put("method", ex.getRequestMethod());
				received.put("type", ex.getRequestHeaders().getFirst("Content-Type"));
				InputStream in = ex.getRequestBody();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int n;
				while ((n = in.read(buf)) != -1) {
					bos.write(buf, 0, n);
				}
				// Splits on & and then only on the first =, so a value containing = stays whole.
				// URLDecoder turns + back into a space, which the time value needs.
				for (String pair : bos.toString("UTF-8").split("&")) {
					String[] kv = pair.split("=", 2);
					if (kv.length == 2) {
						received.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
					}
				}
				byte[] body = "{\"code\":1}".getBytes("UTF-8");
				ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
				ex.sendResponseHeaders(200, body.length);
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		try {
			// A one-element array lets the anonymous listeners hand the result back from their
			// callbacks.
			final String[] answer = new String[1];
			String url = "http://127.0.0.1:" + server.getAddress().getPort()
					+ "/faq/updateReadStaus.shtm";
			StringRequestWithBody request = new StringRequestWithBody(Request.Method.POST, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String s) {
							answer[0] = s;
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError e) {
							answer[0] = "error " + e;
						}
					});
			// Relies on getParams returning the same live map that is later encoded into the body;
			// a copy would send no fields.
			Map<String, String> map = request.getParams();
			map.put("time", "2024-03-05 07:08:09");
			map.put("faqIDs", "1,2");
			RequestQueue queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());
			queue.add(request);
			// Volley delivers results through the main looper, which only runs when idled. Up to
			// 250 rounds of 20 ms allow about five seconds before the asserts see whatever has
			// arrived.
			for (int i = 0; i < 250 && answer[0] == null; i++) {
				Thread.sleep(20);
				shadowOf(getMainLooper()).idle();
			}
			queue.stop();
			assertEquals("{\"code\":1}", answer[0]);
			assertEquals("POST", received.get("method"));
			assertTrue(received.get("type").startsWith("application/x-www-form-urlencoded"));
			assertEquals("2024-03-05 07:08:09", received.get("time"));
			assertEquals("1,2", received.get("faqIDs"));
		} finally {
			// Runs even when an assertion fails, stopping the server immediately so its port and
			// thread are released.
			server.stop(0);
		}
	}
}
