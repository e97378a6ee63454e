/*
 * Shared base for the exam lists on top of XListView. It enables pull-to-refresh only, hides the
 * footer hint, and routes a pull through onRefresh to the subclass's refresh. Subclasses finish by
 * calling setOrNotifyAdapter and refreshComplete, which hide the progress title and notify
 * optional listeners. The first adapter handed in is attached and remembered; later calls only
 * notify.
 */
package com.obdera.chinaacc.ebook.exam.model.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;

import com.obdera.chinaacc.ebook.exam.model.view.callback.RefreshCompleteCallback;
import com.obdera.chinaacc.ebook.exam.model.view.callback.SetOrNotifyAdapterCallback;
import com.obdera.chinaacc.ebook.view.xlist.XListView;

public class BaseExamXList extends XListView implements XListView.IXListViewListener {

    private RefreshCompleteCallback refreshCompleteCallback;
    private SetOrNotifyAdapterCallback setOrNotifyAdapterCallback;
    private BaseAdapter adapter;
    protected Context context;

    public BaseExamXList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public BaseExamXList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseExamXList(Context context) {
        super(context);
        init(context);
    }


    private void init(Context ctx) {
        // context is set here, inside the base constructor, before subclass init methods read it.
        context = ctx;
        this.setXListViewListener(this);
        this.setPullLoadEnable(false);
        this.setPullRefreshEnable(true);
        this.setFootHintViewVisi(View.GONE);
        this.setSelector(new ColorDrawable(android.R.color.transparent));
        this.setDivider(new ColorDrawable(android.R.color.transparent));
        this.setBackgroundColor(Color.WHITE);
        this.hiddenProgressTitle();
    }

    @Override
    public void onRefresh() {
        // The progress title stays visible until the subclass calls refreshComplete.
        showProgressTitle();
        refresh();
    }

    @Override
    public void onLoadMore() {

    }

    protected void refreshComplete(){
        hiddenProgressTitle();
        if(refreshCompleteCallback != null){
            refreshCompleteCallback.onRefreshComplete();
        }
    }


    public void refresh() {

    }

    public void setRefreshCompleteCallback(RefreshCompleteCallback cb){
        refreshCompleteCallback = cb;
    }

    public void setOrNotifyAdapter(BaseAdapter adapter){
        if(isAdapterNull()){
            this.adapter = adapter;
            setAdapter(adapter);
        }else{
            // Notifies the adapter passed in, not the stored one, so callers must pass the same
            // instance they first attached.
            adapter.notifyDataSetChanged();
        }
        if(setOrNotifyAdapterCallback != null){
            setOrNotifyAdapterCallback.onSetOrNotifyAdapter();
        }
    }

    public void setSetOrNotifyAdapterCallback(SetOrNotifyAdapterCallback setOrNotifyAdapterCallback) {
        this.setOrNotifyAdapterCallback = setOrNotifyAdapterCallback;
    }

    protected boolean isAdapterNull(){
        return adapter == null;
    }

    public boolean isListEmpty() {
        // Having no adapter yet counts as empty.
        if (adapter == null) {
            return true;
        }
        return adapter.getCount() <= 0;
    }

    public Object getItem(int index){
        // A negative or out-of-range index, or a missing adapter, returns null instead of
        // throwing; for example, index 3 on a three-item adapter returns null.
        if(adapter!= null && index>=0 && index < adapter.getCount()){
            return adapter.getItem(index);
        }
        return null;
    }
}
