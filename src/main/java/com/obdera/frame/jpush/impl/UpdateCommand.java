/*
 * Command whose data JSON carries url, title and msg for an app update. When run, it opens the
 * DownLoadDailog activity with these values as extras, or logs the values if url or msg is empty.
 */
package com.obdera.frame.jpush.impl;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obdera.frame.jpush.core.Command;
import com.obdera.frame.jpush.update.DownLoadDailog;
import com.obdera.frame.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCommand extends Command {
	private String url;
	private String title;
	private String msg;

	@Override
	public void exe(Context context) {
		parse();
		if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(msg)) {
			Intent i = new Intent(context, DownLoadDailog.class);
			// NEW_TASK is required because the context may not be an Activity, such as the
			// broadcast receiver's context.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("NOTIFICATION_URI", url);
			i.putExtra("NOTIFICATION_TITLE", title);
			i.putExtra("NOTIFICATION_MESSAGE", msg);
			context.startActivity(i);
		} else {
			Logger.e("JPUSH", String.format("url=%s,title=%s,msg=%s", url, title, msg));
		}
	}

	private void parse() {
		if (!TextUtils.isEmpty(data)) {
			JSONObject jobj = null;
			try {
				jobj = new JSONObject(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (jobj == null) {
				return;
			}
			// Missing keys become empty strings, which the check in exe treats as absent.
			url = jobj.optString("url", "");
			title = jobj.optString("title", "");
			msg = jobj.optString("msg", "");
		}
	}

}
