package com.belderia;

import java.io.Serializable;

/**
 * A server reply handed to an activity: response holds its JSON.
 */
public class Results implements Serializable {
    public String response;
}
