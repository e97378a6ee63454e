/*
 * Walks one mistake through ExamShowQuesAct. It is moved to the recycle bin, recovered from it,
 * then deleted for good. After each server reply the activity must finish, and the local mistake
 * and recycle-bin lists must change to match. open closes the previous activity first, and
 * finishes pumps the looper in bounded steps, because a loading icon keeps spinning.
 */
package com.obdera.chinaacc.ebook.exam.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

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
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ExamShowQuesActTest {

	/**
	 * Controller of the last opened activity, kept so the next open can tear it down.
	 */
	private ActivityController<ExamShowQuesAct> last;

	/** 打开一道题（关掉上一次打开的：它的加载图标还在转） */
	private ExamShowQuesAct open(QuestionBean bean, int showType) {
		if (last != null) {
			// Animations are cleared before pause, stop and destroy so the looper is not kept busy
			// during teardown.
			stopAnimations(last.get().getWindow().getDecorView());
			last.pause().stop().destroy();
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExamShowQuesAct.class);
		intent.putExtra("questionBean", bean);
		// showType 0 is used when opening from the live mistake list and 1 when opening from the
		// recycle bin.
		intent.putExtra("showType", showType);
		intent.putExtra("quesType", 1);
		last = Robolectric.buildActivity(ExamShowQuesAct.class, intent).setup();
		return last.get();
	}

	/** 删除中的加载图标一直在转，有它时 idle() 不会返回 */
	private static void stopAnimations(View v) {
		v.clearAnimation();
		if (v instanceof ViewGroup) {
			// Walks the whole view tree, because the spinning icon can be nested at any depth.
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				stopAnimations(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	/** 等到关闭（最多10秒）；图标在转，所以每轮只跑有限几个主线程任务 */
	private static boolean finishes(ExamShowQuesAct act) throws InterruptedException {
		ShadowLooper main = shadowOf(android.os.Looper.getMainLooper());
		// Bounded like the other until helpers: about 10 s, at most 200 tasks per round.
		for (int i = 0; i < 500 && !act.isFinishing(); i++) {
			Thread.sleep(20);
			for (int k = 0; k < 200 && !main.isIdle() && !act.isFinishing(); k++) {
				main.runOneTask();
			}
		}
		return act.isFinishing();
	}

	/** 我的错题：放入回收站、从回收站恢复、删除，服务器答 "1" 后关闭并带回 from=0 */
	@Test
	public void recycleRecoverAndDeleteGoThroughTheServer() throws Exception {
		String uid = Exam.logIn("exam-show", "1001");
		ExamAllBookActivityTest.uploadMistake(uid);
		ExamMyQuesService ems = new ExamMyQuesService(RuntimeEnvironment.getApplication());

		// Category 1 with final flag 0 is the live mistake list, holding the uploaded mistake.
		ExamShowQuesAct act = open(ems.getMyQuestionsFromDB(uid, 0, 99, 1, 0).get(0), 0);
		act.findViewById(R.id.delete).performClick();
		act.findViewById(R.id.exam_recycle).performClick();
		assertTrue(finishes(act));
		assertEquals(0, shadowOf(act).getResultIntent().getIntExtra("from", -1));
		// After recycling, the live mistake list is empty.
		assertEquals(0, ems.getMyQuestionsFromDB(uid, 0, 99, 1, 0).size());

		// Final flag 1 reads the recycle bin, where the mistake now sits.
		act = open(ems.getMyQuestionsFromDB(uid, 0, 99, 1, 1).get(0), 1);
		act.findViewById(R.id.exam_title_recover).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button confirmed the recovery; the activity finishes once the server
		// answers.
		assertTrue(finishes(act));
		// Recovery puts the mistake back in the live list.
		assertEquals(1, ems.getMyQuestionsFromDB(uid, 0, 99, 1, 0).size());

		act = open(ems.getMyQuestionsFromDB(uid, 0, 99, 1, 0).get(0), 0);
		act.findViewById(R.id.delete).performClick();
		// exam_kill asks for permanent deletion, confirmed by the dialog's positive button.
		act.findViewById(R.id.exam_kill).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(finishes(act));
		// The summed size is zero only if the mistake is gone from both the live list and the
		// recycle bin.
		assertEquals(0, ems.getMyQuestionsFromDB(uid, 0, 99, 1, 0).size() + ems.getMyQuestionsFromDB(uid, 0, 99, 1, 1).size());
	}
}
