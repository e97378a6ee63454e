/*
 * Read-only lookup by name for one piece of returned data, as implemented by OrderItem.
 */
package com.obdera.chinaacc.ebook.shopping.core;

/**
 * 网络返回的一条数据，按名称取值
 */
public interface Item {
	public Object get(String key);
}
