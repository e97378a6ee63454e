/*
 * Checked IOException thrown when input stream content has a format error, carrying only a
 * message.
 */
package com.obdera.chinaacc.ebook.read.util;

import java.io.IOException;

/**
 * <p>输入流内容存在格式错误
 *
 */
public class CEFormatException extends IOException {

    public CEFormatException(String strMsg) {
        super(strMsg);
    }

}
