/*
 * Tests the book shop flow against the stub server. The shop home lists majors from the local
 * major table, and a major opens the book list, whose pager has one tab per stored major and
 * starts on the chosen one. Rows loaded from the server offer add-to-cart, details and try-read.
 * The row helper searches every pager page's list for a book name, so tests need not know which
 * page holds it. A second test shows the list still opens with zero tabs when no majors are
 * stored.
 */
package com.obdera.chinaacc.ebook.shopping.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.service.MajorService;
import com.obdera.chinaacc.ebook.read.ui.ReadActivity;
import com.obdera.chinaacc.ebook.shelf.entity.Book;
import com.obdera.chinaacc.ebook.shopping.service.HasSelectedService;
import com.obdera.chinaacc.ebook.view.viewPageindicator.TabPageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 书城：专业列表进入图书列表，每个专业一个页签；列表从替代服务器取书，加入购物车、看详情、试读
 */
@RunWith(RobolectricTestRunner.class)
public class BookListActivityTest {

	/** 图书列表（各页签）里名为 name 的一行 */
	private static View row(BookListActivity activity, String name) {
		// Only pages the ViewPager has already created as children are searched, so a book on a
		// page not yet built is not found.
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) activity.findViewById(R.id.pager);
		for (int p = 0; p < pager.getChildCount(); p++) {
			ListView list = (ListView) pager.getChildAt(p).findViewById(R.id.lv_book);
			// A page without lv_book is skipped through the null check.
			for (int i = 0; list != null && i < list.getChildCount(); i++) {
				TextView t = (TextView) list.getChildAt(i).findViewById(R.id.tv_bookName);
				if (t != null && name.equals(t.getText().toString())) {
					return list.getChildAt(i);
				}
			}
		}
		// null means not found yet; callers poll on it.
		return null;
	}

	@Test
	public void majorsThenBooksOfAMajor() throws Exception {
		Shop.logIn("shoplist");
		Shop.majors();
		// Emptying the selected-books table lets the cart count below read 1 after one add.
		new HasSelectedService(org.robolectric.RuntimeEnvironment.getApplication()).deleteHasSelect();

		// 书城首页：本地专业表的专业，点第二个进入图书列表
		BookShopActivity shop = Robolectric.buildActivity(BookShopActivity.class).setup().get();
		ListView majors = (ListView) shop.findViewById(R.id.el_major);
		// Waits for the three major rows to be filled.
		assertTrue(Shop.until(() -> majors.getChildCount() == 3));
		majors.getChildAt(1).findViewById(R.id.shop_major_lay).performClick();
		Intent next = shadowOf(shop).getNextStartedActivity();
		assertEquals(BookListActivity.class.getName(), next.getComponent().getClassName());
		// The second major row passes classID 2.
		assertEquals("2", next.getStringExtra("classID"));

		// 图书列表：三个页签，打开的是所选专业（初级职称），列表里是它的书
		BookListActivity list = Robolectric.buildActivity(BookListActivity.class, next).setup().get();
		TabPageIndicator tabs = (TabPageIndicator) list.findViewById(R.id.indicator);
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) list.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		// Item 1 matches the second major picked on the shop page.
		assertEquals(1, pager.getCurrentItem());
		assertTrue(tabs.getChildCount() > 0);
		assertTrue(Shop.until(() -> row(list, "初级会计实务") != null));
		View row = row(list, "初级会计实务");

		// 加入购物车：800毫秒后写入，购物车图标上的数目变为1
		row.findViewById(R.id.bt_putShoppingCar).performClick();
		// The add is written 800 ms after the click, so the looper clock is advanced 900 ms to run
		// it.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(900));
		assertEquals("1", ((TextView) list.findViewById(R.id.shopping_cart_book_count)).getText().toString());
		list.findViewById(R.id.shopping_cart_iv).performClick();
		assertEquals(HasSelectedActivity.class.getName(),
				shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		// 封面进入详情，试读进入阅读（未购买）
		row(list, "初级会计实务").findViewById(R.id.root_view).performClick();
		Intent details = shadowOf(list).getNextStartedActivity();
		assertEquals(BookDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("2001", ((Book) details.getSerializableExtra("book")).getBookId());
		row(list, "初级会计实务").findViewById(R.id.bt_tryRead).performClick();
		Intent read = shadowOf(list).getNextStartedActivity();
		assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
		assertEquals("2001", read.getStringExtra("bookId"));
		assertEquals(false, read.getBooleanExtra("isBuy", true));
	}

	/** 本地还没有专业（引导页未写入）：图书列表照样打开，没有页签 */
	@Test
	public void opensWithoutStoredMajors() throws Exception {
		Shop.logIn("shopnomajor");
		// With all majors deleted and no classID extra, the pager adapter has zero pages, yet the
		// activity still starts.
		new MajorService(org.robolectric.RuntimeEnvironment.getApplication()).deleteAllMajor();
		BookListActivity list = Robolectric.buildActivity(BookListActivity.class).setup().get();
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) list.findViewById(R.id.pager);
		assertEquals(0, pager.getAdapter().getCount());
	}
}
