package com.obdera.frame.db;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.obdera.chinaacc.ebook.app.config.Preference;
import com.obdera.chinaacc.ebook.app.service.UpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

	static class Upgrade extends UpdateService {
		Upgrade(Context context) {
			super(context);
		}

		void run() throws Exception {
			alterTable();
		}
	}

	/** 数据库建好所有表：UpdateService的升级不出错，错题/收藏的 union all 查询能执行 */
	@Test
	public void schemaIsCreatedAndUpgradeRuns() throws Exception {
		new Upgrade(RuntimeEnvironment.getApplication()).run();

		SQLiteDatabase db = DBHelper.getInstance().getDatabase();
		ContentValues v = new ContentValues();
		v.put("questionID", "q1");
		v.put("userID", "u1");
		v.put("isRecycle", 0);
		v.put("createTime", "2024-01-01 10:00:00");
		db.insert("qz_member_mis_ques", null, v);
		v.put("questionID", "q2");
		v.put("createTime", "2024-01-02 10:00:00");
		db.insert("qz_member_fav_ques", null, v);

		// ExamService.getMyQuestionIDs 在 quesType 0 时拼出的语句
		Cursor c = db.rawQuery("select * from qz_member_mis_ques where userID = ? and isRecycle <> 1"
				+ " union all select * from qz_member_fav_ques where userID = ? and isRecycle <> 1"
				+ " order by createTime desc limit ? offset ?", new String[] { "u1", "u1", "20", "0" });
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals("q2", c.getString(c.getColumnIndex("questionID")));
		c.close();

		String[] tables = { "book", "major", "major_topic", "moreapp", "user", "book_shelf", "book_download",
				"book_download_problem", "shopp_cart", "book_user_book", "user_action_record", "user_note",
				"bookmark", "read_position_record", "book_pageInfo", "user_faq", "msg_push", "QZ_QUESTION",
				"QZ_MEMBER_QUESTION", "QZ_QUESTION_OPTION", "QZ_QUESTION_TYPE", "QZ_PAPER_PART",
				"QZ_PAPER_QUESTION", "QZ_MEMBER_ERROR_RECORD", "QZ_MEMBER_UPDATE_TIME", "QZ_MEMBER_EBOOK",
				"QZ_MEMBER_CHAPTER", "QZ_MEMBER_SECTION", "QZ_QUESTION_RECORD", "chapter", "section" };
		for (String t : tables) {
			Cursor tc = db.rawQuery("select count(*) from sqlite_master where type='table' and name=?",
					new String[] { t });
			tc.moveToFirst();
			assertEquals(t, 1, tc.getInt(0));
			tc.close();
		}
	}

	/** 框架代码经AppPreference写入的上次登录uid，Preference能读到 */
	@Test
	public void appPreferenceAndPreferenceShareLastUid() {
		AppPreference.getInstance().writeLastUID("u-2001");
		assertEquals("u-2001", Preference.getInstance_2().readLastUID());
	}
}
