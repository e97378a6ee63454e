/*
 * Tests the push message flow end to end. push builds a JPush-style broadcast; the app's receiver
 * runs the command named by the extra's action and stores the message, and MsgActivity lists the
 * history from JPushHistoryContentProvider. The tests check what each action starts (a web URL,
 * DownLoadDailog, the launch activity or a toast) and when a message is stored or only executed.
 * They also check how the list refreshes, orders its rows, and runs or deletes a row from its
 * context menu.
 */
package com.obdera.frame.jpush.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.jpush.JPushHistoryContentProvider;
import com.obdera.chinaacc.ebook.jpush.MsgActivity;
import com.obdera.frame.jpush.update.DownLoadDailog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MessageReceiverTest {

	private Intent push(String action, String title, String extra) {
		Intent intent = new Intent(action);
		// Limiting the intent to the app's package makes it reach only this app's receivers.
		intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		intent.putExtra(JPushInterface.EXTRA_TITLE, title);
		intent.putExtra(JPushInterface.EXTRA_MESSAGE, "内容 " + title);
		// The message id and body are both derived from the title, so each title gives a distinct
		// message.
		intent.putExtra(JPushInterface.EXTRA_MSG_ID, "m-" + title);
		// The extra is JSON whose data field is itself a JSON string, which is why the tests
		// double their escaping.
		intent.putExtra(JPushInterface.EXTRA_EXTRA, extra);
		return intent;
	}

	private int historyCount(Application app) {
		// Counts every stored row through the provider URI and closes the cursor after reading.
		Cursor c = app.getContentResolver().query(JPushHistoryContentProvider.URI_JPUSH_HISTORY,
				null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/** 自定义消息：按 action 找到命令执行（web 打开网址），存进历史，消息页列出它；点一行再执行一次 */
	@Test
	public void customMessageRunsCommandAndLandsInHistoryAndMessagesScreen() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(push(JPushInterface.ACTION_MESSAGE_RECEIVED, "新版教材",
				"{\"action\":\"web\",\"data\":\"{\\\"url\\\":\\\"http://127.0.0.1:18080/portal/news.html\\\"}\"}"));
		shadowOf(Looper.getMainLooper()).idle();

		// The shadow keeps started intents in a queue, and each getNextStartedActivity call takes
		// the next one.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("http://127.0.0.1:18080/portal/news.html", started.getDataString());
		assertEquals(1, historyCount(app));

		ActivityController<MsgActivity> controller = Robolectric.buildActivity(MsgActivity.class).setup();
		MsgActivity activity = controller.get();
		ListView list = activity.getListView();
		// The first message is already in the history, so the freshly opened list has one row.
		assertEquals(1, list.getAdapter().getCount());
		// 新消息到达时列表自己刷新
		app.sendBroadcast(push(JPushInterface.ACTION_MESSAGE_RECEIVED, "更新", 
				"{\"action\":\"update\",\"data\":\"{\\\"url\\\":\\\"http://127.0.0.1:18080/portal/app.apk\\\",\\\"title\\\":\\\"t\\\",\\\"msg\\\":\\\"有新版本\\\"}\"}"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent update = shadowOf(app).getNextStartedActivity();
		assertEquals(DownLoadDailog.class.getName(), update.getComponent().getClassName());
		assertEquals("http://127.0.0.1:18080/portal/app.apk", update.getStringExtra("NOTIFICATION_URI"));
		// The second message arrived while MsgActivity was open, and its list grew to two without
		// being reopened.
		assertEquals(2, list.getAdapter().getCount());

		// Measuring and laying out makes the ListView create its row views, so getChildAt can
		// return them.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		// 最新的在最上面
		TextView title = (TextView) list.getChildAt(0).findViewById(R.id.title);
		assertEquals("更新", title.getText().toString());
		// Row 1 is the older web message, and clicking it starts its URL again.
		shadowOf(list).performItemClick(1);
		Intent again = shadowOf(app).getNextStartedActivity();
		assertEquals("http://127.0.0.1:18080/portal/news.html", again.getDataString());
		controller.pause().stop().destroy();
	}

	/** 通知到达只存不执行；用户点开通知只执行不再存 */
	@Test
	public void notificationIsSavedOnArrivalAndExecutedWhenOpened() {
		Application app = RuntimeEnvironment.getApplication();
		String extra = "{\"action\":\"web\",\"data\":\"{\\\"url\\\":\\\"http://127.0.0.1:18080/portal/a.html\\\"}\"}";
		app.sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "通知", extra));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(1, historyCount(app));

		app.sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_OPENED, "通知", extra));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://127.0.0.1:18080/portal/a.html",
				shadowOf(app).getNextStartedActivity().getDataString());
		assertEquals(1, historyCount(app));
	}

	/** 打开应用的消息到达即启动应用；消息页长按一行：“执行”运行它的命令（test 命令弹出内容），“删除”按 _id 删掉并刷新 */
	@Test
	public void openAppStartsTheAppAndContextMenuRunsOrDeletesAMessage() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(push(JPushInterface.ACTION_MESSAGE_RECEIVED, "打开", "{\"action\":\"openapp\",\"data\":\"\"}"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent launch = shadowOf(app).getNextStartedActivity();
		// The started component must be the package's launch activity.
		assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(),
				launch.getComponent());
		app.sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "测试",
				"{\"action\":\"test\",\"data\":\"{\\\"name\\\":\\\"张三\\\",\\\"age\\\":20}\"}"));
		shadowOf(Looper.getMainLooper()).idle();

		MsgActivity activity = Robolectric.buildActivity(MsgActivity.class).setup().get();
		ListView list = activity.getListView();
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		// 第一行是最新的“测试”：执行
		chooseFromContextMenu(list, 0, 0);
		// The test command shows the name and age fields of its data in a toast.
		assertEquals("name is 张三,age is 20", ShadowToast.getTextOfLatestToast());
		// 第二行“打开”：删除
		chooseFromContextMenu(list, 1, 1);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// Two messages were stored, openapp and test; deleting one leaves 1, both in the provider
		// and in the list.
		assertEquals(1, historyCount(app));
		assertEquals(1, list.getAdapter().getCount());
	}

	/** 长按第 row 行，在弹出的菜单里点第 item 项（menu_msg：执行、删除） */
	private void chooseFromContextMenu(ListView list, int row, int item) {
		// The context menu for the row appears as a dialog that ShadowDialog records; idling lets
		// it show before the cast below.
		list.showContextMenuForChild(list.getChildAt(row));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(menu.getListView()).performItemClick(item);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
