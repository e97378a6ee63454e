/*
 * Message codes for the favourite handler in FavQuestionCommiter, plus result keys and
 * success/failure codes for uploads, grouped in nested classes.
 */
package com.obdera.chinaacc.ebook.exam.config;

public class ExamQuesConstant {

    public class FavQuesitonCommiter {

        public final static int UPDATE_FAV_SUCCESS = 2;// 加入收藏成功
        public final static int UPDATE_FAV_FAIL = 3;// 加入收藏失败
    }

    public class ExamQuesUpload {

        public final static String CODE = "code";
        public final static String MSG = "msg";

        public final static int SUCCESS_CODE = 1;
        public final static int FAIL_CODE = 0;

    }
}
