/*
 * Checks what the application sets up at start. This covers the config Properties that BaseConfig
 * loads, the command class that CommandFactory maps a push action to, and the ActivityManager
 * stack that AppBaseActivity instances join on create.
 */
package com.obdera.frame.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obdera.chinaacc.ebook.app.ui.AppBaseActivity;
import com.obdera.frame.config.BaseConfig;
import com.obdera.frame.jpush.core.CommandFactory;
import com.obdera.frame.jpush.impl.UpdateCommand;

import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

	/** 应用启动后配置文件已读入：接口地址和推送action对应的命令类 */
	@Test
	public void settingsAssetIsReadAtStart() {
		Properties p = BaseConfig.getInstance().getConfig();
		assertEquals("http://127.0.0.1:18080/member", p.getProperty("memberapi"));
		assertEquals("content://com.obdera.chinaacc.ebook.jpush.history",
				p.getProperty("URI_JPUSH_HISTORY"));
		// The action "update" with an empty JSON body must give an UpdateCommand.
		assertTrue(CommandFactory.getInstance("update", "{}") instanceof UpdateCommand);
	}

	/** 创建的Activity进入管理栈，退出登录时popAllActivity全部关闭 */
	@Test
	public void activityManagerPopsAll() {
		Activity a = Robolectric.buildActivity(AppBaseActivity.class).create().get();
		Activity b = Robolectric.buildActivity(AppBaseActivity.class).create().get();
		ActivityManager manager = BaseApplication.getInstance().getActivityManager();
		// Exactly two are expected, so no other activity may be on the stack when this test
		// starts.
		assertEquals(2, manager.getActivitySize());

		// popAllActivity empties the stack and finishes every activity that was on it.
		manager.popAllActivity();
		assertEquals(0, manager.getActivitySize());
		assertTrue(a.isFinishing());
		assertTrue(b.isFinishing());
	}
}
