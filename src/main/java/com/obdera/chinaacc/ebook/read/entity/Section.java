/*
 * Holds one section's metadata and lazily turns its HTML into structure labels (cruLabels) and
 * page info (pageReads). Each parse creates two new lists and passes them to
 * HtmlUtil.addId4Element, then treats their contents as the result. Every method except
 * getsearchLabels locks on the instance, because they all read and replace the two shared list
 * fields. getPageReads and getCruLabels read the HTML file from a path built from ReadActivity's
 * static fields. getHtmlInfo and makeCruLabels parse content the caller already has.
 */
package com.obdera.chinaacc.ebook.read.entity;

import android.content.Context;
import android.util.Log;

import com.obdera.chinaacc.ebook.read.label.BasicLabel;
import com.obdera.chinaacc.ebook.read.ui.ReadActivity;
import com.obdera.chinaacc.ebook.read.util.HtmlUtil;
import com.obdera.chinaacc.ebook.read.util.ReadUtil;

import java.util.ArrayList;
import java.util.List;

public class Section {

    /**
     * Null or empty means not parsed yet, and the getters re-parse on demand; getHtmlInfo and
     * clearLabels set it back to null.
     */
    public List<BasicLabel> cruLabels;

    public String ChapterName;

    public String VolumeName;

    public String id;

    public String name;

    public String link;

    public String size;

    public String chapterId;

    public int type = 0;

    private String piece_id = "aaaa";

    public String getPiece_id() {
        return piece_id;
    }

    public void setPiece_id(String piece_id) {
        this.piece_id = piece_id;
    }

    public boolean isFree = false;

    public int width = -1;

    public boolean flag;

    public long fileSize = 0;

    /**
     * Any method that re-parses replaces this list and cruLabels together, so a parse done for one
     * list also resets the other.
     */
    public List<PageRead> pageReads;// 页面信息

    public void printOut() {
    }

    /**
     * 解析若干标签
     * 
     * @param context
     * @param content
     */
    public void getHtmlInfo(final Context context, final String content) {
        synchronized (this) {
            // The second clause implies the first, so in effect this runs only when pageReads is
            // null or empty, whatever state cruLabels is in.
            if ((pageReads == null || cruLabels == null || cruLabels.size() <= 0
                    || pageReads.size() <= 0)
                    && (pageReads == null || pageReads.size() == 0)) {
                cruLabels = new ArrayList<BasicLabel>();
                pageReads = new ArrayList<PageRead>();
                // The text before the first "htm" becomes htmlPath: "book/htm/ch1.htm" gives
                // "book/". The length check covers a link made only of "htm" repeats, whose split
                // is empty.
                String[] arrStr = link == null ? null : link.split("htm");
                String htmlPath = "";
                if (arrStr != null && arrStr.length > 0) {
                    htmlPath = link.split("htm")[0];
                }
                HtmlUtil.addId4Element(context, content, cruLabels, pageReads,
                        htmlPath);

                // Only the page info is kept; the labels are dropped right after the parse, so a
                // later getCruLabels reads and parses the file again.
                cruLabels.clear();
                cruLabels = null;
            }
        }
    }

    /**
     * 清空标签
     */
    public void clearLabels() {
        synchronized (this) {
            if (cruLabels != null) {
                cruLabels.clear();
                cruLabels = null;
                // This only hints to the runtime that the freed label objects can be collected.
                System.gc();
            }
        }
    }

    /**
     * 把标签写入
     * 
     * @param context
     * @param content
     */
    public boolean makeCruLabels(final Context context, String content) {
        synchronized (this) {
            // Null or whitespace-only content returns false without touching either list.
            if (null == content || content.trim().length() <= 0) {
                Log.d("makeCruLabels", "content is null");
                return false;
            } else {
                // Parsing happens only when labels are missing, and it replaces pageReads even if
                // that list already held pages.
                if (cruLabels == null || cruLabels.size() == 0) {
                    cruLabels = new ArrayList<BasicLabel>();
                    pageReads = new ArrayList<PageRead>();
                    String[] arrStr = link == null ? null : link.split("htm");
                    String htmlPath = "";
                    if (arrStr != null && arrStr.length > 0) {
                        htmlPath = link.split("htm")[0];
                    }
                    HtmlUtil.addId4Element(context, content, cruLabels,
                            pageReads, htmlPath);
                }

                // 判断是否成功
                if (cruLabels == null || cruLabels.size() == 0) {
                    return false;
                }
                return true;
            }
        }

    }

