/*
 * Volume metadata plus its chapter list, which it can print chapter by chapter.
 */
package com.obdera.chinaacc.ebook.read.entity;

import java.util.List;

public class Volume {

    public String id;

    public String name;

    public String link;

    public String size;

    public List<Chapter> Chapters;

    /**
     * Delegates to each chapter in order; a null Chapters list throws NullPointerException.
     */
    public void printOut() {
        for (Chapter Chapter : Chapters) {
            Chapter.printOut();
        }
    }
}
