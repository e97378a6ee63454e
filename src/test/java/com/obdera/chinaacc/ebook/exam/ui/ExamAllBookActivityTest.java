/*
 * Robolectric tests for the exercise book list and for ExamBookGetter, each run after Exam.logIn
 * for its own user. uploadMistake is also used by other tests. It answers the first question of
 * section 1011 wrongly and uploads it as a mistake, then waits until nothing is left unuploaded,
 * so the server holds one mistake for book 1001. The list test then follows a row click into the
 * book detail fragment.
 */
package com.obdera.chinaacc.ebook.exam.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.config.Preference;
import com.obdera.chinaacc.ebook.exam.core.ExamBookGetter;
import com.obdera.chinaacc.ebook.exam.core.ExamBookGetterRequest;
import com.obdera.chinaacc.ebook.exam.core.Item;
import com.obdera.chinaacc.ebook.exam.db.ExamMyQuesService;
import com.obdera.chinaacc.ebook.exam.db.ExamService;
import com.obdera.chinaacc.ebook.exam.entity.QuestionBean;
import com.obdera.chinaacc.ebook.exam.util.QuestionFetcher;
import com.obdera.chinaacc.ebook.shelf.ui.MainActivity;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExamAllBookActivityTest {

	/** 做错一题并上传（与交卷时相同），返回这道错题 */
	static QuestionBean uploadMistake(String uid) throws Exception {
		// Fetches section 1011 of chapter 101 in book 1001 for this uid.
		List<QuestionBean> beans = new QuestionFetcher(RuntimeEnvironment.getApplication(), uid, "1001", "101")
				.fetchQuestionsBysectionID("1011");
		QuestionBean wrong = beans.get(0);
		wrong.options.get(1).isChoice = true; // 选 B，答案是 A
		// Called for its effect on the bean, as at hand-in; the return value is ignored.
		wrong.getCommitPaperState();
		// The book, chapter and section ids match the ones used for the fetch.
		wrong.ebookId = "1001";
		wrong.chapterId = "101";
		wrong.chapterName = "第一章 会计概述";
		wrong.sectionID = "1011";
		wrong.sectionName = "第一节 会计的概念";
		new ExamMyQuesService(RuntimeEnvironment.getApplication()).uploadMyQues(new Handler(Looper.getMainLooper()),
				Arrays.asList(wrong), ExamMyQuesService.IS_MISTAKE);
		ExamService es = new ExamService(RuntimeEnvironment.getApplication());
		// The upload is asynchronous; Exam.until polls until getUnuploadMyQues(uid, 1) is empty.
		assertTrue(Exam.until(() -> es.getUnuploadMyQues(uid, 1).isEmpty()));
		return wrong;
	}

	/** 习题页：从服务器同步出有错题的书，点一本记下书号进详情（202），目录里有章与题数 */
	@Test
	public void bookListSyncsAndRowOpensCatalogue() throws Exception {
		String uid = Exam.logIn("exam-books", "1001");
		uploadMistake(uid);
		// Cleared, so the later assertion shows that the row click wrote the book id.
		Preference.getInstance().writeExamEbookID("");

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Opening the exercise tab shows the book list fragment, which Exam.fragment takes from
		// the main activity.
		main.startDiffTag(MainActivity.ACT_EXERCISES_FRAG1);
		ExamAllBookActivity books = Exam.fragment(main, ExamAllBookActivity.class);
		ListView list = (ListView) books.getView().findViewById(R.id.exam_xlist);
		// The list fills asynchronously after the sync. Three rows are expected, and row 1 is book
		// 1001 with its one mistake.
		assertTrue(Exam.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("1道", ((TextView) row.findViewById(R.id.exam_item_book_quescnt)).getText().toString());

		// The click stores the row's book id and brings up the detail fragment.
		row.performClick();
		assertEquals("1001", Preference.getInstance().readExamEbookID());
		ExamBookDetailActivity detail = Exam.fragment(main, ExamBookDetailActivity.class);
		ExpandableListView catalog = (ExpandableListView) detail.getView().findViewById(R.id.exam_catalog_list);
		assertTrue(Exam.until(() -> catalog.getExpandableListAdapter() != null));
		// One chapter group, whose count is the single uploaded mistake.
		assertEquals(1, catalog.getExpandableListAdapter().getGroupCount());
		View chapter = catalog.getExpandableListAdapter().getGroupView(0, false, null, catalog);
		assertEquals("1道", ((TextView) chapter.findViewById(R.id.exam_chapter_quesCnt)).getText().toString());
	}

	/** 电子书数据分发：从网络取书存库后回调成功 */
	@Test
	public void bookGetterReportsTheNetFetch() throws Exception {
		String uid = Exam.logIn("exam-getter", "1001");
		// Only the two network callbacks write a result; the local ones stay empty, so a null
		// means no network outcome yet.
		AtomicReference<String> result = new AtomicReference<String>();
		ExamBookGetter getter = new ExamBookGetter();
		getter.setCallback(new ExamBookGetter.ExamBookGetterCallback() {
			public void onGetExamBookSuccess(Item item) {
			}

			public void onGetExamBookFail() {
			}

			public void onGetExamBookFromNetSuccess() {
				result.set("success");
			}

			public void onGetExamBookFromNetFail() {
				result.set("fail");
			}
		});
		getter.getExamBookFromNet(new ExamBookGetterRequest(RuntimeEnvironment.getApplication()), uid);
		assertTrue(Exam.until(() -> result.get() != null));
		assertEquals("success", result.get());
	}
}
