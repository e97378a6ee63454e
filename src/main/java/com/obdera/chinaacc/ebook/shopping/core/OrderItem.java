/*
 * Wraps the order map from OrderGeter so it can be handed over as an Item; the map is stored whole
 * under the single key "map", so callers call get("map") and cast, and any other key returns null.
 */
package com.obdera.chinaacc.ebook.shopping.core;

import java.util.HashMap;
import java.util.Map;

/**
 * 订单数据，"map"下是OrderRequest解析出的订单字段
 */
public class OrderItem implements Item {
	private Map<String, Object> values = new HashMap<String, Object>();

	public OrderItem(Map<String, Object> map) {
		values.put("map", map);
	}

	@Override
	public Object get(String key) {
		return values.get(key);
	}
}
