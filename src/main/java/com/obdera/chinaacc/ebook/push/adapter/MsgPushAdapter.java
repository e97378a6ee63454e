/*
 * Feeds a ListView with push messages, where each row shows a message title and a relative time
 * built by getCreateAt from the message's stored update time. The adapter holds the caller's list
 * by reference, so rows show that list's current contents once notifyDataSetChanged is called.
 * Rows are inflated from the layout id passed to the constructor and reuse a MsgItem holder kept
 * in the view tag.
 */
package com.obdera.chinaacc.ebook.push.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.push.entity.PushMsg;
import com.obdera.lib.utils.DateUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MsgPushAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private int item;
	private List<PushMsg> msgs;

	public MsgPushAdapter(Context context, int item, List<PushMsg> msgs) {
		inflater = LayoutInflater.from(context);
		this.item = item;
		this.msgs = msgs;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return msgs.size();
	}

	@Override
	public PushMsg getItem(int position) {
		// A position at or past the end gives null here and 0 from getItemId rather than an
		// exception.
		return (position < msgs.size() ? msgs.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		return (position < msgs.size() ? position : 0);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PushMsg msg = msgs.get(position);
		View view = convertView;
		MsgItem msgItem = null;
		if (view == null) {
			view = inflater.inflate(item, null);
		}
		// A recycled view whose tag is not a MsgItem gets a new holder, and its tag is replaced.
		if (view.getTag() instanceof MsgItem) {
			msgItem = (MsgItem) view.getTag();
		}
		if (msgItem == null) {
			msgItem = new MsgItem();
			view.setTag(msgItem);
			msgItem.titleTextView = (TextView) view.findViewById(R.id.nameTextView);
			msgItem.timeTextView = (TextView) view.findViewById(R.id.timeTextView);
		}
		msgItem.titleTextView.setText(msg.getTitle());
		// The stored update time string is parsed by DateUtil.getDate before it is turned into
		// relative text.
		Date date = DateUtil.getDate(msg.getUpdateTime());
		msgItem.timeTextView.setText(getCreateAt(date));
		return view;
	}

	final class MsgItem {
		public TextView titleTextView;
		public TextView timeTextView;
	}

	/**
	 * 将时间格式化为 "**分钟前","**小时前","**天前" 或日期
	 * 
	 * @param date
	 * @return
	 */
	public static String getCreateAt(Date date) {
		Calendar c = Calendar.getInstance();
		String result = "1分钟前";
		// 判断是否是一年前
		if (c.get(Calendar.YEAR) - (date.getYear() + 1900) > 0) {
			result = DateUtil.getDateNoTime(date);
		}
		// 判断是否是一月前
		else if (c.get(Calendar.MONTH) - date.getMonth() > 0) {
			result = DateUtil.getDateNoTime(date);

		}
		// 判断是否是一天前
		else if (c.get(Calendar.DAY_OF_MONTH) - date.getDate() > 0) {
			int day = c.get(Calendar.DAY_OF_MONTH) - date.getDate();
			result = day > 7 ? DateUtil.getDateNoTime(date) : day + "天前";
		}
		// 判断是否是一小时前
		else if (c.get(Calendar.HOUR_OF_DAY) - date.getHours() > 0) {
			int hour = c.get(Calendar.HOUR_OF_DAY) - date.getHours();
			result = hour + "小时前";
		}
		// 判断是否是分钟前
		else if (c.get(Calendar.MINUTE) - date.getMinutes() > 0) {
			int minute = c.get(Calendar.MINUTE) - date.getMinutes();
			result = minute + "分钟前";
		}
		return result;

	}

}
