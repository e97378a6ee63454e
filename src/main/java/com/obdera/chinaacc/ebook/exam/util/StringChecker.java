/*
 * Returns the string unchanged unless it is null, empty or the text "null" in any letter case;
 * then it returns 暂无, or the caller's replacement in the two-argument form.
 */
package com.obdera.chinaacc.ebook.exam.util;

import android.text.TextUtils;

public class StringChecker {
    public static String replaceNullStr(String str) {
        if (TextUtils.isEmpty(str) || "null".equalsIgnoreCase(str)) {
            return "暂无";
        }
        return str;
    }

    public static String replaceNullStr(String source, String replace) {
        if (TextUtils.isEmpty(source) || "null".equalsIgnoreCase(source)) {
            return replace;
        }
        return source;
    }

}
