/*
 * A Runnable that saves a list of downloaded books, plus the user's shelf entries, in one database
 * transaction and then reports through the Handler. For each non-null book it upserts the book row
 * through BookService and records the shelf entry through BookshelfService. It then calls
 * deleteBookCloseTime for that book and user. The Handler receives BOOK_SAVE_SUCCESS after
 * endTransaction, or BOOK_SAVE_FAULT when the list is null or empty.
 */
package com.obdera.chinaacc.ebook.app.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.obdera.chinaacc.ebook.app.config.Config;
import com.obdera.chinaacc.ebook.shelf.entity.Book;
import com.obdera.chinaacc.ebook.shelf.service.BookshelfService;
import com.obdera.frame.db.DBHelper;
import com.obdera.lib.utils.DateUtil;

import java.util.Date;
import java.util.List;

public class BookThread implements Runnable {

	private List<Book> books;
	private BookService bookService;
	private BookshelfService shelfService;
	private Handler handler;
	private SQLiteDatabase db;
	private Context context;
	private String Tag;
	private String userId;

	public BookThread(Context _context, Handler _handler, List<Book> _books,
			String uid,String tag) {
		this.context = _context;
		this.handler = _handler;
		this.books = _books;
		this.userId=uid;
		this.Tag=tag;

		db = DBHelper.getInstance().getDatabase();// 打开专业-专业topic-书籍属性
													// 书籍-用户-属性结果集
		bookService = new BookService(context);
		shelfService = new BookshelfService(context);
	}

	@Override
	public void run() {
		if (books != null && books.size() > 0) {
			db.beginTransaction(); // 开始事务
			for (int i = 0; i < books.size(); i++) {
				Book book = books.get(i);
				if (book != null) {
					if (bookService.selectBook(book.getBookId())) {
						bookService.updateBook(book);
					} else {
						bookService.insertBook(book);
					}

					// The tag picks the shelf insert: exactly LeadMajorActivity uses
					// insertBookShelf_Major, while any other tag or null uses insertBookShelf.
					// Both receive the current time formatted by DateUtil and the book's close
					// time.
					if(Tag!=null&&"LeadMajorActivity".equals(Tag)){
						// 用户书籍信息 
						shelfService.insertBookShelf_Major(book.getIsBuy(), userId,
								book.getBookId(),
								DateUtil.getString(new Date()),
								book.getCloseTime());
						}else{
							// 用户书籍信息 
							shelfService.insertBookShelf(book.getIsBuy(), userId,
									book.getBookId(),
									DateUtil.getString(new Date()),
									book.getCloseTime());
							
						}
						
					//根据截止时间过滤数据 
					shelfService.deleteBookCloseTime(book.getBookId(), userId);
				}
			}
			// 事务结束
			db.setTransactionSuccessful();
			db.endTransaction();

			// Sent after endTransaction, with no check of individual statement results, because
			// the services swallow their own exceptions.
			handler.sendEmptyMessage(Config.BOOK_SAVE_SUCCESS);
		} else {
			handler.sendEmptyMessage(Config.BOOK_SAVE_FAULT);
		}
	}
}
