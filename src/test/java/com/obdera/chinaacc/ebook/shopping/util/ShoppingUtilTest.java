/*
 * Checks ShoppingUtil.addBookCar against the rows that HasSelectedService reads back from the
 * local cart.
 */
package com.obdera.chinaacc.ebook.shopping.util;

import static org.junit.Assert.assertEquals;

import com.obdera.chinaacc.ebook.shopping.entity.HasBookSelected;
import com.obdera.chinaacc.ebook.shopping.service.HasSelectedService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShoppingUtilTest {

	/** 同一本书加两次购物车只有一条，现价和原价各在其位；没有价格的不加入 */
	@Test
	public void addBookCarPutsABookInTheCartOnce() {
		HasSelectedService cart = new HasSelectedService(RuntimeEnvironment.getApplication());
		// Empties the cart so the count below reflects only this test.
		cart.deleteHasSelect();
		ShoppingUtil.addBookCar(RuntimeEnvironment.getApplication(), "b1", "书一", "30", "40", "http://x/1.jpg");
		ShoppingUtil.addBookCar(RuntimeEnvironment.getApplication(), "b1", "书一", "30", "40", "http://x/1.jpg");
		// b2 has an empty current price, so it must not be stored.
		ShoppingUtil.addBookCar(RuntimeEnvironment.getApplication(), "b2", "书二", "", "40", "http://x/2.jpg");

		List<HasBookSelected> list = cart.selectHas();
		// Two adds of b1 plus the priceless b2 still give exactly one row.
		assertEquals(1, list.size());
		assertEquals("b1", list.get(0).getBookShopId());
		// The fourth argument lands in getBookShopPrice and the fifth in getBookoldprice.
		assertEquals("30", list.get(0).getBookShopPrice());
		assertEquals("40", list.get(0).getBookoldprice());
	}
}
