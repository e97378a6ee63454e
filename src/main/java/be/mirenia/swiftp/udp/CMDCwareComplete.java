/*
 * Packs the upload-complete reply as the type digit 4 followed by the given extra, or by "OK" when
 * the extra is empty. Parsing keeps nothing. getExtra reports the absolute path of the FTP chroot
 * directory from FsSettings, which UDPServer forwards to its Handler.
 */
package be.mirenia.swiftp.udp;

import be.mirenia.swiftp.FsSettings;

import com.obdera.lib.utils.StringUtil;

/**
 * 上传完成课件信息
 * 
 */
public class CMDCwareComplete implements ICMD {
	public static final String OK = "OK";
	private static final String TAG = CMDCwareComplete.class.getSimpleName();

	@Override
	public byte[] getMsg(String extra) {
		byte[] send_data;
		if (StringUtil.isEmpty(extra)) {
			String s = new StringBuilder(String.valueOf(CMDType.CWARECOMPLETE))
					.append(OK).toString();
			send_data = s.getBytes();
		} else {
			String s = new StringBuilder(String.valueOf(CMDType.CWARECOMPLETE))
					.append(extra).toString();
			send_data = s.getBytes();
		}
		return send_data;
	}

	@Override
	public void parseMsg(String msg) {
		if (!StringUtil.isEmpty(msg)) {
			int len = msg.length();
		}
	}

	@Override
	public String getExtra() {
		return FsSettings.getChrootDir().getAbsolutePath();
	}

}
