/*
 * Checks that the local exam tables round-trip through ExamService and QuestionDataFactory. Each
 * test stores single-choice questions and their A/B options for user "u1", book "b1", section
 * "11", then reads them back as QuestionBean lists. setUp writes the UID and registers question
 * type "1" before any test runs, so loaded beans carry that type's name. The tests cover section
 * loading, paper loading with reading-comprehension children, orphaned children, the mistake,
 * favourite and recycle-bin queries, and a failed JSON import that must not leave a transaction
 * open.
 */
package com.obdera.chinaacc.ebook.exam.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obdera.chinaacc.ebook.app.config.Preference;
import com.obdera.chinaacc.ebook.exam.db.entity.QuesType;
import com.obdera.chinaacc.ebook.exam.db.entity.Question;
import com.obdera.chinaacc.ebook.exam.db.entity.QuestionOption;
import com.obdera.chinaacc.ebook.exam.entity.QuestionBean;
import com.obdera.chinaacc.ebook.exam.task.ExamTask;
import com.obdera.chinaacc.ebook.exam.util.QuestionDataFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExamServiceTest {

	private Context context;
	private ExamService es;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// The UID is written before the service is built, and every stored row uses "u1", so the
		// user-filtered queries below find them.
		Preference.getInstance().writeUID("u1");
		es = new ExamService(context);
		es.setContext(context);
		QuesType type = new QuesType();
		type.setQuesTypeID("1");
		type.setQuesViewType("1");
		type.setPaperTypeName("单选题");
		// Without this type row the loaded beans would have no type name, and
		// sectionQuestionsLoadFromTables expects "单选题".
		new ExamQuesTypeService().add(type);
	}

	/** 存一道单选题（选项 A、B，答案 A），parentID 为 "0" 表示独立试题 */
	private void storeQuestion(String id, String parentId, String paperId, String seq) {
		Question q = new Question();
		q.setId(id);
		q.setParentID(parentId);
		q.setContent("题干" + id);
		q.setAnswer("A");
		q.setQuesTypeID(1);
		q.setQuesViewType("1");
		q.setEbookid("b1");
		q.setChapterid("1");
		q.setSectionid("11");
		q.setPaperId(paperId);
		q.setSequence(seq);
		q.setUid("u1");
		// The question row is stored before its options, and each option points back to it through
		// setQuestionId.
		es.updateQuestion(q);
		for (String v : new String[] { "A", "B" }) {
			QuestionOption o = new QuestionOption();
			o.setQuestionId(id);
			o.setQuesValue(v);
			o.setQuesOption("选项" + v);
			// A gets sequence "1" and B gets "2", so options load as A then B; the tests rely on
			// index 0 being A and index 1 being B.
			o.setSequence(v.equals("A") ? "1" : "2");
			es.updateQuestionOptoion(o);
		}
	}

	private static List<String> ids(List<QuestionBean> beans) {
		List<String> ids = new ArrayList<String>();
		for (QuestionBean b : beans) {
			ids.add(b.questionId);
		}
		return ids;
	}

	/** 本地题库里的一节试题按顺序载入，带选项与题型名 */
	@Test
	public void sectionQuestionsLoadFromTables() {
		// q2 is stored first but has sequence "2", so the order assertion shows that loading sorts
		// by sequence, not by insertion order.
		storeQuestion("q2", "0", "", "2");
		storeQuestion("q1", "0", "", "1");

		List<QuestionBean> beans = QuestionDataFactory.getQuestionBeansBySectionId(context, "u1", "b1", "11");

		assertEquals(Arrays.asList("q1", "q2"), ids(beans));
		assertEquals("单选题", beans.get(0).questionType);
		assertEquals(2, beans.get(0).options.size());
		assertEquals("A", beans.get(0).options.get(0).quesValue);
	}

	/** 没有分部的试卷：阅读理解的小题随试卷载入，大题本身不成题 */
	@Test
	public void paperKeepsReadingComprehensionChildren() {
		storeQuestion("p1", "0", "paper1", "1");
		storeQuestion("c1", "p1", "paper1", "2");
		storeQuestion("c2", "p1", "paper1", "3");
		// s1 is a standalone question in the same paper; the assertion checks membership only, not
		// order.
		storeQuestion("s1", "0", "paper1", "4");

		List<String> got = ids(QuestionDataFactory.getQuestionBeansByPaperId(context, "paper1", "u1"));

		assertTrue(got.toString(), got.containsAll(Arrays.asList("s1", "c1", "c2")));
		assertFalse(got.contains("p1"));
	}

	/** 答错的题记为错题，收藏的题记为收藏；错题与收藏合并查询两者都有，回收站为空 */
	@Test
	public void wrongAnswerBecomesMistakeAndUnionListsBoth() {
		storeQuestion("q1", "0", "", "1");
		storeQuestion("q2", "0", "", "2");
		List<QuestionBean> beans = QuestionDataFactory.getQuestionBeansBySectionId(context, "u1", "b1", "11");
		QuestionBean wrong = beans.get(0);
		wrong.options.get(1).isChoice = true; // 选 B，答案是 A
		// The chosen option B differs from the stored answer "A", so the bean reports
		// ERROR_ANSWER.
		assertEquals(QuestionBean.ERROR_ANSWER, wrong.getCommitPaperState());
		List<QuestionBean> mis = new ArrayList<QuestionBean>(Arrays.asList(wrong));
		List<QuestionBean> fav = new ArrayList<QuestionBean>(Arrays.asList(beans.get(1)));

		// ExamMyQuesService.saveMyQues2DB 的两种写法：错题、收藏
		es.updateMemberQuestionBeans(mis);
		// For each list, updateMemberQuestionBeans runs before the matching write call; mistakes
		// and favourites each use this pair.
		es.writeMistakes(mis);
		es.updateMemberQuestionBeans(fav);
		es.writeFavourites(fav);

		// Arguments as used here are uid, the range 0 to 19, a category and a final flag. Category
		// 1 lists mistakes and category 0 lists both kinds; a final flag of 1 reads the recycle
		// bin, which the last assertion expects to be empty.
		List<QuestionBean> mistakes = es.getMyQuestionBeans("u1", 0, 19, 1, 0);
		assertEquals(Arrays.asList("q1"), ids(mistakes));
		assertEquals(1, mistakes.get(0).quesCatagory);
		assertTrue(es.isExistFavorite("q2", "u1"));
		List<String> all = ids(es.getMyQuestionBeans("u1", 0, 19, 0, 0));
		assertTrue(all.toString(), all.containsAll(Arrays.asList("q1", "q2")));
		assertEquals(0, es.getMyQuestionBeans("u1", 0, 19, 0, 1).size());
	}

	/** 阅读理解的小题在本地找不到大题时，仍按小题自己的题干载入 */
	@Test
	public void childWithoutStoredParentStillLoads() {
		storeQuestion("c1", "p9", "", "1");

		List<QuestionBean> beans = QuestionDataFactory.getQuestionBeansBySectionId(context, "u1", "b1", "11");

		assertEquals(Arrays.asList("c1"), ids(beans));
		assertEquals("题干c1", beans.get(0).content);
	}

	/** 一批错题里有一道本地题库没有的题，其余的题照样存入错题本 */
	@Test
	public void mistakeBatchSkipsQuestionMissingFromTables() {
		storeQuestion("q1", "0", "", "1");
		// "gone" has no rows in the question tables, yet it goes through updateMemberQuestionBeans
		// together with q1; only q1 is expected to reach the mistake list.
		QuestionBean gone = new QuestionBean(false, null, 1, "", "A", "", 0, "B", "单选题");
		gone.questionId = "gone";
		QuestionBean q1 = QuestionDataFactory.getQuestionBeansBySectionId(context, "u1", "b1", "11").get(0);
		List<QuestionBean> mis = new ArrayList<QuestionBean>(Arrays.asList(gone, q1));

		es.updateMemberQuestionBeans(mis);
		es.writeMistakes(Arrays.asList(q1));

		assertEquals(Arrays.asList("q1"), ids(es.getMyQuestionBeans("u1", 0, 19, 1, 0)));
	}

	/** 下载的试题里有一道分数为空：这批不保存，但事务须结束，数据库不被锁住 */
	@Test
	public void badDownloadEndsTransaction() {
		// The only question has an empty "score", which makes the batch fail to save.
		String json = "{\"code\":1,\"ebookQuesInfo\":[{\"questionID\":\"q9\",\"quesTypeID\":1,\"score\":\"\"}]}";

		new ExamTask(context, "b1", "1", "11").parserJson(json);

		// The check is that parserJson ended its transaction even though it failed, so later
		// database work is not blocked.
		assertFalse(es.getDb().inTransaction());
	}
}
