/*
 * Turns a JPush broadcast Bundle into a Command. parseBundle flattens the push extras into a
 * string map. getInstance looks up the action in the BaseConfig properties to choose a Command
 * subclass and creates it by reflection. parse then copies the display fields onto it. An action
 * with no configured class yields a DefaultCommand, but a configured class that fails to load
 * yields null, so callers must accept a null result.
 */
package com.obdera.frame.jpush.core;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.obdera.frame.config.BaseConfig;
import com.obdera.frame.jpush.impl.DefaultCommand;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：解析command，并生成对应对象
 */
public class CommandFactory {

	/**
	 * Title, message, type and msg_id are copied only when a command was created; action and data
	 * are set inside getInstance.
	 */
	public static Command parse(Bundle bundle) {
		Map<String, String> map = parseBundle(bundle);
		Command cmd = getInstance(map.get("action"), map.get("data"));
		if (null != cmd) {
			cmd.title = map.get("title");
			cmd.message = map.get("message");
			cmd.type = map.get("type");
			cmd.msgId = map.get("msg_id");
		}
		return cmd;
	}

	public static Command getInstance(String action, String data) {
		Command cmd = null;
		
		// The properties map an action string to a fully qualified class name, so an empty action
		// from parseBundle normally finds nothing.
		String clazzName = BaseConfig.getInstance().getConfig().getProperty(action);
		if (TextUtils.isEmpty(clazzName)) {
			Log.v("JPUSH",String.format("can not find the class name by the action of %s from property", action));
			// DefaultCommand keeps its own empty action and data; the pushed action and data are
			// not assigned on this path.
			cmd = new DefaultCommand();
		} else {
			try {
				// newInstance needs a public no-argument constructor; on any reflection failure
				// cmd stays null and null is returned.
				Class<Command> clazz = (Class<Command>) Class.forName(clazzName);
				cmd = clazz.newInstance();
				cmd.action = action;
				cmd.data = data;
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			
		}
		return cmd;
	}

	private static Map<String, String> parseBundle(Bundle bundle) {
		Map<String, String> map = new HashMap<String, String>();
		
		// Title falls back from the custom-message title to the notification title and then to a
		// fixed default, so it is never empty.
		String title = bundle.getString(JPushInterface.EXTRA_TITLE);
		if (TextUtils.isEmpty(title)) {
			title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
		}
		if (TextUtils.isEmpty(title)) {
			title = "消息";
		}
		
		// Message falls back from the custom-message body to the notification alert and then to an
		// empty string.
		String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		if (TextUtils.isEmpty(message)) {
			message = bundle.getString(JPushInterface.EXTRA_ALERT);
		}
		if (TextUtils.isEmpty(message)) {
			message ="";
		}

		String type = bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE);

		String msgId = bundle.getString(JPushInterface.EXTRA_MSG_ID);

		map.put("title", title);
		map.put("message", message);
		map.put("type", type);
		map.put("msg_id", msgId);

		String extraJson = bundle.getString(JPushInterface.EXTRA_EXTRA);

		// Malformed extra JSON gives empty action and data instead of an error, and absent keys
		// default to empty strings as well.
		try {
			JSONObject jObj = new JSONObject(extraJson);
			map.put("action", jObj.optString("action", ""));
			map.put("data",jObj.optString("data", ""));
		} catch (JSONException e) {
			map.put("action", "");
			map.put("data","");
		}
		Log.v("JPUSH", "parse bundle get a map:"+map.toString());
		return map;
	}
}
