/*
 * Serializable model of one book, holding its identity, category, publication and price details,
 * integer flags and an optional DownLoadBook. All fields are plain properties set and read through
 * getters and setters. Identity for equals and hashCode rests only on bookId, so two Book objects
 * built from different data compare equal when their ids match.
 */
package com.obdera.chinaacc.ebook.shelf.entity;

import com.obdera.chinaacc.ebook.shopping.entity.DownLoadBook;

import java.io.Serializable;

public class Book implements Serializable {

	/**
	 * Kept at 1 so serialized Book objects stay readable after compatible field changes; changing
	 * it makes earlier serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String bookMajorId, bookTopicId;
	/**
	 * Prices, dates, page counts and the other values here are kept as strings as given; nothing
	 * in this class parses or checks them.
	 */
	private String bookId, bookMajorName, bookName, bookUrl, bookAuthor,bookIntroAuthor,
			bookPublisher, bookPublishDate,bookPage,bookContent, bookInitPrice,bookPrice, bookRecommend;
	private String bookIsbn,listNum,commentCount ,goodRepPer,closeTime;
	/**
	 * These integer flags default to 0 when never set; this class gives their values no meaning.
	 */
	private int bookCanUseCard, bookOos,isBuy,isShow;
	/**
	 * Null unless setDownLoadBook was called, and left out of equals and hashCode.
	 */
	private DownLoadBook downLoadBook;
	
	
	
	
	

	public DownLoadBook getDownLoadBook() {
		return downLoadBook;
	}

	public void setDownLoadBook(DownLoadBook downLoadBook) {
		this.downLoadBook = downLoadBook;
	}

	public String getCloseTime() {
		return closeTime;
	}

	public void setCloseTime(String closeTime) {
		this.closeTime = closeTime;
	}

	public int getIsShow() {
		return isShow;
	}

	public void setIsShow(int isShow) {
		this.isShow = isShow;
	}

	public int getIsBuy() {
		return isBuy;
	}

	public void setIsBuy(int isBuy) {
		this.isBuy = isBuy;
	}

	public String getBookMajorId() {
		return bookMajorId;
	}

	public void setBookMajorId(String bookMajorId) {
		this.bookMajorId = bookMajorId;
	}

	public String getBookTopicId() {
		return bookTopicId;
	}

	public void setBookTopicId(String bookTopicId) {
		this.bookTopicId = bookTopicId;
	}

	public String getBookMajorName() {
		return bookMajorName;
	}

	public void setBookMajorName(String bookMajorName) {
		this.bookMajorName = bookMajorName;
	}

	public String getBookAuthor() {
		return bookAuthor;
	}

	public void setBookAuthor(String bookAuthor) {
		this.bookAuthor = bookAuthor;
	}

	public String getBookIntroAuthor() {
		return bookIntroAuthor;
	}

	public void setBookIntroAuthor(String bookIntroAuthor) {
		this.bookIntroAuthor = bookIntroAuthor;
	}

	public String getBookPublisher() {
		return bookPublisher;
	}

	public void setBookPublisher(String bookPublisher) {
		this.bookPublisher = bookPublisher;
	}

	public String getBookPublishDate() {
		return bookPublishDate;
	}

	public void setBookPublishDate(String bookPublishDate) {
		this.bookPublishDate = bookPublishDate;
	}

	public String getBookPage() {
		return bookPage;
	}

	public void setBookPage(String bookPage) {
		this.bookPage = bookPage;
	}

	public String getBookContent() {
		return bookContent;
	}

	public void setBookContent(String bookContent) {
		this.bookContent = bookContent;
	}

	public String getBookInitPrice() {
		return bookInitPrice;
	}

	public void setBookInitPrice(String bookInitPrice) {
		this.bookInitPrice = bookInitPrice;
	}

	public String getBookPrice() {
		return bookPrice;
	}

	public void setBookPrice(String bookPrice) {
		this.bookPrice = bookPrice;
	}

	public String getBookRecommend() {
		return bookRecommend;
	}

	public void setBookRecommend(String bookRecommend) {
		this.bookRecommend = bookRecommend;
	}
	public String getBookIsbn() {
		return bookIsbn;
	}

	public void setBookIsbn(String bookIsbn) {
		this.bookIsbn = bookIsbn;
	}

	public String getBookUrl() {
		return bookUrl;
	}

	public void setBookUrl(String bookUrl) {
		this.bookUrl = bookUrl;
	}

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

	public int getBookCanUseCard() {
		return bookCanUseCard;
	}

	public void setBookCanUseCard(int bookCanUseCard) {
		this.bookCanUseCard = bookCanUseCard;
	}

	public int getBookOos() {
		return bookOos;
	}

	public void setBookOos(int bookOos) {
		this.bookOos = bookOos;
	}
	
	

	public String getListNum() {
		return listNum;
	}

	public void setListNum(String listNum) {
		this.listNum = listNum;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public String getGoodRepPer() {
		return goodRepPer;
	}

	public void setGoodRepPer(String goodRepPer) {
		this.goodRepPer = goodRepPer;
	}

	/**
	 * The hash depends only on bookId, matching equals: a null id hashes to 31 * 1 + 0 = 31,
	 * otherwise to 31 + bookId.hashCode(). Changing bookId while a Book is a HashSet element or
	 * HashMap key leaves it in the old bucket.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((bookId == null) ? 0 : bookId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Compares exact classes, so a subclass instance never equals a plain Book even with the
		// same bookId.
		if (getClass() != obj.getClass())
			return false;
		Book other = (Book) obj;
		// Two null ids count as equal; a null and a non-null id do not.
		if (bookId == null) {
			if (other.bookId != null)
				return false;
		} else if (!bookId.equals(other.bookId))
			return false;
		return true;
	}

	/**
	 * Lists every field, printing downLoadBook through its own toString or as null.
	 */
	@Override
	public String toString() {
		return "Book [bookId=" + bookId + ", bookMajorId=" + bookMajorId
				+ ", bookTopicId=" + bookTopicId + ", bookMajorName="
				+ bookMajorName + ", bookName=" + bookName + ", bookUrl=" + bookUrl
				+ ", bookAuthor=" + bookAuthor + ", bookIntroAuthor=" + bookIntroAuthor + ", bookPublisher="
				+ bookPublisher + ", bookPublishDate=" + bookPublishDate+ ", bookPage=" + bookPage + ", bookContent="
				+ bookContent+", bookInitPrice=" + bookInitPrice+", bookPrice=" + bookPrice+ ", bookRecommend=" + bookRecommend
				+ ", bookCanUseCard=" + bookCanUseCard+ ", bookOos=" + bookOos + ", bookIsbn="+ bookIsbn+ ", isBuy=" + isBuy +", isShow=" + isShow
				+ ", listNum=" + listNum+", downLoadBook=" + downLoadBook
				+", commentCount=" + commentCount +", goodRepPer=" + goodRepPer +", closeTime=" + closeTime+"]";
	}
	
	

}
