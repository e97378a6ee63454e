/*
 * Listener called when playback should stop, after a headset is unplugged.
 */
package com.obdera.frame.player.listener;

/**
 * 耳机拔出(或来电)监听
 */
public interface IPlugOutListener {
	public void plugOut();
}
