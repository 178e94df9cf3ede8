package com.pellevan.hypocam;

import android.net.Uri;

/**
 * A media store Uri together with the file path it stands for.
 */
public class MyUri {
    /**
     * Both are set once here and cannot be reassigned.
     */
    public final Uri uri;
    public final String path;

    public MyUri(Uri uri, String path) {
        this.uri = uri;
        this.path = path;
    }
}
