/*
 * Holds one comment's six text fields, set through setters and returned unchanged. Nothing here
 * checks or links the fields, so each stays null until it is set. Serializing the class also
 * serializes its fields; all of them are Strings, which are themselves serializable.
 */
package com.talvimex.projecttoe.model;

import java.io.Serializable;

/**
 * One comment on a post. Serializable because a ToePost carries its comments when it is passed
 * between screens.
 */
public class ToePostComment implements Serializable {

    private String commentId;
    private String comment;
    private String username;
    private String postId;
    private String image;
    /**
     * Kept as plain text. Nothing here parses it, so badly formed text passes through unchanged.
     */
    private String commentDate;

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCommentDate() {
        return commentDate;
    }

    public void setCommentDate(String commentDate) {
        this.commentDate = commentDate;
    }
}
