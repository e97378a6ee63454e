/*
 * Keeps the paper in memory for display instead of saving it. Old-endpoint HTML is rewritten by
 * PaperUtil.replaceWithOnline and passed to oldPaperSuccessListener. The new-endpoint paper and
 * parsed timelist go to paperSuccessListener and timelistSuccessListener. A parse failure or a
 * code other than "1" falls back to the old paper. All of this runs on the thread that delivers
 * the response.
 */
package com.obdera.frame.player.paper;

import android.app.Activity;

import com.obdera.R;
import com.obdera.frame.config.BaseConfig;
import com.obdera.frame.log.Logger;
import com.obdera.lib.utils.StringUtil;
import com.obdera.lib.utils.XmlUtil;

import java.io.InputStream;
import java.util.Map;

public class OnlinePaper extends Paper {

    /**
     * Takes an Activity, which Paper.load needs for its cast when offline. property is loaded
     * again with the same call the base constructor already made.
     */
    public OnlinePaper(Activity context, String cwareID, String cwareUrl, String videoid) {
        this.videoid = videoid;
        this.cwareID = cwareID;
        this.cwareUrl = cwareUrl;
        this.context = context;
        property = BaseConfig.getInstance().getConfig();
    }

    @Override
    protected void getOldPaperResponseSuccess(InputStream response) {
        if (response != null) {
            final String imageapi = property.getProperty("imageapi");
            final String result = XmlUtil.parseInputStream(response);
            html = PaperUtil.replaceWithOnline(result, cwareUrl, imageapi);
            // isReady is set only when the rewritten HTML is non-empty; otherwise the failure is
            // only logged.
            if (StringUtil.isNotNull(html)) {
                isReady = true;
                Logger.i(TAG, "请求旧讲义成功并显示");
                isNewPaper = false;
                if (oldPaperSuccessListener != null) {
                    oldPaperSuccessListener.onSuccess(html);
                }
            } else {
                Logger.e(TAG, context.getString(R.string.player_error_old_paper));
            }

        } else {
            Logger.e(TAG, context.getString(R.string.player_error_old_paper));
        }
    }

    @Override
    protected void getOldPaperTimeListResponseSuccess(InputStream response, String contentFile) {
        
    }
    
    @Override
    protected void getNewPaperResponseSuccess(final InputStream response) {
        if (response != null) {
            final Map<String, Object> m = NewPaperParser.parsePaperTimelist(response);
            // an unparsable response falls back to the old paper
            String code = m != null ? (String) m.get("code") : null;
            // "1".equals also covers a null map or a missing code. For example, m == null gives
            // code == null, the test is false, and the old paper is requested.
            if ("1".equals(code)) {
                isReady = true;
                isNewPaper = true;
                Logger.i(TAG, "请求新讲义成功并显示");
                html = (String) m.get("paper");
                // paperSuccessListener gets the HTML itself here, unlike DownloadPaper, which
                // passes a file path. An empty paper is only logged, with no fallback.
                if (StringUtil.isNotNull(html)) {
                    if (paperSuccessListener != null) {
                        paperSuccessListener.onSuccess(html);
                    }
                    if (timelistSuccessListener != null) {
                        timelistSuccessListener.onSuccess(m.get("timelist"));
                    }
                } else {
                    Logger.e(TAG, context.getString(R.string.player_error_new_paper));
                }

            } else {
                Logger.e(TAG, context.getString(R.string.player_error_new_paper));
                if (StringUtil.isNotNull(oldUrl)) {
                    this.requestOldPaper(oldUrl);
                } else {
                    this.requestOldPaper();
                }
            }
        }
    }

}
