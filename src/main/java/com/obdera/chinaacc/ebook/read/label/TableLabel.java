/*
 * Lays out a table as stacked rows (TableRaw) whose column widths are shared by all rows and
 * computed from how much text each column holds. drawContent and pageJisu walk the rows in the
 * same way, counting text lines consumed so a table can continue across pages. firstPosition says
 * how many lines were already shown on earlier pages. On a page break, x returns -1987 or -1988
 * and y returns the line count reached, not a pixel position. Only drawContent paints grid lines.
 */
package com.obdera.chinaacc.ebook.read.label;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.obdera.chinaacc.ebook.read.entity.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个 标签，表
 */
public class TableLabel extends BasicLabel {

    /**
     * 这张表的内容，多行
     */
    public List<TableRaw> content;

    /**
     * 按行绘制this.content，从第firstPosition行开始；
     * 需要换页时返回点的x为-1987，y为已处理的行数
     */
    public Point drawContent(Context context, Canvas c, Point point,
                             int firstPosition, boolean withBorder, int witchPage) {
        // Tables always start at the left margin, on a fresh line below any preceding text.
        point.x = Settings.getMaginLeft();
        point.y = point.y == 0 ? Settings.getMaginTop()
                + Settings.getTextSize() : point.y + Settings.getLineSpace()
                + Settings.getTextSize(); // 初始化env时，或者换行的情况（常用）（默认依旧有mt+ts

        // startY is the first text line of this page's part of the table; later y values are
        // derived from it.
        int startY = point.y;

        List<Integer> width = getWidths(context); // 计算每个item的宽

        // Null widths mean no column has any content; the point is returned after the initial move
        // only.
        if (width == null)
            return point;

        // raw_total counts the text lines of all rows handled so far, including lines that fell on
        // earlier pages.
        int raw_total = 0;
        // Each row receives firstPosition - raw_total. A positive value tells the row how many of
        // its own lines were already shown and must be skipped; zero or a negative value draws it
        // from its top.
        for (int i = 0; i < content.size(); i++) {
            // point此时为一行的起点
            int selfRaw = content.get(i).drawContent(context, c, width, point,
                    firstPosition - raw_total, withBorder, witchPage);
            // A positive result is the number of lines the row uses, and y is recomputed from
            // startY using only lines drawn on this page. For example, with textSize 30, lineSpace
            // 10, firstPosition 2 and raw_total 5, y = startY + 3*40.
            if (selfRaw > 0) { // 一行内画完
                raw_total += selfRaw;
                if (raw_total - firstPosition > 0) {
                    point.y = startY
                            + (raw_total - firstPosition)
                            * (Settings.getTextSize() + Settings.getLineSpace());
                }
            } else {// 需要换页，在下一页继续画
                // A negative result is minus the lines the row used before the break; a zero
                // result means the row started below the page. Either way, y returns the running
                // total for resuming on the next page.
                raw_total -= selfRaw;
                point.x = -1987;
                point.y = raw_total;
                return point;
            }
        }

        // 画底部的线
        int xEnd = Settings.getMaginLeft();// 线长度的累加
        // The closing bottom line spans the sum of all column widths. It sits half a line space
        // above the top of the next text line.
        for (int i = 0; i < width.size(); i++) {
            xEnd += width.get(i);
        }
        c.drawLine(Settings.getMaginLeft(), point.y - Settings.getTextSize()
                - Settings.getLineSpace() / 2, xEnd, point.y
                - Settings.getTextSize() - Settings.getLineSpace() / 2, Settings.getPaint(context));

        return point;
    }

    /**
     * 此方法要根据上面的对应drawContent逻辑来写，只是不用画图就行
     */
    public Point pageJisu(Context context, Point point, int firstPosition) {
        // This must stay step-for-step equal to drawContent, or computed page breaks will not
        // match what is drawn.
        point.x = Settings.getMaginLeft();// 初始化env时，或者换行的情况（常用）（以及有mt+ts
        point.y = point.y == 0 ? Settings.getMaginTop()
                + Settings.getTextSize() : point.y + Settings.getLineSpace()
                + Settings.getTextSize();

        int startY = point.y;

        List<Integer> width = getWidths(context); // 计算每个item的宽

        if (width == null)
            return point;

        int drawedRaw = 0;
        for (int i = 0; i < content.size(); i++) {
            int selfRaw = content.get(i).pageJisu(context, width, point,
                    firstPosition - drawedRaw);
            if (selfRaw > 0) { // 一行内画完
                drawedRaw += selfRaw;
                if (drawedRaw - firstPosition > 0) {
                    point.y = startY
                            + (drawedRaw - firstPosition)
                            * (Settings.getTextSize() + Settings.getLineSpace());
                }
            } else {// 需要换页，在下一页继续画
                drawedRaw -= selfRaw;
                point.x = -1988;
                point.y = drawedRaw;
                return point;
            }
        }
        return point;
    }

