/*
 * Concrete inject manager for fragment roots, which never replaces the Activity content view.
 */
package com.obdera.chinaacc.ebook.exam.model.inject.ui;

import com.obdera.chinaacc.ebook.exam.model.inject.FragmentInjectManager;

public class FragmentUIController extends FragmentInjectManager {
    @Override
    protected boolean isForActivityContentView() {
        return false;
    }
}
