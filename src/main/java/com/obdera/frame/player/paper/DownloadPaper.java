/*
 * Downloads a video's paper and timelist and saves them in the directory `path` for later offline
 * reading. For the new endpoint, a response that fails to parse or whose code is not "1" falls
 * back to the old endpoint. Otherwise a worker thread rewrites the paper's image references with
 * PaperUtil.replaceWithDownload, downloads each image, writes paper.xml and timepoint.xml, and
 * then notifies the listeners with file data. For the old endpoint, the paper is saved first, then
 * the old timelist is requested and saved, and only then is oldPaperSuccessListener told.
 * Listeners are called from those worker threads.
 */
package com.obdera.frame.player.paper;

import android.content.Context;

import com.obdera.R;
import com.obdera.frame.log.Logger;
import com.obdera.lib.utils.FileUtil;
import com.obdera.lib.utils.ImageUtil;
import com.obdera.lib.utils.StringUtil;
import com.obdera.lib.utils.XmlUtil;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DownloadPaper extends Paper {

    /**
     * Target directory; paper.xml and timepoint.xml are written directly inside it, the same place
     * loadLocalPaper reads paper.xml from.
     */
    protected String path;

    /**
     * Passed to FileUtil.writeFile for paper.xml only; loadLocalPaper later decrypts paper.xml
     * with a key, while timepoint.xml is written with "" or serialized without a key.
     */
    protected String key;

    /**
     * property is not set here because the implicit Paper() constructor already loads it from
     * BaseConfig.
     */
    public DownloadPaper(Context context, String cwareID, String cwareUrl, String videoid, String path, String key) {
        this.context = context;
        this.videoid = videoid;
        this.cwareID = cwareID;
        this.cwareUrl = cwareUrl;
        this.path = path;
        this.key = key;
    }

    @Override
    protected void getNewPaperResponseSuccess(InputStream response) {

        if (response != null) {
            // A null map means the body could not be parsed.
            final Map<String, Object> m = NewPaperParser.parsePaperTimelist(response);
            if (m == null) {
                Logger.e(TAG, context.getString(R.string.player_error_new_paper));
                // Prefers the oldUrl saved by requestNewPaper and builds the default old-endpoint
                // URL only when it is empty.
                if (StringUtil.isNotNull(oldUrl)) {
                    this.requestOldPaper(oldUrl);
                } else {
                    this.requestOldPaper();
                }
                return;
            }
            String code = (String) m.get("code");
            if (!code.equals("1")) {
                Logger.e(TAG, context.getString(R.string.player_error_new_paper));
                if (StringUtil.isNotNull(oldUrl)) {
                    this.requestOldPaper(oldUrl);
                } else {
                    this.requestOldPaper();
                }
                return;
            }
            // Both flags are set before any file is written, so isReady is already true while the
            // worker thread is still downloading.
            isReady = true;
            isNewPaper = true;
            Logger.i(TAG, "请求新讲义成功并显示");
            html = (String) m.get("paper");
            // When the paper is empty, the failure is only logged, with no fallback and no
            // listener call, even though isReady is already true.
            if (StringUtil.isNotNull(html)) {
                // The image downloads and file writes run in sequence on this thread and block it
                // until each one ends.
                new Thread() {
                    @Override
                    public void run() {
                        // The returned map carries the rewritten paper under "html" and the image
                        // entries under "map"; each entry's key and value go unchanged to
                        // ImageUtil.download.
                        final HashMap<String, Object> map = PaperUtil.replaceWithDownload(html, path);
                        final HashMap<String, String> imageMap = (HashMap<String, String>) map.get("map");
                        Iterator it = imageMap.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();
                            ImageUtil.download(entry.getKey(), entry.getValue());
                        }

                        final String paper_path = path + File.separator + "paper.xml";
                        // paperSuccessListener receives the saved file path, not the HTML that
                        // OnlinePaper passes. If the write fails, nothing is reported, but the
                        // timelist below is still saved.
                        if (FileUtil.writeFile(paper_path, (String) map.get("html"), key)) {
                            Logger.i(TAG, "成功下载并保存讲义成功，目录=" + paper_path);
                            if (paperSuccessListener != null) {
                                paperSuccessListener.onSuccess(paper_path);
                            }
                        }

                        final List<TimePoint> timelist = (List<TimePoint>) m.get("timelist");
                        final String timelist_path = path + File.separator + "timepoint.xml";
                        File file = new File(timelist_path);
                        // The timelist is serialized whatever the paper write returned;
                        // timelistSuccessListener gets the parsed list object, not timepoint.xml.
                        NewPaperParser.serializeTimelist(timelist, file);
                        if (timelistSuccessListener != null) {
                            timelistSuccessListener.onSuccess(m.get("timelist"));
                        }
                    }
                }.start();
            } else {
                Logger.e(TAG, context.getString(R.string.player_error_new_paper));
            }
        }
    }

    @Override
    public void getOldPaperResponseSuccess(final InputStream response) {
        if (response != null) {
            new Thread() {
                @Override
                public void run() {
                    final String imageapi = property.getProperty("imageapi");
                    final String result = XmlUtil.parseInputStream(response);
                    final HashMap<String, Object> m = PaperUtil.replaceWithDownload(result, cwareUrl, path,
                            imageapi);
                    // A null result writes nothing and requests no timelist, so no listener hears
                    // of it.
                    if (m != null) {
                        final String paper = (String) m.get("html");
                        final HashMap<String, String> map = (HashMap<String, String>) m.get("map");
                        Iterator it = map.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();
                            ImageUtil.download(entry.getKey(), entry.getValue());
                        }

                        final String paper_path = path + File.separator + "paper.xml";
                        if (FileUtil.writeFile(paper_path, paper, key)) {
                            Logger.i(TAG, "成功下载并保存讲义成功，目录=" + paper_path);
                            // The timelist is requested only after paper.xml is saved, and
                            // paper_path travels along as contentFile, so the final callback comes
                            // after both files are written.
                            if (StringUtil.isNotNull(oldTimeUrl)) {
                                requestOldpaperTimelist(oldTimeUrl, paper_path);
                            } else {
                                requestOldpaperTimelist(paper_path);
                            }
                        }
                    }
                }
            }.start();
        } else {
            Logger.e(TAG, context.getString(R.string.player_error_old_paper));
        }

    }

    @Override
    protected void getOldPaperTimeListResponseSuccess(final InputStream response, final String contentFile) {
        if (response != null) {
            new Thread() {
                @Override
                public void run() {
                    final String result = XmlUtil.parseInputStream(response);
                    final String timelist_path = path + File.separator + "timepoint.xml";
                    if (FileUtil.writeFile(timelist_path, result, "")) {
                        Logger.i(TAG, "成功下载并保存讲义时间点成功，目录=" + timelist_path);
                        if (oldPaperSuccessListener != null) {
                            oldPaperSuccessListener.onSuccess(contentFile);
                        }
                    }
                }
            }.start();
        } else {
            Logger.e(TAG, context.getString(R.string.player_error_old_paper));
        }

    }
}
