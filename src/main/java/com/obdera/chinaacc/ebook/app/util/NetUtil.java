/*
 * Answers a WAP connection check with a fixed false, whatever context is given.
 */
package com.obdera.chinaacc.ebook.app.util;

import android.content.Context;

public class NetUtil {
	public static boolean detectWap(Context context) {

		return false;
	}
}
