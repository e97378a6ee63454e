/*
 * Fetches the recommended-app list with GET and turns it into MoreAppInfo objects.
 * parseNetworkResponse decodes the body and passes non-empty text to parseApp, then reports the
 * outcome as a Volley success whether or not parsing worked. As a result, a null list reaches
 * successListener rather than the error listener.
 */
package com.obdera.chinaacc.ebook.app.task;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.chinaacc.ebook.app.entity.MoreAppInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用推荐列表 GET .../analysisApi/getReccommendList.shtm?pkey=&time=&appKey=&preTime=
 * <p>
 * 返回（UTF-8 JSON）：
 * <pre>
 * {"code":"1","appList":[{"appId":"11","packageName":"com.example.app","appName":"题库",
 *   "appNameRecommend":"随时做题","platform":"1","siteName":"会计","downloadlink":"http://.../a.apk",
 *   "appUrl":"http://.../icon.png","orderShow":3}, ...]}
 * </pre>
 * code为"1"时解析appList；其他code、空内容或格式错误时交给监听者null。
 */
public class MoreAppRequest extends Request<List<MoreAppInfo>> {

	private Response.Listener<List<MoreAppInfo>> successListener;

	public MoreAppRequest(String url, Response.Listener<List<MoreAppInfo>> successListener,
			Response.ErrorListener listener) {
		super(Request.Method.GET, url, listener);
		this.successListener = successListener;
	}

	@Override
	protected Response<List<MoreAppInfo>> parseNetworkResponse(NetworkResponse response) {
		List<MoreAppInfo> apps = null;
		try {
			// The charset comes from the response headers, with UTF-8 when none is named; an
			// unsupported name leaves apps null.
			String jsonStr = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			// An empty body skips parsing, so the listener receives null.
			if (!TextUtils.isEmpty(jsonStr)) {
				apps = parseApp(jsonStr);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return Response.success(apps, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(List<MoreAppInfo> response) {
		// Without a success listener, the parsed list is dropped.
		if (successListener != null)
			successListener.onResponse(response);
	}

	private List<MoreAppInfo> parseApp(String jsonStr) {
		List<MoreAppInfo> list = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// Any code other than "1" returns null. With code 1 but no appList, the loop runs zero
			// times and an empty list is returned.
			if ("1".equals(jsonObject.optString("code"))) {
				list = new ArrayList<MoreAppInfo>();
				JSONArray array = jsonObject.optJSONArray("appList");
				int size = array == null ? 0 : array.length();
				for (int i = 0; i < size; i++) {
					// A non-object entry throws JSONException; the catch drops the partly filled
					// list and returns null.
					JSONObject jb = array.getJSONObject(i);
					MoreAppInfo app = new MoreAppInfo();
					app.setAppId(jb.optString("appId"));
					app.setPackageName(jb.optString("packageName"));
					app.setAppName(jb.optString("appName"));
					app.setAppNameRecommend(jb.optString("appNameRecommend"));
					app.setPlatform(jb.optString("platform"));
					app.setSiteName(jb.optString("siteName"));
					app.setDownloadlink(jb.optString("downloadlink"));
					app.setAppUrl(jb.optString("appUrl"));
					// A missing orderShow becomes 0. The list keeps the server's order, because
					// this method does not sort it.
					app.setOrderShow(jb.optInt("orderShow"));
					list.add(app);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}
}
