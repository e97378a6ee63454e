package com.obdera.chinaacc.ebook.exam.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;

import com.obdera.chinaacc.ebook.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.shelf.service.BookshelfService;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.app.RegisterRequest;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** 习题测试共用：等主线程、在替代服务器上注册并登录一个买了书的用户 */
final class Exam {

	/** 等到条件成立（最多10秒），期间主线程处理消息 */
	static boolean until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return done.getAsBoolean();
	}

	/** 主界面里某一类的 Fragment（显示着的那个） */
	static <T> T fragment(com.obdera.chinaacc.ebook.shelf.ui.MainActivity main, Class<T> type) {
		shadowOf(Looper.getMainLooper()).idle();
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f) && !f.isHidden()) {
				return type.cast(f);
			}
		}
		return null;
	}

	/** 注册 name 并记为已登录（与注册成功时相同），书架上记下已购的书，返回 uid */
	static String logIn(String name, String... boughtBooks) throws InterruptedException {
		StubServer.start();
		AtomicReference<ContentValues> reg = new AtomicReference<ContentValues>();
		BaseApplication.getInstance().getRequestQueue().add(new RegisterRequest(RuntimeEnvironment.getApplication(),
				name, "secret1", "测试", "", null, reg::set));
		until(() -> reg.get() != null);
		PageExtra.setUid(reg.get().getAsString("uid"));
		PageExtra.setUserName(name);
		PageExtra.setSid(reg.get().getAsString("sid"));
		PageExtra.setLogin(true);
		for (String book : boughtBooks) {
			new BookshelfService(RuntimeEnvironment.getApplication()).insertBookShelf(1, PageExtra.getUid(), book,
					"2024-01-01", "2099-12-31");
		}
		return PageExtra.getUid();
	}
}
