/*
 * Helpers shared by the bookstore tests. until polls a condition while pumping the main looper.
 * logIn registers a user on StubServer through the app's request queue and stores the result in
 * PageExtra, as a login would. sdCard and majors prepare the directories and the major table that
 * other tests expect.
 */
package com.obdera.chinaacc.ebook.shopping.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Environment;
import android.os.Looper;

import com.obdera.chinaacc.ebook.app.entity.LeadMajor;
import com.obdera.chinaacc.ebook.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.app.service.MajorService;
import com.obdera.chinaacc.ebook.app.util.PathUtil;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.app.RegisterRequest;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** 书城测试共用：等主线程、注册并登录一个替代服务器上的用户、写入本地专业表 */
final class Shop {

	/** 等到条件成立（最多10秒），期间主线程处理消息 */
	static boolean until(BooleanSupplier done) throws InterruptedException {
		// Up to 500 rounds of 20 ms, about ten seconds in all. Each round idles the main looper so
		// that replies posted to the main thread get delivered.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checks once more after the loop, so a condition met in the last round still returns
		// true.
		return done.getAsBoolean();
	}

	/** 在替代服务器上注册 name 并记为已登录（与 RegisterActivity 注册成功时相同），返回 uid */
	static String logIn(String name) throws InterruptedException {
		StubServer.start();
		AtomicReference<ContentValues> reg = new AtomicReference<ContentValues>();
		BaseApplication.getInstance().getRequestQueue().add(new RegisterRequest(RuntimeEnvironment.getApplication(),
				name, "secret1", "测试", "", null, reg::set));
		until(() -> reg.get() != null);
		// uid and sid come from the register reply, and later code reads them from PageExtra.
		// These four setters must therefore run before opening any screen that needs a logged-in
		// user.
		PageExtra.setUid(reg.get().getAsString("uid"));
		PageExtra.setUserName(name);
		PageExtra.setSid(reg.get().getAsString("sid"));
		PageExtra.setLogin(true);
		return PageExtra.getUid();
	}

	/** 有SD卡：应用启动时（ModelApplication.initDirs）建好的书和试读目录 */
	static void sdCard() {
		File sd = Environment.getExternalStorageDirectory();
		new File(sd, PathUtil.getPathBook()).mkdirs();
		new File(sd, PathUtil.getPathTryBook()).mkdirs();
	}

	/** 本地专业表：与替代服务器 getClassType 的专业相同（引导页 LeadMajorActivity 写入的那样） */
	static void majors() {
		MajorService service = new MajorService(RuntimeEnvironment.getApplication());
		service.deleteAllMajor();
		String[][] rows = { { "1", "会计从业" }, { "2", "初级职称" }, { "3", "中级职称" } };
		for (int i = 0; i < rows.length; i++) {
			LeadMajor m = new LeadMajor();
			m.setMajorId(rows[i][0]);
			m.setMajorName(rows[i][1]);
			m.setMajorColor("#3D9BE9");
			// Sequence numbers run 1, 2, 3 in row order.
			m.setMajorSeqence(i + 1);
			service.insertMajor(m);
		}
	}
}
