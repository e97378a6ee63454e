/*
 * Serializable data for one lecture's media: id, title, local path, current download address,
 * download status and size, media type, an HD flag, and audio, video and HD video addresses, each
 * with a zip-prefixed companion. Subclasses fill the protected fields directly; only path,
 * download address, status, media type and the HD flag have public setters.
 */
package com.obdera.frame.cwarepackage;

import java.io.Serializable;

/**
 * 课件视频（一讲），下载地址由子类或数据填入
 */
public class BaseVideo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps stored objects readable across builds as long as the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	// 视频ID
	protected String VID;
	// 标题
	protected String title;
	// 本地保存路径
	protected String path;
	// 当前下载地址
	protected String downloadUrl;
	// 下载状态：0未下载，3下载中，4暂停
	protected int downloadStatus;
	// 媒体类型：0视频，1音频
	protected int mediaType;
	// 已下载大小
	protected int downloadSize;
	// 是否超清
	protected boolean isHD;
	// 音频地址
	protected String audiourl;
	protected String zipaudiourl;
	// 视频地址
	protected String videourl;
	protected String zipvideourl;
	// 超清视频地址
	protected String videoHDurl;
	protected String zipvideoHDurl;

	public String getVID() {
		return VID;
	}

	public String getTitle() {
		return title;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public int getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	public int getMediaType() {
		return mediaType;
	}

	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}

	/**
	 * Read-only here; only subclasses change the size, through the protected field.
	 */
	public int getDownloadSize() {
		return downloadSize;
	}

	public boolean isHD() {
		return isHD;
	}

	public void setHD(boolean isHD) {
		this.isHD = isHD;
	}

	public String getAudiourl() {
		return audiourl;
	}

	public String getZipaudiourl() {
		return zipaudiourl;
	}

	public String getVideourl() {
		return videourl;
	}

	public String getZipvideourl() {
		return zipvideourl;
	}

	public String getVideoHDurl() {
		return videoHDurl;
	}

	public String getZipvideoHDurl() {
		return zipvideoHDurl;
	}

}
