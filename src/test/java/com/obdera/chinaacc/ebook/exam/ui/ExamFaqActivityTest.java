/*
 * Covers asking and collecting from ExamPagerActivity. A sent question must end up in user_faq
 * with a server faq_id, is_draft "0" and faq_type "1". Collecting must change the button label,
 * upload the question into the favourites when the pager is left, and show it as a favourite when
 * the pager is opened again. A cancelled ask on a question with a draft must not stop a later ask
 * on the next question. until and openPager are local because a spinning icon keeps the main
 * looper busy and ExamTimer is a single shared instance.
 */
package com.obdera.chinaacc.ebook.exam.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.widget.EditText;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.exam.db.ExamService;
import com.obdera.chinaacc.ebook.exam.entity.QuestionBean;
import com.obdera.chinaacc.ebook.exam.util.ExamTimer;
import com.obdera.chinaacc.ebook.faq.entity.Faq;
import com.obdera.chinaacc.ebook.faq.service.FaqService;
import com.obdera.frame.db.DBHelper;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ExamFaqActivityTest {

	/** 等到条件成立（最多10秒）；发送中的图标可能在转，所以每轮只跑有限几个主线程任务 */
	private static boolean until(BooleanSupplier done) throws InterruptedException {
		ShadowLooper main = shadowOf(android.os.Looper.getMainLooper());
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			// Runs at most 200 tasks per round instead of idle(), which would not return while an
			// animation keeps posting work; it stops early once the condition holds.
			for (int k = 0; k < 200 && !main.isIdle() && !done.getAsBoolean(); k++) {
				main.runOneTask();
			}
		}
		return done.getAsBoolean();
	}

	/**
	 * Returns the question's first user_faq row as "faq_id|is_draft|faq_content|faq_type", or null
	 * when there is none; a null faq_id becomes the text "null".
	 */
	private static String faqRow(String questionId) {
		Cursor c = DBHelper.getInstance().getDatabase().rawQuery(
				"SELECT faq_id, is_draft, faq_content, faq_type FROM user_faq WHERE question_id=?",
				new String[] { questionId });
		try {
			return c.moveToFirst() ? c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3)
					: null;
		} finally {
			// The cursor is closed in finally, even when reading a column throws.
			c.close();
		}
	}

	/** 打开一节的练习（先停掉别的测试没关的练习页留下的计时器：它是单例，只能启动一次） */
	private static ExamPagerActivity openPager(ActivityController<ExamPagerActivity>[] out) throws Exception {
		ExamTimer.getInstance(null).stop();
		// setup() runs the whole start-up lifecycle; the adapter is then awaited because the
		// questions arrive asynchronously.
		out[0] = Robolectric.buildActivity(ExamPagerActivity.class, ExamPagerActivityTest.sectionIntent()).setup();
		ExamPagerActivity act = out[0].get();
		assertTrue(until(() -> act.viewflow.getAdapter() != null));
		return act;
	}

	/** 练习中对一道题提问：提问框发送后经 saveEbookFaq（faqFlag 1）上传，本地 user_faq 记下服务器的 faqID，不再是草稿 */
	@Test
	public void askFromPagerIsUploadedAndStored() throws Exception {
		Exam.logIn("exam-ask", "1001");
		@SuppressWarnings("unchecked")
		ActivityController<ExamPagerActivity>[] c = new ActivityController[1];
		ExamPagerActivity act = openPager(c);
		act.findViewById(R.id.ask).performClick();
		// The ask view has a parent only once it has been attached, so this shows the click opened
		// it.
		assertNotNull(act.askView.getParent());
		((EditText) act.askView.findViewById(R.id.content_ask)).setText("为什么选A？");
		act.askView.findViewById(R.id.send_ask).performClick();

		String qid = act.bean.questionId;
		// The suffix requires a non-draft row with the sent text and faq_type 1; rejecting a
		// leading "null" requires that a server faq_id was stored.
		assertTrue(until(() -> faqRow(qid) != null && faqRow(qid).endsWith("|0|为什么选A？|1")
				&& !faqRow(qid).startsWith("null")));
		c[0].pause().stop().destroy();
	}

	/** 收藏当前题：按钮变为已收藏，离开时上传进收藏表；再进来时 getEBookQuesFavStatus 把它标为已收藏 */
	@Test
	public void collectedQuestionIsUploadedAndMarkedNextTime() throws Exception {
		String uid = Exam.logIn("exam-fav", "1001");
		@SuppressWarnings("unchecked")
		ActivityController<ExamPagerActivity>[] c = new ActivityController[1];
		ExamPagerActivity act = openPager(c);
		act.findViewById(R.id.collect).performClick();
		// The label switching to the "collected" string is the first visible effect of the click.
		assertTrue(until(() -> act.getString(R.string.exam_has_collected)
				.equals(((TextView) act.findViewById(R.id.collect_tv)).getText().toString())));
		String qid = act.bean.questionId;
		// The pager is destroyed before the tables are checked, since the upload happens on
		// leaving.
		c[0].pause().stop().destroy();

		ExamService es = new ExamService(act);
		// Category 2 holds favourites: nothing left unuploaded and exactly one stored row.
		assertTrue(until(() -> es.getUnuploadMyQues(uid, 2).isEmpty()
				&& es.getMyQuestionBeans(uid, 0, 19, 2, 0).size() == 1));
		assertEquals(qid, es.getMyQuestionBeans(uid, 0, 19, 2, 0).get(0).questionId);

		// Reuses the same controller slot, so this second pager is also torn down at the end.
		ExamPagerActivity again = openPager(c);
		assertTrue(until(() -> {
			for (int i = 0; i < again.viewflow.getAdapter().getCount(); i++) {
				QuestionBean b = (QuestionBean) again.viewflow.getAdapter().getItem(i);
				if (b.questionId.equals(qid)) {
					// isFav is read from the bean with the collected ID; the check fails until
					// that bean is found and marked.
					return b.isFav;
				}
			}
			return false;
		}));
		c[0].pause().stop().destroy();
	}

	/** 先打开有草稿的题的提问框并取消，再对没有草稿的下一题提问：发送照常上传并记下 */
	@Test
	public void askWithoutDraftAfterADraftIsUploaded() throws Exception {
		Exam.logIn("exam-draft", "1001");
		@SuppressWarnings("unchecked")
		ActivityController<ExamPagerActivity>[] c = new ActivityController[1];
		ExamPagerActivity act = openPager(c);
		QuestionBean first = (QuestionBean) act.viewflow.getAdapter().getItem(0);
		Faq draft = new Faq();
		draft.setQuestionId(first.questionId);
		draft.setFaqContent("草稿");
		// is_draft "1" stores this as a draft on the first question only.
		draft.setIsDraft("1");
		new FaqService(act).insertFaq(draft);

		act.findViewById(R.id.ask).performClick();
		// Cancelling closes the box and leaves the draft row in place.
		act.askView.findViewById(R.id.cancel_ask).performClick();
		// Moves to index 1 so act.bean is the second question, which has no draft.
		act.moveTargetExamPage(1);
		act.findViewById(R.id.ask).performClick();
		((EditText) act.askView.findViewById(R.id.content_ask)).setText("第二题为什么选这个？");
		act.askView.findViewById(R.id.send_ask).performClick();

		String qid = act.bean.questionId;
		assertTrue(until(() -> faqRow(qid) != null && faqRow(qid).endsWith("|0|第二题为什么选这个？|1")));
		c[0].pause().stop().destroy();
	}
}
