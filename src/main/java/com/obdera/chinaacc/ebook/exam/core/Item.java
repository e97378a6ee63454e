/*
 * Serializable key-value payload; each subclass decides which keys it keeps, as BookGetterItem
 * keeps only "ebooks".
 */
package com.obdera.chinaacc.ebook.exam.core;

import java.io.Serializable;

abstract public class Item implements Serializable{

	abstract public void set(String type, Object o);

	abstract public Object get(String type);

}
