package com.obdera.frame.player.avplay;

/**
 * 手势拖动改变播放进度
 */
public interface PlayerSpeedListener {
	/** 拖动中，percent为拖动距离占屏幕宽度的比例，左拖为负 */
	public void speedOn(float percent);

	/** 拖动结束，跳到新位置 */
	public void speedSuc();

	/** 手指抬起 */
	public void speedOff();
}
