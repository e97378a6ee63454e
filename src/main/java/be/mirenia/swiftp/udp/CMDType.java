/*
 * Lists the single-digit packet types and reads the type back from the first character of a
 * message, which is where every ICMD getMsg writes it.
 */
package be.mirenia.swiftp.udp;

/**
 * 数据包类型
 * 
 */
public class CMDType {
	/**
	 * 广播包
	 */
	public static final int BROADCAST = 0;
	/**
	 * 心跳包
	 */
	public static final int HEART = 1;
	/**
	 * 断开链接
	 */
	public static final int STOP = 2;
	/**
	 * 上传课件信息
	 */
	public static final int CWARESTART = 3;
	/**
	 * 上传完成课件信息
	 */
	public static final int CWARECOMPLETE = 4;

	public static int parseCMDType(String msg) {
		int type;
		try {
			// A non-digit first character, an empty string or a null message all end in the catch
			// block and give -1, which UDPServer drops as unparseable.
			type = Integer.parseInt(msg.substring(0, 1));
		} catch (Exception e) {
			e.printStackTrace();
			type = -1;
		}
		return type;
	}

}
