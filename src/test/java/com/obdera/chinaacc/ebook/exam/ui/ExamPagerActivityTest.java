/*
 * Robolectric tests of the question pager opened from the catalogue for section 1011 of book 1001.
 * They cover handing in a wrong answer, tapping ask and collect before the questions load, and
 * tapping while a page flip animates. sectionIntent builds the launch intent the tests share. Each
 * test first logs in through Exam.logIn, then waits with Exam.until for the adapter that appears
 * once the questions arrive.
 */
package com.obdera.chinaacc.ebook.exam.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.config.Preference;
import com.obdera.chinaacc.ebook.exam.db.ExamService;
import com.obdera.chinaacc.ebook.exam.entity.QuestionBean;
import com.obdera.chinaacc.ebook.exam.util.ExamTimer;
import com.obdera.chinaacc.ebook.exam.view.ExamListView;
import com.obdera.chinaacc.ebook.exam.view.ViewFlow;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ExamPagerActivityTest {

	static Intent sectionIntent() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExamPagerActivity.class);
		intent.putExtra(ExamPagerActivity.SOURCE_TYPE, ExamPagerActivity.SOURCE_TYPE_CATALOG);
		intent.putExtra("ebookID", "1001");
		intent.putExtra("chapterID", "101");
		intent.putExtra("sectionID", "1011");
		intent.putExtra("subjectName", "第一章 会计概述");
		intent.putExtra("sectionName", "第一节 会计的概念");
		return intent;
	}

	/** 目录进入一节的练习：题目从服务器取来，选错一题后交卷，进答题卡，错题记下并上传（不再重发） */
	@Test
	public void wrongAnswerHandedInBecomesUploadedMistake() throws Exception {
		String uid = Exam.logIn("exam-pager", "1001");
		// Automatic mistake collection is on, so hand-in records the wrong answer.
		Preference.getInstance().writeIsAutoCollectMistake(true);
		ActivityController<ExamPagerActivity> c = Robolectric.buildActivity(ExamPagerActivity.class, sectionIntent())
				.setup();
		ExamPagerActivity act = c.get();
		assertTrue(Exam.until(() -> act.viewflow.getAdapter() != null));
		assertEquals(2, act.viewflow.getAdapter().getCount());

		// 第一题（单选，答案 A）选 B
		ExamListView lv = (ExamListView) act.viewflow.getSelectedView();
		lv.performItemClick(lv.getChildAt(2), 2, 0);
		// Hand-in shows a confirmation dialog, and its second button confirms it.
		act.findViewById(R.id.commit_paper).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.nifty_button2).performClick();

		Intent card = shadowOf(act).getNextStartedActivity();
		assertEquals(AnswerCardActivity.class.getName(), card.getComponent().getClassName());
		ExamService es = new ExamService(act);
		// Waits until the upload is done and exactly one mistake is stored; it must be the first
		// question, 10111.
		assertTrue(Exam.until(() -> es.getUnuploadMyQues(uid, 1).isEmpty()
				&& es.getMyQuestionBeans(uid, 0, 19, 1, 0).size() == 1));
		List<QuestionBean> mistakes = es.getMyQuestionBeans(uid, 0, 19, 1, 0);
		assertEquals("10111", mistakes.get(0).questionId);
	}

	/** 题目还没取到时点“提问”“收藏”：什么也不做，题目随后照常显示 */
	@Test
	public void askOrCollectBeforeQuestionsArriveDoesNothing() throws Exception {
		Exam.logIn("exam-early-ask", "1001");
		ExamTimer.getInstance(null).stop(); // 单例，上一个练习页可能还开着它
		// Only create() runs, so both clicks happen before the activity starts or questions load;
		// the rest of the lifecycle follows.
		ActivityController<ExamPagerActivity> c = Robolectric.buildActivity(ExamPagerActivity.class, sectionIntent())
				.create();
		ExamPagerActivity act = c.get();
		act.findViewById(R.id.ask).performClick();
		act.findViewById(R.id.collect).performClick();
		c.start().postCreate(null).resume().visible();
		assertTrue(Exam.until(() -> act.viewflow.getAdapter() != null));
		assertEquals(2, act.viewflow.getAdapter().getCount());
		// Runs the activity through to destroy.
		c.pause().stop().destroy();
	}

	/** 翻页动画中点一下（不拖动）：松手后仍停在整页上 */
	@Test
	public void tapDuringPageFlipStillLandsOnAPage() throws Exception {
		Exam.logIn("exam-flip", "1001");
		ExamTimer.getInstance(null).stop(); // 单例，上一个练习页可能还开着它
		ExamPagerActivity act = Robolectric.buildActivity(ExamPagerActivity.class, sectionIntent()).setup().get();
		ViewFlow flow = act.viewflow;
		assertTrue(Exam.until(() -> flow.getAdapter() != null));
		// Each page is this wide, so any resting position is a multiple of it.
		int width = flow.getWidth();
		flow.autoSnapToNextScreen();
		// 100 ms into a snap capped at 600 ms. computeScroll then applies the scroller's current
		// offset, leaving scrollX strictly between pages 0 and 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		flow.computeScroll();
		assertTrue(flow.getScrollX() > 0 && flow.getScrollX() < width);

		long t = SystemClock.uptimeMillis();
		// ViewFlow intercepts this DOWN because its scroller is still running. onTouchEvent aborts
		// the animation and enters SCROLLING, so the UP with no movement snaps to the nearest
		// page.
		flow.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		flow.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The first call applies the scroller's final offset; the second sees the scroller
		// finished and commits the page.
		flow.computeScroll();
		flow.computeScroll();
		assertEquals(0, flow.getScrollX() % width);
	}
}
