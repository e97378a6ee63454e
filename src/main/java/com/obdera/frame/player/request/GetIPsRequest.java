/*
 * Volley request that fetches the IP list for one device and delivers the raw `ip` field as a
 * string. `getUrl` is overridden, so each call builds a new timestamp and an MD5 signature over
 * the device id. `parseNetworkResponse` accepts only a JSON body whose `code` is 1.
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

import org.json.JSONObject;

public class GetIPsRequest extends StringRequest{
    private final String TAG = "GetIPsRequest";

    private String deviceID;

    public GetIPsRequest(String deviceID, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.GET, "", listener, errorListener);
        // Kept for `getUrl`, which uses it both as a query parameter and inside the signature.
        this.deviceID = deviceID;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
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
            return Response.error(new VolleyError("获取IP列表失败"));
        }
        // `optString` yields "" when there is no `ip` field, so such a response still succeeds
        // with an empty string.
        return Response.success(json.optString("ip"), HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public String getUrl() {
        String API = "/getiplist.shtm";
        Map<String, String> map = new HashMap<String, String>();
        String ptimetemp = DateUtil.getString(new Date());
        map.put("ptime", ptimetemp);
        map.put("deviceID", deviceID);
        map.put("platformSource", "1");
        // The signature covers the device id, the same timestamp sent as `ptime`, and a fixed
        // suffix, so changing either parameter also changes `pkey`.
        map.put("pkey", MD5.getMD5(deviceID + ptimetemp + "IP_LIST_SALT"));
        String url = StringUtil.getRequestUrl("http://api.example/analysisApi" + API, map);
        return url;
    }
}
