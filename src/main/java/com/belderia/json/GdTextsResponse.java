/*
 * Holds the GetGdTexts reply, whose list is read into gdTexts.
 */
package com.belderia.json;

import java.util.List;

/**
 * The GetGdTexts reply.
 */
public class GdTextsResponse {
    private List<GdText> gdTexts;

    public List<GdText> getGdTexts() {
        return gdTexts;
    }
}
