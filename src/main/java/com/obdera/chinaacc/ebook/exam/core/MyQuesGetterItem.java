/*
 * An Item that stores values only under MIS_QUES and FAV_QUES. set ignores any other key, and get
 * returns null both for other keys and for allowed keys that were never set.
 */
package com.obdera.chinaacc.ebook.exam.core;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的试题获取Item
 *
 */
public class MyQuesGetterItem extends Item{

	public final static String MIS_QUES="mis_ques";
	public final static String FAV_QUES="fav_ques";
	
	private Map<String ,Object> map=new HashMap<String, Object>();
	
	@Override
	public void set(String key, Object object) {
		if(MIS_QUES.equals(key)||FAV_QUES.equals(key)){
			map.put(key, object);
		}
	}

	@Override
	public Object get(String key) {
		if(MIS_QUES.equals(key)||FAV_QUES.equals(key)){
			return map.get(key);
		}
		return null;
	}

	
	
}
