/*
 * Keeps a list of timed segments (id, start second, end second) for one video and maps between a
 * playback second and a segment id. The list is filled from the network (`load` with a signed
 * query, or `loadCustom` from any URL) through Volley, or from a local timepoint.xml file. Each
 * source is handled by one of the two `parseTimeList` overloads, which replace `timeList` and set
 * `isReady`. Network loads are asynchronous, so until a response is parsed the lookups return ""
 * or 0. One shared instance comes from `getInstance`, and `release` drops it and cancels the
 * requests queued under `TAG`.
 */
package com.obdera.frame.player.paper;

import android.app.Activity;
import android.util.Xml;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.InputStreamRequest;
import com.obdera.R;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.activity.IRelease;
import com.obdera.frame.config.BaseConfig;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.NetUtil;
import com.obdera.lib.utils.StringUtil;
import com.obdera.lib.utils.TimeUtil;
import com.obdera.lib.utils.XmlUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;

public class Timelist implements IRelease {

	private List<TimePoint> timeList;

	private boolean isReady;

	/**
	 * Created lazily by `getInstance`, which keeps the Activity from the first call and ignores
	 * later ones; `release` sets it back to null so the next call builds a fresh object.
	 */
	private static Timelist INSTANCE;

	/**
	 * Read once in the constructor from `BaseConfig`; `load` takes its "classapi" entry as the
	 * base of the API URL.
	 */
	private Properties property;

	private Activity context;

	private static final String TAG = "Timelist";

	public boolean isReady() {
		return isReady;
	}

	public void setReady(boolean isReady) {
		this.isReady = isReady;
	}

	public List<TimePoint> getTimeList() {
		return timeList;
	}

	public void setTimeList(List<TimePoint> timeList) {
		this.timeList = timeList;
	}

	public Timelist(Activity context) {
		this.context = context;
		this.property = BaseConfig.getInstance().getConfig();
	}

	public static Timelist getInstance(Activity context) {
		if (INSTANCE == null) {
			INSTANCE = new Timelist(context);
		}
		return INSTANCE;
	}

	public List<TimePoint> getTimelist() {
		return timeList;
	} 

	public boolean isEmpty() {
		// Treats a null list and a zero-size list alike, so callers need no separate null check.
		return timeList == null || (timeList != null && timeList.size() <= 0);
	}

	/**
	 * `clear()` runs before the reference is dropped, so it also empties any list object a caller
	 * got from `getTimeList` or passed into `setTimelist`.
	 */
	public void reset() {
		this.isReady = false;
		if (this.timeList != null) {
			this.timeList.clear();
			this.timeList = null;
		}
	}

	/**
	 * A null argument is ignored and keeps the current state; a non-null list, even an empty one,
	 * replaces the old list (which `reset` clears) and marks the data ready.
	 */
	public void setTimelist(List _timeList) {
		if (_timeList != null) {
			reset();
			isReady = true;
			this.timeList = _timeList;
		}
	}

	/**
	 * 根据time获取divID
	 * 
	 * @param timePoint
	 * @return
	 */
	public String getDivIDByTimePoint(int timePoint) {
		// Scans in list order and returns the first entry that matches, so entry order decides
		// overlaps.
		int _timestart;
		int _timeEnd;
		if (isReady && timeList != null) {
			for (TimePoint _timePoint : timeList) {
				_timestart = _timePoint.getStart();
				_timeEnd = _timePoint.getEnd();
				// The range is half-open: for start 30 and end 60, second 59 matches but 60 falls
				// to the next entry.
				if (timePoint >= _timestart && timePoint < _timeEnd) {
					return _timePoint.getId();
				} else if (_timeEnd == 0) {
					return _timePoint.getId();
				}
			}
		}
		// Returned when the list is not ready or no entry matches.
		return "";
	}

