package com.obdera.frame.cwarepackage.download;

import com.obdera.frame.cwarepackage.BaseVideo;
import com.obdera.frame.log.Logger;
import com.obdera.lib.utils.StringUtil;

public class DownloadUrlUtil {

	public static final String HTTP_8080 = "http://v.cwmedia.example:8080";
	public static final String HTTP_RES = "http://res";
	public static final String HTTP_MOBILE = "http://mobile";

	public static final String RTSP_REAL = "rtsp://real";

	public static final String MOBILE_HEADER = "http://mobile.cwmedia.example";

	public static final String ONLINE_HEADER = "rtsp://real.cwmedia.example";
	public static final String DOWNLOAD_HEADER = "http://res.cwmedia.example";
	public static final String DOWNLAOD_ZIP_HEADER="http://down.cwmedia.example";
	
	
	/**
	 * Only a string beginning with "http" or "rtsp" passes, so a null or empty value and any
	 * relative path such as "/a.mp4" give false.
	 */
	public static boolean detectUrl(String urlStr) {
		if (urlStr == null || urlStr == "") {
			return false;
		}
		if (urlStr.startsWith("http") || urlStr.startsWith("rtsp")) {
			return true;
		} else {
			return false;
		}
	}

	public static String getRtsp(String url) {
		return url.replaceAll("http", "rtsp").replaceAll(":8080", "");
	}

	public static String getOnlineUrl(String url) {
		// 判断是否为rtsp
		if (!url.startsWith("rtsp")) {
			if (url.startsWith(HTTP_RES)) {
				url = url.replaceFirst(HTTP_RES, RTSP_REAL);
			} else if (url.startsWith(HTTP_MOBILE)) {
				url = url.replaceFirst(HTTP_MOBILE, RTSP_REAL);
			} else if (url.startsWith("http://v")) {
				url = url
						.replaceFirst(HTTP_8080, ONLINE_HEADER);
			} else if (url.startsWith("/")) {
				url = ONLINE_HEADER + url;
			} else {
				url = ONLINE_HEADER + "/" + url;
			}
		}
		return url;
	}

	public static String getOnlineMobileUrl(String url, String sid) {
		String playurl = "";
		if (StringUtil.isNotNull(url)) {
			if (url.startsWith(RTSP_REAL)) {
				playurl = url.replaceFirst(RTSP_REAL, HTTP_MOBILE);
			} else if (url.startsWith(HTTP_RES)) {
				playurl = url.replaceFirst(HTTP_RES, HTTP_MOBILE);
			} else if (url.startsWith("http://v")) {
				playurl = url
						.replaceFirst(HTTP_8080, MOBILE_HEADER);
			} else if (url.startsWith("/")) {
				playurl =  MOBILE_HEADER + url;
			} else {
				playurl = MOBILE_HEADER + "/" + url;
			}
			if (StringUtil.isNotNull(sid)) {
				// The sid joins an existing query with "&" and otherwise starts one with "?".
				if (playurl.contains("?")) {
					playurl += "&sid=" + sid;
				} else {
					playurl += "?sid=" + sid;
				}
			}
		}
		return playurl;
	}

	public static String getDownloadUrl(String url) {
		if (url.startsWith("http")) {
			if (url.startsWith("http://v")) {
				url = url
						.replaceFirst(HTTP_8080, DOWNLOAD_HEADER);
			}
		} else {
			if (url.startsWith(RTSP_REAL)) {
				url = url
						.replaceFirst(RTSP_REAL, HTTP_RES);
			} else if (url.startsWith("/")) {
				url = DOWNLOAD_HEADER + url;
			} else {
				url = DOWNLOAD_HEADER + "/" + url;
			}
		}
		return url;
	}

	/**
	 * Performs the getDownloadUrl mapping, then appends sid when it is non-empty. url must not be
	 * null, because startsWith is called on it directly; the callers in this class check it with
	 * isNotNull first.
	 */
	public static String getDownloadResUrl(String url, String sid) {
		String downloadurl = "";
		if (url.startsWith("http")) {
			if (url.startsWith("http://v")) {
				downloadurl = url.replaceFirst(HTTP_8080, DOWNLOAD_HEADER);
			}else{
				downloadurl=url;
			}
		} else {
			if (url.startsWith(RTSP_REAL)) {
				downloadurl = url.replaceFirst(RTSP_REAL, HTTP_RES);
			} else if (url.startsWith("/")) {
				downloadurl = DOWNLOAD_HEADER + url;
			} else {
				downloadurl =DOWNLOAD_HEADER + "/" + url;
			}
		}
		if (StringUtil.isNotNull(sid)) {
			if (downloadurl.contains("?")) {
				downloadurl += "&sid=" + sid;
			} else {
				downloadurl +="?sid=" + sid;
			}
		}
		return downloadurl;
	}

