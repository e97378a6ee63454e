/*
 * Checks the exam pager's stem-image tap: it must start the image viewer with the stem text and
 * image address, and the viewer's close button must finish it. The pager is built from a section
 * intent, and the test waits until it has an adapter. It then reads the recorded start intent and
 * builds the viewer from that intent.
 */
package com.obdera.chinaacc.ebook.exam.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.exam.view.ExamListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShowImageActivityTest {

	/** 题干带图的题（3001 第一章第一节）：在练习页点题干，打开看图页，带着题干和图片地址；点关闭回去 */
	@Test
	public void questionImageOpensViewerThatCloses() throws Exception {
		// Exam.logIn runs first so the pager opens for a signed-in user of book 3001. The section
		// intent then names chapter 301 and section 3011.
		Exam.logIn("exam-image", "3001");
		Intent intent = ExamPagerActivityTest.sectionIntent().putExtra("ebookID", "3001").putExtra("chapterID", "301")
				.putExtra("sectionID", "3011").putExtra("subjectName", "第一章 长期股权投资").putExtra("sectionName", "第一节 初始计量");
		ExamPagerActivity pager = Robolectric.buildActivity(ExamPagerActivity.class, intent).setup().get();
		// The adapter is set asynchronously, so the selected page view is read only after
		// Exam.until sees it non-null.
		assertTrue(Exam.until(() -> pager.viewflow.getAdapter() != null));

		ExamListView lv = (ExamListView) pager.viewflow.getSelectedView();
		lv.findViewById(R.id.exam_image_view_clicker).performClick();
		// Robolectric records started activities instead of launching them. The intent is
		// therefore taken from the shadow and handed to a separate build of the viewer.
		Intent image = shadowOf(pager).getNextStartedActivity();
		assertEquals(ShowImageActivity.class.getName(), image.getComponent().getClassName());
		assertTrue(image.getStringExtra("content").startsWith("1.下图是甲公司三年的利润"));
		assertTrue(image.getStringExtra("content").contains("src=\"http://127.0.0.1:18080/member/ebook/3001/Images/chart1.png\""));

		ShowImageActivity act = Robolectric.buildActivity(ShowImageActivity.class, image).setup().get();
		act.findViewById(R.id.close_image_btn).performClick();
		assertTrue(act.isFinishing());
	}
}
