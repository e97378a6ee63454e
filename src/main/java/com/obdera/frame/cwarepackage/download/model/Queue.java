/*
 * Holds one download job's data: display name, course and courseware IDs, video ID, two URLs, an
 * Index position, a media type and the downloaded size. Every field is private and reached through
 * a getter and setter pair.
 */
package com.obdera.frame.cwarepackage.download.model;

import java.io.Serializable;

/**
 * 下载list的参数
 */
public class Queue implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 视频名称 */
	private String name;
	/** 每个课程对应的Id */
	private String cwid;
	/** 每个课件对应的Id */
	private String cwareid;
	
	/** 视频Id */
	private String vid;
	/** 下载路径*/
	private String downloadUrl;
	/** 课程下载的url地址 */
	private String cwareUrl;
	/** 课程标识 */
	private Index index;
	/** 下载视频的类型 */
	private int mediaType;
	/** 下载视频的已下载的大小 */
	private int downloadedSize = 0;
	
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns null until setIndex is called, since the field has no default.
	 */
	public Index getIndex() {
		return index;
	}

	public void setIndex(Index index) {
		this.index = index;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getCwId() {
		return cwid;
	}

	/**
	 * Stores into cwid whatever the parameter name says, and getCwId reads it back.
	 */
	public void setCwId(String coureseId) {
		this.cwid = coureseId;
	}

	public String getVID() {
		return vid;
	}

	public void setVID(String vid) {
		this.vid = vid;
	}

	public String getCwareUrl() {
		return cwareUrl;
	}

	public void setCwareUrl(String cwareUrl) {
		this.cwareUrl = cwareUrl;
	}

	
	/**
	 * Returns 0 until setMediaType is called.
	 */
	public int getMediaType() {
		return mediaType;
	}

	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}

	

	/**
	 * Writes cwareid, a field separate from cwid.
	 */
	public void setCwareID(String cwareID) {
		this.cwareid = cwareID;
	}
	
	public String getCwareID() {
		return cwareid;
	}

	/**
	 * Reads downloadedSize, which starts at 0 for a new Queue until setDownloadSize is called.
	 */
	public int getDownloadSize() {
		return downloadedSize;
	}

	public void setDownloadSize(int downloadSize) {
		this.downloadedSize = downloadSize;
	}
	 
	
	
}
