/*
 * One entry of a section's page list; PageBitmap reads both values to resume drawing labels at the
 * right place for a given page.
 */
package com.obdera.chinaacc.ebook.read.entity;

/**
 * 用于分页的工具类
 */

public class PageRead {
    /**
     * 通过该下标，确定每一页是从第几个label 开始画
     */
    public int BasicLabelsIndex;
    /**
     * 通过该下标，确定每一页是从该label的第几个字开始画
     */
    public int textIndex;

    public PageRead(int BasicLabelsIndex, int textIndex) {
        this.BasicLabelsIndex = BasicLabelsIndex;
        this.textIndex = textIndex;
    }

}
