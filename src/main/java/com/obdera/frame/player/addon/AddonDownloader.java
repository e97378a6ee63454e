/*
 * Connects FileDownloader progress to a Handler. On each progress tick it posts message 5 with a
 * map holding "percent", and it posts message 6 once all bytes are in. Nothing extra is done when
 * the file length becomes known.
 */
package com.obdera.frame.player.addon;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obdera.frame.download1.FileDownloader;

import java.util.HashMap;
import java.util.Map;

/**
 * 播放器插件下载：5为进度(map中percent)，6为下载完成
 */
public class AddonDownloader extends FileDownloader {
	private Handler handler;

	public AddonDownloader(String downloadUrl, String saveDir, String android_id,
			String filename, int threadNum, Handler handler, Context context) {
		this.downloadUrl = downloadUrl;
		this.saveDir = saveDir;
		this.android_id = android_id;
		this.filename = filename;
		this.threadNum = threadNum;
		this.handler = handler;
		this.context = context;
	}

	@Override
	public void saveLengthAndUpdate() {
	}

	@Override
	public void doBusinessAndUpdatePercent() throws Exception {
		// download() breaks out of its loop right after the tick that reaches the full size, so
		// message 6 is sent once per completed download() call.
		if (downloadSize >= getFileSize()) {
			handler.sendEmptyMessage(6);
		} else if (!isPause) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("percent", percent);
			Message msg = handler.obtainMessage(5, map);
			handler.sendMessage(msg);
		}
	}
}
