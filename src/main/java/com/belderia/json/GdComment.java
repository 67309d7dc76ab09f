package com.belderia.json;

/**
 * A comment on a text. A country of "0" means none.
 */
public class GdComment {
    private String authorName;
    private String authorId;
    private String avatar;
    private String country;
    private String gdComment;

    /**
     * The local echo of a comment that this user has just sent.
     */
    public GdComment(String authorName, String authorId, String gdComment) {
        this.authorName = authorName;
        this.authorId = authorId;
        this.gdComment = gdComment;
        this.country = "0";
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getAuthorId() {
        return authorId;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCountry() {
        return country;
    }

    public String getGdComment() {
        return gdComment;
    }
}
