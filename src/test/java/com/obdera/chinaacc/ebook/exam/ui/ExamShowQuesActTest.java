package com.obdera.chinaacc.ebook.exam.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.exam.db.ExamMyQuesService;
import com.obdera.chinaacc.ebook.exam.entity.QuestionBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class ExamShowQuesActTest {

	private ActivityController<ExamShowQuesAct> last;

	/** 打开一道题（关掉上一次打开的：它的加载图标还在转） */
	private ExamShowQuesAct open(QuestionBean bean, int showType) {
		if (last != null) {
			last.pause().stop().destroy();
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExamShowQuesAct.class);
		intent.putExtra("questionBean", bean);
		intent.putExtra("showType", showType);
		intent.putExtra("quesType", 1);
		last = Robolectric.buildActivity(ExamShowQuesAct.class, intent).setup();
		return last.get();
	}

	/** 我的错题：放入回收站、从回收站恢复、删除，服务器答 "1" 后关闭并带回 from=0 */
	@Test
	public void recycleRecoverAndDeleteGoThroughTheServer() throws Exception {
		// 删除中的加载图标一直转：不停帧的话 Robolectric 的 idle() 不会返回
		ShadowChoreographer.setPaused(true);
		String uid = Exam.logIn("exam-show", "1001");
		ExamAllBookActivityTest.uploadMistake(uid);
		ExamMyQuesService ems = new ExamMyQuesService(RuntimeEnvironment.getApplication());

		ExamShowQuesAct act = open(ems.getMyQuestionsFromDB(uid, 0, 99, 1, 0).get(0), 0);
		act.findViewById(R.id.delete).performClick();
		act.findViewById(R.id.exam_recycle).performClick();
		assertTrue(Exam.until(act::isFinishing));
		assertEquals(0, shadowOf(act).getResultIntent().getIntExtra("from", -1));
		assertEquals(0, ems.getMyQuestionsFromDB(uid, 0, 99, 1, 0).size());

		act = open(ems.getMyQuestionsFromDB(uid, 0, 99, 1, 1).get(0), 1);
		act.findViewById(R.id.exam_title_recover).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Exam.until(act::isFinishing));
		assertEquals(1, ems.getMyQuestionsFromDB(uid, 0, 99, 1, 0).size());

		act = open(ems.getMyQuestionsFromDB(uid, 0, 99, 1, 0).get(0), 0);
		act.findViewById(R.id.delete).performClick();
		act.findViewById(R.id.exam_kill).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Exam.until(act::isFinishing));
		assertEquals(0, ems.getMyQuestionsFromDB(uid, 0, 99, 1, 0).size() + ems.getMyQuestionsFromDB(uid, 0, 99, 1, 1).size());
	}
}
