/*
 * Abstract push command that carries the fields of one push message; each subclass acts on them in
 * exe(Context).
 */
package com.obdera.frame.jpush.core;

import android.content.Context;

/**
 * 推送命令，由CommandFactory根据action创建
 */
public abstract class Command {
	public String action;
	public String data;
	public String title;
	public String message;
	public String type;
	public String msgId;

	public Command() {
	}

	public abstract void exe(Context context);
}
