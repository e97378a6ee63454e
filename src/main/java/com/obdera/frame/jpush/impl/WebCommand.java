/*
 * Command whose data JSON holds a url. When run, it opens the trimmed url with an ACTION_VIEW
 * intent in a new task, and it does nothing if the url is missing or the data is not valid JSON.
 */
package com.obdera.frame.jpush.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.obdera.frame.jpush.core.Command;

import org.json.JSONException;
import org.json.JSONObject;

public class WebCommand extends Command {
	private String url;

	public WebCommand() {
		super();
	}

	@Override
	public void exe(Context context) {
		parseData();
		if (!TextUtils.isEmpty(url)) {
			Uri uri = Uri.parse(url);
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}

	private void parseData() {
		JSONObject jObj = null;
		try {
			jObj = new JSONObject(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jObj == null) {
			return;
		}
		url = jObj.optString("url", "").trim();
	}
}
