/*
 * Checks the read-or-buy page: it shows the book's name and price, the verify button opens the
 * book card check with the book attached, the buy button puts the book in the cart and opens the
 * cart, and a page opened without a book shows an error toast. The book is passed as a
 * serializable extra, and the cart state is read through HasSelectedService.
 */
package com.obdera.chinaacc.ebook.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.shelf.entity.Book;
import com.obdera.chinaacc.ebook.shopping.service.HasSelectedService;
import com.obdera.chinaacc.ebook.shopping.ui.BookCardValidateActivity;
import com.obdera.chinaacc.ebook.shopping.ui.HasSelectedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 阅读或购买：显示书名和价格；购买 → 放进购物车并打开购物车；验证 → 图书卡验证（带上这本书）；没有书号时提示
 */
@RunWith(RobolectricTestRunner.class)
public class ReadBuyActivityTest {

	@Test
	public void buyPutsBookInCartAndVerifyOpensCardCheck() {
		Context context = RuntimeEnvironment.getApplication();
		// A nanoTime suffix gives an id that no earlier run left in the shared cart, so the cart
		// check below starts false.
		String id = "core2-rb-" + System.nanoTime();
		Book book = new Book();
		book.setBookId(id);
		book.setBookName("初级会计实务");
		book.setBookPrice("28.00");
		book.setBookInitPrice("40.00");
		Intent intent = new Intent(context, ReadBuyActivity.class).putExtra("bookid", id).putExtra("book", book);
		ReadBuyActivity activity = Robolectric.buildActivity(ReadBuyActivity.class, intent).setup().get();
		assertEquals("初级会计实务", ((TextView) activity.findViewById(R.id.read_bookname)).getText().toString());
		// The sale price 28.00 is shown through the rate_price format; the initial price 40.00 is
		// not the one displayed.
		assertEquals(activity.getString(R.string.rate_price, "28.00"),
				((TextView) activity.findViewById(R.id.read_bookprice)).getText().toString());

		activity.findViewById(R.id.read_verify).performClick();
		// getNextStartedActivity takes the intent out of Robolectric's queue, so the later call
		// sees only the cart intent from the buy click.
		Intent verify = shadowOf(activity).getNextStartedActivity();
		assertEquals(BookCardValidateActivity.class.getName(), verify.getComponent().getClassName());
		assertEquals(id, ((Book) verify.getSerializableExtra("book")).getBookId());

		assertFalse(new HasSelectedService(context).selectBook(id));
		activity.findViewById(R.id.read_buy).performClick();
		assertTrue(new HasSelectedService(context).selectBook(id));
		assertEquals(HasSelectedActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Buying closes this page, while verifying leaves it open.
		assertTrue(activity.isFinishing());

		// Built with no intent extras, so the page has no book id and buying shows read_buy_error.
		ReadBuyActivity nothing = Robolectric.buildActivity(ReadBuyActivity.class).setup().get();
		nothing.findViewById(R.id.read_buy).performClick();
		assertEquals(nothing.getString(R.string.read_buy_error), LoginActivityTest.toastText());
	}
}
