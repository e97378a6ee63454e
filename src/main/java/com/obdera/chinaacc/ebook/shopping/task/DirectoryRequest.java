/*
 * Downloads a book's table of contents with a GET, saves the body as a file on external storage
 * and reports success as a Boolean. The constructor stores the book id and the two Boolean flags.
 * writeToXml later uses those flags to choose between the PathUtil.getPathBook() and
 * PathUtil.getPathTryBook() folders. parseNetworkResponse writes only non-empty bodies that
 * contain no "code" text, and deliverResponse passes the outcome to the listener.
 */
package com.obdera.chinaacc.ebook.shopping.task;

import android.os.Environment;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.chinaacc.ebook.app.util.PathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

/**
 * 书本目录xml
 */
public class DirectoryRequest extends Request<Boolean> {

    private Boolean isLogin;
    private Boolean isbuy;
    private Response.Listener<Boolean> successListener;
    private String ebookid;

    public DirectoryRequest(String ebookid, Boolean isLogin, Boolean isbuy, String url, Response.Listener<Boolean> listener, Response.ErrorListener errorlistener) {
        super(Method.GET, url, errorlistener);
        this.ebookid = ebookid;
        this.isbuy = isbuy;
        this.isLogin = isLogin;
        this.successListener = listener;
    }

    @Override
    protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {
        boolean success = false;
        try {
            String responseStr = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // A body containing "code" anywhere is not written, and false is returned; for
            // example, {"code":"0"} is skipped.
            if (null != responseStr && !"".equals(responseStr) && responseStr.indexOf("code") < 0) {
                if (writeToXml(responseStr, ebookid)) {
                    success = true;
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return Response.success(success, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(Boolean response) {
        if (successListener != null) {
            successListener.onResponse(response);
        }
    }

    /**
     * Writes str to external storage / chosen folder / filePat / PathUtil.getbookDirectory(),
     * creating missing folders first. For example, with isLogin and isbuy both true, the file goes
     * under PathUtil.getPathBook(). Returns true only when the write and both closes succeed;
     * failing to open the file returns false at once.
     */
    public boolean writeToXml(String str, String filePat) {
        boolean z = false;
        String path;
        // 书本电子目录路径
        if (isLogin && isbuy) {
            path = PathUtil.getPathBook();
        } else {
            path = PathUtil.getPathTryBook();
        }
        OutputStream out;
        try {
            String dirPath = Environment.getExternalStorageDirectory().toString() + File.separator + path
                    + File.separator + filePat;
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File f = new File(dirPath + File.separator + PathUtil.getbookDirectory());
            out = new FileOutputStream(f);
        } catch (Exception e) {
            return z;
        }
        // OutputStreamWriter without a charset argument encodes with the platform default charset.
        OutputStreamWriter outw = new OutputStreamWriter(out);
        try {
            outw.write(str);
            outw.close();
            out.close();
            z = true;
        } catch (Exception e) {
        }
        return z;
    }
}
