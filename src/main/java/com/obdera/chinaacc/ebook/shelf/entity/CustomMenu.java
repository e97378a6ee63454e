/*
 * Builds a full-width popup menu from activity_custom_menu, wiring the given key listener to its
 * root view and the click listener to its helper image.
 */
package com.obdera.chinaacc.ebook.shelf.entity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.obdera.chinaacc.ebook.R;

public class CustomMenu {
	
	/**
	 * Shared by all callers; each getMenu call replaces it with a new window, so only the latest
	 * one is kept here.
	 */
	private static PopupWindow pop = null;
	
	public static PopupWindow getMenu(Activity activity,View.OnClickListener l,
        View.OnKeyListener kl) {
        View view = activity.getLayoutInflater().inflate(R.layout.activity_custom_menu, null);
        // 创建弹出式菜单对象
        pop = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        pop.setAnimationStyle(R.style.pop_anim_style);

        //menu菜单获得焦点 如果没有获得焦点menu菜单中的控件事件无法响应
        pop.setFocusable(true);
        pop.setTouchable(true);
        pop.setOutsideTouchable(true);
        
        //视图中的控件必须跟着父窗口的焦点走 不然他会抢夺父窗口的焦点 如果不设置setFocusableInTouchMode 
        //则后退键事件无法被获取 故而menu菜单中的控件的响应事件无法被监听
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(kl);
        
        ImageView helper = (ImageView) view.findViewById(R.id.menu_item_iv_helper);
        // The helper icon is the only view given the click listener l.
        helper.setOnClickListener(l);
       
        return pop;
    }
}