	/**
	 * 从指定地址加载时间点
	 * 
	 * @param url
	 */
	public void loadCustom(String url) {
		// Without a network the method only logs; it does not call `reset`, so the previous list
		// stays usable.
		boolean isAvailable = NetUtil.detectAvailable(context);
		if (isAvailable) {
			InputStreamRequest request = new InputStreamRequest(url, new Response.Listener<InputStream>() {

				@Override
				public void onResponse(InputStream response) {
					if (response != null) {
						parseTimeList(response);
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					Logger.e(TAG, error.toString());
				}
			});
			// Tagged with `TAG` so that `release` can cancel it before the callback parses into a
			// released object.
			BaseApplication.getInstance().addToRequestQueue(request, TAG);
			Logger.i(TAG, "从网络加载时间点，url=" + url);
		} else {
			Logger.i(TAG, "无网络连接");
		}
	}

	/**
	 * 加载时间点
	 * 
	 * @param cwareUrl
	 * @param videoID
	 */
	public void load(String cwareUrl, String videoID) {
		// Reset first so lookups fall back to defaults, not stale data, until the response
		// arrives.
		reset();
		Map<String, String> map = new HashMap<String, String>();
		String time = DateUtil.getString(new Date());
		// The signature is an MD5 of a fixed prefix joined to the same timestamp sent as Ptime, so
		// both values must come from the one `time` string.
		String Pkey = MD5.getMD5Asp("PKEY_SALT" + time);
		map.put("Pkey", Pkey);
		map.put("Ptime", time);
		map.put("id", StringUtil.formatVid(videoID));
		map.put("pathurl", cwareUrl);
		String api = property.getProperty("classapi") + "/wangxiao/api/getTime.ashx";
		String url = StringUtil.getRequestUrl(api, map);
		InputStreamRequest request = new InputStreamRequest(url, new Response.Listener<InputStream>() {

			@Override
			public void onResponse(InputStream response) {
				if (response != null) {
					parseTimeList(response);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.e(TAG, error.toString());
			}
		});
		BaseApplication.getInstance().addToRequestQueue(request, TAG);
		Logger.i(TAG, "从网络加载时间点，url=" + url);
	}

	/**
	 * 根据divID获取time
	 * 
	 * @param divID
	 * @return
	 */
	public int getTimePointByDivID(String divID) {
		String timePointStr;
		if (isReady && (timeList != null)) {
			if (timeList.size() > 0) {
				timePointStr = timeList.get(0).getId();
				// Pads the requested id to the width of the first entry's id by inserting zeros
				// after "node". For example, with a first id of "node005" (7 chars) and a request
				// of "node5" (5 chars), the difference is 2, giving "node005". This relies on all
				// ids having the same width as the first.
				if (timePointStr.length() - divID.length() == 1) {// 两位
					divID = divID.replace("node", "node0");
				} else if (timePointStr.length() - divID.length() == 2) {// 一位
					divID = divID.replace("node", "node00");
				} else if ((timePointStr.length() - divID.length()) == 3) {// 补零
					divID = divID.replace("node", "node000");
				}
			}
			for (TimePoint _timePoint : timeList) {
				if (_timePoint.getId().equals(divID)) {
					return _timePoint.getStart();
				}
			}
		}
		// Also returned when nothing matches, which callers cannot tell apart from a segment that
		// starts at 0.
		return 0;
	}

	/**
	 * 从本地加载
	 * 
	 * @param path
	 * @param key
	 */
	public void readLocal(String path, String key) {
		if (StringUtil.isNotNull(path)) {
			reset();
			// Expects a file named timepoint.xml inside the directory `path`.
			File timepointFile = new File(path + File.separator, "timepoint.xml");
			Logger.i("", "readLocal timelist========path=========" + path + File.separator, "timepoint.xml");
			try {
				if (timepointFile.exists()) {
					InputStream is = new FileInputStream(timepointFile);
					// Reads the whole file into a string, which is then parsed into a DOM.
					String result = XmlUtil.parseInputStream(is);
					try {
						Document document = XmlUtil.parseString(result);
						parseTimeList(document);
					} catch (Exception e) {
					}
					is.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A read failure leaves the list unusable for lookups.
				isReady = false;
			}

		}
	}

	/**
	 * Pull-parser path for network responses. A `timeNode` start tag opens a new `TimePoint`, and
	 * the `id`, `timestart` and `timeEnd` child texts fill it after all double quotes are removed.
	 * The matching end tag appends it to the list. Tag names are compared case-insensitively, and
	 * times go through `TimeUtil.getSecond`.
	 */
	private void parseTimeList(InputStream inStream) {
		if (inStream == null) {
			isReady = false;
		}
		TimePoint timeObj = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			timeList = new ArrayList<TimePoint>();
			parser.setInput(inStream, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (parser.getName().equalsIgnoreCase("timeNode")) {
						timeObj = new TimePoint();
					} else if (parser.getName().equalsIgnoreCase("id")) {
						// If an `id` tag comes before any `timeNode`, `timeObj` is null; the
						// exception falls into the catch below and the list is marked not ready.
						timeObj.setId(parser.nextText().replace("\"", ""));
					} else if (parser.getName().equalsIgnoreCase("timestart")) {
						timeObj.setStart(TimeUtil.getSecond(parser.nextText().replace("\"", "")));
					} else if (parser.getName().equalsIgnoreCase("timeEnd")) {
						timeObj.setEnd(TimeUtil.getSecond(parser.nextText().replace("\"", "")));
					}
					break;
				case XmlPullParser.END_TAG:
					if (parser.getName().equalsIgnoreCase("timeNode")) {
						timeList.add(timeObj);
					}
					break;
				}
				eventType = parser.next();
			}
			// Set only after the whole document has been read.
			isReady = true;
			Logger.i(TAG, "时间点解析成功");
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, context.getString(R.string.player_error_timelist_parse));
			// The list keeps whatever entries were parsed before the failure, but lookups ignore
			// it while `isReady` is false.
			isReady = false;
		}
	}

