/*
 * Turns an HTML string into a flat, ordered list of BasicLabel objects (text, image, table, paper
 * and video labels) and then splits that list into pages. addId4Element is the entry point. It
 * parses with Jsoup, walks the body through the recursive iteratorElement, and then calls
 * makePage. makePage fills pageReads with the label index and text offset where each page starts.
 * Label ids are positional paths such as "2-0-3" built from child indices, or are copied from
 * plabel attributes when the body carries a non-negative integer plabel. Both result lists come
 * from the caller and are only appended to.
 */
package com.obdera.chinaacc.ebook.read.util;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;

import com.obdera.chinaacc.ebook.read.entity.PageRead;
import com.obdera.chinaacc.ebook.read.entity.Settings;
import com.obdera.chinaacc.ebook.read.label.BasicLabel;
import com.obdera.chinaacc.ebook.read.label.ImgLabel;
import com.obdera.chinaacc.ebook.read.label.PaperLabel;
import com.obdera.chinaacc.ebook.read.label.TableLabel;
import com.obdera.chinaacc.ebook.read.label.TableRaw;
import com.obdera.chinaacc.ebook.read.label.TableRawItem;
import com.obdera.chinaacc.ebook.read.label.TextLabel;
import com.obdera.chinaacc.ebook.read.label.VideoLabel;
import com.obdera.frame.log.Logger;
import com.obdera.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;

public class HtmlUtil {
    /**
     * 需要强制换行生成page<h1>,<h2>,<h3>,<h4>,<h5>,<h6>,<p>
     */
    public static final String labelNames = ",h1,h2,h3,h4,h5,h6,p,";

    /**
     * html解析成list<BasicLabel>
     *
     * @param htmlSrc
     */
    public static void addId4Element(Context mcontext, String htmlSrc,
                                     List<BasicLabel> cruLabels, List<PageRead> pageReads, String htmlPath) {
        // The literal string "null" is rejected like a missing one, and then nothing is added to
        // either list.
        if (htmlSrc != null && !"".equals(htmlSrc) && !"null".equals(htmlSrc)) {
            Document doc = Jsoup.parse(htmlSrc);
            Element e = doc.body();
            String plabel = e.attr("plabel");
            boolean hasplabel = false;
            try {
                // A plabel that is not a number, or is negative, leaves hasplabel false, and the
                // parse exception is swallowed. When it is true, every nested label takes its id
                // from its element's own plabel attribute instead of a positional path.
                if (StringUtil.isNotNull(plabel) && Integer.parseInt(plabel) >= 0) {
                    hasplabel = true;
                }
            } catch (Exception e1) {
            }
            List<Element> elements = e.children();
            // More child nodes than child elements means the body holds text or other non-element
            // nodes beside its elements. The nodes are then walked in order so that text keeps its
            // place; this path is not used when plabel ids are in use.
            if (elements != null && e.childNodeSize() > elements.size() && elements.size() > 0 && !hasplabel) {
                List<Node> nodes = e.childNodes();
                // i counts all child nodes and serves as the id. j points at the next child
                // element and moves on each time a non-text node is met, which keeps the elements
                // in step with their node positions.
                for (int i = 0, j = 0; i < nodes.size(); i++) {
                    if (nodes.get(i).nodeName() != null
                            && nodes.get(i).nodeName().toLowerCase().equals("#text")) {
                        TextLabel bl = new TextLabel();
                        bl.labelId = "" + i;
                        bl.type = 0;
                        bl.startTurn = false;
                        bl.endTurn = false;
                        bl.labelName = nodes.get(i).nodeName().toLowerCase();
                        // Unlike nested text, top-level text is trimmed and still added when it
                        // ends up empty.
                        bl.content = htmlEscape(nodes.get(i).toString().trim());
                        cruLabels.add(bl);
                    } else {
                        if (j < elements.size()) {
                            iteratorElement(elements.get(j), i + "", cruLabels, htmlPath, hasplabel, false, false);
                            j++;
                        }
                    }
                }
            } else if (elements != null && elements.size() > 0) {
                for (int i = 0; i < elements.size(); i++) {
                    // All children are elements, or plabel ids are in use; loose body text is not
                    // emitted on this path.
                    iteratorElement(elements.get(i), i + "", cruLabels, htmlPath, hasplabel, false, false);
                }
            } else {
                // A body with no child elements becomes a single text label, whose id is the
                // plabel attribute as read, possibly empty.
                TextLabel bl = new TextLabel();
                bl.labelId = plabel;
                bl.type = 0;
                bl.labelName = e.nodeName().toLowerCase();
                bl.content = htmlEscape(e.text());
                cruLabels.add(bl);
            }
            // Pagination runs over the whole label list, including any labels the caller had
            // already put in it.
            makePage(mcontext, cruLabels, pageReads);
        } else {
            Log.d("addId4Element", "string input must be not null");
        }
    }

