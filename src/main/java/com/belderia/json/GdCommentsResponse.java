package com.belderia.json;

import java.util.List;

/**
 * The GetGdComments reply: at most 20 comments, newest first.
 */
public class GdCommentsResponse {
    private List<GdComment> gdComments;

    public List<GdComment> getGdComments() {
        return gdComments;
    }
}
