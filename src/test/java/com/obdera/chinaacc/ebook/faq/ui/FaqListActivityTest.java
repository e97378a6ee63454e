package com.obdera.chinaacc.ebook.faq.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.shelf.ui.MainActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaqListActivityTest {

	private HttpServer server;
	/** 收到的 startIndex-endIndex */
	private final List<String> asked = new ArrayList<String>();

	/** 测试里的提问列表接口：25 个问题，按 startIndex、endIndex 返回（从新到旧） */
	private void startFaqListEndpoint() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
		server.createContext("/member/mobile/bookshop/faq/", (HttpExchange ex) -> {
			String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
			Map<String, String> p = new HashMap<String, String>();
			for (String kv : body.split("&")) {
				String[] a = kv.split("=", 2);
				if (a.length == 2) p.put(a[0], URLDecoder.decode(a[1], "UTF-8"));
			}
			StringBuilder json = new StringBuilder("{\"code\":\"1\",\"faqList\":[");
			if (ex.getRequestURI().getPath().endsWith("getQueListByUid.shtm")) {
				int start = Integer.parseInt(p.get("startIndex"));
				int end = Integer.parseInt(p.get("endIndex"));
				synchronized (asked) { asked.add(start + "-" + end); }
				for (int i = start; i <= Math.min(end, 25); i++) {
					int id = 26 - i;
					json.append(i > start ? "," : "").append("{\"faqID\":\"").append(id)
							.append("\",\"content\":\"问题").append(id).append("\",\"createTime\":\"2024-01-")
							.append(id < 10 ? "0" + id : id).append(" 10:00:00\",\"isAnswer\":\"0\",\"isRead\":\"1\",\"faqFlag\":\"2\"}");
				}
			}
			byte[] out = json.append("]}").toString().getBytes("UTF-8");
			ex.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
			ex.sendResponseHeaders(200, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		});
		server.start();
	}

	@After
	public void stop() {
		if (server != null) server.stop(0);
	}

	private void waitFor(int requests, FaqListActivity fragment, int rows) throws Exception {
		for (int i = 0; i < 300; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			int n;
			synchronized (asked) { n = asked.size(); }
			if (n >= requests && rows == countRows(fragment)) return;
		}
	}

	private int countRows(FaqListActivity fragment) {
		ListAdapter adapter = ((ListView) fragment.getView().findViewById(R.id.faq_list)).getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter == null ? 0 : adapter.getCount();
	}

	/** 第一次打开“我的提问”后上拉加载：接着要 11 到 20，不跳过行 */
	@Test
	public void loadMoreAsksForTheNextRowsWithoutSkipping() throws Exception {
		startFaqListEndpoint();
		PageExtra.setUid("u-1");
		PageExtra.setLogin(true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.startDiffTag(MainActivity.ACT_FAQLIST);
		shadowOf(Looper.getMainLooper()).idle();
		FaqListActivity fragment = null;
		fragment = (FaqListActivity) main.getSupportFragmentManager().findFragmentById(R.id.content);
		waitFor(1, fragment, 10);
		assertEquals(10, countRows(fragment));

		fragment.onLoadMore();
		waitFor(3, fragment, 20);
		List<String> last;
		synchronized (asked) { last = new ArrayList<String>(asked); }
		assertEquals("11-20", last.get(last.size() - 1));
		assertEquals(20, countRows(fragment));
	}
}
