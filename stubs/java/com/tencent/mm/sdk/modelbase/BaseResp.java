// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which can't be had here.
package com.tencent.mm.sdk.modelbase;

/**
 * 微信返回的结果，errCode为0表示成功
 */
public abstract class BaseResp {
	public int errCode;
	public String errStr;
	public String transaction;
	public String openId;

	/**
	 * The only method kept here; the SDK class also has checkArgs, bundle conversion and the
	 * ErrCode constants.
	 */
	public abstract int getType();
}
