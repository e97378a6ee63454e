/*
 * Base for loading a video's paper (HTML) and its timelist from the server, falling back to a
 * local file when offline. load or loadCustom clears isReady and, when the network is up, calls
 * requestNewPaper. That method builds signed URLs from the config properties and queues Volley GET
 * requests, trying the new endpoint first and the old endpoint after a network error. Subclasses
 * turn each response body into HTML or saved files and may request the old paper or timelist
 * themselves. The state they share is html, isReady, isNewPaper, the three saved URLs and the
 * listener fields. Offline, paper.xml under a directory is decrypted with AES and given to
 * paperSuccessListener.
 */
package com.obdera.frame.player.paper;

import android.app.Activity;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyErrorHelper;
import com.android.volley.toolbox.InputStreamRequest;
import com.obdera.R;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.BaseConfig;
import com.obdera.frame.log.Logger;
import com.obdera.frame.player.PlayerPreference;
import com.obdera.lib.crypto.AES;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.NetUtil;
import com.obdera.lib.utils.StringUtil;
import com.obdera.lib.utils.XmlUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import javax.crypto.BadPaddingException;

public abstract class Paper {

    /**
     * Set by subclasses from responses or by loadLocalPaper after decryption.
     */
    protected String html;

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    /**
     * Config supplying the "classapi", "classxapi" and "imageapi" base addresses and
     * "PERSONAL_KEY1", which is used when signing old-endpoint requests.
     */
    protected Properties property;

    protected String cwareID;

    protected String cwareUrl;

    protected String videoid;

    /**
     * load and loadCustom start work only while this is false, and reset clears it. It becomes
     * true on success and also when an old-paper request fails.
     */
    protected boolean isReady = false;
    
    /**
     * Cleared before every old-paper or old-timelist request is queued, but only once the network
     * check has passed.
     */
    protected boolean isNewPaper = true;
    
    public boolean isReady() {
        return isReady;
    }

    public void setReady(boolean isReady) {
        this.isReady = isReady;
    }
    
    public boolean isNewPaper() {
        return isNewPaper;
    }

    public void setNewPaper(boolean isNewPaper) {
        this.isNewPaper = isNewPaper;
    }

    protected Context context;

    protected String newUrl;

    /**
     * Saved by requestNewPaper and loadCustom; subclasses use oldUrl and oldTimeUrl as fallback
     * URLs when non-empty and build defaults otherwise.
     */
    protected String oldUrl;
    
    protected String oldTimeUrl;

    public static final String TAG = "Paper";

    /**
     * Appended last to the string hashed into the new endpoint's "key" parameter.
     */
    public static final String M_KEY_END = "md5kcjyKey";
    
    public ITimelistSuccessListener timelistSuccessListener;
    
    public ITimelistLocalListener timelistLocalListener;

    /**
     * Gets new-endpoint and local results, plus onError when an old-paper request fails;
     * oldPaperSuccessListener gets old-endpoint results.
     */
    public IPaperSuccessListener paperSuccessListener;
    
    public IPaperSuccessListener oldPaperSuccessListener;

    public Paper() {
        property = BaseConfig.getInstance().getConfig();
    }
    
    public void setOnTimelistSuccessListener(ITimelistSuccessListener timelistSuccessListener) {
        this.timelistSuccessListener = timelistSuccessListener;
    }

    public void setOnTimelistLocalListener(ITimelistLocalListener timelistLocalListener) {
        this.timelistLocalListener = timelistLocalListener;
    }

    public void setOnPaperSuccessListener(IPaperSuccessListener paperSuccessListener) {
        this.paperSuccessListener = paperSuccessListener;
    }
    
    public void setOnOldPaperSuccessListener(IPaperSuccessListener oldPaperSuccessListener) {
        this.oldPaperSuccessListener = oldPaperSuccessListener;
    }

    /**
     * Signs the request as Pkey = MD5.getMD5Asp(PERSONAL_KEY1 + time) and sends the same time as
     * Ptime. The random long makes each URL differ.
     */
    protected void requestOldPaper() {
        // When offline, nothing is queued and isNewPaper is left unchanged.
        if (!NetUtil.detectAvailable(context)) {
            return;
        }
        isNewPaper = false;
        Map<String, String> map = new HashMap<String, String>();
        final String time = DateUtil.getString(new Date());
        final String Pkey = MD5.getMD5Asp(property.getProperty("PERSONAL_KEY1") + time);
        map.put("Pkey", Pkey);
        map.put("Ptime", time);
        map.put("id", StringUtil.formatVid(videoid));
        map.put("pathurl", cwareUrl);
        map.put("random", String.valueOf(new Random().nextLong()));
        String url = StringUtil.getRequestUrl(property.getProperty("classapi")
                + "/wangxiao/api/getKcjy.ashx", map);

        requestOldPaper(url);
    }