    public boolean cruLabelsIsEmpty() {
        synchronized (this) {
            if (cruLabels == null || cruLabels.size() == 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * 获取当前节页面信息
     * 
     * @param context
     * @return
     */
    public List<PageRead> getPageReads(final Context context) {
        synchronized (this) {
            // Lazy load: a cached, non-empty page list is returned as is without rereading the
            // file.
            if (pageReads == null || pageReads.size() == 0) {
                try {
                    String htmlName = "";
                    String htmlPath = "";
                    String[] linkParts;
                    if (link != null) {
                        linkParts = link.split("/");
                        if (linkParts != null && linkParts.length > 0) {
                            // The last path segment is the file name, for example "ch1.htm" from
                            // "book/htm/ch1.htm".
                            htmlName = linkParts[linkParts.length - 1];
                        }
                        String[] arrStr = link.split("htm");
                        if (arrStr != null && arrStr.length > 0) {
                            htmlPath = link.split("htm")[0];
                        }
                    }
                    // The lists are created before the file is read, so if reading throws, the
                    // caller gets an empty list rather than null.
                    cruLabels = new ArrayList<BasicLabel>();
                    pageReads = new ArrayList<PageRead>();
                    StringBuilder sb = new StringBuilder();
                    // This builds purchased-or-free root + "/" + book id + "/htm/" + name, for
                    // example P + "/B/htm/ch1.htm" when isBuy is false and freePath is P.
                    sb.append(ReadActivity.isBuy ? ReadActivity.path
                            : ReadActivity.freePath);
                    sb.append("/");
                    sb.append(ReadActivity.cruBookId);
                    sb.append("/htm/");
                    sb.append(htmlName);
                    String htmlValue = ReadUtil.readHTML(sb.toString(),
                            ReadActivity.isBuy);
                    HtmlUtil.addId4Element(context, htmlValue, cruLabels,
                            pageReads, htmlPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            return pageReads;
        }
    }

    /**
     * 获取当前节内所有结构标签
     * 
     * @param context
     * @return
     */
    public List<BasicLabel> getCruLabels(final Context context) {
        synchronized (this) {
            // This mirrors getPageReads but returns the labels. Its parse replaces pageReads as
            // well.
            if (cruLabels == null || cruLabels.size() == 0) {
                try {
                    String htmlName = "";
                    String htmlPath = "";
                    String[] linkParts;
                    if (link != null) {
                        linkParts = link.split("/");
                        if (linkParts != null && linkParts.length > 0) {
                            htmlName = linkParts[linkParts.length - 1];
                        }
                    }
                    String[] arrStr = link == null ? null : link.split("htm");
                    if (arrStr != null && arrStr.length > 0) {
                        htmlPath = link.split("htm")[0];
                    }
                    cruLabels = new ArrayList<BasicLabel>();
                    pageReads = new ArrayList<PageRead>();
                    StringBuilder sb = new StringBuilder();
                    sb.append(ReadActivity.isBuy ? ReadActivity.path
                            : ReadActivity.freePath);
                    sb.append("/");
                    sb.append(ReadActivity.cruBookId);
                    sb.append("/htm/");
                    sb.append(htmlName);
                    String htmlValue = ReadUtil.readHTML(sb.toString(),
                            ReadActivity.isBuy);
                    HtmlUtil.addId4Element(context, htmlValue, cruLabels,
                            pageReads, htmlPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return cruLabels;
        }
    }

    /**
     * 获取当前节内所有结构标签
     * 
     * @param context
     * @return
     */
    public List<BasicLabel> getsearchLabels(final Context context) {
        // These local lists shadow the fields, so this method takes no lock, leaves the cached
        // lists untouched and rereads the file on every call.
        List<BasicLabel> cruLabels = new ArrayList<BasicLabel>();
        List<PageRead> pageReads = new ArrayList<PageRead>();
        try {
            String htmlName = "";
            String[] linkParts;
            if (link != null) {
                linkParts = link.split("/");
                if (linkParts != null && linkParts.length > 0) {
                    htmlName = linkParts[linkParts.length - 1];
                }
            }
            String htmlPath = "";
            String[] arrStr = link == null ? null : link.split("htm");
            if (arrStr != null && arrStr.length > 0) {
                htmlPath = link.split("htm")[0];
            }
            StringBuilder sb = new StringBuilder();
            sb.append(ReadActivity.isBuy ? ReadActivity.path
                    : ReadActivity.freePath);
            sb.append("/");
            sb.append(ReadActivity.cruBookId);
            sb.append("/htm/");
            sb.append(htmlName);
            String htmlValue = ReadUtil.readHTML(sb.toString(),
                    ReadActivity.isBuy);
            HtmlUtil.addId4Element(context, htmlValue, cruLabels, pageReads,
                    htmlPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cruLabels;
    }
}
