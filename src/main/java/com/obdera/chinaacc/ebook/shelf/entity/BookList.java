/*
 * Serializable pair of two Book entries, book0 and book1; either stays null until its setter is
 * called.
 */
package com.obdera.chinaacc.ebook.shelf.entity;

import java.io.Serializable;

public class BookList implements Serializable {

	private static final long serialVersionUID = 1L;
	private Book book0;
	private Book book1;
	public Book getBook0() {
		return book0;
	}
	public void setBook0(Book book0) {
		this.book0 = book0;
	}
	public Book getBook1() {
		return book1;
	}
	public void setBook1(Book book1) {
		this.book1 = book1;
	}
	
	
	
}
