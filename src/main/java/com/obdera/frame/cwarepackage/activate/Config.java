/*
 * Plain holder for the three ids of one config element read by ConfigParser; a missing element
 * leaves an empty string, not null.
 */
package com.obdera.frame.cwarepackage.activate;

/**
 * 课件包配置：课程(cwId)、课件(cwareId)与视频(videoId)
 */
public class Config {
	private String cwId;
	private String cwareId;
	private String videoId;

	public String getCwId() {
		return cwId;
	}

	public void setCwId(String cwId) {
		this.cwId = cwId;
	}

	public String getCwareId() {
		return cwareId;
	}

	public void setCwareId(String cwareId) {
		this.cwareId = cwareId;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}
}
