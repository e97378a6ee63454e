/*
 * A saved mark or note record. splitContent breaks its stored content into a start, middle and end
 * part.
 */
package com.obdera.chinaacc.ebook.read.entity;

public class Sign {

    public String oid;
    public String date;
    public int offset;
    public String chapterId;
    public String html_index;
    public String content;
    public int type;
    public String noteContent;
    public String chapterName;// 描述每个笔记对应的章节
    public String jsonText;

    public String startStr = "";
    public String midStr = "";
    public String endStr = "";

    /**
     * Split on "<gg>": "a<gg>b<gg>c" sets the start, middle and end fields to a, b and c. Pieces
     * after the third are ignored. Fewer pieces, including trailing empty ones that split drops,
     * leave the remaining fields unchanged.
     */
    public void splitContent() {
        if (content != null) {
            String[] tempStr = content.split("<gg>");
            int k = 0;
            for (String string : tempStr) {
                if (k == 0) {
                    startStr = string;
                } else if (k == 1) {
                    midStr = string;
                } else if (k == 2) {
                    endStr = string;
                }
                k++;
            }
        }
    }
}