    /**
     * 把html转换成page格式
     */
    private static void makePage(Context mcontext, List<BasicLabel> cruLabels, List<PageRead> pageReads) {
        // An empty label list leaves pageReads untouched, so no first page is recorded.
        if (cruLabels == null || cruLabels.size() == 0) {
            return;
        }
        int jsuIndex = 0;
        int jsuTextIndex = 0;
        float canvasWidth = Settings.getMaginLeft();
        float canvasHeight = Settings.getMaginTop();
        // The cursor starts at the left margin and the top of the page. pageJisu measures a label
        // from this position and returns where the next label begins.
        Point jsuCursor = new Point();
        jsuCursor.x = Settings.getMaginLeft();
        jsuCursor.y = 0;

        // The first page always starts at label 0, text offset 0.
        PageRead pageRead = new PageRead(jsuIndex, jsuTextIndex);
        pageReads.add(pageRead);
        // The loop ends only after every label has returned a cursor other than -1988, so each
        // split has to advance the text offset.
        do {
            // jsuTextIndex tells pageJisu how far into the current label's text earlier pages have
            // already reached.
            jsuCursor = cruLabels.get(jsuIndex).pageJisu(mcontext, jsuCursor, jsuTextIndex);
            // x == -1988 表示当前标签需要分页，y为下一页的起始文字位置
            if (jsuCursor.x == -1988) {
                // The same label is measured again on a fresh page from that offset. For example,
                // a label that overflows at offset 120 adds PageRead(index, 120) and is
                // re-measured from 120 with the cursor back at the top-left.
                jsuTextIndex = jsuCursor.y;
                pageRead = new PageRead(jsuIndex, jsuTextIndex);
                pageReads.add(pageRead);
                jsuCursor.x = Settings.getMaginLeft();
                jsuCursor.y = 0;
            } else {
                // The label fit, so the next label is measured from its first character, and the
                // cursor stays where this one ended.
                jsuTextIndex = 0;
                jsuIndex++;
            }
        } while (jsuIndex < cruLabels.size());
    }

