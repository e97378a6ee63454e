/*
 * Stores per-book counts of answered but unread questions as strings in a private preferences
 * file, plus one key for the all-books total. The counts are recomputed from the local question
 * table through FaqService.
 */
package com.obdera.chinaacc.ebook.faq.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdera.chinaacc.ebook.faq.service.FaqService;

/**
 * 已回答未读问题数：每本书一个键（书籍ID），所有书的合计在 "faq_all_answer_count" 下
 */
public class FaqPreference {
	private static final String PREFERENCE_NAME = "faq_preference";
	/** 所有书合计的键 */
	public static final String ALL_ANSWER_COUNT = "faq_all_answer_count";

	private static SharedPreferences getSP(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 写入一本书（或合计键）的未读回答数
	 */
	public static void writeAnswerFaqCountByBookId(Context context, String key, String count) {
		// commit writes synchronously, so the value is stored when the call returns.
		getSP(context).edit().putString(key, count).commit();
	}

	/**
	 * 读取一本书（或合计键）的未读回答数，没有时为 "0"
	 */
	public static String readAnswerCountBook(Context context, String key) {
		return getSP(context).getString(key, "0");
	}

	/**
	 * 清除所有未读回答数
	 */
	public static void clearFaqPre(Context context) {
		getSP(context).edit().clear().commit();
	}

	/**
	 * 按本地表重新统计一本书的未读回答数；bookId 为 null 时统计所有书，存到合计键下
	 */
	public static void updateAnswerFaqCountByBookId(Context context, String bookId) {
		// Example: bookId "12" stores that book's count under key "12", while null stores the
		// all-books count under ALL_ANSWER_COUNT.
		int count = new FaqService(context).queryAllNoReadFaq(bookId);
		writeAnswerFaqCountByBookId(context, bookId == null ? ALL_ANSWER_COUNT : bookId,
				String.valueOf(count));
	}
}
