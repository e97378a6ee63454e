/*
 * Deletes and lists favourite-question rows in qz_member_fav_ques for a user. Every method maps a
 * null or empty uid to "0", reopens the shared database if it was closed, and prints and swallows
 * exceptions.
 */
package com.obdera.chinaacc.ebook.exam.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obdera.frame.db.DBHelper;

import java.util.ArrayList;

/**
 * 收藏数据库操作服务类
 * */
public class ExamCollectService {

	private SQLiteDatabase db;
	
	public ExamCollectService(Context context){
		db = DBHelper.getInstance().getDatabase();
	}
	/**
	 * 取消收藏
	 * @param questionId 问题ID
	 * @param uid 用户ID
	 * */
	public void deleteCollect(String questionId, String uid) {
		String deleteCollect_sql = "delete from qz_member_fav_ques where questionID  = ? and userid = ?";
		try{
			// Both the question ID and the user ID must match, so only that user's favourite is
			// removed.
			Object args[] = { questionId, TextUtils.isEmpty(uid) ? "0" : uid };//删除收藏表中数据，根据问题ID和用户ID
			if(!db.isOpen()){
				db = DBHelper.getInstance().getDatabase();
			}
			db.execSQL(deleteCollect_sql, args);
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 根据userid删除收藏
	 * @param uid 用户ID
	 * */
	public void deleteCollectByUid(String uid) {
		String deleteCollect_sql = "delete from qz_member_fav_ques where userid = ?";
		try{
			// Removes every favourite of the user in one statement.
			Object args[] = { TextUtils.isEmpty(uid) ? "0" : uid };//删除收藏表中数据，根据用户ID
			if(!db.isOpen()){
				db = DBHelper.getInstance().getDatabase();
			}
			db.execSQL(deleteCollect_sql, args);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据用户ID得到收藏列表
	 * @param uid 用户ID
	 * @return ArrayList<String> 包含问题ID的列表
	 * */
	public ArrayList<String> getCollectByUid(String uid) {
		ArrayList<String> questionids = new ArrayList<String>();
		// IDs come back newest first by createtime.
		String quertCollect_sql = "select questionid from qz_member_fav_ques where userid = ? order by createtime desc";
		String args[] = { TextUtils.isEmpty(uid) ? "0" : uid };
		Cursor c = null;
		try{
			if(!db.isOpen()){
				db = DBHelper.getInstance().getDatabase();
			}
			c = db.rawQuery(quertCollect_sql, args);
		}catch(Exception e){
			e.printStackTrace();
			// A failed query yields an empty list, the same as a user with no favourites.
			return questionids;
		}
		while(c.moveToNext()){
			questionids.add(c.getString(0));
		}
		c.close();
		return questionids;
		
	}
}
