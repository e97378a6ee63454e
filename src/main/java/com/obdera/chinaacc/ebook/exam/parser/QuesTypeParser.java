/*
 * Turns question-type JSON, given either as text or as parsed org.json objects, into QuesType
 * entities. The String overloads parse the text and delegate to the object overloads, and the list
 * method maps each array element through the single-object method. Every field is copied as a
 * string with optString, so a missing key yields an empty string rather than an error.
 */
package com.obdera.chinaacc.ebook.exam.parser;

import com.obdera.chinaacc.ebook.exam.db.entity.QuesType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuesTypeParser {
	/**
	 * Returns null for a null object; otherwise returns a new QuesType with all nine fields set.
	 */
	public QuesType parseJsonObj(JSONObject jObject) {
		QuesType quesType = null;
		if (jObject != null) {
			quesType = new QuesType();
			quesType.setQuesTypeID(jObject.optString("quesTypeID"));
			quesType.setCreateTime(jObject.optString("createTime"));
			quesType.setPaperTypeName(jObject.optString("paperTypeName"));
			quesType.setQuesViewType(jObject.optString("quesViewType"));
			quesType.setStatus(jObject.optString("status"));
			quesType.setDescription(jObject.optString("description"));
			quesType.setSequence(jObject.optString("sequence"));
			quesType.setViewTypeName(jObject.optString("viewTypeName"));
			quesType.setCreator(jObject.optString("creator"));
		}
		return quesType;
	}

	public QuesType parseJsonObj(String json ) throws JSONException {
		JSONObject jObject = new JSONObject(json);
		return parseJsonObj( jObject );
	}
	
	public List<QuesType> parseJsonList(JSONArray array) throws JSONException {
		List<QuesType> list = null;
		// A null or empty array gives null, not an empty list, so callers must null-check; an
		// element that is not an object makes getJSONObject throw.
		if (array != null && array.length() > 0) {
			list = new ArrayList<QuesType>();
			int len = array.length();
			for (int i = 0; i < len; i++) {
				JSONObject jObject = array.getJSONObject(i);
				list.add( parseJsonObj(jObject) );
			}
			return list;
		}
		return list;
	}
	
	public List<QuesType> parseJsonList(String json ) throws JSONException {
		JSONArray array = new JSONArray(json);
		return parseJsonList( array );
	}
}
