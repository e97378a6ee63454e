/*
 * Volley request that asks the server for one server IP, delivered as "serverIp#msg". `getUrl` is
 * overridden, so a fresh timestamp and MD5 signature are built on every call instead of using the
 * empty URL given to the super constructor. `parseNetworkResponse` decodes the body and requires a
 * JSON `code` of 1. It then reads `msg` from the nested JSON string `timeParam`.
 */
package com.obdera.frame.player.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetIPRequest extends StringRequest {
    private final String TAG = "GetIPRequest";

    public GetIPRequest(Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.GET, "", listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Decodes with the charset from the response headers, and falls back to the platform
            // default if that charset is unsupported.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        JSONObject json;
        try {
            Logger.i(TAG, parsed);
            json = new JSONObject(parsed);
        } catch (Exception e) {
            e.printStackTrace();
            // A body that is not JSON becomes an error with no message.
            return Response.error(new VolleyError());
        }
        if (json.optInt("code") != 1) {
            return Response.error(new VolleyError("获取单个IP失败"));
        }
        String ip = json.optString("serverIp");
        String msg = "";
        try {
            // `timeParam` holds JSON text; if it is missing or invalid, `msg` stays "", so a
            // serverIp of "a" yields "a#".
            msg = new JSONObject(json.optString("timeParam")).optString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Response.success(ip + "#" + msg, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public String getUrl() {
        String API = "http://api.example/analysisApi/getServerIP.shtm";
        Map<String, String> map = new HashMap<String, String>();
        String ptimetemp = DateUtil.getString(new Date());
        map.put("time", ptimetemp);
        map.put("platformSource", "1");
        // The signature covers the platformSource value "1", the timestamp and a fixed suffix, so
        // the `time` and `pkey` parameters must share one timestamp.
        map.put("pkey", MD5.getMD5("1" + ptimetemp + "PKEY_SALT"));
        String url = StringUtil.getRequestUrl(API, map);
        return url;
    }
}
