/*
 * Stores question types in QZ_QUESTION_TYPE as an upsert keyed by the pair quesTypeID and
 * quesViewType. add first tries update and inserts only when no row was changed, while addAll
 * applies add to each item. query fills only paperTypeName, so other fields of the returned
 * QuesType stay unset. Every method reopens the shared database if it was closed and prints
 * exceptions instead of throwing.
 */
package com.obdera.chinaacc.ebook.exam.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.chinaacc.ebook.exam.db.entity.QuesType;
import com.obdera.frame.db.DBHelper;

import java.util.List;

public class ExamQuesTypeService {
	
	private static final String TABLE_NAME = "QZ_QUESTION_TYPE";
	private SQLiteDatabase db;

	public ExamQuesTypeService(){
		db = DBHelper.getInstance().getDatabase();
	}
	
	/**
	 * 添加新的问题类型，已存在时只更新
	 * */
	public void add(QuesType quesType) {
		int resId = update(quesType);
		// resId is 0 both when no row matched and when update threw, so a failed update also leads
		// to an insert attempt.
		if(resId<=0){
			ContentValues values = new ContentValues();
			values.put("quesTypeID", quesType.getQuesTypeID());
			values.put("createTime", quesType.getCreateTime());
			values.put("paperTypeName", quesType.getPaperTypeName());
			values.put("quesViewType", quesType.getQuesViewType());
			values.put("status", quesType.getStatus());
			values.put("description", quesType.getDescription());
			values.put("sequence", quesType.getSequence());
			values.put("viewTypeName", quesType.getViewTypeName());
			values.put("creator", quesType.getCreator());
			try{
				if(!db.isOpen()){
					db = DBHelper.getInstance().getDatabase();
				}
				db.insert(TABLE_NAME, null, values);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	public void addAll(List<QuesType> quesTypes) {
		
		// A null or empty list is a no-op.
		if(quesTypes == null || quesTypes.isEmpty()){
			return;
		}
		for (QuesType quesType : quesTypes) {
			add(quesType);
		}
	}
	
	public int update(QuesType quesType) {
		ContentValues values = new ContentValues();
		values.put("quesTypeID", quesType.getQuesTypeID());
		values.put("createTime", quesType.getCreateTime());
		values.put("paperTypeName", quesType.getPaperTypeName());
		values.put("quesViewType", quesType.getQuesViewType());
		values.put("status", quesType.getStatus());
		values.put("description", quesType.getDescription());
		values.put("sequence", quesType.getSequence());
		values.put("viewTypeName", quesType.getViewTypeName());
		values.put("creator", quesType.getCreator());

		// Rows with the same quesTypeID but a different quesViewType are separate and are updated
		// independently.
		String whereClause = "quesTypeID=? and quesViewType=?";
		String[] whereArgs = new String[] { quesType.getQuesTypeID(), quesType.getQuesViewType()};
		
		int resId = 0;
		try{
			if(!db.isOpen()){
				db = DBHelper.getInstance().getDatabase();
			}
			// update returns the number of rows changed, which add uses to choose between keeping
			// the update and inserting.
			resId = db.update(TABLE_NAME, values, whereClause, whereArgs);
		}catch(Exception e){
			e.printStackTrace();
		}
		return resId;
	}
	
	
	/**
	 * args must hold quesTypeID then quesViewType to fill the two placeholders; returns null when
	 * the query throws or no row matches.
	 */
	public QuesType query(final String... args) {
		String query_sql = "select paperTypeName from qz_question_type where quesTypeID=? and quesViewType=?";
		Cursor c = null;
		try{
			if(!db.isOpen()){
				db = DBHelper.getInstance().getDatabase();
			}
			c = db.rawQuery(query_sql,args);
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
		QuesType quesType = null;
		if (c.moveToNext()) {
			quesType = new QuesType();
			quesType.setPaperTypeName(c.getString(0));
		}
		c.close();
		return quesType;
	}

	

}
