/*
 * Fetches the user's selected items with a GET and reduces the reply to a map whose "code" entry
 * tells the caller what happened. parseNetworkResponse decodes the body and reads "code"; for "1"
 * it collects the strings of "bookOrderList" through parseBook. deliverResponse then passes the
 * map to the listener. The map holds "code" unless the body can't be decoded, and holds "books"
 * only on success.
 */
package com.obdera.chinaacc.ebook.shopping.task;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.chinaacc.ebook.app.config.Config;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户后台已经选择的课程列表
 */
public class HasSelectedRequest extends Request<HashMap<String, Object>> {

    private Response.Listener<HashMap<String, Object>> successListener;

    public HasSelectedRequest(String url, Response.Listener<HashMap<String, Object>> listener,
                              Response.ErrorListener errorlistener) {
        super(Method.GET, url, errorlistener);
        this.successListener = listener;
    }

    @Override
    protected Response<HashMap<String, Object>> parseNetworkResponse(NetworkResponse response) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        try {
            String resultStr = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            if (resultStr != null) {
                String code = null;
                JSONObject jsonObj = null;
                try {
                    jsonObj = new JSONObject(resultStr);
                    // A parse failure leaves code null, which falls through to the HAS_NET_FAULT
                    // branch below.
                    code = jsonObj.getString("code");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                // 结果码：18 成功，19 失败，39 服务端返回 -1
                if ("1".equals(code)) {
                    List<String> books = parseBook(jsonObj);
                    // 用户后台已选择的课程列表
                    if (books != null && books.size() > 0) {
                        map.put("code", Config.HAS_NET_SUCCESS);
                        map.put("books", books);
                    } else {// 后台未选择的课程列表
                        map.put("code", Config.HAS_NET_FAULT);
                    }
                } else if ("-1".equals(code)) {
                    map.put("code", 39);
                } else {
                    map.put("code", Config.HAS_NET_FAULT);
                }
            } else {
                map.put("code", Config.HAS_NET_FAULT);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return Response.success(map, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(HashMap<String, Object> response) {
        if (successListener != null) {
            successListener.onResponse(response);
        }

    }

    /**
     * 解析所有可阅读书籍
     */
    private List<String> parseBook(JSONObject jsonObj) {
        // Each array element is taken with optString, so a number in the array becomes its string
        // form. A missing array is caught and yields an empty list.
        List<String> list = new ArrayList<String>();
        try {
            JSONArray jsonBookList = jsonObj.getJSONArray("bookOrderList");
            for (int i = 0; i < jsonBookList.length(); i++) {
                list.add(jsonBookList.optString(i));
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return list;
    }


}
