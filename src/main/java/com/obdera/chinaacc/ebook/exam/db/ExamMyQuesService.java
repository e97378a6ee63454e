/*
 * Keeps a user's favourite and mistake questions in step between the local database, reached
 * through an ExamService, and a member web API. Upload, removal, recycling and recovery go out as
 * Volley requests on the application queue and report back through an Android Handler kept in a
 * shared field. Each method that starts such a request overwrites that field, so pending callbacks
 * post to whichever handler was set last. Fetching questions and books instead gets a String
 * result directly from AppUtil, writes it to the database and throws on failure. Every request is
 * signed with an MD5 of the user id, some request parameters, the current time string and a person
 * key.
 */
package com.obdera.chinaacc.ebook.exam.db;

import android.content.Context;
import android.os.Handler;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.ebook.app.config.Preference;
import com.obdera.chinaacc.ebook.app.util.AppUtil;
import com.obdera.chinaacc.ebook.app.util.PathUtil;
import com.obdera.chinaacc.ebook.exam.core.GetAllQuesInfo;
import com.obdera.chinaacc.ebook.exam.entity.ExamChapter;
import com.obdera.chinaacc.ebook.exam.entity.ExamEbook;
import com.obdera.chinaacc.ebook.exam.entity.ExamSection;
import com.obdera.chinaacc.ebook.exam.entity.MyQuestionBean;
import com.obdera.chinaacc.ebook.exam.entity.QuestionBean;
import com.obdera.chinaacc.ebook.exam.task.ExamGetFavRequest;
import com.obdera.chinaacc.ebook.exam.task.ExamKillQuesRequest;
import com.obdera.chinaacc.ebook.exam.task.ExamQuesUploadRequest;
import com.obdera.chinaacc.ebook.exam.util.MyQuesUtil;
import com.obdera.chinaacc.ebook.exam.util.QuestionDataFactory;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.NetUtil;
import com.obdera.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的收藏和错题中的数据库操作
 * 与从服务器取题直接相关
 */
public class ExamMyQuesService{

	private static final int GET_QUES_ONLINE_COMPLETE = 100;
	
	/**
	 * 错题和收藏是否已上传
	 */
	public static final int IS_UPLOAD = 1;
	public static final int NOT_UPLOAD = 0;
	/**
	 * IS_MISTAKE and IS_FAVOURITE are used as the quesType argument throughout, as the keys for
	 * Preference json codes, and as the "cflag" value sent when fetching questions.
	 */
	public static final int IS_MISTAKE = 1;
	public static final int IS_FAVOURITE = 2;
	/**
	 * 回收站中为1
	 */
	public static final int IS_RECYCLE= 1;
	public static final int NOT_RECYCLE= 0;
	/**
	 * All database reads and writes go through this one ExamService, built in the constructor with
	 * the same context.
	 */
	private ExamService es;
	/**
	 * Shared by all requests in flight; only the recover success listener keeps its own copy, so a
	 * newer call redirects the messages of older pending requests.
	 */
	private Handler handler;
	private Context context;
	/**
	 * These codes are posted for removal, recycling and recovery alike, so a receiver cannot tell
	 * the three operations apart by the message alone.
	 */
	public static final int KILL_SUSSESS = 444; //去除成功
	public static final int KILL_FAIL = 333; //去除失败
	
	public ExamMyQuesService(Context context) {
		super();
		// The context is used for network availability checks and passed on to the database and
		// parsing helpers.
		this.context = context;
		es = new ExamService(context);
	}
	/**
	 * 因为把初始化收藏和初始化错题放在了一起进行，所以上次更新时间在收藏和错题都更新成功的情况下才写进去，更新时间
	 * @param uid
	 */
	protected void processUpdateTime(String uid) {
		// 比较两者的codejson
		String favCode = Preference.getInstance().readJsonCode(
				IS_FAVOURITE);
		String misCode = Preference.getInstance().readJsonCode(
				IS_MISTAKE);
		// Both types' json codes must read "1" before anything is written; both are then set to
		// "2". For example, favourites at "1" and mistakes at "2" writes nothing until mistakes
		// also reach "1".
		if(favCode.equals("1") && misCode.equals("1")){
			writeQuesUpdateTime(uid,new Date());
			Preference.getInstance().writeJsonCode(IS_FAVOURITE,"2");
			Preference.getInstance().writeJsonCode(IS_MISTAKE,"2");
		}
	}
	
	/**
	 * 收藏或者错题上传到服务器
	 * @param handler
	 * @param myQuestions
	 * @param type
	 */
	public void uploadMyQues(Handler handler,List<QuestionBean> myQuestions, int type){
		// Saving first puts the new questions among the unuploaded rows that the upload step reads
		// back; with a null or empty list, only rows already pending are sent.
		if (myQuestions != null && !myQuestions.isEmpty()) {
			saveMyQues2DB(myQuestions, type);
		}
		uploadMyQues2Server(handler,type);
	}
	
