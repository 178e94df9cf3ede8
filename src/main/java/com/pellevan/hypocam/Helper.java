package com.pellevan.hypocam;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Network helper of the news screens.
 */
public class Helper {
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Blocking HTTP GET; returns the response body as text.
     */
    public static String run(String url) throws IOException {
        Request request = new Request.Builder().url(url).build();
        // Closing the response frees the connection, after the whole body has been read as text. A
        // non-success HTTP status is not an exception here; its body is returned like any other.
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        }
    }
}
