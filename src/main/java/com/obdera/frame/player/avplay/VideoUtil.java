/*
 * Decrypts videofile.dat in the given directory into the existing videofile.mp4 beside it, using
 * AES.decryptFile with the given key.
 */
package com.obdera.frame.player.avplay;

import android.content.Context;

import com.obdera.lib.crypto.AES;
import com.obdera.lib.utils.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.crypto.BadPaddingException;

public class VideoUtil {
    public static boolean decryptMp4File(Context context, String path,
    		String key) throws BadPaddingException, IOException, Exception{
    	boolean result = false;
		// Returns false when key or path is empty; a missing .dat raises BadPaddingException and a
		// missing .mp4 raises IOException.
		if (StringUtil.isNotNull(key) && StringUtil.isNotNull(path)) {
			File encryptFile = new File(path, "videofile.dat");
			File mp4File = new File(path, "videofile.mp4");
			if (!encryptFile.exists())
				throw new BadPaddingException();
			if (!mp4File.exists())
				throw new IOException();
			RandomAccessFile encryptRaf = new RandomAccessFile(mp4File, "rwd");
			result = AES.decryptFile(encryptFile, encryptRaf, key);
		}
		return result;
	}
}