    /**
     * 以列为单位，计算每一列的宽
     * <p/>
     * 算法：按字数分配宽度，图片按8个字、纸片按4个字计
     */
    private List<Integer> getWidths(Context context) {
        int width = 0;
        Paint p = Settings.getPaint(context);
        float[] paper = new float[1];
        // The minimum column width is the measured width of the one-character string plus 2
        // pixels.
        p.getTextWidths("\u9f49", paper);
        width = (int) paper[0] + 2;

        int ichWidth = (Settings.deviceWidth - Settings.getMaginLeft() * 2)
                / width;
        int maxCol = 0;
        List<Integer> wordNum = new ArrayList<Integer>();
        // wordNum[j] sums column j's size over all rows. Plain text counts its length, text labels
        // their length, images 8 and papers 4. Rows with fewer items add nothing to later columns.
        for (TableRaw r : content) {
            if (r.itmes.size() > maxCol)
                maxCol = r.itmes.size();
            for (int j = 0; j < r.itmes.size(); j++) {
                while (wordNum.size() <= j) {
                    wordNum.add(new Integer(0));
                }
                int count = 0;
                if (r.itmes.get(j).labels == null
                        || r.itmes.get(j).labels.size() == 0) { // 默认是文本
                    count = r.itmes.get(j).content.length();
                } else {
                    for (BasicLabel bl : r.itmes.get(j).labels) {
                        if (bl instanceof TextLabel) {
                            count += ((TextLabel) bl).content.length();
                        } else if (bl instanceof ImgLabel) {
                            count += 8; // 默认图片占8个字符大小
                        } else if (bl instanceof PaperLabel) {
                            count += 4;// 默认纸片占4个字符大小
                        }
                    }
                }
                // The entry for column j is replaced with the updated sum.
                count += wordNum.get(j);
                wordNum.remove(j);
                wordNum.add(j, new Integer(count));
            }
        }

        int total = 0;
        for (Integer i : wordNum) {
            total += i;
        }

        if (total > 0) {
            int froward_ichOffset = 0;// 前面的列为达到最小宽度多占的宽度，在后面的列中扣回
            List<Integer> res = new ArrayList<Integer>();
            for (Integer i : wordNum) {
                // Each column first gets a share of the content width in proportion to its count.
                int w = (Settings.deviceWidth - Settings.getMaginLeft() * 2) * i
                        / total;
                // Columns narrower than one unit are widened to it. The extra is owed by later
                // columns, which pay it back from the remainder of their width modulo the unit.
                // For example, with unit 32, width 640 and counts [1, 39]: column 0 gets 16, is
                // raised to 32 and owes 16; column 1 gets 624, with remainder 16, so it becomes
                // 608, and the total stays 640.
                if (w < width) {// 最少要求有一个汉字的宽度需要增加宽度
                    froward_ichOffset += width - w;
                    w = width;
                } else {
                    if (froward_ichOffset != 0) {
                        int more = w % width;
                        if (more - froward_ichOffset >= 0) {// 余数够扣
                            w = w / width * width + more
                                    - froward_ichOffset;
                            froward_ichOffset = 0;
                        } else {// 余数不够，剩下的留给后面的列
                            w = w / width * width;
                            froward_ichOffset -= more;
                        }
                    }
                }
                res.add((int) w);
            }

            return res;
        }

        // The result is null when every count is zero, including a table with no rows.
        return null;
    }


    /**
     * Nested tables inside cells are not handled; the point is returned as given.
     */
    @Override
    public Point drawContentInTable(Context context, Canvas canvas, Point point, int itemFirstPos, boolean b, int witchPage,
                                    int startXInTable, int maxWidthInTable, int drawWhichLine) {
        return point;
    }

    @Override
    public Point pageJisuInTable(Context context, Point point, int itemFirstPos, int startXInTable, int maxWidthInTable,
                                 int drawWhichLine) {
        return point;
    }
}
