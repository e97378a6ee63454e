/*
 * Base for list item holders that builds the item view through initView and exposes it through
 * getView.
 */
package com.obdera.chinaacc.ebook.exam.model.inject;

import android.content.Context;
import android.view.View;

/**
 * ListView ViewHolder的基类
 */
public abstract class ViewHolder extends InjectManager implements BaseViewHolder {


	protected View mRootView;
	protected Context mContext;
	public ViewHolder(Context context) {
		// initView runs before mContext is assigned, so it must use its parameter.
		mRootView= this.initView(context);
		mContext = context;
	}
	
	
	@Override
	protected boolean isForActivityContentView() {
		return false;
	}

	@Override
	public View getView() {
		return mRootView;
	}

	protected abstract View initView(Context context);
}
