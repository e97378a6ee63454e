/*
 * Fallback command with empty action and data whose exe does nothing, so unknown actions are saved
 * but never acted on.
 */
package com.obdera.frame.jpush.impl;

import android.content.Context;

import com.obdera.frame.jpush.core.Command;

public class DefaultCommand extends Command {
	public DefaultCommand() {
		this.action = "";
		this.data = "";
	}

	@Override
	public void exe(Context context) {

	}
}
