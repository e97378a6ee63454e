/*
 * Full-screen popup that shows a list of BookClose entries for a user id through CloseBookAdapter
 * and closes when its cancel button is pressed. The constructor inflates the layout, then sets
 * size, animation and background, finds the views, wires the button and attaches the adapter, in
 * that order.
 */
package com.obdera.chinaacc.ebook.shelf.entity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.shelf.adapter.CloseBookAdapter;

import java.util.List;

public class CloseBookPopupWindow extends PopupWindow implements OnClickListener {
	private View shareView;
	private ListView closeBookListview;
	private Button cancel;
	private Context context;
	private List<BookClose>  closeList;
	private CloseBookAdapter adapter;
	private String uid;
	public CloseBookPopupWindow(Context context,List<BookClose>  closeList,String uid) {
		super(context);
		this.context = context;
		this.closeList = closeList;
		this.uid = uid;
		shareView = ((LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.activity_popupwindow_closebook, null);
		this.setContentView(shareView);
		init();
		// findView must run before setListener and setAdapter, which use the button and the list
		// it looks up; calling them earlier would throw a NullPointerException.
		findView();
		setListener();
		setAdapter();
	}
	private void setAdapter() {
		
		adapter = new CloseBookAdapter(context, closeList,uid);
		closeBookListview.setAdapter(adapter);
	}
	private void init() {
		this.setWidth(android.view.ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(android.view.ViewGroup.LayoutParams.FILL_PARENT);
		this.setAnimationStyle(R.style.AnimBottom);
		// ARGB colour with alpha 0x44, about 27% opaque black, dimming what lies behind the
		// full-screen popup.
		ColorDrawable dw = new ColorDrawable(0x44000000);
		this.setBackgroundDrawable(dw);
	}
	private void findView() {
		closeBookListview = (ListView) shareView.findViewById(R.id.clostbook_list);
		cancel = (Button) shareView.findViewById(R.id.cancel_btn);
	}
	private void setListener() {
		cancel.setOnClickListener(this);
		
	}

	
	@Override
	public void onClick(View v) {
			// Only the cancel button is handled; any other id does nothing.
			switch(v.getId()){
			case R.id.cancel_btn:
				dismiss();
				break;
			default:
				break;
			}
		}
	
	

}
