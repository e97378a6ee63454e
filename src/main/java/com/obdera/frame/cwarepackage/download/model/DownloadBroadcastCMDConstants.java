/*
 * Integer status codes for download-service broadcasts, from ERROR at -1 to INSTALLSUCCESS at 10;
 * no constant takes 1 to 3, and the two install codes extend the values listed below.
 */
package com.obdera.frame.cwarepackage.download.model;

/**
 * download service广播字段
 */
public class DownloadBroadcastCMDConstants {
	/** -1:error,0:cancel,4:pause,5:downloading,6:upzipping,7:upzip error, 8:complete */
	public static final int ERROR = -1;
	public static final int CANCEL = 0;
	public static final int PAUSE = 4;
	public static final int DOWNLOADING = 5;
	public static final int UPZIPING = 6;
	public static final int UPZIPERROR = 7;
	public static final int COMPLETED = 8;
	public static final int INSTALLERROR = 9;
	public static final int INSTALLSUCCESS = 10;
	
}
