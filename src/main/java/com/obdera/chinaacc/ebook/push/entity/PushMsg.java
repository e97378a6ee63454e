/*
 * Mutable bean holding a pushed message's title, message and update time as strings, with paired
 * getters and setters and no validation or conversion.
 */
package com.obdera.chinaacc.ebook.push.entity;

/**
 * 推送消息（表 msg_push 的一行）
 */
public class PushMsg {
	/** 标题 */
	private String title;
	/** "0" 未读，"1" 已读 */
	private String message;
	/** 接收时间 yyyy-MM-dd HH:mm:ss */
	private String updateTime;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
}