    /**
     * 迭代添加id
     *
     * @param element
     * @param id
     * @param htmlPath
     * @param beginTurn
     * @param endTurn
     */
    private static void iteratorElement(Element element, String id, List<BasicLabel> cruLabels, String htmlPath,
                                        boolean fromService, boolean beginTurn, boolean endTurn) {
        // Dispatches on the tag name. table, img, cdel_question/cdel_paper and cdel_mobileclass
        // get their own label types (2, 1, 3, 4); any other element recurses into its children or
        // becomes a text label (type 0). fromService chooses plabel attribute ids over the
        // positional id passed in.
        if (element.nodeName().toLowerCase().equals("table")) {
            TableLabel bl = new TableLabel();
            bl.type = 2;
            if (fromService)
                bl.labelId = element.attr("plabel");
            else
                bl.labelId = id;
            bl.labelName = element.nodeName().toLowerCase();
            bl.content = new ArrayList<TableRaw>();
            // The table label is added before its rows are filled. Content nested in cells goes
            // into the rows, not into cruLabels.
            cruLabels.add(bl);
            List<Element> elements = element.children();
            // When a tbody child exists, rows are read only from the first tbody; otherwise they
            // come from the table's direct children.
            if (elements != null && elements.size() > 0)
                for (int i = 0; i < elements.size(); i++) {
                    if (elements.get(i).nodeName().toLowerCase().equals("tbody")) {
                        elements = element.child(i).children();
                        break;
                    }
                }
            if (elements != null && elements.size() > 0) {
                for (int i = 0; i < elements.size(); i++) {
                    // Only tr children become rows, but i counts all children, so positional row
                    // ids can skip numbers.
                    if (elements.get(i).nodeName().toLowerCase().equals("tr")) {
                        TableRaw tableRaw = new TableRaw();
                        tableRaw.itmes = new ArrayList<TableRawItem>();
                        // Example of positional ids: table "3", row 0 and cell 1 give "3-0-1", and
                        // that cell's first child element gets "3-0-1-0".
                        if (fromService)
                            tableRaw.id = elements.get(i).attr("plabel");
                        else
                            tableRaw.id = id + "-" + i;
                        List<Element> tds = elements.get(i).children();
                        for (int j = 0; j < tds.size(); j++) {
                            TableRawItem tableRawItem = new TableRawItem();
                            // Every child of the row counts as a cell. The cell keeps its whole
                            // flattened text and, separately, the labels parsed from its child
                            // elements.
                            tableRawItem.content = htmlEscape(tds.get(j).text());
                            if (fromService)
                                tableRawItem.id = tds.get(j).attr("plabel");
                            else
                                tableRawItem.id = tableRaw.id + "-" + j;
                            List<Element> TDelements = tds.get(j).children();
                            if (TDelements != null && TDelements.size() > 0) {
                                for (int k = 0; k < TDelements.size(); k++) {
                                    // Child elements are parsed into the cell's own label list
                                    // with both line-break flags cleared.
                                    iteratorElement(TDelements.get(k), tableRawItem.id + "-" + k, tableRawItem.labels,
                                            htmlPath, fromService, false, false);
                                }
                            }
                            tableRaw.itmes.add(tableRawItem);
                        }
                        bl.content.add(tableRaw);
                    }
                }
            }
        } else if (element.nodeName().toLowerCase().equals("img")) {
            ImgLabel bl = new ImgLabel();
            // The image keeps the HTML file path next to its raw src attribute; nothing here
            // resolves one against the other.
            bl.HtmlSrc = htmlPath;
            bl.type = 1;
            if (fromService)
                bl.labelId = element.attr("plabel");
            else
                bl.labelId = id;
            bl.labelName = element.nodeName().toLowerCase();
            bl.labelSrc = element.attr("src");
            cruLabels.add(bl);
        } else if (element.nodeName().toLowerCase().equals("cdel_question")
                || element.nodeName().toLowerCase().equals("cdel_paper")) {
            PaperLabel bl = new PaperLabel();
            bl.type = 3;
            if (fromService)
                bl.labelId = element.attr("plabel");
            else
                bl.labelId = id;
            bl.labelName = element.nodeName().toLowerCase();
            bl.labelSrc = element.attr("src");
            // paperId comes from the element's id attribute, not from plabel.
            bl.paperId = element.attr("id");
            cruLabels.add(bl);

        } else if (element.nodeName().toLowerCase().equals("cdel_mobileclass")) {
            Logger.d("html", "-------------cdel_mobileclass");
            VideoLabel bl = new VideoLabel();
            bl.type = 4;
            if (fromService) {
                bl.labelId = element.attr("plabel");
            } else {
                bl.labelId = id;
            }

            bl.labelName = element.nodeName().toLowerCase();
            bl.cwid = element.attr("cwid");
            bl.videoId = element.attr("videoid");
            bl.pointId = element.attr("pointid");
            // The name is read from an attribute spelled vodeoname.
            bl.videoName = element.attr("vodeoname");

            Logger.d("VideoLabel", "bl.cwid:" + bl.cwid + "bl.videoId:" + bl.videoId + "bl.pointId:" + bl.pointId + "bl.videoName:" + bl.videoName);
            cruLabels.add(bl);
            //把名子加上
            if (bl.videoName != null && bl.videoName.trim().length() > 0) {
                // A non-blank name becomes a separate text label right after the video label. Its
                // id joins labelId and videoId with no separator, so "4" and "17" give "417", and
                // endTurn makes the name finish its line.
                TextLabel textLabel = new TextLabel();
                textLabel.type = 0;
                textLabel.labelId = bl.labelId + bl.videoId;
                textLabel.labelName = "cdel_video";
                textLabel.content = bl.videoName;
                textLabel.startTurn = false;//开始换行
                textLabel.endTurn = true;// 是否最后一个元素，强制换行
                cruLabels.add(textLabel);
            }
        } else {
            List<Element> elements = element.children();
            // Block tags force a break before and after; any other tag keeps the flags passed in
            // by its parent.
            if (labelNames.contains("," + element.nodeName().toLowerCase() + ",")) {// 需要强制换行
                beginTurn = endTurn = true;
            }
            // Mixed text and elements, with positional ids only: this is the same in-order node
            // walk as in addId4Element, with each id extended as id-i.
            if (element.childNodeSize() > elements.size() && elements.size() > 0 && !fromService) {// 含有text型子元素
                List<Node> nodes = element.childNodes();
                for (int i = 0, j = 0; i < nodes.size(); i++) {
                    if (nodes.get(i).nodeName() != null
                            && nodes.get(i).nodeName().toLowerCase().equals("#text")) {// 是text
                        String content = htmlEscape(nodes.get(i).toString());

                        // Whitespace-only text between tags is dropped, while kept text is not
                        // trimmed.
                        if (StringUtil.isNotNull(content.trim())) {
                            TextLabel bl = new TextLabel();
                            bl.labelId = id + "-" + i;
                            bl.type = 0;
                            bl.labelName = nodes.get(i).nodeName()
                                    .toLowerCase();
                            // Only the first node inherits the break-before flag and only the last
                            // node the break-after flag. A <p> therefore breaks around its whole
                            // content, not around each piece.
                            bl.startTurn = beginTurn && i == 0;
                            bl.endTurn = endTurn && i == nodes.size() - 1;
                            bl.content = content;
                            cruLabels.add(bl);
                        }
                    } else {
                        if (j < elements.size()) {
                            iteratorElement(elements.get(j), id + "-" + i, cruLabels,
                                    htmlPath, fromService, beginTurn && i == 0, endTurn
                                            && i == nodes.size() - 1);
                            j++;
                        }
                    }
                }
            } else if (elements != null && elements.size() > 0) {
                // Children are only elements, or plabel ids are in use. Loose text beside the
                // children is not emitted, and the break flags go only to the first and last
                // child.
                for (int i = 0; i < elements.size(); i++) {
                    iteratorElement(elements.get(i), id + "-" + i, cruLabels, htmlPath,
                            fromService, beginTurn && i == 0, endTurn
                                    && i == elements.size() - 1);
                }
            } else {
                // A leaf element's text becomes one label unless it is blank, so an empty leaf
                // adds nothing.
                String content = htmlEscape(element.text());
                if (StringUtil.isNotNull(content.trim())) {
                    TextLabel bl = new TextLabel();
                    if (fromService) {
                        bl.labelId = element.attr("plabel");
                    } else {
                        bl.labelId = id;
                    }
                    bl.type = 0;
                    bl.labelName = element.nodeName().toLowerCase();
                    bl.startTurn = beginTurn;
                    bl.endTurn = endTurn;
                    bl.content = content;
                    cruLabels.add(bl);
                }
            }
        }
    }

    /**
     * Returns "" when StringUtil.isNotNull rejects the input; otherwise it decodes only these six
     * entities, in this order. &amp; is handled after &lt; and &gt;, so "&amp;lt;" becomes "&lt;",
     * not "<". Any other entity stays as written.
     */
    public static String htmlEscape(String string) {
        return StringUtil.isNotNull(string) ? string.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&").replace("&times;", "×").replace("&divide;", "÷").replace("&middot;", "·") : "";
    }
}
