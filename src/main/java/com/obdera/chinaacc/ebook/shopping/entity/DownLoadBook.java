/*
 * Holds one book_download row as read by BookshelfService.queryShelf, with loadState using the
 * codes listed above and the sizes kept as int. Identity rests only on bookId: equals and hashCode
 * ignore every other field, so in a HashSet or in List.contains two copies of the same book count
 * as one whatever their progress.
 */
package com.obdera.chinaacc.ebook.shopping.entity;

import java.io.Serializable;

/**
 * 正版书的下载信息（表book_download）
 * loadState：0未下载 1下载完成 2下载中 3等待下载 4暂停
 */
public class DownLoadBook implements Serializable {

	private static final long serialVersionUID = 1L;

	private String bookId, bookName, downLoadPath;
	private int isDownLoad, loadState, fileSize, downLoadSize;

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getDownLoadPath() {
		return downLoadPath;
	}

	public void setDownLoadPath(String downLoadPath) {
		this.downLoadPath = downLoadPath;
	}

	public int getIsDownLoad() {
		return isDownLoad;
	}

	public void setIsDownLoad(int isDownLoad) {
		this.isDownLoad = isDownLoad;
	}

	public int getLoadState() {
		return loadState;
	}

	public void setLoadState(int loadState) {
		this.loadState = loadState;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public int getDownLoadSize() {
		return downLoadSize;
	}

	public void setDownLoadSize(int downLoadSize) {
		this.downLoadSize = downLoadSize;
	}

	@Override
	public int hashCode() {
		// Consistent with equals: a null bookId hashes to 0, and equal ids give equal hashes.
		return bookId == null ? 0 : bookId.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof DownLoadBook)) {
			return false;
		}
		String other = ((DownLoadBook) obj).bookId;
		// Two objects that both have a null bookId count as equal.
		return bookId == null ? other == null : bookId.equals(other);
	}
}
