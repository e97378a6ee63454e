/*
 * Saves one chosen book into the local selected-books table on a worker thread and reports through
 * a Handler. The constructor takes the shared database from the DBHelper singleton and creates
 * HasSelectedService. run() wraps the insert in a transaction on that database and posts the
 * result only after the transaction has ended.
 */
package com.obdera.chinaacc.ebook.shopping.thread;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.obdera.chinaacc.ebook.app.config.Config;
import com.obdera.chinaacc.ebook.shelf.entity.Book;
import com.obdera.chinaacc.ebook.shopping.service.HasSelectedService;
import com.obdera.frame.db.DBHelper;
import com.obdera.lib.utils.StringUtil;

/**
 * 保存已选图书
 *
 */
public class HasSelectedThread implements Runnable {
    private Context context;
    private Handler handler;
    private Book book;
    private SQLiteDatabase db;
    private HasSelectedService hasService;

    public HasSelectedThread(Context _context, Handler _handler, Book _book) {
        this.context = _context;
        this.handler = _handler;
        this.book = _book;
        // Held so run() can open the transaction around the service's insert.
        this.db = DBHelper.getInstance().getDatabase();
        this.hasService = new HasSelectedService(context);
    }

    /**
     * A null book sends HAS_SAVE_FAULT without touching the database. A non-null book always sends HAS_SAVE_SUCCESS, even
     * when a missing id, name or price skips the insert.
     */
    public void run() {
        if (book != null) {
            db.beginTransaction();
            try {
            // 不为空才插入
            if (StringUtil.isNotNull(book.getBookId()) && StringUtil.isNotNull(book.getBookName())
                    && StringUtil.isNotNull(book.getBookPrice())) {

                // Initial price and cover URL are passed on unchecked; only id, name and price
                // decide whether the insert happens.
                hasService.insertHas(book.getBookId(), book.getBookName(), book.getBookPrice(), book.getBookInitPrice(),
                        book.getBookUrl());
            }
            db.setTransactionSuccessful();
            } finally {
                // In finally so the transaction ends even if insertHas throws; it then rolls back,
                // the exception propagates and no message is sent.
                db.endTransaction();
            }
            handler.sendEmptyMessage(Config.HAS_SAVE_SUCCESS);
        } else {
            handler.sendEmptyMessage(Config.HAS_SAVE_FAULT);
        }
    }
}