	/**
	 * 把未上传的收藏或错题提交到服务器，结果通过handler通知
	 * @param handler
	 * @param type
	 */
	private void uploadMyQues2Server(Handler handler,int type) {
		// Must be set before the listeners below can fire, since both post to this field rather
		// than to a captured handler.
		this.handler = handler;
		// 把未上传的错题提交到服务器，
		String uid = Preference.getInstance().readUID();
		// Uses the stored UID, not a caller-supplied one. When nothing is pending, no request is
		// made and the handler receives no message at all.
		List<MyQuestionBean> myQuestions = es.getUnuploadMyQues(uid,type);
		if (myQuestions != null && !myQuestions.isEmpty()) {
			doUploadMyQues(type, myQuestions, new OnMyQuesUploadSuccessListener(type,myQuestions), createMyErrorListener());
		}
	}
	
	/**
	 * 上传到服务器的成功回调
	 */
	private final class OnMyQuesUploadSuccessListener implements Listener<Map<String, Object>> {
		/**
		 * The listener keeps the exact batch that was sent, so only those rows are flagged as
		 * uploaded, even if more were saved meanwhile.
		 */
		List<MyQuestionBean> myQuestions;
		int quesType;

		public OnMyQuesUploadSuccessListener(int quesType,List<MyQuestionBean> myQuestions) {
			this.myQuestions = myQuestions;
			this.quesType = quesType;
		}

		@Override
		public void onResponse(Map<String, Object> response) {
			String code = (String) response.get("code");
			// Only code "1" counts as success; any other code sends no message and leaves the rows
			// unuploaded, so they go out again on the next upload.
			if ("1".equals(code)) {
				// 把未上传修改为已上传
				for (MyQuestionBean bean : myQuestions) {
					// 1 is the IS_UPLOAD value.
					bean.setIsUpload(1);
				}
				// A failed database write is only printed; the handler still receives 234, even
				// though the rows stay unuploaded locally.
				try {
					es.writeMyQuestionBeans(myQuestions, quesType);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(234);
			}
		}
	}

