/*
 * Writes a list of downloadable book records for one user into the local database on a worker
 * thread, then reports the outcome through a Handler. The constructor builds the insert service
 * and takes the shared database from the DBHelper singleton. run() opens a transaction on that
 * database, inserts each record through DownLoadBookService, commits, and only then posts the
 * message.
 */
package com.obdera.chinaacc.ebook.shopping.thread;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.obdera.chinaacc.ebook.app.config.Config;
import com.obdera.chinaacc.ebook.shopping.entity.DownLoadBook;
import com.obdera.chinaacc.ebook.shopping.service.DownLoadBookService;
import com.obdera.frame.db.DBHelper;

import java.util.List;

/**
 * 图书卡需要下载的书
 *
 */
public class DownLoadBookThrad implements Runnable {
    private Context context;
    private Handler handler;
    private List<DownLoadBook> bookList;
    private String uid;

    private DownLoadBookService downLoadService;
    private SQLiteDatabase db;

    public DownLoadBookThrad(Context _context, Handler _handler, List<DownLoadBook> _bookList, String _uid) {
        this.context = _context;
        this.handler = _handler;
        this.bookList = _bookList;
        this.uid = _uid;

        downLoadService = new DownLoadBookService(context);
        // Taken once at construction; run() opens its transaction on this instance, not on one
        // held by the service.
        db = DBHelper.getInstance().getDatabase();
    }

    /**
     * Runs on a worker thread. The handler gets DOWNLOAD_INFO_SUCCESS after the rows are written, and DOWNLOAD_INFO_FAULT when the
     * list is null or empty, in which case nothing is inserted.
     */
    public void run() {
        if (bookList != null && bookList.size() > 0) {
            // 用事务批量插入
            db.beginTransaction();

            for (DownLoadBook book : bookList) {
                // Every row is written with the same uid given to the constructor.
                downLoadService.insertDown(uid, book);
            }
            db.setTransactionSuccessful();
            db.endTransaction();

            handler.sendEmptyMessage(Config.DOWNLOAD_INFO_SUCCESS);
        } else {
            handler.sendEmptyMessage(Config.DOWNLOAD_INFO_FAULT);
        }
    }
}
