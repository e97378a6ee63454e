/*
 * Sends a GET and extracts the "signBack" value from the reply. parseNetworkResponse yields that
 * string only when the body contains "code" and its code is "1"; otherwise it yields null.
 * deliverResponse passes the result, possibly null, to the listener.
 */
package com.obdera.chinaacc.ebook.shopping.task;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.lib.utils.StringUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * 收货签收request
 */
public class SignRequest extends Request<String> {
    private Response.Listener<String> successListener;

    public SignRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorlistener) {
        super(Method.GET, url, errorlistener);
        this.successListener = listener;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String result = null;
        try {
            String resultStr = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            if (StringUtil.isNotNull(resultStr) && resultStr.contains("code")) {
                try {
                    JSONObject jo = new JSONObject(resultStr);
                    String code = jo.getString("code");
                    if ("1".equals(code)) {
                        // A reply with code "1" but no "signBack" throws here; the catch leaves
                        // result null.
                        result = jo.getString("signBack");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        if (successListener != null) {
            successListener.onResponse(response);
        }
    }
}
