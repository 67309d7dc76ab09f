package com.ralviren.brucha.registration;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import retrofit.client.Response;

/**
 * Reads the body of a server reply as text.
 */
public class StreamToString {

    /**
     * Gives "" when the reply has no body or can't be read.
     */
    public static String getString(Response response) {
        if (response.getBody() == null) {
            return "";
        }
        try (InputStream in = response.getBody().in()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
