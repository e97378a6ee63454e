/*
 * Declares the persistence operations a download store must supply, keyed by book ID; the
 * constructor takes a Context but keeps nothing from it.
 */
package com.obdera.chinaacc.ebook.shelf.download;

import android.content.Context;

public abstract class DownloadBaseService {
	
	
	public DownloadBaseService(Context context){
		
	}
	
	public abstract void insert(String bookID);

	public abstract void delete(String bookID);

	public abstract void updateSize(String bookID, int totalSize);

	public abstract void updatePause(String bookID, int downloadedSize, int totalSize);

	public abstract void updateDownloadedSize(String bookID, int size);

	public abstract void updateDownloadFinished(String bookID);

    public abstract void updateLoadState(String mBook, int state);

}
