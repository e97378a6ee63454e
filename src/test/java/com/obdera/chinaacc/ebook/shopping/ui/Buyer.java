/*
 * Gives a test user owned books by driving the app's own book-card flow. Shop.logIn registers the
 * user first. Then, for each id, StubServer gets a card for that one book and
 * BookCardValidateActivity validates it. The loop then polls the local shelf until the book
 * appears with a download address.
 */
package com.obdera.chinaacc.ebook.shopping.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.shelf.entity.Book;
import com.obdera.chinaacc.ebook.shelf.service.BookshelfService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** 测试里拥有图书的唯一途径：应用自己的购买路径 */
public final class Buyer {

	/**
	 * 注册 name 并登录，再逐本用图书卡开通 books：测试加一张只含这本书的卡，在图书卡验证页验证（阅读购买页的“图书卡”入口那样带上这本书），
	 * 应用随后同步已购图书（getUserOrderBook → 书架）并记下下载地址。返回 uid
	 */
	public static String logIn(String name, String... books) throws InterruptedException {
		String uid = Shop.logIn(name);
		BookshelfService shelf = new BookshelfService(RuntimeEnvironment.getApplication());
		for (String id : books) {
			// The code "BC-" + uid + "-" + id differs for every user and book, so repeated calls
			// never reuse a card.
			StubServer.start().addBookCard("BC-" + uid + "-" + id, id);
			Book book = new Book();
			book.setBookId(id);
			BookCardValidateActivity a = Robolectric.buildActivity(BookCardValidateActivity.class,
					new Intent().putExtra("book", book)).setup().get();
			((EditText) a.findViewById(R.id.et_input)).setText("BC-" + uid + "-" + id);
			a.findViewById(R.id.btn_validate).performClick();
			// Shop.until gives up after about ten seconds. The book must be on the shelf with
			// getDownLoadBook set, not merely listed.
			if (!Shop.until(() -> shelf.selectBookBuyManager(uid).stream()
					.anyMatch(b -> id.equals(b.getBookId()) && b.getDownLoadBook() != null))) {
				throw new AssertionError("book card did not open " + id);
			}
			// 验证成功后打开的结果页不留给调用的测试
			shadowOf(a).clearNextStartedActivities();
		}
		return uid;
	}
}