	/**
	 * DOM path for the local file. It accepts `timeNode`, or `timenode` when none are found, and
	 * for each node reads only the first `id`, `timestart` and `timeEnd` child. A child that is
	 * missing leaves that field at its `TimePoint` default.
	 */
	private void parseTimeList(Document result) {
		if (result == null) {
			isReady = false;
		}
		try {
			timeList = new ArrayList<TimePoint>();
			Element root = result.getDocumentElement();
			NodeList items = root.getElementsByTagName("timeNode");
			if (items == null || (items != null && items.getLength() == 0)) {
				items = root.getElementsByTagName("timenode");
			}
			int len = items.getLength();

			for (int i = 0; i < len; i++) {
				Element element = (Element) items.item(i);
				TimePoint timePoint = new TimePoint();
				Node idNode = element.getElementsByTagName("id").item(0);
				if (idNode != null && idNode.getFirstChild() != null) {
					String id = idNode.getFirstChild().getNodeValue();
					if (StringUtil.isNotNull(id) && id.contains("\"")) {
						// When the value contains a quote, the first and last characters are cut
						// off, for example "\"00:01:30\"" becomes 00:01:30.
						id = id.substring(1, id.length() - 1);
					}
					timePoint.setId(id);
				}

				int timestart;
				String start = "";
				Node timestartNode = element.getElementsByTagName("timestart").item(0);
				if (timestartNode != null && timestartNode.getFirstChild() != null) {
					start = timestartNode.getFirstChild().getNodeValue();
					if (StringUtil.isNotNull(start) && start.contains("\"")) {
						start = start.substring(1, start.length() - 1);
					}
					timestart = TimeUtil.getSecond(start);
					timePoint.setStart(timestart);
				}

				int timeEnd;
				String end = "";
				Node timeEndNode = element.getElementsByTagName("timeEnd").item(0);
				if (timeEndNode != null && timeEndNode.getFirstChild() != null) {
					end = timeEndNode.getFirstChild().getNodeValue();
					if (StringUtil.isNotNull(end) && end.contains("\"")) {
						end = end.substring(1, end.length() - 1);
					}
					timeEnd = TimeUtil.getSecond(end);
					timePoint.setEnd(timeEnd);
				}
				// Drops nodes whose start and end text are equal. This includes nodes missing both
				// times, where both strings stay "".
				if (!end.equals(start)) {
					timeList.add(timePoint);
				}
			}
			isReady = true;
			Logger.i(TAG, "时间点解析成功");
		} catch (Exception e) {
			e.printStackTrace();
			isReady = false;
			Logger.e(TAG, context.getString(R.string.player_error_timelist_parse));
		}
	}

	@Override
	public void release() {
		this.context = null;
		this.timeList = null;
		INSTANCE = null;
		// Cancels queued loads so no response is parsed after the context is gone.
		BaseApplication.getInstance().cancelPendingRequests(TAG);
	}

}
