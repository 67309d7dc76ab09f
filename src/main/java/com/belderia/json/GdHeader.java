package com.belderia.json;

/**
 * One author's set of texts, a row of the menu.
 */
public class GdHeader {
    private String header;
    private String authorName;
    private String categoryImg;
    private String textsCount;

    public String getHeader() {
        return header;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getCategoryImg() {
        return categoryImg;
    }

    public String getTextsCount() {
        return textsCount;
    }
}
