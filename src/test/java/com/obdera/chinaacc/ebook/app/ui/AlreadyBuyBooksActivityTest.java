/*
 * Checks the my-books page of the main screen for a user who has bought two books. The test logs
 * the user in with both books through Buyer, opens MainActivity on the my-books page and reads the
 * first list row. It then clicks the shelf toggles and checks the bookshelf through
 * BookshelfService after each click. The login is cleared at the end so later tests start logged
 * out.
 */
package com.obdera.chinaacc.ebook.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.config.Preference;
import com.obdera.chinaacc.ebook.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.shelf.service.BookshelfService;
import com.obdera.chinaacc.ebook.shelf.ui.MainActivity;
import com.obdera.chinaacc.ebook.shopping.ui.Buyer;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * 我的书（主界面第4页）：列出用图书卡买下、同步到本机的已购图书和到期日，移出书架、再加入书架
 */
@RunWith(RobolectricTestRunner.class)
public class AlreadyBuyBooksActivityTest {

	/**
	 * Reads the text of one TextView inside a list row; the cast assumes the id belongs to a
	 * TextView.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsBoughtBooksAndTogglesShelf() throws Exception {
		// The application context is shared with the activity, so the database the test checks
		// here is the same one the page writes to.
		Context context = RuntimeEnvironment.getApplication();
		// 会计从业的用户买下该专业的两本书，书架同步时没有要推荐的书
		Preference.getInstance().writeMajorid("1");
		// The returned uid owns the bought books and is the key for every shelf check below.
		String uid = Buyer.logIn("core2-buy", "1001", "1002");
		BookshelfService shelf = new BookshelfService(context);

		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// The new intent switches the already started MainActivity to the my-books page; the main
		// looper is idled next so the work it posts runs before the list is read.
		c.newIntent(new Intent(context, MainActivity.class).putExtra(MainActivity.TARGET_NAME, MainActivity.ACT_MY_BOOK));
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) c.get().findViewById(R.id.lv_already_buy_books);
		// One row holds two books side by side, so two bought books give a count of 1.
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		// 新近的在前
		assertEquals("财经法规", text(row, R.id.tv_book_name_1));
		// 服务器开通一年
		assertEquals(LocalDate.now().plusYears(1) + "到期", text(row, R.id.tv_is_see_over1));
		assertEquals("会计基础", text(row, R.id.tv_book_name_2));
		// Both books start on the shelf, so the first slot offers removal.
		assertEquals("- 移出书架", text(row, R.id.tv_book_state_1));

		// Removing both books leaves the shelf empty, and isNollBookShelf then returns false; as
		// used here, true means the shelf has books.
		row.findViewById(R.id.tv_book_state_1).performClick();
		row.findViewById(R.id.tv_book_state_2).performClick();
		assertFalse(shelf.isNollBookShelf(uid));
		// A fresh view is taken because the old row object is not assumed to pick up the new
		// label.
		row = list.getAdapter().getView(0, null, list);
		assertEquals("+ 加入书架", text(row, R.id.tv_book_state_1));

		// Adding back only the first slot puts exactly one book on the shelf, and its id 1002
		// shows that the newest book, 财经法规, is 1002.
		row.findViewById(R.id.tv_book_state_1).performClick();
		assertTrue(shelf.isNollBookShelf(uid));
		assertEquals("1002", shelf.selectBookShelf(uid).get(0).getBookId());
		// The login state is static, so it is reset here or it would leak into other tests.
		PageExtra.setLogin(false);
		PageExtra.setUid("");
	}
}
