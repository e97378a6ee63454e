/*
 * Tests the cart screen against StubServer. Each test starts from a cart of three local books,
 * logs a user in and opens HasSelectedActivity. It then checks what the screen and
 * HasSelectedService hold after the server merge, after a deletion and after the move to
 * OrderActivity.
 */
package com.obdera.chinaacc.ebook.shopping.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.shopping.service.HasSelectedService;
import com.obdera.chinaacc.ebook.shopping.util.ShoppingUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 购物车：每次显示先与服务器合并（不能再买的书被去掉），合计和数目；删除一本；去结算带上余下的书；服务器不认用户时清空
 */
@RunWith(RobolectricTestRunner.class)
public class HasSelectedActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Runs before each test, so both tests begin from the same three rows whatever the previous
	 * test left behind.
	 */
	@Before
	public void cart() {
		new HasSelectedService(app).deleteHasSelect();
		ShoppingUtil.addBookCar(app, "1001", "会计基础", "30.00", "40.00", "");
		ShoppingUtil.addBookCar(app, "2001", "初级会计实务", "45.00", "50.00", "");
		ShoppingUtil.addBookCar(app, "9999", "已下架的书", "10.00", "10.00", "");
	}

	private static String text(HasSelectedActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void mergeRemoveAndPay() throws Exception {
		Shop.logIn("shopcart");
		HasSelectedActivity a = Robolectric.buildActivity(HasSelectedActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.selectlist);
		// Rows appear only after the server reply, so the test polls. 9999 is the book the merge
		// must drop, which leaves 1001 and 2001.
		assertTrue(Shop.until(() -> list.getChildCount() == 2));
		assertEquals("2", text(a, R.id.hasNum));
		// 30.00 + 45.00 from the two kept books gives 75; the 10.00 of the dropped 9999 row is not
		// counted.
		assertEquals("￥ 75", text(a, R.id.booktotal));
		assertEquals(2, new HasSelectedService(app).selectHas().size());

		// 删除模式，删掉第一本
		a.findViewById(R.id.haed_right).performClick();
		assertEquals("完成", text(a, R.id.haed_right));
		// Row 0 is 1001, so after deleting it only 2001 at 45 remains, as the next three checks
		// show.
		list.getChildAt(0).findViewById(R.id.delete_but).performClick();
		assertEquals("1", text(a, R.id.hasNum));
		assertEquals("￥ 45", text(a, R.id.booktotal));
		assertEquals("2001", new HasSelectedService(app).selectBookid());

		a.findViewById(R.id.topay).performClick();
		Intent order = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
		// The extra carries the remaining book ids; with one book left it is just "2001".
		assertEquals("2001", order.getStringExtra("selectBooks"));
	}

	@Test
	public void unknownUserEmptiesTheCart() throws Exception {
		Shop.logIn("shopcart2");
		// Replacing the uid after logging in makes the server see a user it does not know. The
		// test expects the activity to finish and the cart to be emptied.
		PageExtra.setUid("no-such-user");
		HasSelectedActivity a = Robolectric.buildActivity(HasSelectedActivity.class).setup().get();
		assertTrue(Shop.until(a::isFinishing));
		assertTrue(new HasSelectedService(app).selectHas().isEmpty());
	}
}
