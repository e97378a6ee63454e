/*
 * Exercises the "my questions" tab hosted in MainActivity. It covers first-page and load-more
 * paging, book filtering through a new intent, survival across recreate, and the unread-answer
 * badge flow through the detail screen. Questions are created on the stub server with Faqs.ask,
 * and the tab is opened with startDiffTag. Rows are read from the list's adapter with any header
 * wrapper removed.
 */
package com.obdera.chinaacc.ebook.faq.ui;

import static com.obdera.chinaacc.ebook.faq.ui.Faqs.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.faq.config.FaqPreference;
import com.obdera.chinaacc.ebook.faq.entity.Faq;
import com.obdera.chinaacc.ebook.faq.service.FaqService;
import com.obdera.chinaacc.ebook.shelf.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FaqListActivityTest {

	/**
	 * ListView wraps its adapter in a HeaderViewListAdapter once headers or footers exist.
	 * Unwrapping makes row index 0 the first question.
	 */
	private static ListAdapter rows(FaqListActivity fragment) {
		ListAdapter adapter = ((ListView) fragment.getView().findViewById(R.id.faq_list)).getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter;
	}

	private static int count(FaqListActivity fragment) {
		ListAdapter adapter = rows(fragment);
		// A null adapter counts as zero, so polling works before the fragment has loaded anything.
		return adapter == null ? 0 : adapter.getCount();
	}

	private static String content(FaqListActivity fragment, int row) {
		return ((Faq) rows(fragment).getItem(row)).getFaqContent();
	}

	private static FaqListActivity openTab(MainActivity main) {
		// The tab switch is completed by idling the main looper before the fragment is looked up
		// in the content container.
		main.startDiffTag(MainActivity.ACT_FAQLIST);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return (FaqListActivity) main.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	/** 第一次打开“我的提问”取 1 到 10 条；上拉加载接着取 11 到 20，不跳过行；带 bookid 打开只列这本书的 */
	@Test
	public void listsQuestionsLoadsMoreWithoutSkippingAndFiltersByBook() throws Exception {
		Faqs.logIn("faqlist1");
		// One question in book 1002 plus 25 in book 1001 gives 26 in all. Newest first, page one
		// runs from 问题25 down to 问题16.
		Faqs.ask("1002", "111", "别的书");
		for (int i = 1; i <= 25; i++) {
			Faqs.ask("1001", "101", "问题" + i);
		}
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		FaqListActivity fragment = openTab(controller.get());
		assertTrue(until(() -> count(fragment) == 10));
		// settled waits until no request or FaqThread save is running. Later reads then see the
		// final list rather than an intermediate reload.
		Faqs.settled();
		assertEquals("问题25", content(fragment, 0));
		assertEquals("问题16", content(fragment, 9));

		// The second page must continue exactly after the first: rows 10 to 19 hold 问题15 down to
		// 问题6, with no gap.
		fragment.onLoadMore();
		assertTrue(until(() -> count(fragment) == 20));
		assertEquals("问题15", content(fragment, 10));
		assertEquals("问题6", content(fragment, 19));

		// A new intent with bookid 1002 goes to the same fragment reference, which must then list
		// only the single question in that book.
		controller.newIntent(new Intent().putExtra(MainActivity.TARGET_NAME, MainActivity.ACT_FAQLIST)
				.putExtra("bookid", "1002"));
		Faqs.settled();
		assertEquals(1, count(fragment));
		assertEquals("别的书", content(fragment, 0));
	}

	/** 重建主界面（如切换系统语言）时恢复的“我的提问”页：照样列出提问，不崩溃 */
	@Test
	public void restoredTabAfterRecreateStillListsQuestions() throws Exception {
		Faqs.logIn("faqlist3");
		Faqs.ask("1001", "101", "重建后的问题");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		FaqListActivity fragment = openTab(controller.get());
		assertTrue(until(() -> count(fragment) == 1));
		// recreate destroys and rebuilds the activity. The restored tab is therefore searched for
		// among the new fragment manager's fragments instead of reusing the old reference.
		controller.recreate();
		Faqs.settled();
		FaqListActivity restored = null;
		for (android.support.v4.app.Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
			if (f instanceof FaqListActivity) {
				restored = (FaqListActivity) f;
			}
		}
		assertEquals(1, count(restored));
		assertEquals("重建后的问题", content(restored, 0));
	}

	/** 老师回答后：未读数进角标，点开详情标为已读、角标消失，离开时把已读上传（服务器回 1 后本地记为已同步） */
	@Test
	public void answeredQuestionCountsOpensDetailAndUploadsReadState() throws Exception {
		Faqs.logIn("faqlist2");
		String faqId = Faqs.ask("1001", "102", "借贷记账法怎么记");
		// The stub server answers the question, so the next list fetch sees one answered, unread
		// row.
		StubServer.start().answerFaq(faqId, "<p>有借必有贷</p>", "王老师");
		android.content.Context app = RuntimeEnvironment.getApplication();

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		FaqListActivity fragment = openTab(main);
		// Both conditions must hold together: one row listed, and a per-book unread count of "1"
		// for 1001. The total key must also read "1".
		assertTrue(until(() -> count(fragment) == 1 && "1".equals(FaqPreference.readAnswerCountBook(app, "1001"))));
		assertEquals("1", FaqPreference.readAnswerCountBook(app, "faq_all_answer_count"));
		// The badge is checked only after a pause and resume cycle of MainActivity.
		controller.pause().resume();
		Faqs.settled();
		TextView badge = (TextView) main.findViewById(R.id.faq_answer_count);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", badge.getText().toString());

		ListView list = (ListView) fragment.getView().findViewById(R.id.faq_list);
		// The click position is offset by the header count, so it hits the first question rather
		// than a header.
		shadowOf(list).performItemClick(list.getHeaderViewsCount());
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(FaqDetailActivity.class.getName(), detail.getComponent().getClassName());
		FaqDetailActivity screen = Robolectric.buildActivity(FaqDetailActivity.class, detail).setup().get();
		assertEquals("借贷记账法怎么记", ((TextView) screen.findViewById(R.id.faq_detail_content)).getText().toString());
		assertEquals("有借必有贷",
				((TextView) screen.findViewById(R.id.faq_detail_answer_content)).getText().toString().trim());
		// Opening the detail sets the local read state to "2" and the total unread count to "0".
		// After another pause and resume the badge is gone.
		assertEquals("2", new FaqService(app).selectFaq(faqId).getIsRead());
		assertEquals("0", FaqPreference.readAnswerCountBook(app, "faq_all_answer_count"));
		controller.pause().resume();
		assertEquals(View.GONE, badge.getVisibility());

		// The read state is uploaded after MainActivity is torn down. Once the server accepts it,
		// the local state becomes "1", matching the server copy.
		controller.pause().stop().destroy();
		assertTrue(until(() -> "1".equals(new FaqService(app).selectFaq(faqId).getIsRead())));
		assertEquals("1", Faqs.onServer().get(0).getIsRead());
	}
}
