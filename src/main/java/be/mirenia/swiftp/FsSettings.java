/*
 * Returns the directory the FTP server treats as root: the path DownloadUtil reports, or the
 * external storage root when that path is null or empty.
 */
package be.mirenia.swiftp;

import android.os.Environment;

import com.obdera.frame.cwarepackage.download.DownloadUtil;
import com.obdera.lib.utils.StringUtil;

import java.io.File;

/**
 * FTP服务设置
 */
public class FsSettings {

	/**
	 * FTP根目录：PC端上传课件包的目录，即课件下载目录（UDPServer开始上传前检查它的空间）；
	 * 没有可用的下载目录时为外置存储根目录
	 * 
	 * @return
	 */
	public static File getChrootDir() {
		String path = DownloadUtil.getAvalilableDownloadPath();
		if (StringUtil.isEmpty(path)) {
			return Environment.getExternalStorageDirectory();
		}
		return new File(path);
	}

}
