/*
 * Pages through mistake and favourite questions kept in the GetAllQuesInfo returned by
 * getInstance(), and relays results from request objects back to a MyQuesGetterCallback. The three
 * getters pass the private handler (and, for two of them, the shared info) to a request, which
 * later posts messages that the handler turns into callback calls. processInfo moves the paging
 * windows forward by 10 for the view picked by showType and marks a list as finished once a
 * fetched page comes back empty. Set the callback before results arrive, because messages that
 * reach a null callback are dropped.
 */
package com.obdera.chinaacc.ebook.exam.core;

import android.os.Handler;
import android.os.Message;

import com.obdera.chinaacc.ebook.exam.entity.QuestionBean;

import java.util.Collection;
import java.util.List;

/**
 * 获取所有试题
 */
public class MyQuesGetter {

	
	private GetAllQuesInfo info;
	
	public MyQuesGetter(){
		info=GetAllQuesInfo.getInstance();
	}
	
	/**
	 * Advances before checking the page, so a window of 0..10 becomes 10..20 even when the page
	 * just read was empty; the flag set below then stops any later advance. A showType other than
	 * 0 or 1 changes neither indexes nor flags.
	 */
	protected void processInfo(int showType,Item item){
		if(showType==0){
			if(!info.isMisQuesNoMore){
				info.misStartIndex+=10;
				info.misEndIndex+=10;
			}
			if(!info.isFavQuesNoMore){
				info.favStartIndex+=10;
				info.favEndIndex+=10;
			}
		}else if(showType==1){
			if(!info.isMisQuesNoMoreRec){
				info.misStartIndexRec+=10;
				info.misEndIndexRec+=10;
			}
			if(!info.isFavQuesNoMoreRec){
				info.favStartIndexRec+=10;
				info.favEndIndexRec+=10;
			}
		}
		List<QuestionBean> tempMisQuestions=(List<QuestionBean>) item.get("tempMisQuestions");
		List<QuestionBean> tempFavQuestions=(List<QuestionBean>) item.get("tempFavQuestions");
		if(isCollectionEmpty(tempMisQuestions)){
			if(showType==0){
				info.isMisQuesNoMore=true;
			}else if(showType==1){
				info.isMisQuesNoMoreRec=true;
			}
		}
		if(isCollectionEmpty(tempFavQuestions)){
			if(showType==0){
				info.isFavQuesNoMore=true;
			}else if(showType==1){
				info.isFavQuesNoMoreRec=true;
			}
		}
	}

	/**
	 * 判断集合是否为空
	 */
	private boolean isCollectionEmpty(Collection c){
		if(c==null||c.isEmpty()){
			return true;
		}
		return false;
	}
	
	
	private MyQuesGetterCallback callback;
	
	/**
	 * Bound to the looper of the thread that builds this object. Code 11 is DB success. Unmatched
	 * codes are ignored, so none of the three fail callbacks is ever called from here.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg){
			Item item;
			switch (msg.what) {
			case Constants.ExamAllQuesActivity.SUCCESS_GET_ALL_QUES:
				if(callback!=null){
					 item=(Item) msg.obj;
					callback.onGetAllQuesSuccess(item);
				}
				break;
			case Constants.ExamAllQuesActivity.COMPLETE_GET_DATA_ONLINE:
				if(callback!=null){
					callback.onGetDataFromNetSuccess();
				}
				break;
			case 11:
				if(callback!=null){
					 item=(Item) msg.obj;
					callback.onGetDataFromDBSuccess(item);
				}
				break;
			}
		}
	};
	
	public interface IMyQuesGetter{
		public void onGetAllQuestions(Handler handler,GetAllQuesInfo info,int quesType,String uid);
		public void onGetQuesFromInternet(Handler handler ,String uid,int showType);
		public void onGetQuesFromDB(Handler handler,String uid,int showType,GetAllQuesInfo info);
	}
	
	public void setCallback(MyQuesGetterCallback c){
		this.callback=c;
	}
	
	public void getAllQuestions(IMyQuesGetter g,int quesType,String uid){
		g.onGetAllQuestions(handler, info, quesType, uid);
	}
	
	public void getQuesFromDB(QuestionGetterRequst g,String uid,int showType){
		g.onGetQuesFromDB(handler, uid, showType,info);
	}
	
	public void getQuesFromInternet(QuestionGetterRequst questionGetterRequst, String uid,
			int showType) {
		questionGetterRequst.onGetQuesFromInternet(handler, uid, showType);
	}
	
	
	public interface MyQuesGetterCallback{
		public void onGetAllQuesSuccess(Item item);
		public void onGetAllQuesFail();
		public void onGetDataFromNetSuccess();
		public void onGetDataFromNetFail();
		public void onGetDataFromDBSuccess(Item item);
		public void onGetDataFromDBFail();
	}
	
}
