/*
 * Handles the upload-start exchange. parseMsg keeps everything after the leading type digit as the
 * courseware description, and UDPServer reads it back through getExtra. getMsg answers with the
 * type digit 3 followed by OK, DOWNLOADED, NOSPACE or another given text. An empty extra falls
 * back to OK.
 */
package be.mirenia.swiftp.udp;

import com.obdera.frame.log.Logger;
import com.obdera.lib.utils.StringUtil;

/**
 * 上传课件信息
 * 
 */
public class CMDCwareStart implements ICMD {
	public static final String OK = "OK";
	public static final String DOWNLOADED = "DOWNLOADED";
	public static final String NOSPACE = "NOSPACE";
	private static final String TAG = CMDCwareStart.class.getSimpleName();
	private String cware;

	@Override
	public byte[] getMsg(String extra) {
		byte[] send_data;
		if (StringUtil.isEmpty(extra)) {
			String s = new StringBuilder(String.valueOf(CMDType.CWARESTART))
					.append(OK).toString();
			send_data = s.getBytes();
		} else {
			String s = new StringBuilder(String.valueOf(CMDType.CWARESTART))
					.append(extra).toString();
			send_data = s.getBytes();
		}
		return send_data;

	}

	@Override
	public void parseMsg(String msg) {
		if (!StringUtil.isEmpty(msg)) {
			int len = msg.length();
			// 取课件信息
			if (len > 0) {
				// For "3{...}" this keeps "{...}"; a one-character message leaves an empty string.
				cware = msg.substring(1, len);
				Logger.i(TAG, cware);
			}
		}
	}

	@Override
	public String getExtra() {
		return cware;
	}

}
