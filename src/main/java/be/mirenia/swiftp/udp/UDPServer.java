/*
 * Runs a background thread that listens for text datagrams on UDP port 19570 and pairs the device
 * with one PC before acting on its commands. The constructor derives a hex key from the Android
 * ID, draws a four-digit captcha, opens the socket and registers a receiver for FTP server state
 * broadcasts. run then loops: it reads the type digit, dispatches to an ICMD class and answers the
 * sender. A broadcast carrying this device's UID and the right captcha starts the FTP server and
 * records the sender as the only client. Results reach the UI as Handler messages 0 to 3, and
 * closeServer ends the loop and unregisters the receiver.
 */
package be.mirenia.swiftp.udp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Handler;

import com.obdera.frame.cwarepackage.download.DownloadUtil;
import com.obdera.frame.db.DBHelper;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.AES;
import com.obdera.lib.utils.KeyUtil;
import com.obdera.lib.utils.PhoneUtil;
import com.obdera.lib.utils.StringUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

public class UDPServer extends Thread {
	private static final String TAG = UDPServer.class.getSimpleName();

	// 服务所在Context
	private Context context;
	private Handler handler;
	// 验证码
	public String captchas;
	private String phoneName;
	// 固定UDP的端口号
	private int udp_port = 19570;
	private DatagramSocket serverSocket;
	// 数据包类型
	private int cmdType;
	private int packetLength;
	private int packetPort;
	/**
	 * Checked once per loop pass; because receive blocks with no timeout, closeServer also closes
	 * the socket, so that a waiting receive throws and the loop sees the cleared flag.
	 */
	public boolean isRunning = true;
	public boolean isConnected = false;
	// 验证码允许的最多错误次数
	private static final int MAX_CAPTCHA_ATTEMPTS = 5;
	/**
	 * Counts wrong captchas in broadcasts addressed to this UID; once it reaches 5, every further
	 * broadcast is ignored for the life of this object.
	 */
	private int failedAttempts = 0;
	// 已通过验证的客户端地址
	private InetAddress clientAddress;
	/**
	 * Hex form of the AES raw key derived from the Android ID, sent back as the reply to a
	 * successful broadcast.
	 */
	public static String androididString = "";
	/**
	 * Static, so constructing another UDPServer replaces the UID that broadcasts are checked
	 * against.
	 */
	public static String uid;

