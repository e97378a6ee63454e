/*
 * Template for database upgrades: update calls the subclass's alterTable and prints any exception
 * instead of passing it on, so the caller always continues.
 */
package com.obdera.frame.db;

import android.content.Context;

/**
 * 数据库升级服务
 */
public abstract class BaseUpdateDBService {
	protected Context context;

	public BaseUpdateDBService(Context context) {
		this.context = context;
	}

	/** 升级数据库，出错时只记录 */
	public void update() {
		try {
			alterTable();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 更新表结构 */
	protected abstract void alterTable() throws Exception;
}
