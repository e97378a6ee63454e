/*
 * Sends a GET and returns the money and order fields of the JSON reply in a map.
 * parseNetworkResponse decodes the body with the header charset and passes it to parseBook.
 * deliverResponse forwards the map, or null if decoding failed, to the listener.
 */
package com.obdera.chinaacc.ebook.shopping.task;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OrderRequest extends Request<Map<String, Object>> {
    private Response.Listener<Map<String, Object>> successListener;

    public OrderRequest(String url, Response.Listener<Map<String, Object>> listener, Response.ErrorListener errorlistener) {
        super(Method.GET, url, errorlistener);
        this.successListener = listener;
    }

    @Override
    protected Response<Map<String, Object>> parseNetworkResponse(NetworkResponse response) {
        // Stays null when the body can't be decoded.
        Map<String, Object> map = null;
        try {
            String result = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            map = parseBook(result);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return Response.success(map, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(Map<String, Object> response) {
        if (successListener != null) {
            successListener.onResponse(response);
        }

    }

    /**
     * On code "1" the map holds code, cardMoney, countMoney, payMoney, usercard and orderid;
     * otherwise it holds code and msg. Each branch makes all its getString calls before any put.
     * So one missing field, or unparsable text, leaves the map empty rather than partly filled.
     */
    private Map<String, Object> parseBook(String result) {
        Map<String, Object> map = new HashMap<String, Object>();
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(result);
            String code = jsonObj.getString("code");
            if (null != code && code.equals("1")) {
                String cardMoney = jsonObj.getString("cardMoney");
                String countMoney = jsonObj.getString("countMoney");
                String payMoney = jsonObj.getString("payMoney");
                String usercard = jsonObj.getString("usercard");
                String orderID = jsonObj.getString("orderID");
                map.put("code", code);
                map.put("cardMoney", cardMoney);
                map.put("countMoney", countMoney);
                map.put("payMoney", payMoney);
                map.put("usercard", usercard);
                // Stored under the lower-case key "orderid" although the reply field is "orderID";
                // callers read it by this key.
                map.put("orderid", orderID);
            } else {
                String msg = jsonObj.getString("msg");
                map.put("msg", msg);
                map.put("code", code);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return map;
    }

}
