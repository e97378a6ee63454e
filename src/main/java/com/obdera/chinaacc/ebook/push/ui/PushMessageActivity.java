/*
 * Shows the stored push messages in a list and marks them as read. Each onResume reloads every row
 * through MsgService. When rows exist, a new MsgPushAdapter is set on the list and
 * updatePushHistory then flags every row as read; otherwise a toast says there are no messages and
 * the list is cleared. fillData needs msgService from init and msgListView from findViews to be
 * set before onResume runs.
 */
package com.obdera.chinaacc.ebook.push.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.ui.AppBaseActivity;
import com.obdera.chinaacc.ebook.push.adapter.MsgPushAdapter;
import com.obdera.chinaacc.ebook.push.entity.PushMsg;
import com.obdera.chinaacc.ebook.push.service.MsgService;
import com.obdera.lib.widget.MyToast;

import java.util.ArrayList;
import java.util.List;

public class PushMessageActivity extends AppBaseActivity {
	private PushMessageActivity context;
	private ListView msgListView;
	private TextView head_title;
	private Button head_left;
	private MsgService msgService;
	private List<PushMsg> pushMsgs;
	private MsgPushAdapter msgAdapter;

	@Override
	protected void onResume() {
		super.onResume();
		fillData();
	}

	private void updateMsgGrid() {
		// A new adapter is built each time because selectPushMsgs returns a new list rather than
		// filling the one an older adapter holds.
		msgAdapter = new MsgPushAdapter(context, R.layout.activity_push_message_item, pushMsgs);
		msgListView.setAdapter(msgAdapter);
		try {
			// Marking runs after the adapter is attached, so the rows on screen were read before
			// they were flagged as read.
			msgService.updatePushHistory();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void fillData() {
		pushMsgs = msgService.selectPushMsgs();
		if (pushMsgs != null && pushMsgs.size() > 0) {
			updateMsgGrid();
		} else {
			MyToast.showAtCenter(context, "没有系统消息");
			// Clearing the adapter removes rows left over from an earlier resume.
			msgListView.setAdapter(null);
		}

	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_push_message);
	}

	@Override
	protected void init() {
		context = this;
		msgService = new MsgService(context);
		pushMsgs = new ArrayList<PushMsg>();
	}

	@Override
	protected void findViews() {
		msgListView = (ListView) findViewById(R.id.msgListView);
		head_left = (Button) findViewById(R.id.head_left);
		head_title = (TextView) findViewById(R.id.head_title);
		head_title.setText("消息");
	}

	@Override
	protected void setListeners() {
		head_left.setOnClickListener(this);

	}

	@Override
	protected void handleMessage() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left:
			this.finish();
			// The exit animation follows finish here, matching the back-key path in onBackPressed.
			context.overridePendingTransition(R.anim.activity_anim, R.anim.activity_right_in);
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		mContext.overridePendingTransition(R.anim.activity_anim, R.anim.activity_right_in);
	}

}
