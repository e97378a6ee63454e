/*
 * Plain holder for one recommended app, filled by MoreAppRequest from an appList entry. String
 * fields hold an empty string rather than null when the JSON omits the key, because the parser
 * uses optString, and orderShow then falls back to 0.
 */
package com.obdera.chinaacc.ebook.app.entity;

/**
 * 应用推荐
 */
public class MoreAppInfo {

	private String appId;

	private String packageName; // 包名

	private String appName; // 应用名称

	private String appNameRecommend; // 推荐语

	/**
	 * Copied from the JSON's platform key as it stands.
	 */
	private String platform;

	/**
	 * Copied from the JSON's siteName key as it stands.
	 */
	private String siteName;

	/**
	 * Spelled with a lowercase l to match the JSON key downloadlink.
	 */
	private String downloadlink; // 下载地址

	private String appUrl; // 图标地址

	/**
	 * An entry without orderShow gets 0.
	 */
	private int orderShow; // 显示顺序，大的在前

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppNameRecommend() {
		return appNameRecommend;
	}

	public void setAppNameRecommend(String appNameRecommend) {
		this.appNameRecommend = appNameRecommend;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public String getDownloadlink() {
		return downloadlink;
	}

	public void setDownloadlink(String downloadlink) {
		this.downloadlink = downloadlink;
	}

	public String getAppUrl() {
		return appUrl;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}

	public int getOrderShow() {
		return orderShow;
	}

	public void setOrderShow(int orderShow) {
		this.orderShow = orderShow;
	}

}
