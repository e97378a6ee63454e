/*
 * Starts from one uploaded mistake plus stored book, chapter and section info. It opens the book
 * detail in MainActivity and taps a chapter's start icon to reach that chapter's list of the
 * user's questions. Tapping the mistake must start ExamShowQuesAct with the option the user
 * actually chose, B, marked as chosen.
 */
package com.obdera.chinaacc.ebook.exam.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.config.Preference;
import com.obdera.chinaacc.ebook.exam.db.ExamMyQuesService;
import com.obdera.chinaacc.ebook.exam.db.entity.QuestionOption;
import com.obdera.chinaacc.ebook.exam.view.ExamListView;
import com.obdera.chinaacc.ebook.shelf.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExamAllQuesActivityTest {

	/** 题库详情里点一章的开始图标进本章的我的习题（302），点错题打开它，显示用户当时选的答案 */
	@Test
	public void chapterMistakeOpensWithTheUsersAnswer() throws Exception {
		String uid = Exam.logIn("exam-ques", "1001");
		ExamAllBookActivityTest.uploadMistake(uid);
		// 交卷时 QuesCommitRequest 同时记下书、章、节
		new ExamMyQuesService(RuntimeEnvironment.getApplication()).writeEbookInfo("1001", "101", "第一章 会计概述", "1011",
				"第一节 会计的概念");
		// With the book ID already saved, FRAG2 can open straight onto that book's detail.
		Preference.getInstance().writeExamEbookID("1001");

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// FRAG2 opens the book detail instead of the book list.
		main.startDiffTag(MainActivity.ACT_EXERCISES_FRAG2);
		ExamBookDetailActivity detail = Exam.fragment(main, ExamBookDetailActivity.class);
		ExpandableListView catalog = (ExpandableListView) detail.getView().findViewById(R.id.exam_catalog_list);
		// The adapter arrives after the sync; group 0's start icon then opens ExamAllQuesActivity
		// for that chapter.
		assertTrue(Exam.until(() -> catalog.getExpandableListAdapter() != null));
		catalog.getExpandableListAdapter().getGroupView(0, false, null, catalog)
				.findViewById(R.id.exam_start_chapter_exercise).performClick();

		ExamAllQuesActivity ques = Exam.fragment(main, ExamAllQuesActivity.class);
		ListView list = (ListView) ques.getView().findViewById(R.id.exam_xlist);
		// Three rows are expected; the mistake is at position 1.
		assertTrue(Exam.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
		// Clicks position 1 with ID 0, as a real tap on that row would.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);

		// The show activity is started from MainActivity, so its intent is read from the shadow
		// and the activity is built by hand.
		Intent show = shadowOf(main).getNextStartedActivity();
		assertEquals(ExamShowQuesAct.class.getName(), show.getComponent().getClassName());
		ExamShowQuesAct act = Robolectric.buildActivity(ExamShowQuesAct.class, show).setup().get();
		ExamListView lv = (ExamListView) act.findViewById(R.id.exam_list_view);
		// Items 1 and 2 are options A and B; only B, chosen in uploadMistake, should be marked.
		assertFalse(((QuestionOption) lv.getAdapter().getItem(1)).isChoice);
		assertTrue("B 是用户的答案", ((QuestionOption) lv.getAdapter().getItem(2)).isChoice);
	}
}
