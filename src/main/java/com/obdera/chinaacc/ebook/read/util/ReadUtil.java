/*
 * Device and file helpers for the reader: saving a Bitmap as PNG, setting window brightness,
 * reading and writing the system screen-off timeout, holding a screen wake lock, and loading file
 * or asset contents. The only shared state is the static wakeLock, which acquireWakeLock and
 * releaseLock work on as a pair. readHTML returns text, optionally decrypted by DesUtil with
 * Constants.ANDROID_ID. readFileByBytesInAsset returns raw bytes and lets IO errors reach the
 * caller.
 */
package com.obdera.chinaacc.ebook.read.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.WindowManager;

import com.obdera.chinaacc.ebook.app.config.Constants;
import com.obdera.frame.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ReadUtil {

	/**
	 * Null whenever no lock is held, so at most one lock is held process-wide.
	 */
	private static PowerManager.WakeLock wakeLock;// 锁屏

	public static void saveMyBitmap(Bitmap mBitmap, String path)
			throws IOException {
		File f = new File(path);
		// Returns false, without error, when the file already exists; the stream below then
		// overwrites it.
		f.createNewFile();
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// PNG is lossless, so the quality argument has no effect.
		mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 调节屏幕亮度 数值按百分比计算 0按1处理
	 * 
	 * @param paramInt
	 * @param context
	 */
	public static void setScreenBrightness(Activity context, int paramInt) {
		WindowManager.LayoutParams localLayoutParams = context.getWindow()
				.getAttributes();
		float f;
		// Converts a percentage to the window's 0–1 scale. 0 is raised to 1, so 0.01 is the
		// smallest value sent; 50 gives 0.5 and 100 gives 1.0. Values outside 0–100 are passed on
		// unchecked.
		if (paramInt == 0)
			paramInt = 1;
		f = paramInt / 100.0F;
		localLayoutParams.screenBrightness = f;
		context.getWindow().setAttributes(localLayoutParams);
	}

	/**
	 * 保存休眠时间
	 * 
	 * @param time
	 * @param activity
	 */
	public static void saveTimeout(Activity activity, int time) {
		// Writes the global system setting, in milliseconds, which needs the WRITE_SETTINGS
		// permission. notifyChange then alerts observers registered on that setting's URI.
		ContentResolver resolver = activity.getContentResolver();
		Uri uri = Settings.System.getUriFor("screen_off_timeout");
		Settings.System.putInt(resolver, "screen_off_timeout", time);
		resolver.notifyChange(uri, null);
	}

	/**
	 * 获取当前屏幕休眠时间
	 * 
	 * @param activity
	 * @return 当前屏幕休眠时间
	 */
	public static int getScreenTimeout(Activity activity) {
		// Stays 0 if the setting cannot be read, so callers get 0 rather than an exception.
		int nowTimeout = 0;
		ContentResolver contentResolver = activity.getContentResolver();
		try {
			nowTimeout = Settings.System.getInt(contentResolver,
					"screen_off_timeout");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nowTimeout;
	}

	/**
	 * 获取屏幕不休眠锁
	 * 
	 * @param context
	 */
	public static void acquireWakeLock(Context context) {
		// Calls made while a lock is held do nothing. ON_AFTER_RELEASE keeps the screen on briefly
		// after releaseLock.
		if (wakeLock == null) {
			// 得到电源管理器对象
			PowerManager pm = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			// 获取WakeLock对象
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
					| PowerManager.ON_AFTER_RELEASE, "SettingActivity");
			// 屏幕不锁定
			wakeLock.acquire();
		}
	}

	public static void releaseLock() {
		if (wakeLock != null) {
			// The field is cleared after release so that the next acquireWakeLock creates and
			// acquires a new lock.
			wakeLock.release();
			wakeLock = null;
		}
	}

	/**
	 * 读取Html文件内容
	 * 
	 * @param fileName
	 *            文件名
	 * @param isbuy
	 *            是否需要解密
	 * @return html字符串
	 */
	public static String readHTML(String fileName, boolean isbuy) {
        // Stays null for a missing or empty file and for any failure while reading or decrypting.
        String string=null;
        Logger.d("readHTML", "readHTML...start fileName = " + fileName);
        File file = new File(fileName);
        if (file.exists()&&file.length()>0) {
            InputStream in = null;
            ByteArrayOutputStream bos = null;
            try {
                Logger.d("readHTML", "try...");
                in = new FileInputStream(file);
                Logger.d("readHTML", "readHTML...new FileInputStream");
                bos = new ByteArrayOutputStream(1024 * 40);
                byte[] buf = new byte[1024 * 40];
                int len = 0;
                // The whole file is buffered in 40 KB chunks before decoding, so a multibyte UTF-8
                // character split across two chunks stays intact.
                while ((len = in.read(buf)) > 0) {
                    bos.write(buf, 0, len);
                }
                buf = bos.toByteArray();

                string = new String(buf, "UTF-8");
                // Encrypted files are decrypted from their UTF-8 text form, keyed with
                // Constants.ANDROID_ID.
                if (isbuy) {
                    string = DesUtil.decrypt(string, Constants.ANDROID_ID);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.d("readHTML", "ex = " + e.getMessage());
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
		return string;
	}

	/**
	 * 以字节方式分片读取内容
	 * 
	 * @param url
	 * @return 文件的字节内容
	 * @throws IOException
	 */
	public static byte[] readFileByBytesInAsset(Context context, String url)
			throws IOException {
		AssetManager am = context.getAssets();
		// Opened outside the try, so if open fails the IOException reaches the caller with nothing
		// to close.
		InputStream in = am.open(url);
		ByteArrayOutputStream bos = null;
		try {
			bos = new ByteArrayOutputStream(1024 * 40);
			byte[] buf = new byte[1024 * 40];
			int len = 0;
			while ((len = in.read(buf)) > 0) {
				bos.write(buf, 0, len);
			}
			buf = bos.toByteArray();
			return buf;
		} catch (IOException e) {
			// Read errors are rethrown unchanged, and the finally block still closes both streams.
			throw e;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