	/**
	 * 收藏和错题上传服务器的失败回调
	 * @return
	 */
	private ErrorListener createMyErrorListener() {
		return new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Also called directly with a null error when there is no network, before the
				// upload call returns.
				handler.sendEmptyMessage(235);
			}
		};
	}
	
	/**
	 * 上传到服务器
	 * @param type
	 * @param myQuestions
	 * @param successListener
	 * @param errorListener
	 */
	private void doUploadMyQues(int type, List<MyQuestionBean> myQuestions, Listener<Map<String, Object>> successListener,
			ErrorListener errorListener) {
		// When offline, the error listener runs synchronously with null instead of a VolleyError,
		// so the failure message is posted within this call.
		if (NetUtil.detectAvailable(context)) {
			String jsonMistakeQues = MyQuesUtil.parseMyQues2Json(type,myQuestions);
			String time = DateUtil.getString(new Date());
			String userID = Preference.getInstance().readUID();
			// The same time string is sent as the "time" parameter, so the signature and that
			// parameter must come from this single DateUtil call.
			String pkey = MD5.getMD5(userID + time + PathUtil.getPersonkey());
			String url = PathUtil.getMemberApi()
					+ "/mobile/bookshop/saveEBookQuesExercises.shtm";
			ExamQuesUploadRequest request = new ExamQuesUploadRequest(url,
					successListener, errorListener);
			Map<String, String> map = null;
			// If reading or filling the params fails, the error is only printed and the request is
			// still queued.
			try {
				map = request.getParams();
				map.put("time", time);
				map.put("uid", userID);
				map.put("questionsInfo", jsonMistakeQues);
				map.put("pkey", pkey);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Logger.v("uploadMyQues", "MyQuesSubmitRequest url = "+StringUtil.getRequestUrl(url, map));
			BaseApplication.getInstance().getRequestQueue().add(request);
		}else {
			errorListener.onErrorResponse(null);
		}
	}
	
	/**
	 * 保存收藏和错题到数据库
	 * @param myQuestions
	 * @param quesType
	 */
	private void saveMyQues2DB(List<QuestionBean> myQuestions,int quesType){
		// 更新试题信息并写回数据库
		es.updateMemberQuestionBeans(myQuestions);
		// 根据试题列表去插入到数据库中错题信息
		if (quesType == IS_MISTAKE) {
			// Mistakes also get error records written. Favourites get only favourite rows. Any
			// other type gets only the question update made above.
			es.writeMistakes(myQuestions);
			es.writeErrorRecords(myQuestions);
		} else if (quesType == IS_FAVOURITE) {
			es.writeFavourites(myQuestions);
		}
	}
	
	/**
	 * 从本地数据库取出来
	 * @param uid
	 * @param startIndex
	 * @param endIndex
	 * @param quesType  收藏列表还是错题列表
	 * @param isRecycleInt
	 * @return
	 */
	public List<QuestionBean> getMyQuestionsFromDB(String uid,int startIndex,int endIndex,int quesType, int isRecycleInt) {
		// The context is set on the service again before the paged query.
		es.setContext(context);
		return es.getMyQuestionBeans(uid,startIndex,endIndex,quesType,isRecycleInt);
	}
	
	/**
	 * 获取错题或者收藏的数目
	 * @param type
	 * @param uid
	 * @return
	 */
	public int getMyQuesNum(int type,String uid,int isRecycleInt) {
		return es.getMyQuesNum(type,uid,isRecycleInt);
	}
	
	/**
	 * 取得页面传来的payerId和paperViewId。
	 * @param questionId
	 * @return
	 */
	public Map<String, String> getIds4MyQues(String uid,String questionId) {
		return es.getIds4MyQues(uid, questionId);
	}
	
	/**
	 * 去除多道错题或收藏
	 * @param handler
	 * @param quesType
	 * @param uid
	 * @param beans
	 */
	public void killMyQuestions(Handler handler,int quesType,String uid,List<QuestionBean> beans) {
		// Each bean gets its own request and its own KILL message. Messages arrive in server
		// response order, not list order.
		for(QuestionBean bean : beans){
			killMyQues(handler, quesType, uid, bean);
		}
	}
	public void killMyQues(Handler handler,
			int quesType, String uid,QuestionBean bean) {
		this.handler = handler;
		// Removal writes no local mark before the request. On failure, including an immediate
		// offline failure, the callback posts KILL_FAIL, clears the kill mark in the database and
		// drops the bean from the shared questionsToBeKilled list.
		killQuesOnServer(quesType, uid, bean.ebookId,bean.questionId,new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ExamMyQuesService.this.handler.sendEmptyMessage(KILL_FAIL);
				markQuesToBeLive(quesType, uid, bean.questionId);
				GetAllQuesInfo.getInstance().questionsToBeKilled.remove(bean);
			}
		}, handler);
	}

	
	/**
	 * 去除失败的时候标记
	 * @param quesType
	 * @param uid
	 * @param questionID
	 */
	protected void markQuesToBeLive(int quesType, String uid, String questionID) {
		es.markToBeLive(quesType, uid, questionID);
	}
	
	/**
	 * 标记为需要去除的试题
	 * @param quesType
	 * @param uid
	 * @param questionID
	 */
	private void markQuesToBeKill(int quesType, String uid, String questionID){
		es.markToBeKill(quesType, uid, questionID);
	}
	
	/**
	 * 去除试题
	 * @param quesType
	 * @param uid
	 * @param ebookID
	 * @param questionID
	 * @param errorListener
	 */
	private void killQuesOnServer(int quesType,String uid,String ebookID,String questionID,ErrorListener errorListener,Handler handler) {
		// 需要去除的试题
		List<String> quesToBeKill = new ArrayList<String>();
		// 把新请求的添加进去
		if(!quesToBeKill.contains(questionID)) {
			quesToBeKill.add(questionID);
		}
		// The list is built fresh above, so it holds only questionID and exactly one request is
		// sent.
		doKillQuesOnServer(quesType,uid,quesToBeKill,ebookID,errorListener,handler);
	}
	
	
	
	private void doKillQuesOnServer(int quesType,final String uid,List<String> quesToBeKill,String ebookID,ErrorListener errorListener,Handler handler) {
		// Every id in the list shares one time string, but each request is signed with its own id:
		// MD5(uid + questionID + time + person key).
		if (NetUtil.detectAvailable(context)) {
			String time = DateUtil.getString(new Date());
			for(String questionID : quesToBeKill) {
				String pkey = MD5.getMD5(uid+questionID+time+PathUtil.getPersonkey());
				String url = PathUtil.getMemberApi()
						+ "/mobile/bookshop/operateEBookQuesExercises.shtm";
				ExamKillQuesRequest request = new ExamKillQuesRequest(url,
						new OnKillSuccessListener(quesType,uid,questionID,handler), errorListener);
				Map<String, String> map = null;
				try {
					map = request.getParams();
					map.put("time", time);
					map.put("uid", uid);
					map.put("questionID", questionID);
					map.put("ebookID", ebookID);
					// The same endpoint serves three operations: operateType "0" removes here, "1"
					// recycles in doRecycleQuesOnServer and "2" recovers in doRecoverQuesOnServer.
					map.put("operateType", "0");
					map.put("pkey", pkey);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Logger.v("killQues", "MyQuesSubmitRequest url = " + StringUtil.getRequestUrl(url, map));
				BaseApplication.getInstance().getRequestQueue().add(request);
			}
		} else {
			errorListener.onErrorResponse(null);
		}
	}
	
	/**
	 * Reports through the service's shared handler field, not through the handler stored by its
	 * constructor.
	 */
	private final class OnKillSuccessListener implements Listener<Map<String, Object>> {
		private String uid;
		private String questionID;
		private int quesType;
		private Handler handler;

		public OnKillSuccessListener(int quesType,String uid,String questionID,Handler handler) {
			this.uid = uid;
			this.questionID = questionID;
			this.quesType = quesType;
			this.handler = handler;
		}

		@Override
		public void onResponse(Map<String, Object> response) {
			String code = (String) response.get("code");
			// On code "1", KILL_SUSSESS is posted first, then the question is deleted locally and
			// its count is lowered by 1. A failed count change is only printed. For other codes
			// nothing happens and no message is sent.
			if ("1".equals(code)) {
				ExamMyQuesService.this.handler.sendEmptyMessage(KILL_SUSSESS);
				es.killQuesOnDB(quesType,uid,questionID);
				try {
					es.changeQuesCnt(uid,questionID,-1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} 
		}
	}
	
	private List<String> getQuesToBeKill(int quesType,String uid){
		return es.getQuesToBeKill(quesType, uid);
	}
	
	/**
	 * 当前题目答题正误
	 * @param bean
	 * @return
	 */
	public boolean isWrong(QuestionBean bean){
		// Only commit state 4 counts as wrong; any other state returns false.
		return bean.getCommitPaperState() == 4 ;
	}
	
	/**
	 * 取得最后一次去服务器获取收藏错题的时间
	 * @param uid
	 * @return
	 */
	public String getLastUpdateTime(String uid){
		return es.getQuesUpdateTime(uid);
	}
	
	/**
	 * 请求服务器获得当前试题是否收藏
	 * @param questions
	 * @param uid
	 * @param ebookID
	 * @param chapterID
	 * @param sectionID
	 */
	public void initIsFavOnline(List<QuestionBean> questions,String uid,String ebookID,String chapterID,String sectionID) {
		// 为了判断当前试题是否收藏，需要请求服务器获得
		List<String> quesToBeKill = new ArrayList<String>();
		// A failure, including having no network, is only logged. The questions keep whatever
		// isFav values they already had.
		ErrorListener errorListener = new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.v("uploadMyQues", "获取收藏失败");
			}
		};
		if (NetUtil.detectAvailable(context)) {
			String time = DateUtil.getString(new Date());
				// The signature covers uid, book, chapter and section ids and time, so all four
				// must match the values put into the params below.
				String pkey = MD5.getMD5(uid+ebookID+chapterID+sectionID+time+PathUtil.getPersonkey());
				String url = PathUtil.getMemberApi()+ "/mobile/bookshop/getEBookQuesFavStatus.shtm";
				ExamGetFavRequest request = new ExamGetFavRequest(url,
						new OnGetFavIdsSuccessListener(questions), errorListener);
				Map<String, String> map = null;
				try {
					map = request.getParams();
					map.put("time", time);
					map.put("uid", uid);
					map.put("ebookID", ebookID);
					map.put("sectionID", sectionID);
					map.put("chapterID", chapterID);
					map.put("pkey", pkey);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Logger.v("uploadMyQues", "MyQuesSubmitRequest url = " + StringUtil.getRequestUrl(url, map));
				BaseApplication.getInstance().getRequestQueue().add(request);
		} else {
			errorListener.onErrorResponse(null);
		}
	}
	
	private final class OnGetFavIdsSuccessListener implements Listener<Map<String, Object>> {
		private List<QuestionBean> questions = null;
		public OnGetFavIdsSuccessListener(List<QuestionBean> questions) {
			this.questions = questions;
		}

		@Override
		public void onResponse(Map<String, Object> response) {
				Logger.v("uploadMyQues", "获得收藏成功");
				// favQuesStatusList is read as a list of question ids. Matching beans in the
				// caller's list are set to favourite in memory only; none is ever set back to
				// false. The nested loop makes ids × questions comparisons, for example 20 × 50 =
				// 1000.
				List<String> favIds = (List<String>) response.get("favQuesStatusList");
				// 为每个请求在本地内存中设置是否收藏
				if(favIds != null) {
					for(String favId : favIds) {
						for(QuestionBean bean : questions){
							if(favId.equals(bean.questionId)){
								bean.isFav = true;
							}
						}
					}
				}
		}
	}
	
	/**
	 * 从服务器更新我的收藏错题到本地数据库
	 * 
	 * @throws Exception
	 */
	public void getMyQuestionsOnline(String uid,int startIndex,int endIndex,int quesType,int showType, List<String> ids,String loadTime) throws Exception {
		// When offline, this returns quietly without adding ids, which makes
		// getAllMyQuestionsOnline stop after its first page.
		if (NetUtil.detectAvailable(context)) {
			String time = DateUtil.getString(new Date());
			String pkey = MD5.getMD5(uid+time+PathUtil.getPersonkey());
			String url = PathUtil.getMemberApi()+"/mobile/bookshop/getErrorFavQuesInfo.shtm";
			Map<String, String> map = new HashMap<String, String>();
			map.put("time", time);
			map.put("uid", uid);
			// quesType goes out as cflag. The index pair for the first page of 100 is 0 and 99.
			map.put("cflag", quesType+"");
			map.put("startindex", startIndex+"");
			map.put("endindex", endIndex+"");
			map.put("isRecycled", showType+"");
			map.put("loadTime", loadTime);
			map.put("pkey", pkey);
			map.put("phoneType", "1");
			Logger.i("getQues", "MyQuesSubmitRequest url = "+ StringUtil.getRequestUrl(url, map));
			String result = AppUtil.getWithString(url, map);
			// A null result throws, so the paging loop stops with an exception. Pages fetched
			// earlier stay in the database.
			if (result == null) {
				throw new Exception("网络取题失败");
			}else{
				//在这个方法中将返回的载体解析出来
				MyQuesUtil.parseQuestions(result,context);
				MyQuesUtil.parseExamBook(result,context);
				// 解析之后写到数据库中并封装给页面
				List<MyQuestionBean> myQues = MyQuesUtil.parseErrorFavQues(result);
				writeMyQuestions2DB(myQues,quesType);
				for(MyQuestionBean bean : myQues){
					ids.add(bean.getQuestinoID());
				}
			}
		}
	}
	public void getAllMyQuestionsOnline(String uid,int quesType,int showType, String lastUpdateTime) throws Exception {
		// Pages run 0–99, 100–199 and so on, until a page adds no ids. An offline device or an
		// empty first page therefore ends the loop after one call.
		int numPerPage = 100;
		int startIndex = 0;
		int endIndex = numPerPage - 1;
		do {
			List<String> tempIds = new ArrayList<>();
			getMyQuestionsOnline(uid,startIndex,endIndex,quesType,showType,tempIds,lastUpdateTime);
			startIndex += numPerPage;
			endIndex += numPerPage;
			if(tempIds.isEmpty()){
				break;
			}
		} while (true);
	}
	
	/**
	 * 更新服务器上的数据到本地数据库中
	 */
	private void writeMyQuestions2DB(List<MyQuestionBean> myQues,int quesType) throws Exception{
		es.writeMyQuestionBeans(myQues, quesType);
	}

	/**
	 * 获得全部的收藏和错题
	 * @param handler
	 * @param readUID
	 * @param showType
	 * @param lastUpdateTime
	 * @throws Exception
	 */
	public void getALlQuesOnline(Handler handler,
			String readUID,int showType, String lastUpdateTime) throws Exception {
		// The readUID argument is not read; the stored UID is used. Favourites are fetched
		// completely before mistakes, so an exception while fetching favourites means no mistakes
		// are fetched.
		this.handler = handler;
		getAllMyQuestionsOnline(Preference.getInstance().readUID(),IS_FAVOURITE,showType,lastUpdateTime);
		getAllMyQuestionsOnline(Preference.getInstance().readUID(),IS_MISTAKE,showType,lastUpdateTime);
	}
	
	/**
	 * 写入更新时间
	 * @param readUID
	 * @param date
	 */
	public void writeQuesUpdateTime(String readUID, Date date) {
		// Both arguments are ignored: the stored UID and the current time are written.
		es.writeQuesUpdateTime(Preference.getInstance()
				.readUID(),new Date());
	}
	/**
	 * 取得当前错题的错误记录
	 * @return
	 */
	public List<HashMap<String, String>> getErrorRecord(String questionId,String uid){
		return es.getErrorRecord(questionId,uid);
	}
	
	/**
	 * 保存错误记录到数据库
	 * @param mistakeQuestions
	 */
	public void writeErrorRecords(List<QuestionBean> mistakeQuestions){
		es.writeErrorRecords(mistakeQuestions);
	}
	/**
	 * 删除某道题的错误记录
	 * @param questionId
	 * @param uid 
	 */
	public void deleteErrorRecord(Handler handler,String questionId, String uid) {
		// The handler is also passed to ExamService, which does the deletion.
		this.handler = handler;
		es.deleteErrorRecord(questionId ,uid,handler);
	}
	
	/**
	 * 回收过程:
	 * 1 给那道题加一个回收的标志
	 * 2 请求服务器回收
	 * 3 失败时去掉标志，结果通过handler通知页面
	 * @param handler
	 * @param quesType
	 * @param uid
	 * @param bean
	 */
	public void recycleMyQues(Handler handler, int quesType, String uid,QuestionBean bean) {
		this.handler = handler;
		// The question is marked as recycled before the request goes out, so the local state
		// changes at once. Only a failure of this question's own request undoes the mark.
		markQuesToBeRecycle(quesType, uid, bean.questionId);
		recycleQuesOnServer(quesType, uid, bean.ebookId, bean.questionId, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// 失败的回调去掉标记
				ExamMyQuesService.this.handler.sendEmptyMessage(KILL_FAIL);
				markQuesToBeNotRecycle(quesType, uid, bean.questionId);
				// The bean is also dropped from the shared questionsToBeKilled list, as removal
				// does on failure.
				GetAllQuesInfo.getInstance().questionsToBeKilled.remove(bean);
			}

		}, new Listener<Map<String, Object>>() {
			@Override
			public void onResponse(Map<String, Object> response) {
				String code = (String) response.get("code");
				// Success only posts a message; the database keeps the mark set above. A code
				// other than "1" posts nothing and also keeps the mark.
				if ("1".equals(code)) {
					ExamMyQuesService.this.handler.sendEmptyMessage(KILL_SUSSESS);
				}
			}
		});
	}
	
	/**
	 * 回收失败的时候从数据库中改
	 * @param quesType
	 * @param uid
	 * @param questionId
	 */
	public void markQuesToBeNotRecycle(int quesType, String uid, String questionId) {
		es.markToBeNotRecycle(quesType, uid, questionId);
	}

	/**
	 * 请求服务器回收所有标记为回收的试题
	 * @param quesType
	 * @param uid
	 * @param ebookID
	 * @param questionID
	 * @param errorListener
	 * @param successListener
	 */
	private void recycleQuesOnServer(int quesType,String uid,String ebookID,String questionID,ErrorListener errorListener,Listener<Map<String, Object>> successListener) {
		// 取得需要回收的所有试题
		List<String> quesToBeRecycle = getQuesToBeRecycle(quesType, uid);
		// 把新请求的添加进去
		if(!quesToBeRecycle.contains(questionID)) {
			// The pending list is read after this question was marked, so the contains check stops
			// it being sent twice. For example, two earlier pending ids plus the new one give
			// three requests, and each successful one posts KILL_SUSSESS through the shared
			// success listener.
			quesToBeRecycle.add(questionID);
		}
		// A single-item list is built per id so that each request can get its own error listener.
		for(String id : quesToBeRecycle) {
			List<String> single = new ArrayList<String>();
			single.add(id);
			// Only the new question's own failure takes its flag off. The others are already in
			// the recycle bin; a failed resend leaves them there, to be sent with the next recycle.
			doRecycleQuesOnServer(quesType,uid,single,ebookID,
					id.equals(questionID) ? errorListener : IGNORE_RESEND_ERROR,successListener);
		}
	}

	/**
	 * A static no-op listener shared by all instances; a failed resend simply stays marked.
	 */
	private static final ErrorListener IGNORE_RESEND_ERROR = new ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
		}
	};
	private void doRecycleQuesOnServer(int quesType,final String uid,List<String> quesToBeKill,String ebookID,ErrorListener errorListener,Listener<Map<String, Object>> successListener) {
		// When offline, the error listener is called once per id. For resent ids it is the no-op;
		// for the new question it removes the mark.
		if (NetUtil.detectAvailable(context)) {
			String time = DateUtil.getString(new Date());
			for(String questionID : quesToBeKill) {
				String pkey = MD5.getMD5(uid+questionID+time+PathUtil.getPersonkey());
				String url = PathUtil.getMemberApi()
						+ "/mobile/bookshop/operateEBookQuesExercises.shtm";
				ExamKillQuesRequest request = new ExamKillQuesRequest(url,
						successListener, errorListener);
				Map<String, String> map = null;
				try {
					map = request.getParams();
					map.put("time", time);
					map.put("uid", uid);
					map.put("questionID", questionID);
					map.put("ebookID", ebookID);
					// operateType "1" means recycle.
					map.put("operateType", "1");
					map.put("pkey", pkey);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Logger.v("killQues", "MyQuesSubmitRequest url = " + StringUtil.getRequestUrl(url, map));
				BaseApplication.getInstance().getRequestQueue().add(request);
			}
		} else {
			errorListener.onErrorResponse(null);
		}
	}
	
	private List<String> getQuesToBeRecycle(int quesType,String uid) {
		return es.getQuesToBeRecycle(quesType, uid);
	}
	/**
	 * 在数据库中标记为回收
	 * @param quesType
	 * @param uid
	 * @param questionId
	 */
	private void markQuesToBeRecycle(int quesType,String uid,String questionId){
		es.markToBeRecycle(quesType, uid, questionId);
	}
	
	/**
	 * 恢复过程:
	 * 1 去服务器去请求恢复
	 * 2 成功时改数据库并发消息给页面
	 * 3 失败时重新标记为回收并发消息给页面
	 * @param handler
	 * @param quesType
	 * @param uid
	 * @param bean
	 */
	public void recoverMyQues(Handler handler, int quesType, String uid, QuestionBean bean) {
		this.handler = handler;
		// Recovery writes no local state before the request. On failure, including offline, the
		// question is marked as recycled again and KILL_FAIL is posted.
		final String questionId = bean.questionId;
		recoverQuesOnServer(quesType, uid, bean.ebookId, bean.questionId, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// 失败时重新标记为回收
				ExamMyQuesService.this.handler.sendEmptyMessage(KILL_FAIL);
				markQuesToBeRecycle(quesType, uid, questionId);
			}

		}, handler);
	}
	
	private void recoverQuesOnServer(int quesType, String uid,
			String ebookId, String questionID, ErrorListener errorListener,
			Handler handler) {
		// The questionID and ebookId arguments swap places here to match the parameter order of
		// doRecoverQuesOnServer.
		doRecoverQuesOnServer(quesType,uid,questionID,ebookId,errorListener,handler);
	}
	private void doRecoverQuesOnServer(int quesType, final String uid,String questionID, String ebookID,
			ErrorListener errorListener, Handler handler) {
		if (NetUtil.detectAvailable(context)) {
			String time = DateUtil.getString(new Date());
			String pkey = MD5.getMD5(uid+questionID+time+PathUtil.getPersonkey());
			String url = PathUtil.getMemberApi()+ "/mobile/bookshop/operateEBookQuesExercises.shtm";
			ExamKillQuesRequest request = new ExamKillQuesRequest(url,
					new OnRecoverSuccessListener(quesType, uid, questionID,handler), errorListener);
			Map<String, String> map = null;
			try {
				map = request.getParams();
				map.put("time", time);
				map.put("uid", uid);
				map.put("questionID", questionID);
				map.put("ebookID", ebookID);
				// operateType "2" means recover.
				map.put("operateType", "2");
				map.put("pkey", pkey);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Logger.v("killQues", "MyQuesSubmitRequest url = " + StringUtil.getRequestUrl(url, map));
			BaseApplication.getInstance().getRequestQueue().add(request);
		} else {
			errorListener.onErrorResponse(null);
		}
	}
	
	private final class OnRecoverSuccessListener implements Listener<Map<String, Object>> {
		private String uid;
		private String questionID;
		private int quesType;
		private Handler handler;

		public OnRecoverSuccessListener(int quesType,String uid,String questionID,Handler handler) {
			this.uid = uid;
			this.questionID = questionID;
			this.quesType = quesType;
			this.handler = handler;
		}

		@Override
		public void onResponse(Map<String, Object> response) {
			String code = (String) response.get("code");
			if ("1".equals(code)) {
				// Uses the handler passed to its own constructor. The message is posted before the
				// database is updated.
				handler.sendEmptyMessage(KILL_SUSSESS);
				recoverMyQuesOnDB(quesType,uid,questionID);
			} 
		}
	}

	/**
	 * 在数据库中恢复试题
	 * @param quesType
	 * @param uid
	 * @param questionId
	 */
	private void recoverMyQuesOnDB(int quesType, String uid,String questionId) {
		es.recoverMyQuesOnDB(quesType,uid,questionId);
	}

	/**
	 * 获得最近几次的错题或收藏的个数
	 * @param quesType
	 * @param uid
	 * @param isRecycle
	 * @return
	 */
	public int getLastMyQuesNum(int quesType,String uid,int isRecycle) {
		int num = 0;
		// Any quesType other than IS_MISTAKE or IS_FAVOURITE returns 0.
		if(quesType == IS_MISTAKE) {
			num = es.getLastMisNum(uid);
		}else if(quesType == IS_FAVOURITE){
			num = es.getLastFavNum(uid);
		}
		return num;
	}
	/**
	 * 获得最近一次的
	 * @param uid
	 * @return
	 */
	public String getLastMisTime(String uid){
		return es.getLastMisTime(uid);
	}
	public ArrayList<QuestionBean> getLastMisQues(String uid) {
		return es.getLastMisQues(uid);
	}
	
	public boolean isMisQues(String uid,String questionID){
		return es.isMisQues(uid, questionID);
	}
	public ArrayList<ExamEbook> getExamBooks(String uid){
		return es.getExamEbooks(uid);
	}
	public ExamEbook getExamBook(String uid,String ebookID){
		return es.getExamEbook(uid, ebookID);
	}

	public List<QuestionBean> getQuestionInEbook(String uid,String ebookID,int startIndex,int endIndex,int showType,int quesType) {
		// The chapter and section variants work the same way: a page of ids is read from the
		// database, then QuestionDataFactory expands it into full question beans.
		ArrayList<String> questionIDs = es.getQuestionIDsInEbook(uid,ebookID,startIndex,endIndex,showType,quesType);
		return QuestionDataFactory.parseQuestionIds4MyQues(context,questionIDs,uid,quesType);
	}
	public List<QuestionBean> getQuestionInChapter(String uid,String chapterID,
			int startIndex, int endIndex,int showType,int quesType) {
		ArrayList<String> questionIDs = es.getQuestionIDsInChapter(uid,chapterID,startIndex,endIndex,showType,quesType);
		return QuestionDataFactory.parseQuestionIds4MyQues(context,questionIDs,uid,quesType);
	}
	public List<QuestionBean> getQuestionInSection(String uid,String sectionID,
			int startIndex, int endIndex,int showType,int quesType) {
		ArrayList<String> questionIDs = es.getQuestionIDsInSection(uid,sectionID,startIndex,endIndex,showType,quesType);
		return QuestionDataFactory.parseQuestionIds4MyQues(context,questionIDs,uid,quesType);
	}
	/**
	 * 按查询条件获得我的收藏或错题的个数
	 * @param quesType
	 * @param uid
	 * @param queryType
	 * @param queryID
	 * @param showType
	 * @return
	 */
	public int getMyQuesNum(int quesType, String uid,int queryType,String queryID,int showType) {
		return es.getMyQuesNum(quesType,uid,queryType,queryID,showType);
	}
	
	/**
	 * 获得我备考的所有book信息
	 * @throws Exception 
	 */
	public void getAllMyBook(String uid) throws Exception {
		// Unlike getMyQuestionsOnline, being offline here throws instead of returning quietly.
		if (NetUtil.detectAvailable(context)) {
			String time = DateUtil.getString(new Date());
			String pkey = MD5.getMD5(uid+time+PathUtil.getPersonkey());
			String url = PathUtil.getMemberApi()+ "/mobile/bookshop/getErrorQuesEbookInfo.shtm";
			Map<String, String> map = new HashMap<String, String>();
			map.put("time", time);
			map.put("uid", uid);
			map.put("pkey", pkey);
			Logger.i("getAllMyBook", "getAllMyBook url = "+ StringUtil.getRequestUrl(url, map));
			String result = AppUtil.getWithString(url, map);
			if (result == null) {
				throw new Exception("联网取书失败");
			}else{
				// A response that is only whitespace writes nothing and raises no error.
				if(result != null && !"".equals(result.trim())){
					ArrayList<ExamEbook> ebooks = (ArrayList<ExamEbook>) MyQuesUtil.parseAllMyBook(uid,result);
					es.writeExamEbooks(ebooks);
				}
			}
		}else{
			throw new Exception("no internet");
		}
	}
	/**
	 * 保存书、章、节信息到数据库
	 * @param ebookID
	 * @param chapterID
	 * @param chapterName
	 * @param sectionID
	 * @param sectionName
	 */
	public void writeEbookInfo(String ebookID,String chapterID,String chapterName, String sectionID,String sectionName) {
		String uid = Preference.getInstance().readUID();
		// The book name is read from an ebook row already in the database.
		String ebookName = es.getEbookNameByID(ebookID);
		// The book, chapter and section are written in that order. An exception stops the later
		// writes and is only printed; for example, a failed chapter write leaves the book saved
		// and the section unsaved.
		try {
			ExamEbook ebook = new ExamEbook(uid,ebookID,ebookName,null,0,null);
			es.writeExamEbook(ebook);
			ExamChapter chapter = new ExamChapter(uid,ebookID,chapterID,chapterName,0,null);
			es.writeExamChapter(chapter);
			ExamSection section = new ExamSection(sectionID,sectionName,0,chapterID,uid);
			es.writeExamSection(section);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
