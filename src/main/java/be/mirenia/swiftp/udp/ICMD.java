/*
 * Common contract for the UDP packet classes: parseMsg reads an incoming string, getExtra returns
 * what parsing kept, and getMsg packs a reply.
 */
package be.mirenia.swiftp.udp;

public interface ICMD {
	/**
	 * 打包UDP数据包
	 * 
	 * @param extra
	 *            附属信息
	 * @return 数据包字节
	 */
	public byte[] getMsg(String extra);

	/**
	 * 解析UDP数据包
	 * 
	 * @param msg
	 */
	public void parseMsg(String msg);

	/**
	 * 获取附属信息
	 * 
	 * @return 附属信息
	 */
	public String getExtra();
}
