/*
 * Keeps login state, user identity, reader display settings, exam options and sync markers in a
 * SharedPreferences object `mSP` inherited from AppPreference. Access goes through read/write
 * pairs: each writer opens an editor, puts one value and commits, and each reader returns a fixed
 * default when its key is absent. One lazily created instance from getInstance is shared by all
 * callers. Some keys are built at call time: image URLs are keyed by the trimmed uid plus
 * "image_url", and question counts by the question type turned into text.
 */
package com.obdera.chinaacc.ebook.app.config;

import android.content.SharedPreferences;

import com.obdera.frame.db.AppPreference;
import com.obdera.lib.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Preference extends AppPreference {

	/** 用户id */
	private static final String UID = "uid";
	/** 用户名 */
	private static final String NAME = "name";
	/** 用户头像 */

	private static final String IMAGE_URL = "image_url";
	/** 用户登录状态 */
	private static final String IS_LOGIN = "is_login";
	/** session id */
	private static final String SID = "sid";
	/** 修改用户信息 */

	private static final String IS_EDIT_SETTING = "is_edit_setting";

	private static final String APP_FIRST_START = "app_first_start";

	private static final String DOWNLOAD_SQL = "download_sql";

	private static final String AUTO_LOGIN = "auto_login";

	private static final String SAVE_PSW = "save_psw";

	private static final String WHEN_UPDATE = "WhenUpdate";
	/**
	 * VERSION, START_TIME and END_TIME are static but not final, so assigning them elsewhere would
	 * change which keys the accessors use.
	 */
	private static String VERSION = "version";
	// 记录当天APP使用的开始时间和结束时间
	private static String START_TIME = "START_TIME";
	private static String END_TIME = "END_TIME";
	// APP启动时间，APP使用时间
	private static final String APP_START_TIME = "app_start_time";
	private static final String APP_USE_TIME = "app_use_time";

	/** 主题id */
	private static final String LEAD_TOPIC_IDS = "lead_topic_ids";
	private static final String LEAD_MAJOR_ID = "lead_major_id";

	// 上次上传数据的时间
	private static final String LAST_UPLOAD_TIME = "last_upload_time";
	// 是否跟电子书相关的数据同步
	private static final String READ_DATA_SYNC = "read_data_sync";

	// 是否设置不打扰时间段
	private static final String DISTURB_CHECK = "readDisturbCheck";

	/* 判断用户是否为第一次使用 */
	private static final String HAS_BOOK = "hasBook";
	/** 设置页 */
	private static final String READ_NIGHTMODEL = "nightModel";
	private static final String READ_BRIGHTNESS = "Brightness";
	private static final String READ_FIRST_RUN = "ReadFirstRun";
	private static final String READ_THEME = "ReadTheme";
	private static final String READ_TEXT_SIZE = "ReadTextSize";
	private static final String READ_TEXT_STYLE = "ReadTextStyle";
	private static final String READ_LINE_SPACING = "LineSpacing";
	private static final String READ_TIME_OUT = "ReadTimeOut";
	private static final String REST_REMINDER = "RestReminder";
	private static final String MODEL_OF_TURN_PAGE = "ModelOfTurnPage";
	private static final String VOLUME_BTN_TURN_PAGE = "VolumeBtnTurnPage";

	private static final String EXAM_COUNT = "ExamCount";

	private static final String IS_GET_MIS_JSON_SUCCESS = "is_get_mis_json_success";
	private static final String IS_GET_FAV_JSON_SUCCESS = "is_get_fav_json_success";

	/** 习题卷和收藏卷题量 */
	private static final String IS_MIS_QUES_NUM = "1";
	private static final String IS_FAV_QUES_NUM = "2";
	private static final String IS_ALL_QUES_NUM = "0";

	private static final String LAST_SHOW_TIME = "last_show_time";

	/**
	 * Holds the same "uid" text as UID, so the last-uid and current-uid accessors share one stored
	 * entry.
	 */
	private static final String LAST_UID = "uid";
	private static final String MoreApp_TIME = "MoreAppTime";

	private static final String EXAM_TEXT_COLOR = "exam_text_color";

	private static final String IS_AUTO_COLLECT_MISTAKE = "is_auto_collect_mistake";

	/** 上次记忆的ebookID **/
	private static final String EXAM_EBOOK_ID = "exam_ebook_id";
	/**
	 * Created on the first getInstance call, with no locking.
	 */
	protected static Preference INSTANCE;

	/**
	 * After the first call every caller gets the instance held in INSTANCE, so all of them read
	 * and write through the same mSP.
	 */
	public static Preference getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new Preference();
		}
		return INSTANCE;
	}

	public boolean isAppFirstStart() {
		// Defaults to true, so the app counts as first started until writeAppFirstStart(false) is
		// committed.
		return mSP.getBoolean(APP_FIRST_START, true);

	}

	public void writeAppFirstStart(boolean isFirst) {
		SharedPreferences.Editor editor = mSP.edit();
		editor.putBoolean(APP_FIRST_START, isFirst);
		// commit writes before returning and its boolean result is not checked; every writer below
		// follows the same edit, put, commit steps.
		editor.commit();
	}

	public String readUID() {
		return mSP.getString(UID, "");

	}

	public void writeUID(String uid) {
		SharedPreferences.Editor editor = mSP.edit();
		editor.putString(UID, uid);
		editor.commit();
	}

	@Override
	public String readLastUID() {
		// Reads key "uid", the same entry readUID returns.
		return mSP.getString(LAST_UID, "");

	}

	@Override
	public void writeLastUID(String uid) {
		SharedPreferences.Editor editor = mSP.edit();
		// Stores under UID, whose text equals LAST_UID, so this replaces the value both readUID
		// and readLastUID return.
		editor.putString(UID, uid);
		editor.commit();
	}

	public String readUserName() {
		return mSP.getString(NAME, "");

	}

	public void writeUserName(String name) {
		SharedPreferences.Editor editor = mSP.edit();
		editor.putString(NAME, name);
		editor.commit();
	}

	public void writeImageUrl(String uid, String url) {
		// Writes nothing when StringUtil.isNotNull rejects the url or the url is the text "null",
		// so any earlier URL stays. The key is the trimmed uid plus "image_url"; for example uid "
		// 42 " gives "42image_url".
		if (StringUtil.isNotNull(url) && !"null".equals(url)) {
			SharedPreferences.Editor editor = mSP.edit();
			editor.putString(uid.trim() + IMAGE_URL, url);
			editor.commit();
		}
	}

	public String readImageUrl(String uid) {
		// Uses the same trimmed-uid key as writeImageUrl, and turns a stored "null" text into ""
		// so callers see a single empty form.
		String image = mSP.getString(uid.trim() + IMAGE_URL, "");
		if ("null".equals(image)) {
			image = "";
		}
		return image;
	}

	public boolean readIsLogin() {
		return mSP.getBoolean(IS_LOGIN, false);

	}

	public void writeIsLogin(boolean islogin) {
		SharedPreferences.Editor editor = mSP.edit();
		editor.putBoolean(IS_LOGIN, islogin);
		editor.commit();
	}

	public String readSID() {
		return mSP.getString(SID, "");

	}

	public void writeSID(String sid) {
		SharedPreferences.Editor editor = mSP.edit();
		editor.putString(SID, sid);
		editor.commit();
	}

	public boolean readSetting() {
		return mSP.getBoolean(IS_EDIT_SETTING, false);
	}

	public boolean readAutoLogin() {
		return mSP.getBoolean(AUTO_LOGIN, false);
	}

	public boolean readSavePsw() {
		// Defaults to true, unlike readAutoLogin, so password saving stays on until
		// writeSavePsw(false).
		return mSP.getBoolean(SAVE_PSW, true);
	}

	public void writeSavePsw(boolean save_psw) {
		SharedPreferences.Editor editor = mSP.edit();
		editor.putBoolean(SAVE_PSW, save_psw);
		editor.commit();
	}

	public void writeAutoLogin(boolean autoLogin) {
		SharedPreferences.Editor editor = mSP.edit();
		editor.putBoolean(AUTO_LOGIN, autoLogin);
		editor.commit();
	}

	public int readDownloadSql() {
		return mSP.getInt(DOWNLOAD_SQL, 0);
	}

	public void writeDownloadSql(int sql) {
		SharedPreferences.Editor editor = mSP.edit();
		editor.putInt(DOWNLOAD_SQL, sql);
		editor.commit();
	}

	public String readWhenUpdate() {
		// Returns a fixed date string when nothing has been written; readStartTime likewise falls
		// back to its own fixed string.
		return mSP.getString(WHEN_UPDATE, "2013-04-01");
	}

	public void writeWhenUpdate(String when) {
		SharedPreferences.Editor editor = mSP.edit();
		editor.putString(WHEN_UPDATE, when);
		editor.commit();
	}

	public void writeVersion(int version) {
		SharedPreferences.Editor editor = mSP.edit();
		editor.putInt(VERSION, version);
		editor.commit();
	}

	public int readVersion() {
		return mSP.getInt(VERSION, 0);
	}

	public void writeStartTime(String time) {
		SharedPreferences.Editor editor = mSP.edit();
		editor.putString(START_TIME, time);
		editor.commit();
	}

	public String readStartTime() {
		return mSP.getString(START_TIME, "2013-07-01");
	}

	@Override
	public long readAppStartTime() {
		// 0L means no start time has ever been written.
		return mSP.getLong(APP_START_TIME, 0L);
	}

	public long readAppUseTime() {
		return mSP.getLong(APP_USE_TIME, 0L);
	}

	@Override
	public void writeAppStartTime(long time) {
		SharedPreferences.Editor editor = mSP.edit();
		editor.putLong(APP_START_TIME, time);
		editor.commit();
	}

	public void writeAppUseTime(long time) {
		SharedPreferences.Editor editor = mSP.edit();
		editor.putLong(APP_USE_TIME, time);
		editor.commit();
	}

	public void writeTopicids(String ids) {
		SharedPreferences.Editor editor = mSP.edit();
		editor.putString(LEAD_TOPIC_IDS, ids);
		editor.commit();
	}

	public String readTopicids() {
		return mSP.getString(LEAD_TOPIC_IDS, "");
	}

	public void writeMajorid(String ids) {
		SharedPreferences.Editor editor = mSP.edit();
		editor.putString(LEAD_MAJOR_ID, ids);
		editor.commit();
	}

	public String readMajorid() {
		return mSP.getString(LEAD_MAJOR_ID, "");
	}

	public String readSelectBookIds() {
		// The book-id lists use inline key literals, not constants. Local, network and to-delete
		// lists sit under three separate keys, and each write replaces the whole string.
		return mSP.getString("selected_book_ids", "");
	}

	public void writeSelectBookIds(String bookIds) {
		SharedPreferences.Editor editor = mSP.edit();
		editor.putString("selected_book_ids", bookIds);
		editor.commit();
	}

	public void writeSelectBookIdsOnNet(String bookIds) {
		SharedPreferences.Editor editor = mSP.edit();
		editor.putString("selected_book_ids_on_net", bookIds);
		editor.commit();
	}

	public String readSelectBookIdsOnNet() {
		return mSP.getString("selected_book_ids_on_net", "");
	}

	/**
	 * 从网络本址中删除时拼接BookId，虽然现在对于已删除的只在网络进行标识 但是要区分用户本地操作 从一起删除和本地删除
	 */

	public String readSelectBookIds2delete() {
		return mSP.getString("selected_book_to_delete", "");
	}

	public void writeSelectBookIds2delete(String bookIds) {
		SharedPreferences.Editor editor = mSP.edit();
		editor.putString("selected_book_to_delete", bookIds);
		editor.commit();
	}

	// 第一次登陆后跳转,true用户曾经领取过书籍，false用户未领过书籍，这里可以关联书籍管理处。
	public void writeHasBook(boolean hasBook) {
		SharedPreferences.Editor editor = mSP.edit();
		editor.putBoolean(HAS_BOOK, hasBook);
		editor.commit();
	}

	public Boolean readHasBook() {
		// getBoolean returns a primitive that is boxed here, so the returned Boolean is never
		// null.
		return mSP.getBoolean(HAS_BOOK, false);
	}

	public void writeReadDataSync(boolean readSync) {
		SharedPreferences.Editor editor = mSP.edit();
		editor.putBoolean(READ_DATA_SYNC, readSync);
		editor.commit();
	}

	public boolean readReadDataSync() {
		return mSP.getBoolean(READ_DATA_SYNC, false);
	}

	public String readLastUploadTime() {
		return mSP.getString(LAST_UPLOAD_TIME, "");
	}

	public void writeLastUploadTime(String date) {
		SharedPreferences.Editor editor = mSP.edit();
		editor.putString(LAST_UPLOAD_TIME, date);
		editor.commit();
	}

	public boolean readReadNightModel() {
		return mSP.getBoolean(READ_NIGHTMODEL, false);
	}

	public void writeReadNightModel(boolean isNightModel) {
		SharedPreferences.Editor editor = mSP.edit();
		editor.putBoolean(READ_NIGHTMODEL, isNightModel);
		editor.commit();
	}

	public int readReadBrightness() {
		// Returns 50 until a value is written. writeReadBrightness checks no range, so any int is
		// stored and read back unchanged.
		return mSP.getInt(READ_BRIGHTNESS, 50);
	}

	public void writeReadBrightness(int brightness) {
		SharedPreferences.Editor editor = mSP.edit();
		editor.putInt(READ_BRIGHTNESS, brightness);
		editor.commit();
	}

	public boolean readIsFirstRun() {
		return mSP.getBoolean(READ_FIRST_RUN, true);
	}

	public void writeReadIsFirstRun(boolean isFirst) {
		SharedPreferences.Editor editor = mSP.edit();
		editor.putBoolean(READ_FIRST_RUN, isFirst);
		editor.commit();
	}

	public int readReadTheme() {
		return mSP.getInt(READ_THEME, 0);
	}

	public void writeReadTheme(int readTheme) {
		SharedPreferences.Editor editor = mSP.edit();
		editor.putInt(READ_THEME, readTheme);
		editor.commit();
	}

	public int readReadTextSize() {
		// Reader defaults when unset are: text size 18, text style 1, line spacing 80, timeout 3,
		// rest reminder 1 and page-turn model 2. None of their writers check ranges.
		return mSP.getInt(READ_TEXT_SIZE, 18);
	}

	public void writeReadTextSize(int readTextSize) {
		SharedPreferences.Editor editor = mSP.edit();
		editor.putInt(READ_TEXT_SIZE, readTextSize);
		editor.commit();
	}

	public int readReadTextStyle() {
		return mSP.getInt(READ_TEXT_STYLE, 1);
	}

	public void writeReadTextStyle(int readTextStyle) {
		SharedPreferences.Editor editor = mSP.edit();
		editor.putInt(READ_TEXT_STYLE, readTextStyle);
		editor.commit();
	}

	public int readReadLineSpacing() {
		return mSP.getInt(READ_LINE_SPACING, 80);
	}

	public void writeReadLineSpacing(int readLineSpacing) {
		SharedPreferences.Editor editor = mSP.edit();
		editor.putInt(READ_LINE_SPACING, readLineSpacing);
		editor.commit();
	}

	public int readReadTimeOut() {
		return mSP.getInt(READ_TIME_OUT, 3);
	}

	public void writeReadTimeOut(int readTimeOut) {
		SharedPreferences.Editor editor = mSP.edit();
		editor.putInt(READ_TIME_OUT, readTimeOut);
		editor.commit();
	}

	public int readRestReminder() {
		return mSP.getInt(REST_REMINDER, 1);
	}

	public void writeRestReminder(int restReminder) {
		SharedPreferences.Editor editor = mSP.edit();
		editor.putInt(REST_REMINDER, restReminder);
		editor.commit();
	}

	public int readModelOfTurnPage() {
		return mSP.getInt(MODEL_OF_TURN_PAGE, 2);
	}

	public void writeModelOfTurnPage(int model) {
		SharedPreferences.Editor editor = mSP.edit();
		editor.putInt(MODEL_OF_TURN_PAGE, model);
		editor.commit();
	}

	public boolean readVolumeBtnTurnPage() {
		return mSP.getBoolean(VOLUME_BTN_TURN_PAGE, true);
	}

	public void writeVolumeBtnTurnPage(boolean volumeBtnTurnPage) {
		SharedPreferences.Editor editor = mSP.edit();
		editor.putBoolean(VOLUME_BTN_TURN_PAGE, volumeBtnTurnPage);
		editor.commit();
	}

	public int readExamCount() {
		return mSP.getInt(EXAM_COUNT, 0);
	}

	public void writeExamCount(int num) {
		SharedPreferences.Editor editor = mSP.edit();
		editor.putInt(EXAM_COUNT, num);
		editor.commit();
	}

	// 题型：1为错题，2为收藏题
	public void writeJsonCode(int quesType, String parseCode) {
		SharedPreferences.Editor editor = mSP.edit();
		// Only quesType 1 or 2 selects a key. Any other value, such as 3, puts nothing, and the
		// commit then stores no change.
		if (quesType == 1) {
			editor.putString(IS_GET_MIS_JSON_SUCCESS, parseCode);
		} else if (quesType == 2) {
			editor.putString(IS_GET_FAV_JSON_SUCCESS, parseCode);
		}
		editor.commit();
	}

	public String readMoreAppTime() {
		return mSP.getString(MoreApp_TIME, "");
	}

	public void writeMoreAppTime(String time) {
		SharedPreferences.Editor editor = mSP.edit();
		editor.putString(MoreApp_TIME, time);
		editor.commit();
	}

	public boolean readDisturbCheck() {
		return mSP.getBoolean(DISTURB_CHECK, false);
	}

	public void writeDisturbCheck(boolean bool) {
		SharedPreferences.Editor editor = mSP.edit();
		editor.putBoolean(DISTURB_CHECK, bool);
		editor.commit();
	}

	public boolean readExamTextColor() {
		return mSP.getBoolean(EXAM_TEXT_COLOR, false);
	}

	public void writeExamTextColor(boolean bool) {
		SharedPreferences.Editor editor = mSP.edit();
		editor.putBoolean(EXAM_TEXT_COLOR, bool);
		editor.commit();
	}

	public boolean readIsAutoCollectMistake() {
		return mSP.getBoolean(IS_AUTO_COLLECT_MISTAKE, true);
	}

	public void writeIsAutoCollectMistake(boolean bool) {
		SharedPreferences.Editor editor = mSP.edit();
		editor.putBoolean(IS_AUTO_COLLECT_MISTAKE, bool);
		editor.commit();
	}

	/**
	 * 读取对应题型的题量
	 */
	public int readMyQuesNum(int quesType) {
		// The key is quesType as text; for example 2 gives "2", matching IS_FAV_QUES_NUM. These
		// bare-digit keys share one preferences file with every other key here.
		return mSP.getInt(quesType + "", 0);
	}

	public void writeMyQuesNum(int num, int quesType) {
		SharedPreferences.Editor editor = mSP.edit();
		editor.putInt(quesType + "", num);
		editor.commit();
	}

	public String readJsonCode(int quesType) {
		// Returns "0" (IS_ALL_QUES_NUM) both for a missing entry and for any quesType other than 1
		// or 2, such as 5.
		if (quesType == 1)
			return mSP.getString(IS_GET_MIS_JSON_SUCCESS, IS_ALL_QUES_NUM);
		else if (quesType == 2)
			return mSP.getString(IS_GET_FAV_JSON_SUCCESS, IS_ALL_QUES_NUM);
		return IS_ALL_QUES_NUM;
	}

	public String readLastShowTime() {
		// Defaults to "0" rather than a yyyy-MM-dd day, so callers comparing days must handle that
		// value.
		return mSP.getString(LAST_SHOW_TIME, "0");
	}

	public void writeLastShowTime(Date date) {
		// A new formatter is made on each call and uses the default time zone, so the stored text
		// is the local calendar day of the date with the time of day dropped.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String day = sdf.format(date);
		SharedPreferences.Editor editor = mSP.edit();
		editor.putString(LAST_SHOW_TIME, day);
		editor.commit();
	}

	/**
	 * 获取上次记忆的ebookID
	 * 
	 * @return
	 */
	public String readExamEbookID() {
		// Returns an empty string when no ebook id has been saved.
		return mSP.getString(EXAM_EBOOK_ID, "");
	}

	/**
	 * 设置上次记忆的ebookID
	 * 
	 * @param ebookID
	 */
	public void writeExamEbookID(String ebookID) {
		SharedPreferences.Editor editor = mSP.edit();
		editor.putString(EXAM_EBOOK_ID, ebookID);
		editor.commit();
	}
	

}
