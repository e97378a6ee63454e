/*
 * Builds the disconnect datagram as the type digit 2 followed by the given extra, or STOP when it
 * is empty. It carries no payload to read, so parseMsg ignores its input and getExtra always
 * returns null.
 */
package be.mirenia.swiftp.udp;

import com.obdera.lib.utils.StringUtil;

/**
 * 断开链接
 * 
 * 
 */
public class CMDStop implements ICMD {
	public static final String STOP = "STOP";

	@Override
	public byte[] getMsg(String extra) {
		byte[] send_data;
		if (StringUtil.isEmpty(extra)) {
			String s = new StringBuilder(String.valueOf(CMDType.STOP))
					.append(STOP).toString();
			send_data = s.getBytes();
		} else {
			String s = new StringBuilder(String.valueOf(CMDType.STOP))
					.append(extra).toString();
			send_data = s.getBytes();
		}
		return send_data;
	}

	@Override
	public void parseMsg(String msg) {
	}

	@Override
	public String getExtra() {
		return null;
	}

}
