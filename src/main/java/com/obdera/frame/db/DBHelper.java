/*
 * Keeps one shared SQLite database open for the whole app and creates its schema. getDatabase
 * opens lazily, and reopens when the connection is closed or the current BaseApplication is not
 * the one it was opened for. open picks the file through getDatabaseFile and runs every CREATE
 * TABLE IF NOT EXISTS statement in one transaction. The file lives under external storage at
 * BaseConfig's dbpath when storage is mounted and that key exists, and in the app's internal
 * database directory otherwise, so BaseConfig must be initialised before the first open for the
 * external location to be chosen.
 */
package com.obdera.frame.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.BaseConfig;
import com.obdera.frame.log.Logger;

import java.io.File;

/**
 * 全局共用的数据库：SD卡上dbpath目录下，没有SD卡时放在应用内部存储
 */
public class DBHelper {
	private static final String TAG = "DBHelper";

	/**
	 * The file name is the same in both locations and only the directory differs, so the internal
	 * and external files are two separate databases.
	 */
	public static final String DB_NAME = "chinaacc_ebook.db";

	private static DBHelper instance;

	/**
	 * The one live connection; each open replaces it, and a reopen closes the old one first.
	 */
	private SQLiteDatabase db;

	/** 打开数据库时的Application，Application重建后重新打开 */
	private Context openedFor;