    /**
     * A success goes to the subclass's getOldPaperResponseSuccess. An error marks loading settled
     * and reports it through paperSuccessListener, not oldPaperSuccessListener.
     */
    protected void requestOldPaper(String url) {
        if (!NetUtil.detectAvailable(context)) {
            return;
        }
        isNewPaper = false;
        final InputStreamRequest request = new InputStreamRequest(Request.Method.GET, url,
                new Response.Listener<InputStream>() {
                    @Override
                    public void onResponse(InputStream response) {
                        getOldPaperResponseSuccess(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        isReady = true;
                        if (paperSuccessListener != null) {
                            paperSuccessListener.onError("加载讲义失败");
                        }
                        String errorInfo = VolleyErrorHelper.getMessage(error, context);
                        Logger.e(TAG, errorInfo + error.toString());
                    }

                });
        Logger.i(TAG, "请求旧讲义url=" + url);
        BaseApplication.getInstance().addToRequestQueue(request, TAG);
    }

    /**
     * Signs the request the same way as requestOldPaper but targets getTime.ashx. contentFile is
     * passed through untouched to getOldPaperTimeListResponseSuccess, and the network check
     * happens in the overload.
     */
    protected void requestOldpaperTimelist(final String contentFile) {
        Map<String, String> map = new HashMap<String, String>();
        final String time = DateUtil.getString(new Date());
        final String Pkey = MD5.getMD5Asp(property.getProperty("PERSONAL_KEY1") + time);
        map.put("Pkey", Pkey);
        map.put("Ptime", time);
        map.put("id", StringUtil.formatVid(videoid));
        map.put("pathurl", cwareUrl);
        map.put("random", String.valueOf(new Random().nextLong()));
        String oldtimeurl = StringUtil.getRequestUrl(property.getProperty("classapi")
                + "/wangxiao/api/getTime.ashx", map);
        requestOldpaperTimelist(oldtimeurl, contentFile);
    }
    
    protected void requestOldpaperTimelist(String url, final String contentFile) {
        if (!NetUtil.detectAvailable(context)) {
            return;
        }
        isNewPaper = false;
        final InputStreamRequest request = new InputStreamRequest(Request.Method.GET, url,
                new Response.Listener<InputStream>() {
                    @Override
                    public void onResponse(InputStream response) {
                        getOldPaperTimeListResponseSuccess(response, contentFile);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String errorInfo = VolleyErrorHelper.getMessage(error, context);
                        Logger.e(TAG, errorInfo + error.toString());
                    }

                });
        Logger.i(TAG, "请求旧讲义url=" + url);
        BaseApplication.getInstance().addToRequestQueue(request, TAG);
    }

    /**
     * The three URLs are stored before queuing because the subclass fallback code reads oldUrl and
     * oldTimeUrl once the response arrives. A network error goes straight to the old endpoint at
     * oldurl.
     */
    public void requestNewPaper(String newurl, final String oldurl, final String oldtimeurl) {
        this.newUrl = newurl;
        this.oldUrl = oldurl;
        this.oldTimeUrl = oldtimeurl;
        final InputStreamRequest request = new InputStreamRequest(Request.Method.GET, newurl,
                new Response.Listener<InputStream>() {
                    @Override
                    public void onResponse(InputStream response) {
                        getNewPaperResponseSuccess(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.e(TAG, "请求新讲义错误，继续请求旧讲义" + error.toString());
                        requestOldPaper(oldurl);
                    }

                });
        Logger.i(TAG, "请求新讲义url=" + newurl);
        BaseApplication.getInstance().addToRequestQueue(request, TAG);
    }

    /**
     * Builds all three URLs up front. The new one has key = MD5.getMD5(cwareID + formatted videoid
     * + keytime + M_KEY_END); for example, "c1", "v9" and time T hash "c1v9T" followed by
     * M_KEY_END. The two old URLs are signed with PERSONAL_KEY1 like requestOldPaper.
     */
    public void requestNewPaper() {
        final String videoID = StringUtil.formatVid(videoid);
        final String keytime = DateUtil.getString(new Date());
        final String KeyCokeStr = cwareID + videoID + keytime + M_KEY_END;
        final String key = MD5.getMD5(KeyCokeStr);

        Map<String, String> map = new HashMap<String, String>();
        map.put("cwareID", cwareID);
        map.put("id", videoID);
        map.put("keytime", keytime);
        map.put("key", key);
        map.put("random", String.valueOf(new Random().nextLong()));
        String newurl = StringUtil.getRequestUrl(property.getProperty("classxapi")
                + "/Netwangxiao/api/GetKcjy.aspx", map);

        Map<String, String> oldParams = new HashMap<String, String>();
        String time = DateUtil.getString(new Date());
        String Pkey = MD5.getMD5Asp(property.getProperty("PERSONAL_KEY1") + time);
        oldParams.put("Pkey", Pkey);
        oldParams.put("Ptime", time);
        oldParams.put("id", StringUtil.formatVid(videoid));
        oldParams.put("pathurl", cwareUrl);
        oldParams.put("random", String.valueOf(new Random().nextLong()));
        String oldurl = StringUtil.getRequestUrl(property.getProperty("classapi")
                + "/wangxiao/api/getKcjy.ashx", oldParams);
        
        Map<String, String> oldTimeParams = new HashMap<String, String>();
        // The time is read again, so oldTimeParams's Ptime can differ from oldParams's.
        time = DateUtil.getString(new Date());
        Pkey = MD5.getMD5Asp(property.getProperty("PERSONAL_KEY1") + time);
        oldTimeParams.put("Pkey", Pkey);
        oldTimeParams.put("Ptime", time);
        oldTimeParams.put("id", StringUtil.formatVid(videoid));
        oldTimeParams.put("pathurl", cwareUrl);
        oldTimeParams.put("random", String.valueOf(new Random().nextLong()));
        String oldtimeurl = StringUtil.getRequestUrl(property.getProperty("classapi")
                + "/wangxiao/api/getTime.ashx", oldTimeParams);

        this.requestNewPaper(newurl, oldurl, oldtimeurl);
    }

    /**
     * These hooks receive the body stream from the Volley success listeners; the subclasses check
     * it for null.
     */
    protected abstract void getOldPaperResponseSuccess(InputStream response);

    protected abstract void getOldPaperTimeListResponseSuccess(InputStream response, String contentFile);

    protected abstract void getNewPaperResponseSuccess(InputStream response);

    /**
     * Because reset clears isReady first, the check that follows passes on each call. Offline, the
     * local paper and timelist are read only when both key and path are non-empty; otherwise
     * nothing is loaded and no listener is called.
     */
    public void load(String path, String key, String videoid) {
        this.videoid = videoid;
        this.reset();
        if (!isReady) {
            if (NetUtil.detectAvailable(context)) {
                Logger.i(TAG, "开始从服务器加载讲义和时间点");
                requestNewPaper();
            } else {
                Logger.i(TAG, "开始从本地加载讲义和时间点");
                if (!StringUtil.isEmpty(key) && !StringUtil.isEmpty(path)) {
                    loadLocalPaper(path, key);
                    // Needs context to be an Activity, or the cast throws ClassCastException.
                    Timelist.getInstance(((Activity) context))
                            .readLocal(path, key);
                }
            }
        }
    }
    
    /**
     * Same as load, but it uses the caller's URLs instead of building them, and it stores them
     * before requesting.
     */
    public void loadCustom(String path, String key, String videoid, String newurl, String oldurl, String oldtimelisturl) {
        this.videoid = videoid;
        this.reset();
        this.newUrl = newurl;
        this.oldUrl = oldurl;
        this.oldTimeUrl = oldtimelisturl;
        if (!isReady) {
            if (NetUtil.detectAvailable(context)) {
                Logger.i(TAG, "开始从服务器加载讲义和时间点");
                requestNewPaper(newurl, oldurl, oldtimelisturl);
            } else {
                Logger.i(TAG, "开始从本地加载讲义和时间点");
                if (!StringUtil.isEmpty(key) && !StringUtil.isEmpty(path)) {
                    loadLocalPaper(path, key);
                    Timelist.getInstance(((Activity) context))
                            .readLocal(path, key);
                }
            }
        }
    }

    /**
     * Reads path/paper.xml, the file DownloadPaper writes, and decrypts it with key. A missing
     * file leaves isReady false and returns without notifying anyone.
     */
    private void loadLocalPaper(String path, String key) {
        if (StringUtil.isNotNull(path) && StringUtil.isNotNull(key)) {
            final File paperFile = new File(path + File.separator,
                    "paper.xml");
            InputStream is;
            try {
                is = new FileInputStream(paperFile);
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
                Logger.e(TAG, e1.toString());
                isReady = false;
                Logger.e(TAG, context.getString(R.string.player_error_not_found_paper));
                return;
            }
            String result = XmlUtil.parseInputStream(is);
            try {
                html = AES.decrypt(key, result);
                isReady = true;
            } catch (BadPaddingException e) {
                Logger.e("FD002", context.getString(R.string.player_error_decrypt_paper));
                // 读取放在视频下的key
                try {
                    // The retry key is stored in PlayerPreference under cwareID + videoid. If it
                    // is empty or also fails, isReady stays false and no listener is called.
                    String key_sp = PlayerPreference.getInstance().read(cwareID + videoid);
                    if (StringUtil.isNotNull(key_sp)) {
                        html = AES.decrypt(key_sp, result);
                        isReady = true;
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(TAG, e.toString());
                isReady = false;
            }
            if (isReady) {
                if (paperSuccessListener != null) {
                    paperSuccessListener.onSuccess(html);
                }
                Logger.i(TAG, "读取本地讲义成功并显示");
            }
            // Reached on every path where the stream was opened, whether decryption succeeded or
            // not.
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears only isReady; html, the saved URLs and the listeners are kept.
     */
    public void reset() {
        isReady = false;
    }

}
