/*
 * A slide-up panel that lists either FAQs or notes over the reading screen. The panel is inflated
 * once in the constructor, attached hidden by addActionListView, and filled and shown by
 * showFaqOut or showNoteOut, which set Type and the backing list. Tapping a FAQ row opens
 * FaqDetailActivity for a result with request code 1987 and leaves the panel open. Tapping a note
 * row passes the note to the ReadView listener and hides the panel. The context must be an
 * Activity, because it is cast to one on a FAQ tap.
 */
package com.obdera.chinaacc.ebook.read.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.faq.entity.Faq;
import com.obdera.chinaacc.ebook.faq.ui.FaqDetailActivity;
import com.obdera.chinaacc.ebook.read.adapter.ActionListAdapter;
import com.obdera.chinaacc.ebook.read.entity.Note;

import java.util.ArrayList;

public class ActionListView {

	private Context mContext;
	private LinearLayout actionView;
	private Button cancelButton;
	
	/**
	 * Static, so it is shared by every instance; the animation end listeners set it, so it lags
	 * behind visibility while a slide runs, whereas isShowing() reads visibility directly.
	 */
	public static boolean isShowing=false;
	private ArrayList<Faq> _faqs;
	private ArrayList<Note> _notes;
	/**
	 * Type picks which list onItemClick indexes: 0 uses _faqs, 1 uses _notes. Both show methods
	 * set it together with the list and the adapter.
	 */
	private int Type = 0;//0 faq/ 1 note
	private TextView titleView;
	private ReadView.ReadViewActionListener _ReadViewActionListener;
	public ActionListView(Context context,ReadView.ReadViewActionListener _ReadViewActionListener)
	{
		this.mContext=context;
		this._ReadViewActionListener=_ReadViewActionListener;
		// Inflated without a parent, so the panel is not on screen until addActionListView
		// attaches it.
		actionView=(LinearLayout)LayoutInflater.from(context).inflate(R.layout.view_actionlist,null);
		
		cancelButton=(Button)actionView.findViewById(R.id.cancel_actionview);
		cancelButton.setOnClickListener(cancelListener);
		
		titleView=(TextView)actionView.findViewById(R.id.action_txt_title);
		
		list_action=((ListView)actionView.findViewById(R.id.list_action));
		list_action.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				
				
				
				// arg2 is the tapped row's position, used as an index into the list handed to the
				// most recent show call.
				if(Type==0)
				{
					Faq faq= _faqs.get(arg2);
					Intent intent=new Intent(mContext,FaqDetailActivity.class);
					intent.putExtra("faq", faq);
					((Activity) mContext).startActivityForResult(intent,
							1987);
				}else
				{
					Note note=_notes.get(arg2);
					_ReadViewActionListener.EditNoteClick(1, note);
					hideIn();
				}
			}
			
		});
		initAnimation();
		
	}
	private ListView list_action;
	private ActionListAdapter actionListAdapter;
	public void addActionListView(ViewGroup v)
	{
		v.addView(actionView);
		// Attached invisible, so the panel stays hidden until a show method runs.
		actionView.setVisibility(View.INVISIBLE);
	}
	public boolean isShowing()
	{
		return actionView.getVisibility()==View.VISIBLE;
	}
		private Animation showOutAnimation;
		private Animation hideInAnimation;
		private boolean animationIsRuning=false;
		/**
		 * 初始化动画效果
		 */
		private void initAnimation()
		{
			
			// The constructor calls this, so both animations exist before any show or hide.
			if(showOutAnimation==null)
			{
				showOutAnimation=AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in);
				showOutAnimation.setAnimationListener(showOutAnimationListener);
			}
			if(hideInAnimation==null)
			{
				hideInAnimation=AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_out);
				hideInAnimation.setAnimationListener(hideInAnimationListener);
			}
		}
		
		
	public void showFaqOut(ArrayList<Faq> faqs)
	{
		Type=0;
		titleView.setText("查看答疑");
		_faqs=faqs;
		actionView.clearAnimation();
		actionView.startAnimation(showOutAnimation);
		// Visibility is set straight after the animation starts so the panel draws while sliding
		// in; the end listener sets it again.
		actionView.setVisibility(View.VISIBLE);
		// A new adapter is built on every call, so each show replaces the previous rows
		// completely.
		actionListAdapter=new ActionListAdapter(faqs);
		actionListAdapter.notifyDataSetChanged();
		list_action.setAdapter(actionListAdapter);
	}
	
	private Animation.AnimationListener showOutAnimationListener=new Animation.AnimationListener(){

		@Override
		public void onAnimationStart(Animation animation) {
			animationIsRuning=true;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			animationIsRuning=false;
			// Marks the panel as open in the shared static flag once the slide-in finishes.
			actionView.setVisibility(View.VISIBLE);
			isShowing=true;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}};
		
		
		private Animation.AnimationListener hideInAnimationListener=new Animation.AnimationListener(){

			@Override
			public void onAnimationStart(Animation animation) {
				animationIsRuning=true;
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animationIsRuning=false;
				actionView.setVisibility(View.INVISIBLE);
				isShowing=false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}};
			
			/** 以动画隐藏列表窗口*/
		public void hideIn()
		{
			
			actionView.clearAnimation();
			actionView.startAnimation(hideInAnimation);
			// The view becomes invisible at once, but a view with a running animation is still
			// drawn, so the slide-out stays visible until it ends.
			actionView.setVisibility(View.INVISIBLE);
			
		}
	        

		public void showNoteOut(ArrayList<Note> notes)
		{
			
			Type=1;
			titleView.setText("查看笔记");
			_notes=notes;
			actionView.clearAnimation();
			actionView.startAnimation(showOutAnimation);
			actionView.setVisibility(View.VISIBLE);
			actionListAdapter=new ActionListAdapter(notes,1);
			actionListAdapter.notifyDataSetChanged();
			list_action.setAdapter(actionListAdapter);
		}
		
		/**点击取消键的时候启动隐藏动画*/
		private View.OnClickListener cancelListener=new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Cancel hides the panel without changing the list or Type.
				hideIn();
			}};
			
			
}
