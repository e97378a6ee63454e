/*
 * Sends a GET and reports through a Boolean whether the server answered with code "1".
 * parseNetworkResponse decides the value and deliverResponse passes it to the listener.
 */
package com.obdera.chinaacc.ebook.shopping.task;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.lib.utils.StringUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenCourseRequest extends Request<Boolean> {

    private Response.Listener<Boolean> successListener;

    public OpenCourseRequest(String url, Response.Listener<Boolean> listener,
                             Response.ErrorListener errorlistener) {
        super(Method.GET, url, errorlistener);
        this.successListener = listener;
    }

    @Override
    protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {
        boolean b = false;
        try {
            String result = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

            // The text check skips JSON parsing for bodies without the word "code". Those bodies,
            // any parse failure and any code other than "1" leave the result false; {"code":"0"}
            // gives false.
            if (StringUtil.isNotNull(result) && result.contains("code")) {
                JSONObject object;
                String code;
                try {
                    object = new JSONObject(result);
                    code = object.getString("code");
                    if ("1".equals(code)) {
                        b = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return Response.success(b, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(Boolean response) {
        if (successListener != null) {
            successListener.onResponse(response);
        }

    }

}
