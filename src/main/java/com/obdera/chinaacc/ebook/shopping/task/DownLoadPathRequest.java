/*
 * Asks the server for download addresses with a GET and turns the JSON reply into a list of
 * DownLoadBook entries. parseNetworkResponse decodes the body, skips parsing when it is empty and
 * otherwise calls parseBook. deliverResponse hands the list, which may be null, to the listener.
 */
package com.obdera.chinaacc.ebook.shopping.task;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.chinaacc.ebook.shopping.entity.DownLoadBook;
import com.obdera.lib.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownLoadPathRequest extends Request<List<DownLoadBook>> {

    private Response.Listener<List<DownLoadBook>> successListener;

    public DownLoadPathRequest(String url, Response.Listener<List<DownLoadBook>> listener, Response.ErrorListener errorlistener) {
        super(Method.GET, url, errorlistener);
        this.successListener = listener;
    }

    @Override
    protected Response<List<DownLoadBook>> parseNetworkResponse(NetworkResponse response) {

        // Null reaches the listener when the body is empty or undecodable, so listeners handle
        // null as well as an empty list.
        List<DownLoadBook> downLoadBookList = null;
        try {
            String result = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            if (StringUtil.isEmpty(result)) {
                downLoadBookList = null;
            } else {
                downLoadBookList = parseBook(result);
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return Response.success(downLoadBookList, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(List<DownLoadBook> response) {
        if (successListener != null) {
            successListener.onResponse(response);
        }

    }

    /**
     * Returns null when the code is not "1", or when the JSON can't be read before the list is
     * created. Returns an empty list when the code is "1" but "ebookList" is absent. If an entry
     * fails to parse, the entries read before it are returned.
     */
    private List<DownLoadBook> parseBook(String result) {
        List<DownLoadBook> list = null;
        if (StringUtil.isNotNull(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String code = jsonObject.getString("code");
                if ("1".equals(code)) {
                    list = new ArrayList<DownLoadBook>();
                    if (jsonObject.has("ebookList")) {
                        JSONArray recommend = jsonObject.getJSONArray("ebookList");
                        int recommendListSize = recommend.length();
                        for (int i = 0; i < recommendListSize; i++) {
                            DownLoadBook book = new DownLoadBook();
                            JSONObject jb = recommend.getJSONObject(i);
                            // Each entry contributes only its id, name and "downURL"; a missing
                            // field becomes an empty string through optString.
                            book.setBookId(jb.optString("ebookID"));
                            book.setBookName(jb.optString("ebookName"));
                            book.setDownLoadPath(jb.optString("downURL"));
                            list.add(book);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return list;
    }
}
