/*
 * Holds one book comment (title, text, commenter name and photo URL) as a Serializable value.
 */
package com.obdera.chinaacc.ebook.shopping.entity;

import java.io.Serializable;

/**
 * 图书评论
 */
public class CommentInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String commentTitle, commentContent, name, photoUrl;

	public void setCommentTitle(String commentTitle) {
		this.commentTitle = commentTitle;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}
}
