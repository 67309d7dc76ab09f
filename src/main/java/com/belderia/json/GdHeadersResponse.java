/*
 * Holds the GetGdHeaders reply, whose list is read into gdHeaders.
 */
package com.belderia.json;

import java.util.List;

/**
 * The GetGdHeaders reply.
 */
public class GdHeadersResponse {
    private List<GdHeader> gdHeaders;

    public List<GdHeader> getGdHeaders() {
        return gdHeaders;
    }
}
