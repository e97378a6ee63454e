/*
 * Shared helpers for the exam UI tests. They poll the main looper until a condition holds, find
 * the visible fragment of a given type in MainActivity, and register and log in a user who has
 * bought books.
 */
package com.obdera.chinaacc.ebook.exam.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obdera.chinaacc.ebook.shopping.ui.Buyer;

import java.util.function.BooleanSupplier;

/** 习题测试共用：等主线程、在替代服务器上注册并登录一个买了书的用户 */
final class Exam {

	/** 等到条件成立（最多10秒），期间主线程处理消息 */
	static boolean until(BooleanSupplier done) throws InterruptedException {
		// 500 rounds of a 20 ms sleep bound the wait at about 10 s; each round idles the main
		// looper so posted work and callbacks run.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The condition is checked once more so a timeout returns false instead of throwing.
		return done.getAsBoolean();
	}

	/** 主界面里某一类的 Fragment（显示着的那个） */
	static <T> T fragment(com.obdera.chinaacc.ebook.shelf.ui.MainActivity main, Class<T> type) {
		// Idling first runs any pending fragment transactions before the fragments are scanned.
		shadowOf(Looper.getMainLooper()).idle();
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
			// Returns the first matching fragment that is not hidden, or null when none matches.
			if (type.isInstance(f) && !f.isHidden()) {
				return type.cast(f);
			}
		}
		return null;
	}

	/** 注册 name 并登录，用应用的购买路径（图书卡）买下 boughtBooks，返回 uid */
	static String logIn(String name, String... boughtBooks) throws InterruptedException {
		return Buyer.logIn(name, boughtBooks);
	}
}