	/** 各表的建表语句 */
	private static final String[] TABLES = {
			// 图书、专业
			"CREATE TABLE IF NOT EXISTS book (_id INTEGER PRIMARY KEY AUTOINCREMENT, bookid TEXT, bookmajorid TEXT, booktopicid TEXT, bookmajorname TEXT, bookname TEXT, bookurl TEXT, bookauthor TEXT, bookintroauthor TEXT, bookpublisher TEXT, bookpublishdate TEXT, bookpage TEXT, bookcontent TEXT, bookinitprice TEXT, bookprice TEXT, bookrecommend TEXT, bookcanusecard TEXT, bookoos TEXT, bookisbn TEXT)",
			"CREATE TABLE IF NOT EXISTS major (_id INTEGER PRIMARY KEY AUTOINCREMENT, majorid TEXT, majorname TEXT, majorpic TEXT, majorseqence INTEGER)",
			"CREATE TABLE IF NOT EXISTS major_topic (_id INTEGER PRIMARY KEY AUTOINCREMENT, majorid TEXT, topicid TEXT)",
			"CREATE TABLE IF NOT EXISTS moreapp (_id INTEGER PRIMARY KEY AUTOINCREMENT, appId TEXT, packageName TEXT, appName TEXT, appNameRecommend TEXT, platForm TEXT, siteName TEXT, downloadLink TEXT, appUrl TEXT, orderShow INTEGER)",
			"CREATE TABLE IF NOT EXISTS user (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, name TEXT, psw TEXT, logintime TEXT)",
			// 下载、购物车
			"CREATE TABLE IF NOT EXISTS book_download (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, bookname TEXT, bookid TEXT, downloadurl TEXT, isdownload INTEGER, loadState NUMERIC, fileSize NUMERIC, downloadsize NUMERIC)",
			"CREATE TABLE IF NOT EXISTS book_download_problem (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, bookid TEXT, endindex INTEGER, isdownload INTEGER)",
			// 课件下载：_id 视频ID（UDPServer 查询）
			"CREATE TABLE IF NOT EXISTS download (_id TEXT, CwareID TEXT, isDownload INTEGER)",
			"CREATE TABLE IF NOT EXISTS shopp_cart (_id INTEGER PRIMARY KEY AUTOINCREMENT, bookid TEXT, bookname TEXT, bookprice TEXT, bookoldprice TEXT, bookimage TEXT)",
			"CREATE TABLE IF NOT EXISTS book_user_book (_id INTEGER PRIMARY KEY AUTOINCREMENT, bookId TEXT, uid TEXT)",
			// 书架：isbuy 1已购，isshow 1在书架上，time 最近阅读时间，closetime 到期日，closetag 1已提示到期
			"CREATE TABLE IF NOT EXISTS book_shelf (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, bookid TEXT, isbuy INTEGER DEFAULT 0, isshow INTEGER DEFAULT 1, time TEXT, closetime TEXT, closetag INTEGER DEFAULT 0)",
			// 阅读
			"CREATE TABLE IF NOT EXISTS user_action_record (_id INTEGER PRIMARY KEY AUTOINCREMENT, pid TEXT, oid TEXT, sid TEXT, chapter_name TEXT, chapter_id TEXT, date TEXT, user_id TEXT, book_id TEXT, page_index INTEGER, position TEXT, json_text TEXT, type INTEGER, content TEXT, noteContent TEXT, piece_id TEXT, piece_name TEXT, section_id TEXT)",
			"CREATE TABLE IF NOT EXISTS user_note (_id INTEGER PRIMARY KEY AUTOINCREMENT, note_id TEXT, submit_date TEXT, note_content TEXT, book_id TEXT, book_name TEXT, chapter_id TEXT, chapter_name TEXT, selection_id TEXT, selection_name TEXT, oid TEXT)",
			"CREATE TABLE IF NOT EXISTS bookmark (_id INTEGER PRIMARY KEY AUTOINCREMENT, book_id TEXT, html_index INTEGER, pid TEXT, content TEXT, date TEXT, uid TEXT, progress TEXT)",
			"CREATE TABLE IF NOT EXISTS read_position_record (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, book_id TEXT, pid TEXT, html_index INTEGER, progress TEXT)",
			"CREATE TABLE IF NOT EXISTS book_pageInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, book_id TEXT, text_size TEXT, widths TEXT)",
			"CREATE TABLE IF NOT EXISTS chapter (id TEXT, name TEXT)",
			"CREATE TABLE IF NOT EXISTS section (id TEXT, name TEXT)",
			// 答疑、消息
			"CREATE TABLE IF NOT EXISTS user_faq (_id INTEGER PRIMARY KEY AUTOINCREMENT, faq_id TEXT, submit_date TEXT, faq_content TEXT, answer_content TEXT, answer_date TEXT, is_answer TEXT, answerer TEXT, book_id TEXT, book_name TEXT, chapter_id TEXT, chapter_name TEXT, selection_id TEXT, selection_name TEXT, quote_content TEXT, question_id TEXT, is_read TEXT, faq_type TEXT, is_draft TEXT, oid TEXT, old_content TEXT, is_topic TEXT, topic_id TEXT, piece_id TEXT)",
			"CREATE TABLE IF NOT EXISTS msg_push (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, message TEXT, updateTime TEXT)",
			// 题库
			"CREATE TABLE IF NOT EXISTS QZ_QUESTION (_id INTEGER PRIMARY KEY AUTOINCREMENT, questionid TEXT, parentID TEXT, content TEXT, sequence INTEGER, quesViewType TEXT, analysis TEXT, optNum TEXT, score REAL, splitScore TEXT, status TEXT, limitMinute TEXT, answer TEXT, lecture TEXT, creator TEXT, createTime TEXT, paperid TEXT, modifyStatus TEXT, quesTypeID INTEGER, ebookid TEXT, chapterid TEXT, sectionid TEXT, user_answer TEXT, uid TEXT)",
			"CREATE TABLE IF NOT EXISTS QZ_MEMBER_QUESTION (_id INTEGER PRIMARY KEY AUTOINCREMENT, questionid TEXT, parentID TEXT, content TEXT, sequence INTEGER, quesViewType TEXT, analysis TEXT, optNum TEXT, score REAL, splitScore TEXT, status TEXT, limitMinute TEXT, answer TEXT, lecture TEXT, creator TEXT, createTime TEXT, paperid TEXT, modifyStatus TEXT, quesTypeID INTEGER, ebookid TEXT, chapterid TEXT, sectionid TEXT, user_answer TEXT, uid TEXT)",
			"CREATE TABLE IF NOT EXISTS QZ_QUESTION_OPTION (_id INTEGER PRIMARY KEY AUTOINCREMENT, questionID TEXT, quesOption TEXT, quesValue TEXT, sequence INTEGER)",
			"CREATE TABLE IF NOT EXISTS QZ_QUESTION_TYPE (_id INTEGER PRIMARY KEY AUTOINCREMENT, quesTypeID TEXT, quesViewType TEXT, paperTypeName TEXT, createTime TEXT, status TEXT, description TEXT, sequence INTEGER, viewTypeName TEXT, creator TEXT)",
			"CREATE TABLE IF NOT EXISTS QZ_PAPER_PART (_id INTEGER PRIMARY KEY AUTOINCREMENT, paperID TEXT, partId TEXT, partName TEXT, sequence INTEGER, quesViewType TEXT)",
			"CREATE TABLE IF NOT EXISTS QZ_PAPER_QUESTION (_id INTEGER PRIMARY KEY AUTOINCREMENT, questionID TEXT, paperID TEXT, partID TEXT, sequence INTEGER)",
			// 错题和收藏两表的列必须完全一致（查询时对两表做 union all select *）
			"CREATE TABLE IF NOT EXISTS QZ_MEMBER_MIS_QUES (_id INTEGER PRIMARY KEY AUTOINCREMENT, questionID TEXT, chapterID TEXT, userID TEXT, createTime TEXT, bookID TEXT, chapterName TEXT, sectionID TEXT, sectionName TEXT, isRecycle INTEGER DEFAULT 0, isUpload INTEGER DEFAULT 0, user_answer TEXT, isDelete INTEGER DEFAULT 0)",
			"CREATE TABLE IF NOT EXISTS QZ_MEMBER_FAV_QUES (_id INTEGER PRIMARY KEY AUTOINCREMENT, questionID TEXT, chapterID TEXT, userID TEXT, createTime TEXT, bookID TEXT, chapterName TEXT, sectionID TEXT, sectionName TEXT, isRecycle INTEGER DEFAULT 0, isUpload INTEGER DEFAULT 0, user_answer TEXT, isDelete INTEGER DEFAULT 0)",
			"CREATE TABLE IF NOT EXISTS QZ_MEMBER_ERROR_RECORD (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, questionID TEXT, user_answer TEXT, createTime TEXT, ebookID TEXT, sectionID TEXT, sectionName TEXT, chapterID TEXT, chapterName TEXT)",
			"CREATE TABLE IF NOT EXISTS QZ_MEMBER_UPDATE_TIME (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, updateTime TEXT)",
			"CREATE TABLE IF NOT EXISTS QZ_MEMBER_EBOOK (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, ebookID TEXT, ebookName TEXT, ebookIcon TEXT, quesCnt INTEGER)",
			"CREATE TABLE IF NOT EXISTS QZ_MEMBER_CHAPTER (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, ebookID TEXT, chapterID TEXT, chapterName TEXT, quesCnt INTEGER)",
			"CREATE TABLE IF NOT EXISTS QZ_MEMBER_SECTION (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, chapterID TEXT, sectionID TEXT, sectionName TEXT, quesCnt INTEGER)",
			"CREATE TABLE IF NOT EXISTS QZ_QUESTION_RECORD (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, ebookID TEXT, chapterID TEXT, sectionID TEXT, paperID TEXT, questionID TEXT)" };

