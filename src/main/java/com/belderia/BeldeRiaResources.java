package com.belderia;

import com.ralviren.brucha.registration.Resources;

/**
 * BeldeRia's own strings, filled from the string resources of the same names.
 */
public class BeldeRiaResources extends Resources {
    public static String page;
    public static String add_comment;
}
