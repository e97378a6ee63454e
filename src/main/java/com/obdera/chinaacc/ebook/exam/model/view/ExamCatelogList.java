/*
 * Loads one e-book's chapter catalogue for the current user and shows it, or shows an empty-state
 * view when the book has no questions. setEookID must come before refresh. refresh reads the user
 * id and the book on a worker thread and posts GET_EBOOK_COMPLETE. The handler fills the
 * expandable list, switches the visible view, and passes the book, wrapped in a CatelogItem, to
 * the refresh callback.
 */
package com.obdera.chinaacc.ebook.exam.model.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.config.Preference;
import com.obdera.chinaacc.ebook.exam.adapter.ExamBookCatalogAdapter;
import com.obdera.chinaacc.ebook.exam.db.ExamMyQuesService;
import com.obdera.chinaacc.ebook.exam.entity.ExamEbook;
import com.obdera.chinaacc.ebook.exam.model.getter.Item;
import com.obdera.chinaacc.ebook.exam.model.inject.ViewHolder;
import com.obdera.chinaacc.ebook.exam.model.inject.ViewID;
import com.obdera.chinaacc.ebook.exam.model.inject.ViewLayout;
import com.obdera.chinaacc.ebook.exam.model.view.callback.CatelogRefreshCompleteCallback;

import java.util.HashMap;

/**
 * 单本的目录列表
 * 
 */
@ViewLayout(R.layout.holder_exam_catelog)
public class ExamCatelogList extends ViewHolder {
	/**
	 * Built with no Looper argument, so the result from the worker thread in refresh is applied on
	 * the thread that created this holder.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_EBOOK_COMPLETE:
				// The first completed refresh creates and attaches the adapter. Later refreshes
				// give the same adapter the new chapters and notify it, so the list is not
				// rebuilt.
				if (adapter == null) {
					adapter = new ExamBookCatalogAdapter(mContext,
							ebook.getChapters());
					exam_catalog_list.setAdapter(adapter);
				} else {
					adapter.setChapters(ebook.getChapters());
					adapter.notifyDataSetChanged();
				}
				// A count of zero or less selects the empty-state view even when chapters were
				// loaded.
				if (adapter == null || ebook.getQuesCnt() <= 0) {// 没有题时显示的view
					showNoQues();
				} else {// 有题
					showCatelog();
				}
				if (catelogRefreshCompleteCallback != null) {
					// The loaded book travels to the listener under the CatelogItem.EXAM_EBOOK
					// key.
					CatelogItem item = new CatelogItem();
					item.set(CatelogItem.EXAM_EBOOK, ebook);
					catelogRefreshCompleteCallback
							.onCatelogRefreshComplete(item);
				}
				break;
			}
		};
	};
	private ExamEbook ebook;
	private String uid;
	private ExamBookCatalogAdapter adapter;
	private ExamMyQuesService ems;
	private String ebookID;
	private static final int GET_EBOOK_COMPLETE = 10;
	@ViewID(R.id.exam_no_ques)
	RelativeLayout exam_no_ques;
	@ViewID(R.id.exam_catalog_list)
	ExpandableListView exam_catalog_list;

	public ExamCatelogList(Context context) {
		super(context);
		init();
	}

	private void init() {
		ems = new ExamMyQuesService(mContext);
	}

	@Override
	protected View initView(Context context) {
		return inject(context);
	}

	/**
	 * Only stores the id. It takes effect on the next refresh.
	 */
	public void setEookID(String ebookID) {
		this.ebookID = ebookID;
	}

	public void refresh() {
		// The user id and book are written by this thread and read by the handler once
		// GET_EBOOK_COMPLETE arrives.
		new Thread() {
			public void run() {
				uid = Preference.getInstance().readUID();
				ebook = ems.getExamBook(uid, ebookID);
				handler.obtainMessage(GET_EBOOK_COMPLETE).sendToTarget();
			};
		}.start();
	}

	public void showCatelog() {
		visble(exam_catalog_list);
		gone(exam_no_ques);
	}

	public void showNoQues() {
		invisble(exam_catalog_list);
		visble(exam_no_ques);
	}

	private CatelogRefreshCompleteCallback catelogRefreshCompleteCallback;

	public void setCatelogRefreshCompleteCallback(
			CatelogRefreshCompleteCallback catelogRefreshCompleteCallback) {
		this.catelogRefreshCompleteCallback = catelogRefreshCompleteCallback;
	}

	/**
	 * Map-backed holder that accepts a single key. set ignores any other key, and get returns null
	 * for it.
	 */
	public final class CatelogItem extends Item<ExamEbook> {
		private static final long serialVersionUID = 4653055977251929734L;
		public static final String EXAM_EBOOK = "examEbook";

		public CatelogItem() {
			super();
			map = new HashMap<String, ExamEbook>();
		}

		@Override
		public void set(String className, ExamEbook instance) {
			if (EXAM_EBOOK.equals(className)) {
				map.put(className, instance);
			}
		}

		@Override
		public ExamEbook get(String className) {
			if (EXAM_EBOOK.equals(className)) {
				return map.get(className);
			} else {
				return null;
			}
		}
	}
}
