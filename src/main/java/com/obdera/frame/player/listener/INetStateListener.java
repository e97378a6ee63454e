/*
 * Listener for changes between having and lacking a usable network connection.
 */
package com.obdera.frame.player.listener;

/**
 * 网络连接变化监听
 */
public interface INetStateListener {
	public void connected();

	public void disconnected();
}
