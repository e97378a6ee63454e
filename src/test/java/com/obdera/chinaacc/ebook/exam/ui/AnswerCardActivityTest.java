/*
 * Opens AnswerCardActivity with the same extras the pager sends at hand-in, using two fetched
 * questions answered one wrong and one right. It then checks the right and wrong counts and the
 * accuracy rate. Tapping a question number in the second part must close the card with result code
 * 12 and that question's overall position.
 */
package com.obdera.chinaacc.ebook.exam.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.exam.entity.QuestionBean;
import com.obdera.chinaacc.ebook.exam.util.QuestionFetcher;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnswerCardActivityTest {

	/** 交卷后的答题卡：对错题数与正确率，点第 2 题的题号带回 12 和位置 1 */
	@Test
	public void cardCountsAnswersAndJumpsToAQuestion() throws Exception {
		// Registers a user who owns book "1001"; the two questions then come from section "1011"
		// of chapter "101".
		String uid = Exam.logIn("exam-card", "1001");
		ArrayList<QuestionBean> questions = new ArrayList<QuestionBean>(new QuestionFetcher(
				RuntimeEnvironment.getApplication(), uid, "1001", "101").fetchQuestionsBysectionID("1011"));
		questions.get(0).options.get(1).isChoice = true; // 错
		questions.get(1).options.get(0).isChoice = true; // 对
		// 与 ExamPagerActivity 交卷时相同的 Intent
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnswerCardActivity.class);
		intent.putExtra("questions", questions);
		intent.putExtra("fromType", ExamPagerActivity.FROM_COMMIT);
		// The elapsed time in seconds, sent along with the questions as the pager does.
		intent.putExtra("timeInSec", 75L);
		intent.putExtra("ebookID", "1001");
		intent.putExtra("isFromMyQues", false);
		AnswerCardActivity card = Robolectric.buildActivity(AnswerCardActivity.class, intent).setup().get();

		assertEquals("1题", ((TextView) card.findViewById(R.id.exam_currect_cnt)).getText().toString());
		assertEquals("1题", ((TextView) card.findViewById(R.id.exam_error_cnt)).getText().toString());
		// One right out of two questions gives 1/2 = 50%.
		assertEquals("50%", ((TextView) card.findViewById(R.id.exam_currect_rate)).getText().toString());
		ListView parts = (ListView) card.findViewById(R.id.lv_answercard);
		// The part list gets its adapter later, so the main looper is pumped until the adapter
		// appears.
		Exam.until(() -> parts.getAdapter() != null);
		assertEquals(2, parts.getAdapter().getCount()); // 单选题、判断题各一部分
		// Part 1 is the second part; its first cell is overall position 1, because part 0 holds
		// one question.
		android.widget.GridView grid = (android.widget.GridView) parts.getAdapter().getView(1, null, parts)
				.findViewById(R.id.gv_question_index);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.btn_circle).performClick();
		assertEquals(12, shadowOf(card).getResultCode());
		assertEquals(1, shadowOf(card).getResultIntent().getIntExtra("position", -1));
	}
}
