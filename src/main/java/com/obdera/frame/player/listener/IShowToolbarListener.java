/*
 * Listener told whether the playback control bar should be shown or hidden.
 */
package com.obdera.frame.player.listener;

/**
 * 显示或隐藏播放控制条
 */
public interface IShowToolbarListener {
	public void onShow(boolean isShow);
}
