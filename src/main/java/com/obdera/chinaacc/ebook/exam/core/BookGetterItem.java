/*
 * An Item that keeps the loaded ebook list under the single key "ebooks"; ExamBookGetterRequest
 * fills one and sends it as a message payload.
 */
package com.obdera.chinaacc.ebook.exam.core;

import java.util.HashMap;
import java.util.Map;

public class BookGetterItem extends Item{
	private Map<String, Object> map;
	
	public BookGetterItem() {
		map = new HashMap<String, Object>();
	}
	
	/**
	 * Any other key is ignored here, so get returns null for it.
	 */
	public void set(String type, Object o) {
		if ("ebooks".equals(type)) {
			map.put(type, o);
		}
	}
	
	public Object get(String type) {
		if ("ebooks".equals(type)) {
			return map.get(type);
		} else {
			return null;
		}
	}
	
}
