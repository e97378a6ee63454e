/*
 * Parses the new lecture-notes response into its code, the notes HTML and a list of TimePoint. It
 * can also write such a list to an XML file. XmlUtil reads the stream into text that is parsed as
 * JSON, and TimeUtil.getSecond turns each time field into seconds. Parse errors end in null; write
 * errors are only logged.
 */
package com.obdera.frame.player.paper;

import android.util.Xml;

import com.obdera.frame.log.Logger;
import com.obdera.lib.utils.FileUtil;
import com.obdera.lib.utils.TimeUtil;
import com.obdera.lib.utils.XmlUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

/**
 * 新讲义接口的解析与时间点保存。
 * 接口返回JSON：{"code":"1","paper":"讲义html","timelist":[{"id":"node01","timestart":"00:00:00","timeEnd":"00:01:30"}]}，
 * 时间为"HH:mm:ss"、"mm:ss"或秒数。
 */
public class NewPaperParser {
	private static final String TAG = "NewPaperParser";

	/**
	 * 返回code(String)、paper(String)、timelist(List<TimePoint>)，解析失败返回null
	 */
	public static Map<String, Object> parsePaperTimelist(InputStream is) {
		try {
			// Any failure from here on, whether reading, JSON syntax, a non-object entry in
			// timelist or time conversion, returns null instead of a partial result.
			JSONObject jo = new JSONObject(XmlUtil.parseInputStream(is));
			List<TimePoint> timelist = new ArrayList<TimePoint>();
			JSONArray array = jo.optJSONArray("timelist");
			// A missing timelist array gives an empty list, not null.
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				TimePoint point = new TimePoint();
				point.setId(item.optString("id"));
				// A missing time field falls back to "0" before it is converted.
				point.setStart(TimeUtil.getSecond(item.optString("timestart", "0")));
				point.setEnd(TimeUtil.getSecond(item.optString("timeEnd", "0")));
				timelist.add(point);
			}
			Map<String, Object> m = new HashMap<String, Object>();
			m.put("code", jo.optString("code"));
			m.put("paper", jo.optString("paper"));
			m.put("timelist", timelist);
			return m;
		} catch (Exception e) {
			Logger.e(TAG, "解析新讲义失败" + e.toString());
			return null;
		}
	}

	/**
	 * 把时间点写成Timelist.readLocal读取的timepoint.xml(时间为秒数)
	 */
	public static void serializeTimelist(List<TimePoint> timelist, File file) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(out, "UTF-8");
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, "timelist");
			for (int i = 0; timelist != null && i < timelist.size(); i++) {
				TimePoint point = timelist.get(i);
				serializer.startTag(null, "timeNode");
				// A null id is written as empty text, so the element is always present.
				serializer.startTag(null, "id").text(point.getId() == null ? "" : point.getId()).endTag(null, "id");
				serializer.startTag(null, "timestart").text(String.valueOf(point.getStart())).endTag(null, "timestart");
				serializer.startTag(null, "timeEnd").text(String.valueOf(point.getEnd())).endTag(null, "timeEnd");
				serializer.endTag(null, "timeNode");
			}
			serializer.endTag(null, "timelist");
			serializer.endDocument();
		} catch (Exception e) {
			Logger.e(TAG, "保存时间点失败" + e.toString());
		} finally {
			FileUtil.close(out);
		}
	}
}
