/*
 * Tests the book details page for book 1001 against the stub server. Details, comments and similar
 * books arrive asynchronously. In the catalogue tab, loaded from the server, free chapters open
 * the reader and the rest open the buy page. Try-read starts the reader as not bought, a similar
 * book restarts the details page for itself, and the long description toggles its height. Each
 * test logs in a fresh user through open, which builds the page from a Book extra and waits for
 * the first comment row to turn visible as the sign that the server reply was applied.
 */
package com.obdera.chinaacc.ebook.shopping.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.ui.ReadBuyActivity;
import com.obdera.chinaacc.ebook.read.ui.ReadActivity;
import com.obdera.chinaacc.ebook.shelf.entity.Book;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 图书详情：替代服务器的详情、两条评论、两本相似图书；目录页签（服务器的目录）里免费章节去阅读，其余去购买；试读不算已购
 */
@RunWith(RobolectricTestRunner.class)
public class BookDetailsActivityTest {

	private static String text(BookDetailsActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** 登录 name，打开 1001 的详情，等到服务器的详情和评论 */
	private static BookDetailsActivity open(String name) throws InterruptedException {
		Shop.logIn(name);
		Shop.sdCard();
		Book book = new Book();
		book.setBookId("1001");
		book.setBookName("会计基础");
		book.setBookMajorId("1");
		// Only id, name and major id are set; everything else on the page comes from the server.
		Intent start = new Intent().putExtra("book", book);
		BookDetailsActivity a = Robolectric.buildActivity(BookDetailsActivity.class, start).setup().get();
		assertTrue(Shop.until(() -> a.findViewById(R.id.comment1_rl).getVisibility() == View.VISIBLE));
		return a;
	}

	@Test
	public void detailsCommentsSimilarCatalogAndTryRead() throws Exception {
		BookDetailsActivity a = open("shopdetail");
		assertEquals("reader01 发表了评论", text(a, R.id.user0_name));
		assertEquals("例题可以再多一些。", text(a, R.id.user1_comment));
		assertEquals("财经法规", text(a, R.id.alike_book0_name));
		assertEquals("初级会计实务", text(a, R.id.alike_book1_name));

		// 目录页签：卷、三章；第一章免费试读，打开阅读（第0页，未购买），第二章去购买
		a.findViewById(R.id.book_catl).performClick();
		ExpandableListView catalog = (ExpandableListView) a.findViewById(R.id.book_detail_catalog_list);
		// The adapter exists only after the catalogue loads, so the test polls until it reports 4
		// groups.
		assertTrue(Shop.until(() -> catalog.getExpandableListAdapter() != null
				&& catalog.getExpandableListAdapter().getGroupCount() == 4));
		assertEquals(View.VISIBLE, a.findViewById(R.id.expandlistview_fl).getVisibility());
		catalog.expandGroup(1);
		// Children are addressed by packed group and child and turned into a flat list index,
		// which counts only children of expanded groups; that is why each group is expanded first.
		int free = catalog.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1));
		catalog.performItemClick(null, free, 0);
		Intent read = shadowOf(a).getNextStartedActivity();
		assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
		// Child 1 of group 1 opens the reader at pageIndex 1; the -1 and true defaults make a
		// missing extra fail the checks.
		assertEquals(1, read.getIntExtra("pageIndex", -1));
		assertFalse(read.getBooleanExtra("isBuy", true));
		catalog.expandGroup(2);
		int paid = catalog.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 0));
		catalog.performItemClick(null, paid, 0);
		Intent buy = shadowOf(a).getNextStartedActivity();
		assertEquals(ReadBuyActivity.class.getName(), buy.getComponent().getClassName());
		// Child 0 of group 2 is not free, so the buy page starts with the book id.
		assertEquals("1001", buy.getStringExtra("bookid"));

		// 试读
		a.findViewById(R.id.bt_tryRead).performClick();
		// Try-read passes bookId instead of a page index, again as not bought.
		read = shadowOf(a).getNextStartedActivity();
		assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
		assertEquals("1001", read.getStringExtra("bookId"));
		assertFalse(read.getBooleanExtra("isBuy", true));
	}

	/** 相似图书看得见，点一本换成它的详情 */
	@Test
	public void similarBookOpensItsDetails() throws Exception {
		BookDetailsActivity a = open("shopalike");
		assertTrue(a.findViewById(R.id.alike1_ll).isShown());
		// isShown requires the view and all its ancestors to be visible; alike1_ll is the second
		// similar book.
		a.findViewById(R.id.alike1_ll).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(BookDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("初级会计实务", ((Book) next.getSerializableExtra("book")).getBookName());
		// The other book's details replace this page, so this page finishes.
		assertTrue(a.isFinishing());
	}

	/** 简介长于六行：“全部”第一次点就展开（变高），再点收起 */
	@Test
	public void descriptionToggleExpandsThenCollapses() throws Exception {
		BookDetailsActivity a = open("shopdesc");
		TextView desc = (TextView) a.findViewById(R.id.book_detail_desc);
		// Height before the toggle is the collapsed baseline.
		int collapsed = desc.getHeight();
		a.findViewById(R.id.book_detail_open_desc_all).performClick();
		// Draining the main looper applies the toggle's layout change before the height is
		// measured.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("收起", text(a, R.id.book_detail_open_desc_all));
		assertTrue(desc.getLineCount() > 6);
		assertTrue(desc.getHeight() > collapsed);
		a.findViewById(R.id.book_detail_open_desc_all).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("全部", text(a, R.id.book_detail_open_desc_all));
		// Collapsing returns exactly to the first height.
		assertEquals(collapsed, desc.getHeight());
	}
}
