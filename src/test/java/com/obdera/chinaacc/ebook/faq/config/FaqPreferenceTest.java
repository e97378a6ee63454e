/*
 * Checks how the stored unread-answer counts are rebuilt from the local FAQ table after one answer
 * is marked read. Both a per-book key and the all-books key are covered, and clearing the
 * preferences must reset the total to "0".
 */
package com.obdera.chinaacc.ebook.faq.config;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.obdera.chinaacc.ebook.faq.entity.Faq;
import com.obdera.chinaacc.ebook.faq.service.FaqService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FaqPreferenceTest {

	/**
	 * Builds a non-draft FAQ row. The id doubles as the day digit of the submit date, so ids must
	 * be single characters for the date to stay well formed.
	 */
	private Faq faq(String faqId, String bookId, String isAnswer, String isRead) {
		Faq faq = new Faq();
		faq.setFaqId(faqId);
		faq.setBookId(bookId);
		faq.setIsAnswer(isAnswer);
		faq.setIsRead(isRead);
		faq.setIsDraft("0");
		faq.setSubmitDate("2024-01-0" + faqId + " 10:00:00");
		return faq;
	}

	/** 读过一条回答后按本地表重算：这本书一个键，所有书的合计另一个键；退出登录清空 */
	@Test
	public void recountsUnreadAnswersPerBookAndInTotal() {
		Context ctx = RuntimeEnvironment.getApplication();
		FaqService service = new FaqService(ctx);
		service.insertFaq(faq("1", "b1", "1", "0"));
		service.insertFaq(faq("2", "b1", "1", "0"));
		service.insertFaq(faq("3", "b2", "1", "0"));
		service.insertFaq(faq("4", "b2", "0", "0"));
		// 服务器给的数目
		FaqPreference.writeAnswerFaqCountByBookId(ctx, "b1", "2");
		// The all-books total lives under the literal key faq_all_answer_count and goes through
		// the same helpers as a book id.
		FaqPreference.writeAnswerFaqCountByBookId(ctx, "faq_all_answer_count", "3");

		// 详情页把 1 标为本地已读
		Faq read = faq("1", "b1", "1", "2");
		// isRead "2" is the local read state. Recounting b1 drops its server value 2 to 1.
		// Recounting with a null book id writes the total, 2, since FAQ 2 and FAQ 3 are still
		// answered and unread.
		service.updateFaqFromFaqId(read);
		FaqPreference.updateAnswerFaqCountByBookId(ctx, "b1");
		FaqPreference.updateAnswerFaqCountByBookId(ctx, null);
		assertEquals("1", FaqPreference.readAnswerCountBook(ctx, "b1"));
		assertEquals("2", FaqPreference.readAnswerCountBook(ctx, "faq_all_answer_count"));
		assertEquals("0", FaqPreference.readAnswerCountBook(ctx, "b2"));

		FaqPreference.clearFaqPre(ctx);
		assertEquals("0", FaqPreference.readAnswerCountBook(ctx, "faq_all_answer_count"));
	}
}
