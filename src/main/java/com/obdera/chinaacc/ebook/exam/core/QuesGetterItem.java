/*
 * An Item backed by a HashMap that keeps values under ten fixed keys. set silently ignores any
 * other key, and get returns null for unknown keys and for keys never set.
 */
package com.obdera.chinaacc.ebook.exam.core;

import java.util.HashMap;
import java.util.Map;

/**
 * 试题获取中用到的Item
 *
 */
public class QuesGetterItem extends Item{

	private Map<String ,Object> map=new HashMap<String ,Object>();
	@Override
	public void set(String key, Object object) {
		// Values are untyped and readers cast them. MyQuesGetterRequest stores int counts (boxed
		// to Integer) under the count keys and an ArrayList under "questions".
		if("questions".equals(key)){
			map.put(key, object);
		}else if("tempAllQuestions".equals(key)){
			map.put(key, object);
		}else if("tempMisQuestions".equals(key)){
			map.put(key, object);
		}else if("tempFavQuestions".equals(key)){
			map.put(key, object);
		}else if("tempAllQuestionsRec".equals(key)){
			map.put(key, object);
		}else if("tempMisQuestionsRec".equals(key)){
			map.put(key, object);
		}else if("tempFavQuestionsRec".equals(key)){
			map.put(key, object);
		}else if("misQuesNum".equals(key)){
			map.put(key, object);
		}else if("favQuesNum".equals(key)){
			map.put(key, object);
		}else if("allQuesNum".equals(key)){
			map.put(key, object);
		}
	}

	@Override
	public Object get(String key) {
		// This chain repeats set's key list, so a new key has to be added in both places.
		return "questions".equals(key)?map.get(key):
			"tempAllQuestions".equals(key)?map.get(key):
			"tempMisQuestions".equals(key)?map.get(key):
			"tempFavQuestions".equals(key)?map.get(key):
			"tempAllQuestionsRec".equals(key)?map.get(key):
			"tempMisQuestionsRec".equals(key)?map.get(key):
			"tempFavQuestionsRec".equals(key)?map.get(key):
			"misQuesNum".equals(key)?map.get(key):
			"favQuesNum".equals(key)?map.get(key):
			"allQuesNum".equals(key)?map.get(key):null;
	}

	
	
	
}
