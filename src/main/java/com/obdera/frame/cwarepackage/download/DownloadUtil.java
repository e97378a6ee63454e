/*
 * Decides where and whether downloads may happen by checking network state, the preference that
 * restricts downloads to Wi-Fi, the external storage mount and directory usability. The toasting
 * checks stop at the first failure and show a centered toast for it. getDownloadPath builds the
 * default folder from the "downloadpath" config property under external storage, passes it as the
 * default to the stored preference, and creates the resulting folder. getAvalilableDownloadPath
 * tries another SD card when that folder is not usable, except on Kitkat devices, where it gives
 * up.
 */
package com.obdera.frame.cwarepackage.download;

import android.content.Context;
import android.os.Environment;

import com.obdera.R;
import com.obdera.frame.config.BaseConfig;
import com.obdera.frame.cwarepackage.download.model.DownloadPreference;
import com.obdera.frame.log.Logger;
import com.obdera.lib.utils.FileUtil;
import com.obdera.lib.utils.NetUtil;
import com.obdera.lib.utils.PhoneUtil;
import com.obdera.lib.utils.SDCardUtil;
import com.obdera.lib.utils.StringUtil;
import com.obdera.lib.widget.MyToast;

import java.io.File;
import java.util.Properties;

/**
 * 下载工具类
 */
public class DownloadUtil {

	private static final String TAG = DownloadUtil.class.getName();

	/**
	 * 检查是否可用的下载路径
	 * 
	 * @param ctx
	 * @return
	 */
	public static String checkAvalilableDownloadPath(Context ctx) {
		// The checks run in a fixed order. The first failure toasts and leads to null, and the
		// path is returned only when every check passes.
		if (!NetUtil.detectAvailable(ctx)) {
			MyToast.showAtCenter(ctx, R.string.no_internet);
		} else if (!NetUtil.detectWifi(ctx)
				&& DownloadPreference.getInstance()
						.readDownLoadCheck()) {
			MyToast.showAtCenter(ctx, R.string.global_please_use_wifi);
		} else if (!SDCardUtil.detectEXTSDMounted()) {
			MyToast.showAtCenter(ctx, R.string.global_please_insert_sdcard);
		} else {
			String availablePath = DownloadUtil.getAvalilableDownloadPath();
			if (StringUtil.isEmpty(availablePath)) {
				MyToast.showAtCenter(ctx, R.string.download_no_space);
			} else {
				return availablePath;
			}
		}
		return null;
	}

	/**
	 * 获取下载地址
	 * 
	 * @return
	 */
	public static String getDownloadPath() {
		// When storage is not mounted, the empty default is what readDownloadPath receives.
		String downloadpath = "";
		Properties pro = BaseConfig.getInstance().getConfig();
		if (SDCardUtil.detectEXTSDMounted()) {
			downloadpath = pro.getProperty("downloadpath");
			String sddir = Environment.getExternalStorageDirectory().getPath();
			downloadpath = sddir + File.separator + downloadpath;
		}
		String availablePath = DownloadPreference.getInstance()
				.readDownloadPath(downloadpath);
		// The folder is created on every call, including when the path came from the preference.
		FileUtil.createFolder(availablePath);
        
		return availablePath;
	}

	/**
	 * 获得可用的下载根路径(注意与Ware下载路径LocalPAth的区别)
	 * 
	 * @return
	 */
	public static String getAvalilableDownloadPath() {
		String availablePath = DownloadUtil.getDownloadPath();
		// On Kitkat, an unusable primary path yields null without trying other cards.
		if (!SDCardUtil.detectAvailableDirectory(availablePath)) {
			if (PhoneUtil.isKitkat()) {
				availablePath = null;
				Logger.w(TAG, "Android 4.4 不能写入外置SD卡");
			} else {
				// The fallback is that card's root plus the same "downloadpath" config value. If
				// no card is found, the result is null.
				String sdcard = SDCardUtil.getAvailableSD();
				if (StringUtil.isNotNull(sdcard)) {
					Properties pro = BaseConfig.getInstance().getConfig();
					availablePath = sdcard + File.separator
							+ pro.getProperty("downloadpath");
					FileUtil.createFolder(availablePath);
					if (StringUtil.isNotNull(availablePath)) {
						return availablePath;
					}
					Logger.w(TAG, "没有可用空间的下载路径");
				}
				availablePath = null;
			}
		}
		return availablePath;
	}

	/**
	 * 验证是下载条件
	 * 
	 * @param ctx
	 * @param path
	 * @return
	 */
	public static boolean checkAvalilableDownload(Context ctx,
			String path) {
		// This is the silent counterpart of the toasting checks. It is true only with a network,
		// either Wi-Fi or the check preference off, and a usable path.
		boolean result = false;
		if (NetUtil.detectAvailable(ctx)) {
			if ((NetUtil.detectWifi(ctx) || !DownloadPreference
					.getInstance().readDownLoadCheck())) {
				result = SDCardUtil.detectAvailableDirectory(path);
			}
		}
		return result;
	}
	
	/**
	 * Runs the same network checks as checkAvalilableDownloadPath, with the same toasts, but with
	 * no storage check.
	 */
	public static boolean checkAvalilableDownloadByNetwork(Context ctx) {
		boolean result = false;
		if (!NetUtil.detectAvailable(ctx)) {
			MyToast.showAtCenter(ctx, R.string.no_internet);
		} else if (!NetUtil.detectWifi(ctx)
				&& DownloadPreference.getInstance().readDownLoadCheck()) {
			MyToast.showAtCenter(ctx, R.string.global_please_use_wifi);
		} else {
            result = true;
		}
		return result;
	}
	/**
	 * 验证本地mp4文件
	 * 
	 * @param ctx
	 * @param path
	 *            文件路径
	 * @return
	 */
	public static boolean checkLocalVideoFileState(Context ctx, String path) {
		// path names a directory that is expected to hold "videofile.mp4". Separate toasts
		// distinguish a missing path, a missing directory and a missing mp4.
		if (StringUtil.isNotNull(path)) {
			File file = new File(path);
			if (file.exists() && file.isDirectory()) {
				path += File.separator + "videofile.mp4";
				File mp4 = new File(path);
				if (mp4.exists() && mp4.isFile()) {
					return true;
				} else {
					MyToast.showAtCenter(ctx, R.string.mp4file_notexists);
				}
			} else {
				MyToast.showAtCenter(ctx, R.string.file_notexists);
			}
		} else {
			MyToast.showAtCenter(ctx, R.string.read_error);
		}
		return false;
	}

	/**
	 * 是否有数据库和下载保存空间
	 * 
	 * @return
	 */
	public static boolean hasAvalilableSpace() {
		// Both the storage root and the download folder must be usable. Calling getDownloadPath
		// here also creates the folder.
		boolean dbSpace = false;
		if (SDCardUtil.detectEXTSDMounted()) {
			String sddir = Environment.getExternalStorageDirectory().getPath();
			dbSpace = SDCardUtil.detectAvailableDirectory(sddir);
		}
		String availableDownloadPath = DownloadUtil.getDownloadPath();
		boolean downloadSpace = SDCardUtil
				.detectAvailableDirectory(availableDownloadPath);
		return (dbSpace && downloadSpace);
	}

}
