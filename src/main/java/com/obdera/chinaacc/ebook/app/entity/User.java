/*
 * Plain holder for one user row, filled by UserService.readCursor from the columns uid, name and
 * psw in that order.
 */
package com.obdera.chinaacc.ebook.app.entity;

/**
 * 本机保存的登录用户（密码为AES加密后的文本）
 */
public class User {

	private String uid;

	private String name;

	private String psw;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPsw() {
		return psw;
	}

	public void setPsw(String psw) {
		this.psw = psw;
	}

}
