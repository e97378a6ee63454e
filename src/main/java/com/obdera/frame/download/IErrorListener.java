/*
 * Callback that receives a failure description as a single message string.
 */
package com.obdera.frame.download;

public interface IErrorListener {
	void onError(String msg);
}
