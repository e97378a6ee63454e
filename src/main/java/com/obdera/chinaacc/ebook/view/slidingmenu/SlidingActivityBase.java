/*
 * Declares the operations an activity hosting a SlidingMenu exposes: opening and closing the left
 * and secondary menus, toggling, choosing whether the ActionBar moves with the content, and
 * filling the behind view from a layout id or a View with optional layout parameters. Callers
 * reach the menu object itself through getSlidingMenu, and the interface holds no state, so
 * implementations supply all of the behaviour.
 */
package com.obdera.chinaacc.ebook.view.slidingmenu;

import android.view.View;
import android.view.ViewGroup;

public interface SlidingActivityBase {

    /**
     * Closes the sliding menu
     */
    void showContent();

    /**
     * Opens the sliding menu
     */
    void showMenu();

    /**
     * Opens the secondary (right) sliding menu
     */
    void showSecondaryMenu();

    /**
     * Whether the ActionBar should scroll with the content
     * @param slidingActionBarEnabled true if the ActionBar should scroll; false if it should not
     */
    void setSlidingActionBarEnabled(boolean slidingActionBarEnabled);

    /**
     * Sets the contents of the behind view using an id of R.id.{id}
     *
     * @param id
     */
    void setBehindContentView(int id);

    /**
     * Sets the contents of the behind view using the layout provided
     *
     * @param v
     */
    void setBehindContentView(View v);

    /**
     * Sets the contents of the behind view using the layout provided
     *
     * @param v
     * @param params
     */
    void setBehindContentView(View v, ViewGroup.LayoutParams params);

    /**
     * Returns the associated {@link SlidingMenu}
     *
     * @return the associated {@link SlidingMenu}
     */
    SlidingMenu getSlidingMenu();

    /**
     * Toggle the SlidingMenu. If it is open, it will be closed, and vice versa.
     */
    void toggle();
}
