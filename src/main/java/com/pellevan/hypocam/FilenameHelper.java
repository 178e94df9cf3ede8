/*
 * Splits a path at its last separator and then the name at its last dot: "/a/b/photo.jpg" gives
 * "/a/b", "photo" and "jpg".
 */
package com.pellevan.hypocam;

import java.io.File;

/**
 * Splits a path into folder, name without extension, and extension (without the dot).
 */
public class FilenameHelper {
    private final String mPath;
    private final String mFilename;
    private final String mExtension;

    public FilenameHelper(String filepath) {
        int slash = filepath.lastIndexOf(File.separatorChar);
        // With no separator the folder is empty, and substring(slash + 1) then takes the whole
        // path as the name.
        mPath = slash >= 0 ? filepath.substring(0, slash) : "";
        String name = filepath.substring(slash + 1);
        // A name without a dot is kept whole and gets an empty extension; ".nomedia" gives an
        // empty name.
        int dot = name.lastIndexOf('.');
        mFilename = dot >= 0 ? name.substring(0, dot) : name;
        mExtension = dot >= 0 ? name.substring(dot + 1) : "";
    }

    public String path() {
        return mPath;
    }

    public String filename() {
        return mFilename;
    }

    public String extension() {
        return mExtension;
    }
}