	/**
	 * Private, so getInstance is the only way to get a helper.
	 */
	private DBHelper() {
	}

	/**
	 * Synchronized so that two threads calling at once can't each build a helper.
	 */
	public static synchronized DBHelper getInstance() {
		if (instance == null) {
			instance = new DBHelper();
		}
		return instance;
	}

	/** 取得打开的数据库，未打开时打开 */
	public synchronized SQLiteDatabase getDatabase() {
		// Reopens in three cases: never opened, closed by someone, or opened for a different
		// BaseApplication object than getInstance returns now (compared by identity). For example,
		// if it was opened while getInstance gave app A and now gives B, the still-open connection
		// is closed and a new one is opened for B.
		if (db == null || !db.isOpen() || openedFor != BaseApplication.getInstance()) {
			// Only a still-open connection is closed; one that is already closed is simply
			// replaced.
			if (db != null && db.isOpen()) {
				db.close();
			}
			open();
		}
		// Callers share this connection; if one closes it, the next call opens a fresh one instead
		// of returning a dead handle.
		return db;
	}

	/** SD卡挂载后重新打开SD卡上的数据库 */
	public synchronized void openSDDatabase() {
		// Reopens unconditionally, which re-runs the storage check, so once external storage is
		// mounted the external file is used; nothing is copied over from the internal file.
		if (db != null && db.isOpen()) {
			db.close();
		}
		// Cleared so that, if open throws before assigning a new connection, db is null rather
		// than the closed handle.
		db = null;
		open();
	}

	private void open() {
		// Recorded before opening, so the identity check in getDatabase matches the application
		// this open used.
		openedFor = BaseApplication.getInstance();
		File file = getDatabaseFile();
		Logger.i(TAG, "打开数据库:" + file.getAbsolutePath());
		// Creates the file if it does not exist; the null factory gives default cursors.
		db = SQLiteDatabase.openOrCreateDatabase(file, null);
		// Runs the schema on every open. CREATE TABLE IF NOT EXISTS skips tables already present,
		// so a column added to a statement reaches only new databases, and existing ones keep
		// their old columns.
		createTables(db);
	}

	private File getDatabaseFile() {
		Context context = BaseApplication.getInstance();
		// Null when the key is absent or BaseConfig was never initialised, which forces the
		// internal location.
		String dbpath = BaseConfig.getInstance().getConfig().getProperty("dbpath");
		File dir;
		// Both conditions must hold: storage mounted with dbpath=abc gives <external
		// root>/abc/DB_NAME, while unmounted storage or no dbpath gives the internal databases
		// directory.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				&& dbpath != null) {
			dir = new File(Environment.getExternalStorageDirectory(), dbpath);
		} else {
			// Only the parent directory of the app's default path for DB_NAME is used, which is
			// the app's private databases directory.
			dir = context.getDatabasePath(DB_NAME).getParentFile();
		}
		// mkdirs also creates any missing parent levels, such as both levels of a dbpath like a/b.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, DB_NAME);
	}

	private void createTables(SQLiteDatabase database) {
		// One transaction covers all statements, so they commit together with a single commit
		// instead of one per statement.
		database.beginTransaction();
		try {
			for (String sql : TABLES) {
				database.execSQL(sql);
			}
			// Reached only when every statement succeeded; if one throws, endTransaction below
			// rolls all of them back and the exception leaves open.
			database.setTransactionSuccessful();
		} finally {
			// Placed in finally so the transaction always ends, committed or rolled back, even
			// when an exception is thrown.
			database.endTransaction();
		}
	}
}
