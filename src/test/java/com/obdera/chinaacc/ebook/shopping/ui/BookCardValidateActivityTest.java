/*
 * Covers book-card validation with the stub server. A valid card leads to the book selection page,
 * which lists the card's books that are not yet on the shelf. Choosing one returns a result to the
 * validation page, which opens the result page and syncs the book to the shelf. An invalid card
 * goes straight to a failure result. Helpers type a card number and click, wait for the next
 * started activity, and build the selection page from that intent until its list shows the
 * expected number of rows.
 */
package com.obdera.chinaacc.ebook.shopping.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.shelf.service.BookshelfService;
import com.obdera.chinaacc.ebook.shelf.ui.MainActivity;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * 图书卡验证：卡上的书（书架上已有的除外）供选择，选一本开通并同步到书架，结果页去书架；无效的卡到失败页，重试关闭它
 */
@RunWith(RobolectricTestRunner.class)
public class BookCardValidateActivityTest {

	/** 输入卡号点验证，返回它接着打开的页面 */
	private static Intent validate(BookCardValidateActivity a, String card) throws InterruptedException {
		((EditText) a.findViewById(R.id.et_input)).setText(card);
		a.findViewById(R.id.btn_validate).performClick();
		return next(a);
	}

	/** 等 a 打开下一个页面 */
	private static Intent next(Activity a) throws InterruptedException {
		AtomicReference<Intent> next = new AtomicReference<Intent>();
		// getNextStartedActivity removes what it returns, so updateAndGet keeps the first non-null
		// intent across polls instead of asking again and losing it.
		Shop.until(() -> next.updateAndGet(i -> i != null ? i : shadowOf(a).getNextStartedActivity()) != null);
		return next.get();
	}

	/** 选书页：各行的书名 */
	private static SelectBookActivity select(Intent i, int rows) throws InterruptedException {
		assertEquals(SelectBookActivity.class.getName(), i.getComponent().getClassName());
		SelectBookActivity s = Robolectric.buildActivity(SelectBookActivity.class, i).setup().get();
		ListView list = (ListView) s.findViewById(R.id.lv_select_book);
		// Rows arrive asynchronously, so the count is polled; Shop.until's result is asserted so a
		// timeout fails here.
		assertTrue(Shop.until(() -> list.getChildCount() == rows));
		return s;
	}

	@Test
	public void cardOpensAChosenBook() throws Exception {
		String uid = Shop.logIn("shopcard");
		// The card carries books 1001 and 1002; the user is logged in first so the shelf filter
		// has a uid.
		StubServer.start().addBookCard("BC-1001", "1001", "1002");
		BookCardValidateActivity a = Robolectric.buildActivity(BookCardValidateActivity.class).setup().get();
		SelectBookActivity s = select(validate(a, "BC-1001"), 2);
		ListView list = (ListView) s.findViewById(R.id.lv_select_book);
		assertEquals("会计基础", ((TextView) list.getChildAt(0).findViewById(R.id.tv_select_book_name)).getText());
		// Clicking the first row sets the selection result and finishes the page.
		list.getChildAt(0).performClick();
		assertTrue(s.isFinishing());
		// The selection page's result intent is delivered by hand as the answer to the request the
		// validation page started.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(s).getResultIntent());

		Intent result = next(a);
		assertEquals(ValidateResultActivity.class.getName(), result.getComponent().getClassName());
		// The shelf sync finishes after the result page starts, so it is polled.
		assertTrue(Shop.until(() -> new BookshelfService(RuntimeEnvironment.getApplication()).selectBookShop(uid, "1001")));
		ValidateResultActivity r = Robolectric.buildActivity(ValidateResultActivity.class, result).setup().get();
		assertEquals("去书架", ((TextView) r.findViewById(R.id.btn_retry)).getText());
		r.findViewById(R.id.btn_retry).performClick();
		Intent shelf = shadowOf(r).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), shelf.getComponent().getClassName());
		// After success the result button starts the main screen with target 1.
		assertEquals(1, shelf.getIntExtra("target_name", 0));

		// 另一张卡上的书，书架上已有的不再列出
		StubServer.start().addBookCard("BC-MORE", "1001", "1002");
		BookCardValidateActivity again = Robolectric.buildActivity(BookCardValidateActivity.class).setup().get();
		select(validate(again, "BC-MORE"), 1);
	}

	@Test
	public void invalidCardShowsFailure() throws Exception {
		// This test adds no card, so the number entered is unknown to the server.
		Shop.logIn("shopcard2");
		BookCardValidateActivity a = Robolectric.buildActivity(BookCardValidateActivity.class).setup().get();
		Intent result = validate(a, "NO-SUCH-CARD");
		assertEquals(ValidateResultActivity.class.getName(), result.getComponent().getClassName());
		ValidateResultActivity r = Robolectric.buildActivity(ValidateResultActivity.class, result).setup().get();
		assertEquals("验证失败", ((TextView) r.findViewById(R.id.tv_validate_desc1)).getText());
		assertEquals("图书卡无效", ((TextView) r.findViewById(R.id.tv_validate_desc2)).getText());
		r.findViewById(R.id.btn_retry).performClick();
		// On failure the same button only closes the result page.
		assertTrue(r.isFinishing());
	}
}
