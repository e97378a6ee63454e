/*
 * Lets an adapter give each page index an icon resource id besides its page count.
 */
package com.obdera.chinaacc.ebook.view.viewPageindicator;

public interface IconPagerAdapter {
    /**
     * 
     * @param index
     * @return resource id of icon for page at index
     */
    int getIconResId(int index);

    // From PagerAdapter
    int getCount();
}
