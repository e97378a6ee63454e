/*
 * Command that ignores its data and, when run, brings up the app through AppUtils.launch.
 */
package com.obdera.frame.jpush.impl;

import android.content.Context;

import com.obdera.frame.jpush.core.Command;
import com.obdera.frame.jpush.util.AppUtils;

public class OpenAppCommand extends Command {
	private static final String TAG = OpenAppCommand.class.getSimpleName();

	@Override
	public void exe(Context context) {
		AppUtils.launch(context);
	}
}
