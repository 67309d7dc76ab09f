package com.belderia.json;

/**
 * One page of a header's texts.
 */
public class GdText {
    private String textId;
    private String text;

    public String getTextId() {
        return textId;
    }

    public String getText() {
        return text;
    }
}
