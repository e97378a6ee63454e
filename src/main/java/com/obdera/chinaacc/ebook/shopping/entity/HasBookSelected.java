/*
 * Holds one book in the shopping cart, with its id, name, current price, original price and image
 * URL kept as strings; ShoppingUtil.refreshShoppingNum counts a list of these for the cart badge.
 */
package com.obdera.chinaacc.ebook.shopping.entity;

import java.io.Serializable;

/**
 * 购物车中的图书（表shopp_cart）
 */
public class HasBookSelected implements Serializable {

	private static final long serialVersionUID = 1L;

	private String bookShopId, bookShopName, bookShopPrice, bookoldprice, bookurl;

	public String getBookShopId() {
		return bookShopId;
	}

	public void setBookShopId(String bookShopId) {
		this.bookShopId = bookShopId;
	}

	public String getBookShopName() {
		return bookShopName;
	}

	public void setBookShopName(String bookShopName) {
		this.bookShopName = bookShopName;
	}

	public String getBookShopPrice() {
		return bookShopPrice;
	}

	public void setBookShopPrice(String bookShopPrice) {
		this.bookShopPrice = bookShopPrice;
	}

	public String getBookoldprice() {
		return bookoldprice;
	}

	public void setBookoldprice(String bookoldprice) {
		this.bookoldprice = bookoldprice;
	}

	public String getBookurl() {
		return bookurl;
	}

	public void setBookurl(String bookurl) {
		this.bookurl = bookurl;
	}
}