	public UDPServer(Context context, Handler handler, String uid) {
		super("UDPServer");
		this.context = context;
		this.handler = handler;
		UDPServer.uid = uid;

		String androidid = KeyUtil.getKeyAndroidId(context);
		try {

			// The raw key is hex-encoded so it can travel in the text reply; if derivation throws,
			// the static field keeps its earlier value.
			byte[] raw = AES.getRawKey(androidid.getBytes());
			androididString = AES.toHex(raw);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Logger.i(TAG, "androididString:" + androididString);

		// 获取手机品牌和型号
		phoneName = PhoneUtil.getBrandModel(context);
		// 生成验证码
		captchas = getCaptchas();
		try {
			// A bind failure leaves serverSocket null, which makes run return at once; the
			// receiver below is registered either way.
			serverSocket = new DatagramSocket(udp_port);
			// A timeout of zero makes receive wait until a datagram arrives.
			serverSocket.setSoTimeout(0);
			Logger.i(TAG, "UDP Socket启动且运行中...");
		} catch (SocketException e) {
			Logger.e(TAG, "无法创建UPD Socket，" + e.toString());
		}
		// 注册FTP Server事件监听
		registerFTPServer();

	}

	/**
	 * 注册FTP Server事件监听
	 */
	private void registerFTPServer() {
		Logger.d(TAG, "正在注册 FTP server actions");
		// Must be in place before startFTPServer, so that FTPSERVER_STARTED can reach the Handler;
		// closeServer undoes it.
		IntentFilter filter = new IntentFilter();
		filter.addAction("be.mirenia.swiftp.FTPSERVER_STARTED");
		filter.addAction("be.mirenia.swiftp.FTPSERVER_STOPPED");
		filter.addAction("be.mirenia.swiftp.FTPSERVER_FAILEDTOSTART");
		context.registerReceiver(mFsActionsReceiver, filter);
	}

	/**
	 * 取消注册FTP Server事件监听
	 */
	private void unregisterFTPServer() {
		Logger.v(TAG, "取消注册 FTPServer actions");
		context.unregisterReceiver(mFsActionsReceiver);
	}

	/**
	 * 开启FTPServer
	 */
	private void startFTPServer() {
		// The FTP service is asked by broadcast, so the outcome comes back later through
		// mFsActionsReceiver, not from this call.
		Intent ftp = new Intent("be.mirenia.swiftp.ACTION_START_FTPSERVER");
		context.sendBroadcast(ftp);
	}

	/**
	 * 结束FTPServer
	 */
	private void stopFTPServer() {
		Intent ftp = new Intent("be.mirenia.swiftp.ACTION_STOP_FTPSERVER");
		context.sendBroadcast(ftp);
	}

	@Override
	public void run() {
		// Without a socket there is nothing to receive on, so the thread ends at once.
		if (serverSocket == null) {
			return;
		}

		// 等待客户端的连接
		while (isRunning) {
			Logger.i(TAG, "serverSocket is running");
			try {
				// 接收
				byte[] receive_data = new byte[256];
				DatagramPacket receive_packet = new DatagramPacket(
						receive_data, receive_data.length);
				serverSocket.receive(receive_packet);
				Logger.i(TAG, "准备接收数据...");
				// 获取地址和端口，以及长度
				InetAddress address = receive_packet.getAddress();
				packetPort = receive_packet.getPort();
				packetLength = receive_packet.getLength();
				if (packetLength > 0) {
					String msg = new String(receive_packet.getData(), 0,
							packetLength);
					Logger.i(TAG, "接收到数据Received Data:" + msg);
					Logger.i(TAG, "接收到数据长度Length:" + packetLength);
					Logger.i(TAG, "数据的Offset:" + receive_packet.getOffset());
					Logger.i(TAG, "接收端口Port:" + packetPort);
					Logger.i(TAG, "接收地址Address:" + address);

					// 解析类型
					cmdType = CMDType.parseCMDType(msg);
					// Parsing failed; the packet is skipped and the loop waits for the next one.
					if (cmdType < 0) {
						Logger.e(TAG, "解析包数据出错");
						continue;
					}
					// Only a broadcast may come from an unpaired sender; every other type needs
					// isConnected and the paired address, so a STOP from another host cannot close
					// the server.
					if (cmdType != CMDType.BROADCAST
							&& (!isConnected || !address.equals(clientAddress))) {
						Logger.e(TAG, "未连接的客户端：" + address);
						continue;
					}
					ICMD cmd = null;
					// 发送消息
					switch (cmdType) {
					// 广播包类型
					case CMDType.BROADCAST:
						Logger.i(TAG, "广播包类型");
						cmd = new CMDBroadcast();
						cmd.parseMsg(msg);
						CMDBroadcast broadcart = (CMDBroadcast) cmd;
						// 发给别的用户的广播不算本机验证码的尝试
						if (!uid.equals(broadcart.getUid())) {
							continue;
						}
						// Checked before the comparison, so after five misses even the right code
						// is refused.
						if (failedAttempts >= MAX_CAPTCHA_ATTEMPTS) {
							Logger.e(TAG, "验证码错误次数过多");
							continue;
						}
						// With captcha 4821, "04821" plus the UID passes; "01234" plus the UID
						// adds one failure.
						if (!captchas.equals(broadcart.getCaptchas())) {
							failedAttempts++;
							continue;
						}
						Logger.i(TAG, "连接成功，正在启动FTPServer");
						// The FTP server is asked to start, the key is sent to the sender's port,
						// and then the sender becomes the only accepted client; a later valid
						// broadcast from another address replaces it.
						startFTPServer();
						send(cmd.getMsg(androididString), address, packetPort);
						clientAddress = address;
						isConnected = true;
						break;
					case CMDType.HEART:
						Logger.i(TAG, "心跳包类型");
						cmd = new CMDHeart();
						cmd.parseMsg(msg);
						// Replies with the phone brand and model, and hands the PC name to the
						// Handler as message 1.
						send(cmd.getMsg(phoneName), address, packetPort);
						handler.sendMessage(handler.obtainMessage(
								1, cmd.getExtra()));
						break;
					case CMDType.STOP:
						Logger.i(TAG, "断开包类型");
						// closeServer clears isRunning, so the loop ends after this pass; message
						// 2 tells the Handler the link is gone.
						closeServer();
						handler.sendEmptyMessage(2);
						break;
					case CMDType.CWARESTART:
						Logger.i(TAG, "开始上传课件包类型");
						cmd = new CMDCwareStart();
						cmd.parseMsg(msg);
						CMDCwareStart cmdCwareStart = (CMDCwareStart) cmd;
						String sub = cmdCwareStart.getExtra();
						// Already downloaded gives DOWNLOADED, no download path gives NOSPACE, and
						// otherwise OK plus Handler message 3 carrying the courseware JSON.
						if (isDownload(sub)) {
							Logger.i(TAG, "课件已下载，中断传输");
							send(cmdCwareStart.getMsg(CMDCwareStart.DOWNLOADED),
									address, packetPort);
						} else if (StringUtil.isEmpty(DownloadUtil
								.getAvalilableDownloadPath())) {
							Logger.i(TAG, "空间不足，中断传输");
							send(cmdCwareStart.getMsg(CMDCwareStart.NOSPACE),
									address, packetPort);
						} else {
							// An empty extra makes getMsg send OK.
							send(cmdCwareStart.getMsg(""), address,
									packetPort);
							// 通知Handler
							handler.sendMessage(handler.obtainMessage(
									3, sub));
						}
						break;
					case CMDType.CWARECOMPLETE:
						Logger.i(TAG, "上传完成课件包类型");
						cmd = new CMDCwareComplete();
						cmd.parseMsg(msg);
						// Sends OK, then Handler message 3 again, this time carrying the chroot
						// path instead of the courseware JSON.
						send(cmd.getMsg(""), address, packetPort);
						// 通知Handler
						handler.sendMessage(handler.obtainMessage(
								3, cmd.getExtra()));
						break;
					}

				}
			} catch (Exception e) {
				Logger.e(TAG, "Exception: " + e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * 判断课件是否已经下载
	 * 
	 * @param sub
	 * @return
	 */
	private boolean isDownload(String sub) {
		try {
			// Expects JSON with CWareID and VideoID; a missing key throws JSONException and gives
			// false.
			JSONObject json = new JSONObject(sub);
			String cwareId = json.getString("CWareID");
			String videoId = json.getString("VideoID");
			if (StringUtil.isEmpty(cwareId) || StringUtil.isEmpty(videoId)) {
				return false;
			}
			boolean isDown = false;
			// Looks up the download row whose CwareID and _id equal the two IDs; only a stored
			// isDownload of "1" counts, and no row means not downloaded.
			String sql = "select isDownload from download where  CwareID = ? and _id = ?";
			Cursor cursor = DBHelper.getInstance().getDatabase().rawQuery(sql,
					new String[] { cwareId, videoId });
			if (cursor.moveToNext()
					&& "1".equals(cursor.getString(0))) {
				isDown = true;
			}
			cursor.close();
			return isDown;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 发送信息
	 * 
	 * @param send_data
	 * @param address
	 * @param port
	 */
	private void send(byte[] send_data, InetAddress address, int port) {
		// Send failures are printed and not rethrown, so a failed reply never stops the receive
		// loop.
		if (send_data == null || send_data.length == 0) {
			return;
		}
		DatagramPacket send_packet = new DatagramPacket(send_data,
				send_data.length, address, port);
		try {
			serverSocket.send(send_packet);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Logger.i(TAG, "向PC客户端发送消息：" + new String(send_data));
	}

	/**
	 * 关闭服务
	 */
	public void closeServer() {
		// Clearing the flag and closing the socket together make a blocked receive throw, so the
		// loop exits.
		isRunning = false;
		isConnected = false;
		if (serverSocket != null) {
			serverSocket.disconnect();
			serverSocket.close();
		}
		serverSocket = null;
		stopFTPServer();
		unregisterFTPServer();
	}

	/**
	 * 生成验证码
	 * 
	 * @return 四位数验证码
	 */
	private String getCaptchas() {
		// nextInt(9000) gives 0 to 8999, so adding 1000 always yields four digits, matching the
		// four characters CMDBroadcast extracts.
		int random = new SecureRandom().nextInt(9000) + 1000;
		return String.valueOf(random);
	}

	/** 监听Service广播 */
	private BroadcastReceiver mFsActionsReceiver = new BroadcastReceiver() {
		// Only FTPSERVER_STARTED is passed on, as Handler message 0; the failed and stopped
		// actions are just logged.
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.v(TAG, "接收到 action: " + intent.getAction());
			if (intent.getAction()
					.equals("be.mirenia.swiftp.FTPSERVER_FAILEDTOSTART")) {
				Logger.v(TAG, "FTP 服务启动失败");
			} else if (intent.getAction().equals(
					"be.mirenia.swiftp.FTPSERVER_STARTED")) {
				Logger.v(TAG, "FTP 服务启动");
				handler.sendEmptyMessage(0);
			} else if (intent.getAction().equals(
					"be.mirenia.swiftp.FTPSERVER_STOPPED")) {
				Logger.v(TAG, "FTP 服务停止");
			}

		}
	};

}
