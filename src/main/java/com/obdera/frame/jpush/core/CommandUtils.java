/*
 * Persists a command's action, data, title and message through a content provider whose URI comes
 * from the URI_JPUSH_HISTORY property. It runs a command by calling its exe. Both methods do
 * nothing on a null context or command.
 */
package com.obdera.frame.jpush.core;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.obdera.frame.config.BaseConfig;
import com.obdera.frame.log.Logger;

public class CommandUtils {

	public static void save(Context ctx, Command cmd) {
		if (null == ctx || null == cmd)
			return;
		ContentResolver cr = ctx.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("action", cmd.action);
		values.put("data", cmd.data);
		values.put("title", cmd.title);
		values.put("message", cmd.message);
		// Without this property nothing is stored and only a log line is written.
		String uri_jpush_history = BaseConfig.getInstance().getConfig().getProperty("URI_JPUSH_HISTORY");
		if(!TextUtils.isEmpty(uri_jpush_history)){
			cr.insert(Uri.parse(uri_jpush_history), values);
		}else{
			Logger.v("JPUSH", "can not find URI_JPUSH_HISTORY at property");
		}
		
	}

	public static void execute(Context ctx, Command cmd) {
		if (null == ctx || null == cmd)
			return;
		cmd.exe(ctx);
	}

}
