/*
 * Tests paying for an order. order() puts one book in the cart and opens OrderActivity until
 * StubServer returns an order number; pay() clicks a payment button and waits for the
 * NiftyDialogBuilder message. One test checks that the zhifubao_pay and yinlian_pay buttons end in
 * a failure message, with the book still in the cart and not on the shelf. The other tops up the
 * account with a learning card on BookVerifyActivity, pays the zero-amount order through
 * wangxiao_pay and follows the dialog to MainActivity.
 */
package com.obdera.chinaacc.ebook.shopping.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.shelf.service.BookshelfService;
import com.obdera.chinaacc.ebook.shelf.ui.MainActivity;
import com.obdera.chinaacc.ebook.shopping.service.HasSelectedService;
import com.obdera.chinaacc.ebook.shopping.util.ShoppingUtil;
import com.obdera.chinaacc.ebook.view.dialog.NiftyDialogBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * 订单和支付：支付宝、银联经替代件以未付款结束（不得书）；学习卡充值的余额够时应付为0，账户支付得书，购买完成去书架
 */
@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** 购物车里放一本书，打开它的订单，等订单号到 */
	private OrderActivity order(String bookId) throws InterruptedException {
		// Clears the cart first so the order holds only bookId.
		new HasSelectedService(app).deleteHasSelect();
		ShoppingUtil.addBookCar(app, bookId, "书", "30.00", "40.00", "");
		Intent i = new Intent(app, OrderActivity.class).putExtra("selectBooks", bookId);
		OrderActivity a = Robolectric.buildActivity(OrderActivity.class, i).setup().get();
		// The order number is filled in after the server answers, so an empty orderNumTX means the
		// order is not ready yet.
		assertTrue(Shop.until(() -> text(a.getWindow().getDecorView(), R.id.orderNumTX).length() > 0));
		return a;
	}

	/** 点支付按钮（同一按钮一秒内的连点被忽略），等出现提示框 */
	private static NiftyDialogBuilder pay(OrderActivity a, int button) throws InterruptedException {
		// The one-second wait keeps this click from being ignored as a repeat of the previous
		// click on the same button.
		Thread.sleep(1000);
		a.findViewById(button).performClick();
		Shop.until(() -> ShadowDialog.getLatestDialog() instanceof NiftyDialogBuilder
				&& ShadowDialog.getLatestDialog().isShowing());
		return (NiftyDialogBuilder) ShadowDialog.getLatestDialog();
	}

	@Test
	public void alipayAndUnionPayEndUnpaid() throws Exception {
		String uid = Shop.logIn("shoporder1");
		OrderActivity a = order("1002");
		assertEquals("￥ 25.00", text(a.getWindow().getDecorView(), R.id.orderMoneyTX));
		// In this test the amount is not zero and wangxiao_pay is hidden; the second test shows
		// the opposite pair, 0.00 and visible.
		assertEquals(View.GONE, a.findViewById(R.id.wangxiao_pay).getVisibility());

		NiftyDialogBuilder d = pay(a, R.id.zhifubao_pay);
		assertEquals("支付宝支付失败", text(d.getWindow().getDecorView(), R.id.nifty_message));
		d.dismiss();
		d = pay(a, R.id.yinlian_pay);
		assertEquals("银联支付失败", text(d.getWindow().getDecorView(), R.id.nifty_message));
		// A failed payment leaves the book in the cart and off the shelf.
		assertEquals("1002", new HasSelectedService(app).selectBookid());
		assertFalse(new BookshelfService(app).selectBookShop(uid, "1002"));
	}

	@Test
	public void learningCardBalancePaysTheOrder() throws Exception {
		String uid = Shop.logIn("shoporder2");
		// The card is worth 100; after the recharge and the purchase the test expects 70 to be
		// left.
		StubServer.start().addLearningCard("LC-ORDER", 100);

		// 学习卡充值页
		BookVerifyActivity verify = Robolectric.buildActivity(BookVerifyActivity.class).setup().get();
		((EditText) verify.findViewById(R.id.codetext)).setText("LC-ORDER");
		// Waits a second before clicking, as pay does.
		Thread.sleep(1000);
		verify.findViewById(R.id.certainbutton).performClick();
		assertTrue(Shop.until(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.verifytextview) != null));
		assertEquals("学习卡充值成功", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
				R.id.verifytextview));
		ShadowDialog.getLatestDialog().findViewById(R.id.sumbitbutton).performClick();
		// Clicking sumbitbutton in the success dialog closes the recharge page.
		assertTrue(verify.isFinishing());

		OrderActivity a = order("1001");
		assertEquals("￥ 0.00", text(a.getWindow().getDecorView(), R.id.orderMoneyTX));
		assertEquals(View.VISIBLE, a.findViewById(R.id.wangxiao_pay).getVisibility());
		NiftyDialogBuilder done = pay(a, R.id.wangxiao_pay);
		assertEquals("购买完成，请到书架界面下载", text(done.getWindow().getDecorView(), R.id.nifty_message));
		// 100 from the card less the 70 remaining means 30 was charged for book 1001; the check
		// allows an error of 0.001.
		assertEquals(70.0, StubServer.start().balance(uid), 0.001);
		assertTrue(new BookshelfService(app).selectBookShop(uid, "1001"));
		assertTrue(new HasSelectedService(app).selectHas().isEmpty());

		done.findViewById(R.id.nifty_button1).performClick();
		Intent shelf = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), shelf.getComponent().getClassName());
		// The default of 0 in getIntExtra means the check fails if target_name is missing rather
		// than set to 1.
		assertEquals(1, shelf.getIntExtra("target_name", 0));
	}
}
