package com.obdera.chinaacc.ebook.exam.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.exam.db.ExamMyQuesService;
import com.obdera.chinaacc.ebook.exam.entity.QuestionBean;
import com.obdera.chinaacc.ebook.exam.view.ExamListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShowImageActivityTest {

	/** 题干带图的题：点题干打开看图页，带着题干内容；点关闭回去 */
	@Test
	public void questionImageOpensViewerThatCloses() throws Exception {
		String uid = Exam.logIn("exam-image", "1001");
		ExamAllBookActivityTest.uploadMistake(uid);
		QuestionBean bean = new ExamMyQuesService(RuntimeEnvironment.getApplication())
				.getMyQuestionsFromDB(uid, 0, 99, 1, 0).get(0);
		bean.content = "看图作答<img src=\"http://127.0.0.1:18080/ebook/1001/Images/pic1.png\"/>";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExamShowQuesAct.class);
		intent.putExtra("questionBean", bean);
		intent.putExtra("showType", 0);
		intent.putExtra("quesType", 1);
		ExamShowQuesAct show = Robolectric.buildActivity(ExamShowQuesAct.class, intent).setup().get();

		ExamListView lv = (ExamListView) show.findViewById(R.id.exam_list_view);
		lv.findViewById(R.id.exam_image_view_clicker).performClick();
		Intent image = shadowOf(show).getNextStartedActivity();
		assertEquals(ShowImageActivity.class.getName(), image.getComponent().getClassName());
		assertTrue(image.getStringExtra("content").endsWith(bean.content));

		ShowImageActivity act = Robolectric.buildActivity(ShowImageActivity.class, image).setup().get();
		act.findViewById(R.id.close_image_btn).performClick();
		assertTrue(act.isFinishing());
	}
}
