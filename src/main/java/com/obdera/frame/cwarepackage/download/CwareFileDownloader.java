/*
 * Extends FileDownloader to fetch one courseware item and report on it to a Handler as Message
 * objects whose obj is a map tagged with cwareID, index and videoId. saveLengthAndUpdate stores
 * the total length and posts progress. doBusinessAndUpdatePercent limits how often progress is
 * posted and raises ERROR when bytes stop arriving. Once the whole file is in, it either unzips a
 * .zip download or AES-encrypts the file into videofile.dat, then posts COMPLETED or UPZIPERROR.
 * Every end state clears isContinueDownload and pauses the downloader. reDownloadEncryptFile
 * instead streams a fresh connection straight into the encrypted file.
 */
package com.obdera.frame.cwarepackage.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obdera.frame.cwarepackage.activate.ZipActivateUtil;
import com.obdera.frame.cwarepackage.download.db.DownloadBaseService;
import com.obdera.frame.cwarepackage.download.model.DownloadBroadcastCMDConstants;
import com.obdera.frame.cwarepackage.download.model.DownloadPreference;
import com.obdera.frame.cwarepackage.download.model.Index;
import com.obdera.frame.download1.FileDownloader;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.AES;
import com.obdera.lib.utils.FileUtil;
import com.obdera.lib.utils.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class CwareFileDownloader extends FileDownloader
{
	/**
	 * Echoed back in every message so the receiver can tell which slice the event belongs to.
	 */
	private Index index;

	/**
	 * Used only as an argument to ZipActivateUtil.upZip.
	 */
	private String cwID;

	private Handler handler;

	/**
	 * Replaced with a new map before each send, because the queued Message keeps a reference to
	 * the map it was given.
	 */
	private Map<String, Object> msgMap = null;

	/**
	 * Becomes true only after the unzip or encryption succeeds; DownloadService will not pause a
	 * downloader once this is set.
	 */
	private boolean isImportSuccess = false;

	private DownloadBaseService downloadDBService;

	private String cwareID;

	public String videoId;

	/**
	 * Number of reporting calls made since the downloaded size last grew; compared with TIMEOUT to
	 * detect a stalled transfer.
	 */
	private int time = 0;

	private int lastPercent = 0;

	private final static int TIMEOUT = 50;

	private static final String TAG = "CwareFileDownloader";

	private int lastDownloadSize = 0;

	/**
	 * Stores the values in this class and in fields inherited from FileDownloader; DownloadService
	 * passes 4 as threadNum.
	 */
	public CwareFileDownloader(Index index, String cwID, String cwareID,
			String videoId, String downloadUrl, String saveDir,
			String filename, int threadNum, Handler handler, Context context,
			String android_id, DownloadBaseService downloadDBService)
	{
		this.context = context;
		this.index = index;
		this.cwID = cwID;
		this.cwareID = cwareID;
		this.videoId = videoId;
		this.handler = handler;
		this.downloadUrl = downloadUrl;
		this.saveDir = saveDir;
		this.filename = filename;
		this.threadNum = threadNum;
		this.android_id = android_id;
		this.downloadDBService = downloadDBService;
	}

	/**
	 * Sets only the URL, directory and device id, which is what reDownloadEncryptFile needs; the
	 * handler, index and database service stay null.
	 */
	public CwareFileDownloader(String downloadUrl, String saveDir,String android_id)
	{
		this.downloadUrl = downloadUrl;
		this.saveDir = saveDir;
		this.android_id = android_id;
	}

	public String getCwareID()
	{
		return cwareID;
	}

	public Index getIndex()
	{
		return index;
	}

	/*
	 * 更新数据库的长度
	 */
	@Override
	public void saveLengthAndUpdate()
	{
		// Saves the total fileSize for this cwareID and videoId pair, then posts DOWNLOADING only
		// if no earlier DOWNLOADING message is still waiting in the handler.
		downloadDBService.updateSize(cwareID, videoId, fileSize);
		if (!handler.hasMessages(DownloadBroadcastCMDConstants.DOWNLOADING))
		{
			msgMap = new HashMap<String, Object>();
			msgMap.put("downloadSize", downloadSize);
			msgMap.put("size", getFileSize());
			msgMap.put("percent", percent);
			sendMessage(msgMap, DownloadBroadcastCMDConstants.DOWNLOADING);
		}
	}

	@Override
	public void doBusinessAndUpdatePercent() throws Exception
	{
		// Any growth in the downloaded size resets the stall counter.
		if (downloadSize > lastDownloadSize)
		{
			time = 0;
			lastDownloadSize = downloadSize;
		}
		if (!isPause)
		{
			// At most one DOWNLOADING message is queued at a time, so progress updates keep pace
			// with the handler. Once percent reaches 100, reports stop here.
			if (!handler.hasMessages(DownloadBroadcastCMDConstants.DOWNLOADING)
					&& percent < 100)
			{
				time++;
				msgMap = new HashMap<String, Object>();
				// Example: if downloadSize stays at 2048 for 51 counted calls, time becomes 51,
				// which is more than 50, so ERROR is sent with only the id tags and the download
				// stops.
				if ((lastDownloadSize == downloadSize) && (time > TIMEOUT))
				{
					sendMessage(msgMap, DownloadBroadcastCMDConstants.ERROR);
					isContinueDownload = false;
					setPause(true);
				} else
				{
					msgMap.put("downloadSize", downloadSize);
					msgMap.put("size", getFileSize());
					msgMap.put("percent", percent);
					sendMessage(msgMap, DownloadBroadcastCMDConstants.DOWNLOADING);
				}
			}
		} else
		{
			// An outside pause stops the transfer through isContinueDownload.
			isContinueDownload = false;
		}
		// On completion UPZIPING goes out first, so listeners can show the post-processing stage
		// before the outcome.
		if (downloadSize >= getFileSize())
		{
			// 下载完成的话
			InputStream fileInputStream;
			msgMap = new HashMap<String, Object>();
			msgMap.put("downloadSize", downloadSize);
			msgMap.put("size", getFileSize());
			sendMessage(msgMap, DownloadBroadcastCMDConstants.UPZIPING);
			if (downloadUrl.contains(".zip"))
			{
				String zipFilePath = saveFile.getAbsolutePath();
				isImportSuccess = ZipActivateUtil.upZip(zipFilePath, cwID,android_id);
			} else
			{
				// The encrypted copy is written next to the downloaded file, in the same
				// directory.
				File datFile = new File(saveFile.getParent(),
						"videofile.dat");
				try
				{
					fileInputStream = new FileInputStream(saveFile);
					boolean encrypted = AES.encryptFileWithDownload(fileInputStream, datFile,android_id);
					// On success, stores android_id in DownloadPreference under cwareID plus the
					// formatted videoId, marking the item as encrypted.
					if (encrypted)
					{// 加密是否成功
						// 存储加密标志
						DownloadPreference.getInstance().write(
								cwareID + StringUtil.formatVid(videoId),
								android_id);
					}
					fileInputStream.close();
					if (encrypted)
					{
						// The plain downloaded file is reset only after encryption succeeded and
						// its stream was closed.
						FileUtil.resetFile(saveFile.getAbsolutePath());
					}
					isImportSuccess = encrypted;
				} catch (Exception e)
				{
					// isImportSuccess is left as it was, normally false, so the UPZIPERROR branch
					// follows.
					e.printStackTrace();
				}
			}
			// Both outcomes end the download by clearing isContinueDownload and pausing.
			if (isImportSuccess)
			{
				Logger.i(TAG, "课件下载成功" + "," + cwareID + ":" + videoId);
				msgMap = new HashMap<String, Object>();
				sendMessage(msgMap, DownloadBroadcastCMDConstants.COMPLETED);
				isContinueDownload = false;
				setPause(true);
			} else
			{
				msgMap = new HashMap<String, Object>();
				sendMessage(msgMap, DownloadBroadcastCMDConstants.UPZIPERROR);
				isContinueDownload = false;
				setPause(true);
			}
		}
	}

	/**
	 * Adds cwareID, index and videoId to every map, because EventHandler reads these three keys
	 * for every event. A null map sends nothing.
	 */
	private void sendMessage(Map<String, Object> map, int event)
	{
		if (map != null)
		{
			Message msg = new Message();
			msg.what = event;
			map.put("cwareID", cwareID);
			map.put("index", index);
			map.put("videoId", videoId);
			msg.obj = map;
			handler.sendMessage(msg);
		}
	}

	public boolean isImportSuccess()
	{
		return isImportSuccess;
	}

	public void setImportSuccess(boolean isImportSuccess)
	{
		this.isImportSuccess = isImportSuccess;
	}

	/**
	 * Opens a new connection and encrypts the response body directly into saveDir/videofile.dat.
	 * Returns false if the connection fails or yields no stream.
	 */
	public boolean reDownloadEncryptFile() throws Exception
	{
		boolean isSuccess = false;
		if (connect(downloadUrl))
		{
			File encryptFile = new File(saveDir,
					"videofile.dat");
			InputStream inputStream = conn.getInputStream();
			if (inputStream != null)
			{
				isSuccess = AES.encryptFileWithDownload(inputStream,encryptFile,android_id);
				inputStream.close();
			}
		}
		return isSuccess;
	}

}
