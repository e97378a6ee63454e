/*
 * Turns lists of question IDs, drawn from a paper, section or chapter, into ordered QuestionBean
 * lists read from the local exam database through ExamService. Both parseQuestionIds and
 * parseQuestionIds4MyQues load the standalone questions and the child questions of parent
 * questions as separate lists. They sort the standalone list by question type and append the
 * children after it with fractional positions. They then number each run of equal questionType
 * labels. The 4MyQues path builds member-question beans, fills extra properties through
 * setProperties4MyQues, and, when parents are not checked, orders by createTime instead.
 */
package com.obdera.chinaacc.ebook.exam.util;

import android.content.Context;

import com.obdera.chinaacc.ebook.app.config.Preference;
import com.obdera.chinaacc.ebook.exam.db.ExamQuesTypeService;
import com.obdera.chinaacc.ebook.exam.db.ExamService;
import com.obdera.chinaacc.ebook.exam.db.entity.PaperPart;
import com.obdera.chinaacc.ebook.exam.db.entity.QuesType;
import com.obdera.chinaacc.ebook.exam.db.entity.Question;
import com.obdera.chinaacc.ebook.exam.entity.QuestionBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class QuestionDataFactory {
    public static List<QuestionBean> parseQuestionIds(Context context, List<String> questionIds, String uid) {
        return parseQuestionIds(context, questionIds, uid, true);
    }

    /**
     * With checkParent, IDs that are parents or children of a parent are moved out of the main
     * list and handled as child questions. IDs with no Question row are skipped silently.
     */
    public static List<QuestionBean> parseQuestionIds(Context context, List<String> questionIds, String uid, boolean
            checkParent) {
        List<QuestionBean> questions;
        // A null or empty ID list returns a new empty list without opening ExamService.
        if (questionIds == null || questionIds.size() == 0) {
            return questions = new ArrayList<QuestionBean>();
        }
        questions = new ArrayList<QuestionBean>();
        ExamService es = new ExamService(context);
        List<String> parentIds = null, childIds = null;
        if (checkParent) {
            // Each ID given resolves to its parent, then every child of those parents is fetched.
            // Parents named directly and all siblings of a given child are therefore pulled in as
            // child questions.
            parentIds = es.getParentIdsByChildIds(questionIds);
            childIds = es.getChildIdsByParentIds(parentIds);

            // Both removeAll calls modify the caller's list, so callers must pass a mutable list
            // they do not need unchanged afterwards.
            questionIds.removeAll(parentIds);
            questionIds.removeAll(childIds);
        }
        int len = questionIds.size();
        ExamQuesTypeService eqts = new ExamQuesTypeService();
        for (int i = 0; i < len; i++) {
            Question q = es.getQuestion(questionIds.get(i));
            if (q != null) {
                // The type's paper type name becomes the bean's questionType label, which later
                // drives both the 综合题 ordering and the quesTypeIndex runs.
                QuesType quesType = eqts.query(q.getQuesTypeID() + "", q.getQuesViewType());
                QuestionBean bean = new QuestionBean(q, es, uid, i, quesType.getPaperTypeName(), false);
                questions.add(bean);
            }
        }

        ArrayList<QuestionBean> childQuestions = null;
        if (checkParent) {
            childQuestions = new ArrayList<QuestionBean>();
            // Child indexes continue after the standalone ones. With 3 standalone IDs and 2
            // children, len becomes 5, and the children get indexes 3 and 4 while reading childIds
            // positions 0 and 1.
            len += childIds.size();
            for (int i = len - childIds.size(); i < len; i++) {
                Question q = es.getQuestion(childIds.get(i - (len - childIds.size())));
                if (q != null) {
                    // Every child bean gets the fixed label 阅读理解 rather than its type's paper type
                    // name.
                    QuestionBean bean = new QuestionBean(q, es, uid, i, "阅读理解", false);
                    childQuestions.add(bean);
                }
            }
        }

        List<QuestionBean> sortList = null;
        String preIndex = "";
        int index = 0;
        if (!checkParent) {
            sortList = sortList(questions);
        } else {
            sortList = sortList(questions, childQuestions, es);
        }
        // quesTypeIndex counts runs of equal questionType in the final order. Labels A, A, B, A
        // give 1, 1, 2, 3, so a label that returns after another one gets a new number.
        for (QuestionBean questionBean : sortList) {
            if (!preIndex.equals(questionBean.questionType)) {
                index++;
                preIndex = questionBean.questionType;
            }
            questionBean.quesTypeIndex = index;
        }
        return sortList;
    }

    public static List<QuestionBean> getQuestionBeansByPaperId(Context context, String paperId, String uid) {
        ExamService es = new ExamService(context);
        List<String> ids = new ArrayList<String>();
        // If the paper has parts, question IDs are collected part by part in the returned order.
        // Otherwise they are fetched for the paper and uid directly.
        List<PaperPart> parts = es.getPaperPartIdByPaperId(paperId);
        if (isNotNull(parts)) {
            int partLen = parts.size();
            for (int i = 0; i < partLen; i++) {
                PaperPart paperPart = parts.get(i);
                List<String> qIds = es.getQuestionIdsByPartId(paperId, paperPart.getPartId());
                ids.addAll(qIds);
            }
        } else {
            ids = es.getQuestionIDsByPaperId(paperId, uid);
        }
        return parseQuestionIds(context, ids, uid);
    }

    public static List<QuestionBean> getQuestionBeansBySectionId(Context context, String uid, String ebookID, String
            sectionID) {
        ExamService es = new ExamService(context);
        List<String> questionIds = es.getQuestionIdsBySectionId(ebookID, sectionID);
        return parseQuestionIds(context, questionIds, uid);
    }

    public static List<QuestionBean> getQuestionBeansByChapterId(Context context, String uid, String ebookID, String
            chapterID) {
        ExamService es = new ExamService(context);
        List<String> questionIds = es.getQuestionIdsBychapterId(ebookID, chapterID);
        return parseQuestionIds(context, questionIds, uid);
    }

    private static boolean isNotNull(List list) {
        return list != null && list.size() != 0;
    }

    /**
     * 将题目进行排序,通过对比QuesType
     *
     * @param list
     */
    private static List<QuestionBean> sortList(List<QuestionBean> list) {
        // Collections.sort is stable, so questions of equal type keep the order the IDs were given
        // in.
        Collections.sort(list, new Comparator<QuestionBean>() {
            @Override
            public int compare(QuestionBean lhs, QuestionBean rhs) {
                return lhs.getQuesType() == rhs.getQuesType() ? 0 : lhs.getQuesType() < rhs.getQuesType() ? -1 : 1;
            }
        });

        // Without parent handling, position is simply the index after sorting: 0, 1, 2, and so on.
        int len = list.size();
        for (int i = 0; i < len; i++) {
            list.get(i).position = i;
        }
        return list;
    }


    /**
     * 将题目进行排序,通过对比QuesType
     *
     * @param questions
     * @param childQuestions
     */
    private static List<QuestionBean> sortList(List<QuestionBean> questions, List<QuestionBean> childQuestions,
                                               final ExamService es) {

        Collections.sort(questions, new Comparator<QuestionBean>() {
            @Override
            public int compare(QuestionBean lhs, QuestionBean rhs) {
                // Beans are ordered by ascending getQuesType. Within type 4, beans labelled 综合题
                // sort after the others. Any other tie returns 0 and keeps the input order.
                if (lhs.getQuesType() == rhs.getQuesType()) {
                    // 综合题永远放在同类型题目最后面
                    if (lhs.getQuesType() == 4) {
                        boolean lIsRead = lhs.questionType.equals("综合题");
                        boolean rIsRead = rhs.questionType.equals("综合题");
                        if (lIsRead && !rIsRead) {
                            return 1;
                        } else if (!lIsRead && rIsRead) {
                            return -1;
                        }
                    }
                    return 0;
                } else if (lhs.getQuesType() < rhs.getQuesType()) {
                    return -1;
                }
                return 1;
            }
        });

        int len = questions.size();
        for (int i = 0; i < len; i++) {
            // Standalone positions are spaced by 1001 (i=0 gives 1000, i=2 gives 3002), leaving
            // room above them for child positions.
            questions.get(i).position = (i + 1) * 1000 + i;
        }

        // mainIndex starts at len-1 so the first parent group gets len. Consecutive children with
        // the same parent ID share one mainIndex and count up subIndex. With 3 standalone
        // questions and 2 children of one parent, the children get 4003.01 and 5003.02.
        String lastParentId = "";
        int mainIndex = len - 1;
        int subIndex = 1;

        int len1 = childQuestions.size();
        for (int i = len; i != len + len1; i++) {
            QuestionBean childQuestion = childQuestions.get(i - len);
            String currParentId = es.getParentIdByChildId(childQuestion.questionId);
            // Grouping relies on childIds arriving with siblings adjacent; a parent that reappears
            // after another parent starts a new group.
            if (!lastParentId.equals(currParentId)) {
                mainIndex++;
                subIndex = 1;
                lastParentId = currParentId;
            } else {
                subIndex++;
            }
            childQuestion.position = (i + 1) * 1000 + mainIndex + 0.01 * subIndex;
        }

        // Children are appended after sorting, so the comparator never mixes them in among
        // standalone questions.
        questions.addAll(childQuestions);
        return questions;
    }

    /**
     * Entry point for the user's own question lists; parent handling is always on, and the
     * category is stamped onto every bean.
     */
    public static List<QuestionBean> parseQuestionIds4MyQues(Context context, List<String> misQuestionIDs, String
            uid, int quesCategoryType) {
        return parseQuestionIds4MyQues(context, misQuestionIDs, uid, quesCategoryType, true);
    }

    private static List<QuestionBean> parseQuestionIds4MyQues(Context context, List<String> questionIds, String uid,
                                                              int quesCategoryType, boolean checkParent) {
        List<QuestionBean> questions;
        if (questionIds == null || questionIds.size() == 0) {
            return questions = new ArrayList<QuestionBean>();
        }
        questions = new ArrayList<QuestionBean>();
        ExamService es = new ExamService(context);
        List<String> parentIds = null, childIds = null;
        if (checkParent) {
            parentIds = es.getParentIdsByChildIds(questionIds);
            childIds = es.getChildIdsByParentIds(parentIds);
            // Unlike parseQuestionIds, only children that were actually in the given ID list are
            // kept, so unrelated siblings are not added.
            childIds.retainAll(questionIds);

            questionIds.removeAll(parentIds);
            questionIds.removeAll(childIds);
        }
        int len = questionIds.size();
        ExamQuesTypeService eqts = new ExamQuesTypeService();
        for (int i = 0; i < len; i++) {
            // Standalone questions are loaded with getMemberQuestion, while children below use
            // getQuestion; both sets of beans are built with the final flag true.
            Question q = es.getMemberQuestion(questionIds.get(i));
            if (q != null) {
                QuesType quesType = eqts.query(q.getQuesTypeID() + "", q.getQuesViewType());
                QuestionBean bean = new QuestionBean(q, es, uid, i, quesType.getPaperTypeName(), true);
                bean.quesCatagory = quesCategoryType;
                questions.add(bean);
            }
        }

        ArrayList<QuestionBean> childQuestions = null;
        if (checkParent) {
            childQuestions = new ArrayList<QuestionBean>();
            len += childIds.size();
            for (int i = len - childIds.size(); i < len; i++) {
                Question q = es.getQuestion(childIds.get(i - (len - childIds.size())));
                if (q != null) {
                    QuestionBean bean = new QuestionBean(q, es, uid, i, "阅读理解", true);
                    bean.quesCatagory = quesCategoryType;
                    childQuestions.add(bean);
                }
            }
        }

        List<QuestionBean> sortList = null;
        String preIndex = "";
        int index = 0;
        if (!checkParent) {
            sortList = sortList4MyQues(context, questions, es);
        } else {
            sortList = sortList4MyQues(context, questions, childQuestions, es);
        }
        for (QuestionBean questionBean : sortList) {
            if (!preIndex.equals(questionBean.questionType)) {
                index++;
                preIndex = questionBean.questionType;
            }
            questionBean.quesTypeIndex = index;
        }
        return sortList;
    }

    /**
     * 将题目进行排序,通过对比QuesType
     *
     * @param questions
     * @param childQuestions
     */
    private static List<QuestionBean> sortList4MyQues(Context context, List<QuestionBean> questions, ArrayList<QuestionBean>
            childQuestions, final ExamService es) {
        // The uid is read from Preference here, not taken from the uid passed to the public
        // method.
        String uid = Preference.getInstance().readUID();
        for (QuestionBean bean : questions) {
            // Every bean, children included, is filled through setProperties4MyQues before any
            // ordering or numbering happens.
            es.setProperties4MyQues(uid, bean);
        }
        for (QuestionBean bean : childQuestions) {
            es.setProperties4MyQues(uid, bean);
        }
        Collections.sort(questions, new Comparator<QuestionBean>() {
            @Override
            public int compare(QuestionBean lhs, QuestionBean rhs) {
                if (lhs.getQuesType() == rhs.getQuesType()) {
                    // 综合题永远放在同类型题目最后面
                    if (lhs.getQuesType() == 4) {
                        boolean lIsRead = lhs.questionType.equals("综合题");
                        boolean rIsRead = rhs.questionType.equals("综合题");
                        if (lIsRead && !rIsRead) {
                            return 1;
                        } else if (!lIsRead && rIsRead) {
                            return -1;
                        }
                    }
                    return 0;
                } else if (lhs.getQuesType() < rhs.getQuesType()) {
                    return -1;
                }
                return 1;
            }
        });

        // Positions and child grouping follow the same scheme as sortList with children, for
        // example 1000, 2001 for standalone questions and then 3002.01 for a first child.
        int len = questions.size();
        for (int i = 0; i < len; i++) {
            questions.get(i).position = (i + 1) * 1000 + i;
        }

        String lastParentId = "";
        int mainIndex = len - 1;
        int subIndex = 1;

        int len1 = childQuestions.size();
        for (int i = len; i != len + len1; i++) {
            QuestionBean childQuestion = childQuestions.get(i - len);
            String currParentId = es.getParentIdByChildId(childQuestion.questionId);
            if (!lastParentId.equals(currParentId)) {
                mainIndex++;
                subIndex = 1;
                lastParentId = currParentId;
            } else {
                subIndex++;
            }
            childQuestion.position = (i + 1) * 1000 + mainIndex + 0.01 * subIndex;
        }

        questions.addAll(childQuestions);
        return questions;
    }

    /**
     * 将题目进行排序,通过对比CreateTime
     *
     * @param questions
     */
    private static List<QuestionBean> sortList4MyQues(Context context, List<QuestionBean> questions, final
    ExamService es) {
        // Used only when parent checking is off: it fills member properties, then orders by
        // createTime and leaves positions as set at construction.
        String uid = Preference.getInstance().readUID();
        for (QuestionBean bean : questions) {
            es.setProperties4MyQues(uid, bean);
        }
        if (questions != null && !questions.isEmpty()) {
            Collections.sort(questions, new Comparator<QuestionBean>() {
                @Override
                public int compare(QuestionBean lhs, QuestionBean rhs) {
                    // Equal createTime values return 0, so the stable sort keeps their input
                    // order. Otherwise the reversed compareTo puts the greater createTime first.
                    if (lhs.createTime.equals(rhs.createTime)) {
                        return 0;
                    }
                    // 取反使最新的排在前面
                    return -(lhs.createTime.compareTo(rhs.createTime));
                }
            });
        }
        return questions;
    }
}
