package com.obdera.frame.player.paper;

/**
 * 本地时间点监听
 */
public interface ITimelistLocalListener {
}
