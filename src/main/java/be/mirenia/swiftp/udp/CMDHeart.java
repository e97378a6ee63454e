/*
 * Answers heartbeat datagrams. parseMsg stores the text after the type digit as the PC name,
 * exposed through getExtra. getMsg replies with the type digit 1 followed by the given extra, or
 * OK when it is empty. UDPServer replies with the phone name and passes the PC name on to its
 * Handler.
 */
package be.mirenia.swiftp.udp;

import com.obdera.frame.log.Logger;
import com.obdera.lib.utils.StringUtil;

/**
 * 心跳包
 * 
 */
public class CMDHeart implements ICMD {
	public static final String OK = "OK";
	private static final String TAG = CMDHeart.class.getSimpleName();
	private String pcname;

	@Override
	public byte[] getMsg(String extra) {
		byte[] send_data;
		if (StringUtil.isEmpty(extra)) {
			String s = new StringBuilder(String.valueOf(CMDType.HEART))
					.append(OK).toString();
			send_data = s.getBytes();
		} else {
			String s = new StringBuilder(String.valueOf(CMDType.HEART))
					.append(extra).toString();
			send_data = s.getBytes();
		}
		return send_data;

	}

	@Override
	public void parseMsg(String msg) {
		if (!StringUtil.isEmpty(msg)) {
			int len = msg.length();
			// 取PC名称
			if (len > 0) {
				pcname = msg.substring(1, len);
				Logger.i(TAG, pcname);
			}
		}
	}

	@Override
	public String getExtra() {
		return pcname;
	}

}
