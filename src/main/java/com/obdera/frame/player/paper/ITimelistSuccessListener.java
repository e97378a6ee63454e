/*
 * Callback that receives the parsed time point list, passed as an Object.
 */
package com.obdera.frame.player.paper;

/**
 * 时间点加载成功，参数为List<TimePoint>
 */
public interface ITimelistSuccessListener {
	public void onSuccess(Object timelist);
}
