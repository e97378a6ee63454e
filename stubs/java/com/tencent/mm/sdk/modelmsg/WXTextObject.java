// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which can't be had here.
package com.tencent.mm.sdk.modelmsg;

/**
 * No constructor taking the text and no IMediaObject interface, unlike the SDK.
 */
public class WXTextObject {
	public String text;
}
