/*
 * Loads the user's stored mistakes, hands them to ExamDoQuesAct and answers the mistake correctly.
 * After confirming the hand-in, the started AnswerCardActivity must carry the redone question, now
 * judged correct. ChoiceAdapter's static commit flag must also be set.
 */
package com.obdera.chinaacc.ebook.exam.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.exam.adapter.ChoiceAdapter;
import com.obdera.chinaacc.ebook.exam.db.ExamMyQuesService;
import com.obdera.chinaacc.ebook.exam.entity.QuestionBean;
import com.obdera.chinaacc.ebook.exam.view.ExamListView;
import com.obdera.chinaacc.ebook.exam.view.ViewFlow;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ExamDoQuesActTest {

	/** 重做我的错题：这次选对后交卷，进答题卡（带回做过的题），这道题判为答对 */
	@Test
	public void redoMistakeAndHandIn() throws Exception {
		String uid = Exam.logIn("exam-doques", "1001");
		ExamAllBookActivityTest.uploadMistake(uid);
		// Category 1 with final flag 0 is the user's live mistake list, which holds the one
		// question from uploadMistake.
		ArrayList<QuestionBean> mine = new ArrayList<QuestionBean>(
				new ExamMyQuesService(RuntimeEnvironment.getApplication()).getMyQuestionsFromDB(uid, 0, 99, 1, 0));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExamDoQuesAct.class);
		intent.putExtra("questions", mine);
		ExamDoQuesAct act = Robolectric.buildActivity(ExamDoQuesAct.class, intent).setup().get();
		ViewFlow flow = (ViewFlow) act.findViewById(R.id.viewFlow);
		assertTrue(Exam.until(() -> flow.getAdapter() != null));

		// The ViewFlow's selected view is the current question's option list.
		ExamListView lv = (ExamListView) flow.getSelectedView();
		lv.performItemClick(lv.getChildAt(1), 1, 0); // 选 A，答对
		act.findViewById(R.id.commit_paper).performClick();
		// nifty_button2 on the latest dialog confirms the hand-in.
		ShadowDialog.getLatestDialog().findViewById(R.id.nifty_button2).performClick();

		Intent card = shadowOf(act).getNextStartedActivity();
		assertEquals(AnswerCardActivity.class.getName(), card.getComponent().getClassName());
		// isCommit is a static field, read straight from the class after the hand-in.
		assertTrue(ChoiceAdapter.isCommit);
		@SuppressWarnings("unchecked")
		ArrayList<QuestionBean> done = (ArrayList<QuestionBean>) card.getSerializableExtra("questions");
		// The redone question keeps the ID it had when it was uploaded as a mistake.
		assertEquals("10111", done.get(0).questionId);
		assertEquals(QuestionBean.CORRECT_ANSWER, done.get(0).getCommitPaperState());
	}
}
