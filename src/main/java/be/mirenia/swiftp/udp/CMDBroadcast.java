/*
 * Builds and parses the pairing broadcast datagram. parseMsg splits an incoming string into a
 * four-character captcha and a UID, which UDPServer then checks. getMsg builds the reply as the
 * type digit 0 followed by the given extra text. Parsed values are kept in instance fields, so
 * each packet gets a fresh object.
 */
package be.mirenia.swiftp.udp;

import be.mirenia.swiftp.FsService;

import com.obdera.frame.log.Logger;
import com.obdera.lib.utils.StringUtil;

/**
 * 广播包
 * 
 */
public class CMDBroadcast implements ICMD {
	private static final String TAG = FsService.class.getSimpleName();
	/**
	 * 格式：第1位为类型，第2至5位为验证码，其后为UID
	 */
	private String captchas;
	private String uid;

	@Override
	public byte[] getMsg(String extra) {
		byte[] send_data;
		String s = new StringBuilder(String.valueOf(CMDType.BROADCAST))
				.append(extra).toString();
		send_data = s.getBytes();
		
		return send_data;

	}

	@Override
	public void parseMsg(String msg) {
		if (!StringUtil.isEmpty(msg)) {
			int len = msg.length();
			//取验证码
			if (len > 4) {
				setCaptchas(msg.substring(1, 5));
				Logger.i(TAG, "captchas：" + captchas);
			}
			//取UID
			if (len > 5) {
				setUid(msg.substring(5, len));
				Logger.i(TAG, "uid：" + uid);
			}
		}
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getCaptchas() {
		return captchas;
	}

	public void setCaptchas(String captchas) {
		this.captchas = captchas;
	}

	@Override
	public String getExtra() {
		return null;
	}

}
