/*
 * Drives the downloads of one courseware's videos for one user. Starting or continuing builds a
 * URL through DownloadUrlUtil, records the save path in the database on first start, queues a
 * Queue entry with DownloadQueueManager and starts DownloadService. Pausing broadcasts a PAUSE
 * command only when the entry is the one currently downloading, saves its progress and removes it
 * from the queue. Video status becomes 3 on start or continue, 4 on pause and 0 on delete.
 */
package com.obdera.frame.cwarepackage.download;

import android.content.Context;
import android.content.Intent;

import com.obdera.frame.cwarepackage.BaseVideo;
import com.obdera.frame.cwarepackage.download.db.DownloadBaseService;
import com.obdera.frame.cwarepackage.download.model.DownloadBroadcastCMDConstants;
import com.obdera.frame.cwarepackage.download.model.DownloadPreference;
import com.obdera.frame.cwarepackage.download.model.Index;
import com.obdera.frame.cwarepackage.download.model.Queue;
import com.obdera.frame.download1.BaseDownloader;
import com.obdera.lib.utils.FileUtil;
import com.obdera.lib.utils.StringUtil;

import java.io.File;

public class Downloader extends BaseDownloader<Index, BaseVideo> {
	private DownloadBaseService downloadDBService;
	private String uid;
	private String cwID;
	private String cwareID;
	private String cwareUrl;
	private String sid;

	public Downloader(Context ctx, String uid, String cwId, String cwareID,
			String cwareUrl, String sid, DownloadBaseService service) {
		this.context = ctx;
		this.uid = uid;
		this.cwID = cwId;
		this.cwareID = cwareID;
		this.cwareUrl = cwareUrl;
		this.sid = sid;
		downloadDBService = service;
        // The service is handed to DownloadQueueManager through a static call before the current
        // downloadings for this cwareID are pushed to it.
        DownloadQueueManager.setBaseService(service);
		DownloadQueueManager.updateDownloadings(getDownloadings(), cwareID);

	}

    @Override
    public void deleteDownloadFile(BaseVideo video) {
		// A null video is ignored. The file is deleted only when a path is set, but the database
		// row and the status reset happen regardless.
		if (video != null) {
            String videopath = video.getPath();
            if(StringUtil.isNotNull(video.getPath())){
                FileUtil.delete(videopath);
            }
            downloadDBService.delete(cwareID, video.getVID());
            video.setDownloadStatus(0);
        }
    }

    @Override
	protected void broadcastDownload(Index index, BaseVideo video) {
		// The video's download URL must already be set, as startDownload and continueDownload do
		// before calling this.
		Queue queue = new Queue();
		queue.setCwareUrl(cwareUrl);
		queue.setCwId(cwID);
		queue.setCwareID(cwareID);
		queue.setIndex(index);
		queue.setMediaType(video.getMediaType());
		queue.setVID(video.getVID());
		queue.setName(video.getTitle());
		queue.setDownloadUrl(video.getDownloadUrl());

		DownloadQueueManager.addQueue(queue);
		addDownloadings(index);

		// 发送启动下载命令给服务类
		Intent intent = new Intent(context, DownloadService.class);
		// The intent carries no extras; the work reaches the service only through the queue entry
		// added above.
		context.startService(intent);

	}

	@Override
	public void startDownload(Index index, BaseVideo video, int mediaType) {
		String url = DownloadUrlUtil.getDownloadZipUrl(video, mediaType, sid);
		// An empty URL aborts before any status, database or queue change.
		if (StringUtil.isEmpty(url)) {
			return;
		}
		video.setDownloadUrl(url);
		video.setMediaType(mediaType);
		String vid = video.getVID();
		// 生成保存路径
		if (StringUtil.isEmpty(video.getPath())) {
			String path = downloadPath + File.separator + cwareID
					+ File.separator + StringUtil.formatVid(vid);
			// 插入数据库
			downloadDBService.insert(cwareID, vid, mediaType, uid, path);
			video.setPath(path);
		}
		// 发送广播
		broadcastDownload(index, video);
		video.setDownloadStatus(3);
	}

	/**
	 * 暂停下载
	 * 
	 * @param index
	 * @param video
	 */
	@Override
	public void pauseDownload(Index index, BaseVideo video) {
		Queue cur = DownloadQueueManager.getCurrentQueue();
		// The pause broadcast and progress save happen only for this courseware's currently
		// downloading item. Other items are only dropped from the queue below.
		if (cur != null && cur.getCwareID().equals(cwareID) && cur.getIndex().equals(index)) {
            Intent intent = new Intent();
			intent.putExtra("cmd", DownloadBroadcastCMDConstants.PAUSE);
			intent.putExtra("cwareID", this.cwareID);
			intent.putExtra("index", index);
			intent.setAction("com.obdera.frame.downloadUpdate");
			context.sendBroadcast(intent);
			// 更新下载记录状态
			downloadDBService.updateDownloadedSize(cwareID, video.getVID(),
					video.getDownloadSize());
		}
		// Queue removal and status 4 apply whether or not the item was the current download.
		DownloadQueueManager.removeQueue(cwareID, index);
		removeDownloadings(index);
		video.setDownloadStatus(4);
	}

	/**
	 * 继续下载
	 * 
	 * @param index
	 * @param video
	 */
	@Override
	public void continueDownload(Index index, BaseVideo video, int mediaType) {
		// Only a paused video (status 4) is re-queued, using its stored media type rather than the
		// mediaType argument; any other status just becomes 3.
		if (video.getDownloadStatus() == 4) {
			String url = DownloadUrlUtil.getDownloadZipUrl(video, video.getMediaType(), sid);
			if (StringUtil.isEmpty(url)) {
				return;
			}
			video.setDownloadUrl(url);
			broadcastDownload(index, video);
		}
		video.setDownloadStatus(3);
	}

	/**
	 * 获取下载媒体类型 (1为音频，0为视频)
	 * 
	 * @return
	 */
	public int getMeidaType(BaseVideo video, String defaultType) {
		// A video type of "1" sets HD to true, and this never clears it. The returned value comes
		// only from the media preference, and defaultType serves only as the default for the
		// video-type read.
		int MPvalue = DownloadPreference.getInstance()
				.readDownloadMediaCheck();
		String videoType = DownloadPreference.getInstance()
				.readDownloadVideoType(defaultType);
		// 超清
		if ("1".equals(videoType)) {
			video.setHD(true);
		}
		return MPvalue;
	}
}
