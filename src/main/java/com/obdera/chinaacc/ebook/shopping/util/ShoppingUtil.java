/*
 * Wraps HasSelectedService for the cart: addBookCar stores a book only when its id, name and
 * current price are present, and refreshShoppingNum reads the cart back to update the badge. Each
 * call creates its own HasSelectedService from the given Context.
 */
package com.obdera.chinaacc.ebook.shopping.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.shopping.entity.HasBookSelected;
import com.obdera.chinaacc.ebook.shopping.service.HasSelectedService;
import com.obdera.lib.utils.StringUtil;

import java.util.List;

/**
 * 购物车工具
 */
public class ShoppingUtil {

	/**
	 * 加入购物车（表shopp_cart），已在车中的书不重复加入
	 * 
	 * @param price 现价
	 * @param initPrice 原价
	 */
	public static void addBookCar(Context context, String bookId,
			String bookName, String price, String initPrice, String bookUrl) {
		// 不为空才插入
		if (StringUtil.isNotNull(bookId) && StringUtil.isNotNull(bookName)
				&& StringUtil.isNotNull(price)) {
			// The original price and image URL are not checked, so they may be empty.
			new HasSelectedService(context).insertHas(bookId, bookName, price,
					initPrice, bookUrl);
		}
	}

	/**
	 * 刷新购物车图标上的图书数量，车空时不显示数量
	 */
	public static void refreshShoppingNum(Activity activity, TextView countView,
			RelativeLayout cartLayout) {
		List<HasBookSelected> list = new HasSelectedService(activity)
				.selectHas();
		// A null list is counted as zero books.
		int count = list == null ? 0 : list.size();
		// The cart layout is always shown; only the number badge is hidden when the cart is empty.
		cartLayout.setVisibility(View.VISIBLE);
		if (count > 0) {
			countView.setText(String.valueOf(count));
			countView.setVisibility(View.VISIBLE);
		} else {
			countView.setVisibility(View.GONE);
		}
	}
}
