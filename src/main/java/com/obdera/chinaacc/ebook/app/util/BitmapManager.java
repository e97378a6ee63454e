/*
 * A lazily created singleton that keeps avatar images as PNG files in a head folder under the
 * app's private files directory, each named by the MD5 of a key. getCacheFile is the one place
 * that maps a key to a file, so cache, decodeFile, deleteCache and scaleAndCache all agree on
 * names. The only mutable state is the target size, set by resize and used by scaleAndCache.
 */
package com.obdera.chinaacc.ebook.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;

import com.obdera.lib.crypto.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 头像图片：按key（用户ID或图片URL）缓存到本地文件、读取、删除，圆形裁剪，以及把选中的图片缩放后缓存
 */
public class BitmapManager {

	private static BitmapManager instance;

	/** scaleAndCache缩放的目标宽高 */
	private int width = 160;
	private int height = 160;

	private BitmapManager() {
	}

	public static synchronized BitmapManager getInstance() {
		if (instance == null) {
			instance = new BitmapManager();
		}
		return instance;
	}

	/**
	 * key对应的缓存文件
	 */
	public File getCacheFile(String key, Context context) {
		// Creates the head folder on demand, so callers never need to prepare it.
		File dir = new File(context.getFilesDir(), "head");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Hashing turns any key, such as a URL containing slashes, into a valid file name; equal
		// keys always map to the same file.
		return new File(dir, MD5.getMD5(key) + ".png");
	}

	/**
	 * 读取key的缓存图片，没有时返回null
	 */
	public Bitmap decodeFile(String key, Context context) {
		File file = getCacheFile(key, context);
		if (!file.exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	/**
	 * 把图片保存为key的缓存
	 */
	public void cache(String key, Bitmap bitmap, Context context) {
		if (bitmap == null) {
			return;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(getCacheFile(key, context));
			// PNG is lossless, so the quality argument of 100 has no effect, and the transparency
			// of a round bitmap is kept.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void deleteCache(String key, Context context) {
		File file = getCacheFile(key, context);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 设置scaleAndCache缩放的宽高
	 */
	public void resize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * 读取选中的图片，缩放到resize设定的宽高并缓存为key，失败时返回null
	 */
	public Bitmap scaleAndCache(String key, Uri uri, Context context) {
		Bitmap result = null;
		InputStream in = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			Bitmap source = BitmapFactory.decodeStream(in);
			if (source != null) {
				// Scales to exactly width by height without keeping the aspect ratio; for example,
				// a 640x480 photo becomes 160x160 with the default size.
				result = Bitmap.createScaledBitmap(source, width, height, true);
				cache(key, result, context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * 裁成圆形（以短边为直径，居中）
	 */
	public Bitmap toRoundBitmap(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// Trace for a 300x200 bitmap: d is 200, and the source rectangle is (50,0)-(250,200), the
		// centered square that is drawn into the 200x200 circle.
		int d = Math.min(w, h);
		Bitmap output = Bitmap.createBitmap(d, d, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(d / 2f, d / 2f, d / 2f, paint);
		// SRC_IN keeps the bitmap's pixels only where the circle was drawn, so everything outside
		// the circle stays transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		Rect src = new Rect((w - d) / 2, (h - d) / 2, (w - d) / 2 + d, (h - d) / 2 + d);
		canvas.drawBitmap(bitmap, src, new Rect(0, 0, d, d), paint);
		return output;
	}
}
