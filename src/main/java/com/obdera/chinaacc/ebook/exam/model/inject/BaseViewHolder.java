/*
 * Contract for any holder that exposes the root View it built to callers.
 */
package com.obdera.chinaacc.ebook.exam.model.inject;

import android.view.View;

public interface BaseViewHolder {
    View getView();
}
