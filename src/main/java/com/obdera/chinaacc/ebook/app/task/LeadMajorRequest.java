/*
 * A GET request for the major list. parseNetworkResponse decodes the body in the charset from the
 * response headers, or UTF-8 when none is given, and passes non-empty text to parseMajor. The
 * resulting list, or null, is always reported as a success, so the error listener hears only about
 * network or HTTP failures, never about bad JSON.
 */
package com.obdera.chinaacc.ebook.app.task;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.chinaacc.ebook.app.entity.LeadMajor;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取专业列表 GET {memberapi}/mobile/bookshop/getClassType.shtm?pkey=&time=
 * <p>
 * 返回（UTF-8 JSON）：
 * <pre>
 * {"code":"1","classList":[{"majorId":"1","majorName":"会计从业","majorColor":"#3D9BE9","majorSeqence":1}, ...]}
 * </pre>
 * code为"1"时解析classList；其他code、空内容或格式错误时交给监听者null。
 */
public class LeadMajorRequest extends Request<List<LeadMajor>> {

	private Response.Listener<List<LeadMajor>> successListener;

	public LeadMajorRequest(String url, Response.Listener<List<LeadMajor>> successListener,
			Response.ErrorListener listener) {
		super(Request.Method.GET, url, listener);
		this.successListener = successListener;
	}

	@Override
	protected Response<List<LeadMajor>> parseNetworkResponse(NetworkResponse response) {
		List<LeadMajor> majors = null;
		try {
			// An unknown charset name throws UnsupportedEncodingException, which leaves majors
			// null.
			String jsonStr = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			if (!TextUtils.isEmpty(jsonStr)) {
				majors = parseMajor(jsonStr);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return Response.success(majors, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(List<LeadMajor> response) {
		if (successListener != null)
			successListener.onResponse(response);
	}

	private List<LeadMajor> parseMajor(String jsonStr) {
		List<LeadMajor> list = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// Only code "1" builds a list. For example, {"code":"0"} yields null, while code 1
			// without classList yields an empty list, so the listener can tell a failure from an
			// empty result.
			if ("1".equals(jsonObject.optString("code"))) {
				list = new ArrayList<LeadMajor>();
				JSONArray array = jsonObject.optJSONArray("classList");
				int size = array == null ? 0 : array.length();
				for (int i = 0; i < size; i++) {
					// A non-object entry throws JSONException, and the catch then discards every
					// major parsed so far and returns null.
					JSONObject jb = array.getJSONObject(i);
					LeadMajor major = new LeadMajor();
					major.setMajorId(jb.optString("majorId"));
					major.setMajorName(jb.optString("majorName"));
					major.setMajorColor(jb.optString("majorColor"));
					major.setMajorSeqence(jb.optInt("majorSeqence"));
					list.add(major);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}
}
