/*
 * Listener called when playback may resume, after a headset is plugged in.
 */
package com.obdera.frame.player.listener;

/**
 * 耳机插入(或通话结束)监听
 */
public interface IPlugInListener {
	public void plugIn();
}
