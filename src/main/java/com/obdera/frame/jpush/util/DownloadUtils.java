/*
 * Starts a system download of a URL into a folder on external storage and calls DownloadManager
 * only through reflection. When storage is mounted it creates the folder if it is missing, takes
 * the file name from the URL's last path segment, and builds and enqueues a Request. Any failure,
 * including a missing class or method, is caught and only printed.
 */
package com.obdera.frame.jpush.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URLDecoder;

public class DownloadUtils {
	/**
	 * 下载文件，不支持SDK2.2及以下（API<=8）的系统调用此方法
	 * @param context
	 * @param url   全路径 例如：http://downloads.example/down/android/app.apk
	 * @param path  将下载的文件保存的文件夹名称 例如：download
	 */
	@SuppressWarnings("unchecked")
	public static void downloadFile(Context context, String url, String path){
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			String dirpath = Environment.getExternalStorageDirectory().getPath() + File.separator + path;
			File dirfile = new File(dirpath);
			if(dirfile==null || (dirfile!=null && !dirfile.exists())){
				// mkdir creates only the last directory level, so a nested path whose parent does
				// not exist is not created.
				dirfile.mkdir();
			}
			
			// For example, ".../down/android/my%20app.apk" becomes "my app.apk" after decoding.
			String filename = url.substring(url.lastIndexOf("/") + 1);
			filename = URLDecoder.decode(filename);
			
			try {
				Object downManager = context.getSystemService(Context.DOWNLOAD_SERVICE);  
				Class downRequest = Class.forName ("android.app.DownloadManager$Request");  
				if(downManager != null && downRequest !=null ){
						Object downRequestInstance = downRequest.getConstructor(Uri.class).newInstance(Uri.parse(url));  
						downRequest.getDeclaredMethod("setShowRunningNotification", boolean.class).invoke(downRequestInstance, true);  
						downRequest.getDeclaredMethod("setVisibleInDownloadsUi", boolean.class).invoke(downRequestInstance, true);  
						downRequest.getDeclaredMethod("setDestinationInExternalPublicDir",String.class,String.class).invoke(downRequestInstance, path + "/", filename);
						Class downManagerClass = Class.forName ("android.app.DownloadManager");
						// enqueue is looked up by the request's runtime class, which is the
						// Request class loaded above.
						Method download = downManagerClass.getDeclaredMethod("enqueue", downRequestInstance.getClass());
						download.invoke(downManager, downRequestInstance);  
				}
			} catch (Throwable t){
				t.printStackTrace();
			}
		}
	}
}
