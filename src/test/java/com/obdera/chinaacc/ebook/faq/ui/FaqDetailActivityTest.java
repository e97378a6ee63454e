/*
 * Drives the FAQ detail screen against the stub server. It covers asking a follow-up under the
 * same topic, tapping the quote of a question with no type, and resending after a network failure
 * or from a local draft. Each test logs in a fresh user through Faqs, creates questions with the
 * app's own request, stores the server's copy locally and opens the detail screen for it. Results
 * are checked in the local table, found by content, and in the server list, which is newest first.
 */
package com.obdera.chinaacc.ebook.faq.ui;

import static com.obdera.chinaacc.ebook.faq.ui.Faqs.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.faq.entity.Faq;
import com.obdera.chinaacc.ebook.faq.service.FaqService;
import com.obdera.lib.utils.StringUtil;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FaqDetailActivityTest {

	/** 服务器上较早提的问题存进本地（与列表页取回时一样），打开它的详情 */
	private FaqDetailActivity openEarlier(Faq faq) {
		// 应用按提交时间（到秒）找回追问的本地行，原问题与追问不在同一秒
		faq.setSubmitDate("2024-05-01 09:00:00");
		return open(faq);
	}

	/**
	 * Inserts the row before the activity is built, so the local table already holds it when the
	 * screen starts. The same object travels as the "faq" extra.
	 */
	private FaqDetailActivity open(Faq faq) {
		new FaqService(RuntimeEnvironment.getApplication()).insertFaq(faq);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaqDetailActivity.class)
				.putExtra("flag", "1").putExtra("faq", faq);
		return Robolectric.buildActivity(FaqDetailActivity.class, intent).setup().get();
	}

	/**
	 * Linear scan over every local row that returns the first row whose content matches, or null.
	 * Tests therefore give every question a distinct content.
	 */
	private static Faq local(String content) {
		for (Faq f : new FaqService(RuntimeEnvironment.getApplication()).queryAllFaqs()) {
			if (content.equals(f.getFaqContent())) {
				return f;
			}
		}
		return null;
	}

	/**
	 * Opens the ask box from the title-bar button, types the text and presses send. Passing an
	 * empty string triggers the empty-content tip.
	 */
	private static void ask(FaqDetailActivity screen, String text) {
		screen.findViewById(R.id.iv_title_right).performClick();
		((EditText) screen.findViewById(R.id.content_ask)).setText(text);
		screen.findViewById(R.id.send_ask).performClick();
	}

	/** 再次提问：空内容只提示；有内容时作为同一主题的追问（topicID）提交，本地记下 faqID 并不再是草稿 */
	@Test
	public void askAgainSendsAFollowUpUnderTheSameTopic() throws Exception {
		Faqs.logIn("faqdetail1");
		String topicId = Faqs.ask("1001", "103", "会计科目是什么");
		FaqDetailActivity screen = openEarlier(Faqs.onServer().get(0));

		ask(screen, "");
		assertEquals(screen.getString(R.string.exam_ask_question_tip), ShadowToast.getTextOfLatestToast());

		// After the empty attempt the ask box is used again directly, without pressing the title
		// button a second time.
		screen.findViewById(R.id.content_ask).performClick();
		((EditText) screen.findViewById(R.id.content_ask)).setText("总账科目呢");
		screen.findViewById(R.id.send_ask).performClick();
		// Sending is asynchronous, so until polls for up to ten seconds. It waits until the local
		// row exists and has lost its draft flag.
		assertTrue(until(() -> local("总账科目呢") != null && "0".equals(local("总账科目呢").getIsDraft())));
		List<Faq> server = Faqs.onServer();
		// The server now holds the original and the follow-up. Index 0 is the newest entry.
		// isTopic "0" together with the original's topicId marks it as a follow-up, and the local
		// row must carry the same faqID.
		assertEquals(2, server.size());
		assertEquals("总账科目呢", server.get(0).getFaqContent());
		assertEquals("0", server.get(0).getIsTopic());
		assertEquals(topicId, server.get(0).getTopicId());
		assertEquals(server.get(0).getFaqId(), local("总账科目呢").getFaqId());
	}

	/** 没有题型（faqFlag）的问题：点引用块不跳转，详情页照常 */
	@Test
	public void quoteOfAQuestionWithoutTypeOpensNothing() throws Exception {
		Faqs.logIn("faqdetail3");
		Faq faq = new Faq();
		faq.setFaqId("f-notype");
		faq.setIsTopic("1");
		faq.setBookId("1001");
		faq.setChapterName("第一章");
		// Empty section name and empty faq type give the quote click no question type to open.
		faq.setSectionName("");
		faq.setFaqType("");
		faq.setFaqContent("没有题型的问题");
		faq.setQuoteContent("引用");
		FaqDetailActivity screen = openEarlier(faq);
		screen.findViewById(R.id.faq_detail_quote_ll).performClick();
		// No recorded intent and a still-running activity show the click was ignored without
		// closing the screen.
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
		assertFalse(screen.isFinishing());
	}

	/** 网络失败后“重试”重发失败的那个追问（不是原问题）；没交上的草稿可在详情页重新上传 */
	@Test
	public void failedSendsAreResentWithTheQuestionThatFailed() throws Exception {
		Faqs.logIn("faqdetail2");
		String topicId = Faqs.ask("1001", "101", "原问题");
		FaqDetailActivity screen = openEarlier(Faqs.onServer().get(0));
		ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network the send fails, which puts a retry view (sure_tv) in the layout.
		// The original NetworkInfo is kept so it can be restored before retrying.
		shadowOf(cm).setActiveNetworkInfo(null);
		ask(screen, "断网时的追问");
		assertNotNull(screen.findViewById(R.id.sure_tv));
		shadowOf(cm).setActiveNetworkInfo(online);
		screen.findViewById(R.id.sure_tv).performClick();
		// The retry counts as correct only if it resent the follow-up. The local row loses its
		// draft flag, and the server lists the follow-up newest under the original topic, with the
		// original second.
		assertTrue(until(() -> "0".equals(local("断网时的追问").getIsDraft())));
		List<Faq> server = Faqs.onServer();
		assertEquals(2, server.size());
		assertEquals("断网时的追问", server.get(0).getFaqContent());
		assertEquals(topicId, server.get(0).getTopicId());
		assertEquals("原问题", server.get(1).getFaqContent());

		// 本地草稿（没有 faqID）：只显示重新上传，点了交上去
		Faq draft = new Faq();
		// This draft has no faqID and exists only in the local table.
		draft.setIsDraft("1");
		draft.setIsTopic("1");
		draft.setBookId("1001");
		draft.setBookName("书1001");
		draft.setChapterId("102");
		draft.setChapterName("第二章");
		draft.setSectionName("null");
		draft.setFaqType("1");
		draft.setQuestionId("q9");
		draft.setFaqContent("草稿问题");
		draft.setQuoteContent("原题：借方登记什么");
		draft.setSubmitDate("2024-01-02 10:00:00");
		new FaqService(RuntimeEnvironment.getApplication()).insertFaq(draft);
		// Built with a bare intent carrying no flag extra. The draft is passed as read back from
		// the table, so it has its local fields.
		FaqDetailActivity draftScreen = Robolectric.buildActivity(FaqDetailActivity.class,
				new Intent().putExtra("faq", local("草稿问题"))).setup().get();
		View resend = draftScreen.findViewById(R.id.faq_detail_repeat_upload_tv);
		assertEquals(View.VISIBLE, resend.getVisibility());
		resend.performClick();
		// The upload is done when the local row gets a faqID. The resend view then hides, and the
		// server lists the draft as its newest question.
		assertTrue(until(() -> !StringUtil.isEmpty(local("草稿问题").getFaqId())));
		assertEquals(View.GONE, resend.getVisibility());
		assertEquals("草稿问题", Faqs.onServer().get(0).getFaqContent());
		assertFalse("1".equals(local("草稿问题").getIsDraft()));
	}
}
