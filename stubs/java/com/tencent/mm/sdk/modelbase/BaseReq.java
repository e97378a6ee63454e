// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which can't be had here.
package com.tencent.mm.sdk.modelbase;

/**
 * 发给微信的请求
 */
public abstract class BaseReq {
	/**
	 * Only these two fields, unlike the SDK class, which also has getType, checkArgs and bundle
	 * conversion.
	 */
	public String transaction;
	public String openId;
}
