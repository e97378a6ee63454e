/*
 * Supplies one ExamListView per question and sets it up with the question, its 1-based number, the
 * total count and the paper type. Besides normal view recycling, it keeps a position-keyed cache
 * of soft references, so each position gets back its own view while memory allows. A new view is
 * inflated when the garbage collector has cleared one. releaseCache sets the map to null, so it
 * belongs after the last getView call.
 */
package com.obdera.chinaacc.ebook.exam.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.exam.entity.QuestionBean;
import com.obdera.chinaacc.ebook.exam.view.ExamListView;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 试题列表
 */
public class PaperAdapter extends BaseAdapter {

	private Context context;
	private List<QuestionBean> questions;
	private int type;
	/** View缓存 */
	private Map<Integer, SoftReference<View>> viewCache;

	@SuppressLint("UseSparseArrays")
	public PaperAdapter(Context context, List<QuestionBean> cds, int type) {
		this.context = context;
		this.questions = cds;
		this.type = type;
		viewCache = new HashMap<Integer, SoftReference<View>>();
	}

	@Override
	public int getCount() {
		return questions.size();
	}

	@Override
	public Object getItem(int position) {
		return questions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SoftReference<View> sr;
		// A recycled view that is passed in is reused directly, and the cache is not consulted.
		if (convertView == null) {
			sr = viewCache.get(position);
			if (sr != null) {
				convertView = sr.get();
				// The soft reference was cleared under memory pressure, so a fresh view is
				// inflated and replaces the stale entry.
				if (convertView == null) {
					convertView = View.inflate(context,
							R.layout.examlistview, null);
					viewCache.put(position, new SoftReference<View>(
							convertView));
				}
			} else {
				convertView = View.inflate(context, R.layout.examlistview,
						null);
				viewCache.put(position, new SoftReference<View>(convertView));
			}
		}
		QuestionBean bean = questions.get(position);
		// The cast requires the root of the examlistview layout to be an ExamListView. Adding 1
		// makes numbering 1-based: position 0 of 20 questions is set up as question 1 of 20.
		ExamListView lv = (ExamListView) convertView;
		lv.setUpView(bean, position + 1, questions.size(), type);
		return lv;
	}

	public void releaseCache() {
		viewCache.clear();
		viewCache = null;
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// Null observers are ignored, and any other observer is passed to BaseAdapter.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}
}
