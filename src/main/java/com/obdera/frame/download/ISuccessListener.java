/*
 * Callback that receives one or more string results on success; the updater passes version code,
 * version name and download URL.
 */
package com.obdera.frame.download;

public interface ISuccessListener {
	void onSucess(String... msg);
}
