/*
 * Integer codes for handler messages, type flags and string keys, grouped by the screen or class
 * that uses them. Values repeat across groups (10, 11, 12 and 233 each appear several times),
 * which works only while each handler switches on codes from a single group; ExamBookGetter's
 * handler, for instance, reads only the ExamAllBookActivity codes.
 */
package com.obdera.chinaacc.ebook.exam.core;

/**
 * 试题模块常量
 * 
 */
public class Constants {
	
	public final class IGetSimpleBookFromNet {
		public final static int GET_BOOK_FROM_NET_SUCCESS = 20;			// 从网络获取电子书成功
		public final static int GET_BOOK_FROM_NET_FAIL = 21;			// 从网络获取电子书失败
	}
	
	public final class IGetSimpleBookFromDB {
		public final static int GET_BOOK_FROM_DB_COMPLETE = 30;			// 从本地数据库获取电子书完毕
		//设置数据库的tag
		public final static String EXAM_BOOKS = "exam_books";
	}
	
	public final class IGetQuesFromNet {
		public final static int GET_QUES_FROM_NET_SUCCESS = 10;			// 从网络获取电子书试题成功
		public final static int GET_QUES_FROM_NET_FAIL = 11;			// 从网络获取电子书试题失败
		public final static int GET_ALL_MIS_QUES_COMPLETE = 12;			//从网络获取全部错题完毕
		public final static int GET_ALL_FAV_QUES_COMPLETE = 13;			//从网络获取全部收藏完毕
		public final static int GET_COL_MIS_QUES_COMPLETE = 14;			//从网络获取章节错题完毕
		public final static int GET_COL_FAV_QUES_COMPLETE = 15;			//从网络获取章节收藏完毕
	}
	
	public final class IGetQuesFromDB {
		public final static int GET_QUES_FROM_DB_COMPLETE = 40;			// 从本地数据库获取试题完毕
		//设置数据库的tag
		public final static String EXAM_QUES = "exam_quess";
	}
	
	public final class ExamPagerAct {
		public static final int NO_INTERNET = 233; // 无网络连接
		public final static int SOURCE_TYPE_CATALOG = 10; // 从目录进入
		public final static int SOURCE_TYPE_READ = 11; // 从阅读进入
		public final static int SOURCE_TYPE_COLLECT = 12; // 从收藏进入
		public final static int SOURCE_TYPE_FAQ = 13; //从我的问答进入
	}
	
	public final class ExamDoQuesAct {
		//从收藏或错题做题
		public final static String TYPE =  "TYPE";
		/**
		 * TYPE_ALL, TYPE_MIS and TYPE_FAV (0, 1, 2) match ALL_QUES, MIS_QUES and COL_QUES in
		 * ExamAllQuesActivity, and the catalogue types below start at 10, so one TYPE value tells
		 * the two families apart.
		 */
		public final static int TYPE_ALL = 0;
		public final static int TYPE_MIS = 1;
		public final static int TYPE_FAV = 2;
		//从专业目录类型做题
		public final static int TYPE_SECTION = 10;
		public final static int TYPE_CHAPTER = 11;
		public final static int TYPE_EBOOK = 12;
		//全书id
		public final static String QUERY_ID = "query_id";
	}
	
	public final class BaseExamXList {
		
		public final static int REFRESH_COMPLETE = 10;
	}
	
	public final class ExamAllQuesActivity {
		//刷新的频率
		public final static int NUM_PER_TIME = 20;
		//从网络获取数据成功
		public final static int SUCCESS_GET_DATA = 11;
		//全是试题
		public final static int IS_QUES = 0;
		//全是收藏
		public final static int IS_COLL  = 1;
		//所有试题
		public final static int ALL_QUES = 0;
		//错题
		public final static int MIS_QUES = 1;
		//收藏试题
		public final static int COL_QUES = 2;
		
		/**
		 * Same number as ExamPagerAct.NO_INTERNET; it only has to differ from the other codes read
		 * by the same handler.
		 */
		public final static int SUCCESS_GET_ALL_QUES = 233;
		
		public final static int COMPLETE_GET_DATA_ONLINE = 234; //离线联网后下载数据完毕
	}
	
	public final class ExamAllBookActivity {
		public final static int NUM_PER_TIME = 20;
		/**
		 * Sent with a BookGetterItem payload once the local ebook list has been read.
		 */
		public final static int SUCCESS_GET_BOOK = 10;
		public final static int IS_QUES = 0;
		public final static int IS_COLL  = 1;
		public final static int FROM_EXAM_SHOW_QUES_ACT  = 0;
		/**
		 * This and FAIL_SET_BOOK_ONLINE are posted by ExamBookGetterRequest after the network call
		 * returns or throws, and ExamBookGetter maps them to the FromNet callbacks.
		 */
		public final static int SUCCESS_SET_BOOK_ONLINE = 11; // 获取书后，设置书信息成功
		public final static int FAIL_SET_BOOK_ONLINE = 12; // 获取书后，设置书信息失败
		
		/**
		 * Equal to ExamAllQuesActivity.SUCCESS_GET_ALL_QUES; ExamBookGetter's handler answers it
		 * with onGetExamBookFromNetSuccess, like SUCCESS_SET_BOOK_ONLINE.
		 */
		public final static int SUCCESS_GET_ALL_QUES = 233;
	}
	
	public final class CatelogItem {
		public final static String ExamEbook = "examEbook";
	}
	
}
