package com.obdera.chinaacc.ebook.read.util;

import java.io.IOException;

/**
 * <p>输入流耗尽
 *
 */
public class CEStreamExhausted extends IOException {

}