	/**
	 * Unlike getOnlineMobileUrl, this appends sid, time and msg unconditionally, in that order,
	 * and logs the final URL.
	 */
	public static String getOnlineMobileChainUrl(String url, String sid,
			String msg, String time) {
		String playurl = "";
		if (StringUtil.isNotNull(url)) {
			if (url.startsWith(RTSP_REAL)) {
				playurl = url.replaceFirst(RTSP_REAL, HTTP_MOBILE);
			} else if (url.startsWith(HTTP_RES)) {
				playurl = url.replaceFirst(HTTP_RES, HTTP_MOBILE);
			} else if (url.startsWith("http://v")) {
				playurl = url
						.replaceFirst(HTTP_8080, MOBILE_HEADER);
			} else if (url.startsWith("/")) {
				playurl = MOBILE_HEADER + url;
			} else {
				playurl = MOBILE_HEADER + "/" + url;
			}
			if (playurl.contains("?")) {
				playurl += "&sid=" + sid + "&time=" + time + "&msg=" + msg;
			} else {
				playurl += "?sid=" + sid + "&time=" + time + "&msg=" + msg;
			}
			Logger.i("PlayUrlUtil", "url=" + playurl);
		}
		return playurl;
	}

	/**
	 * A zip URL is used as stored, with "?sid=" appended and no host mapping. Without one, the
	 * audio URL goes through getDownloadResUrl. If both are empty, the empty audio value is
	 * returned.
	 */
	protected static String getAudioZipUrl(BaseVideo video, String sid) {
		String downloadUrl = video.getZipaudiourl();
		if (StringUtil.isEmpty(downloadUrl)) {
			downloadUrl = video.getAudiourl();
			if (StringUtil.isNotNull(downloadUrl)) {
				downloadUrl = getDownloadResUrl(downloadUrl, sid);
			}
		} else {
			downloadUrl +="?sid=" + sid;
		}
		return downloadUrl;
	}

	protected static String getAudioMp4Url(BaseVideo video, String sid) {
		String downloadUrl = video.getAudiourl();
		return StringUtil.isNotNull(downloadUrl) ? getDownloadResUrl(
				downloadUrl, sid) : "";
	}

	/**
	 * Follows the same zip-first, plain-URL-second pattern as getAudioZipUrl, using the video
	 * fields.
	 */
	protected static String getVideoZipUrl(BaseVideo video, String sid) {
		String downloadUrl = video.getZipvideourl();
		if (StringUtil.isEmpty(downloadUrl)) {
			downloadUrl = video.getVideourl();
			if (StringUtil.isNotNull(downloadUrl)) {
				downloadUrl = getDownloadResUrl(downloadUrl, sid);
			}
		} else {
			downloadUrl +="?sid=" + sid;
		}
		return downloadUrl;
	}

	protected static String getVideoMp4Url(BaseVideo video, String sid) {
		String downloadUrl = video.getVideourl();
		if (StringUtil.isNotNull(downloadUrl)) {
			downloadUrl = getDownloadResUrl(downloadUrl, sid);
		}
		return downloadUrl;
	}

	/**
	 * Falls back in order: HD zip URL, then HD URL, then getVideoZipUrl, which tries the normal
	 * zip URL and then the normal video URL.
	 */
	protected static String getVideoHDZipUrl(BaseVideo video, String sid) {
		String downloadUrl = video.getZipvideoHDurl();
		if (StringUtil.isEmpty(downloadUrl)) {
			downloadUrl = video.getVideoHDurl();
			if (StringUtil.isNotNull(downloadUrl)) {
				downloadUrl = getDownloadResUrl(downloadUrl, sid);
			} else {
				downloadUrl = getVideoZipUrl(video, sid);
			}
		} else {
			downloadUrl +="?sid=" + sid;
		}
		return downloadUrl;
	}

	/**
	 * Without an HD URL this falls back to getVideoZipUrl, so the result can be a zip address
	 * rather than an mp4 one.
	 */
	protected static String getVideoHDMp4Url(BaseVideo video, String sid) {
		String downloadUrl = video.getVideoHDurl();
		if (StringUtil.isNotNull(downloadUrl)) {
			downloadUrl = getDownloadResUrl(downloadUrl, sid);
		} else {
			downloadUrl = getVideoZipUrl(video, sid);
		}
		return downloadUrl;
	}

	/**
	 * A mediaType other than 0 or 1 returns "".
	 */
	public static String getDownloadZipUrl(BaseVideo video, int mediaType, String sid) {
		String downloadUrl = "";
		if (mediaType == 1) {
			downloadUrl = getAudioZipUrl(video, sid);
		} else if (mediaType == 0) {
			if (video.isHD()) {
				downloadUrl = getVideoHDZipUrl(video, sid);
			} else {
				downloadUrl = getVideoZipUrl(video, sid);
			}
		}
		return downloadUrl;
	}

	public static String getDownloadMp4Url(BaseVideo video, int mediaType,
			String sid) {
		String downloadUrl = "";
		// HD is checked only when mediaType is not 1, so audio requests always get the audio url.
		if (video.isHD() && mediaType != 1) {
			downloadUrl = getVideoHDMp4Url(video, sid);
		} else {
			// For a non-HD video, a mediaType other than 0 or 1 returns "". For an HD video with
			// mediaType 2, the HD mp4 branch above is taken.
			if (mediaType == 1) {
				downloadUrl = getAudioMp4Url(video, sid);
			} else if (mediaType == 0) {
				downloadUrl = getVideoMp4Url(video, sid);
			}
		}
		return downloadUrl;
	}

}
