/*
 * Writes captured images to storage, registers them in the MediaStore image table and edits EXIF
 * metadata of saved files. addImage encodes a Bitmap or writes raw bytes to path/name, then
 * inserts a MediaStore row that points at that file. addFile first looks for a row whose DATA
 * column equals the path and inserts one only when none is found. Both return a MyUri that pairs
 * the content Uri with the file path. The EXIF helpers open a file with ExifInterface, set tags
 * and save in place, and they swallow every exception, so callers get no signal of failure.
 */
package com.pellevan.hypocam;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Util {

    private static final String TAG = "Util";

    /**
     * Closes c and ignores both null and any Throwable from close, so it can sit in a finally
     * block without masking an exception that is already in flight.
     */
    public static void closeSilently(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (Throwable t) {
            // do nothing
        }
    }

    /**
     * Writes the image file first and inserts the MediaStore row only after the stream is closed;
     * on an IO failure it returns null and inserts no row. orientation is an out-parameter with at
     * least one element, and slot 0 receives the orientation stored in the row.
     */
    public static MyUri addImage(ContentResolver resolver, String title, long date,
                                 Location location, String path, String name,
                                 Bitmap bitmap, byte data[], int[] orientation,
                                 boolean isJpeg, int quality)
    {
        FileOutputStream outstream = null;
        // filepath is what the DATA column and the returned MyUri carry; target below is the File
        // actually opened, built from the same two parts.
        String filepath = path + "/" + name;

        try {
            File dir = new File(path);
            // The mkdirs result is not checked; if the directory cannot be made, the
            // FileOutputStream below throws FileNotFoundException and the method returns null.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File target = new File(path, name);
            outstream = new FileOutputStream(target);

            // The bitmap wins over data when both are given; data must be non-null when bitmap is
            // null.
            if (bitmap != null) {
                // For JPEG, quality sets the compression level; PNG is lossless, so Android
                // ignores quality there.
                if (isJpeg) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outstream);
                } else {
                    bitmap.compress(Bitmap.CompressFormat.PNG, quality, outstream);
                }
                // Both branches set slot 0 to 0, so the ORIENTATION column is always 0 for images
                // written here.
                orientation[0] = 0;
            } else {
                outstream.write(data);
                orientation[0] = 0;
            }
        } catch (FileNotFoundException ex) {
            Log.w(TAG, ex);
            return null;
        } catch (IOException ex) {
            Log.w(TAG, ex);
            return null;
        } finally {
            // Runs on the success path and on both error returns, so the stream is closed before
            // the row is inserted or null is returned.
            closeSilently(outstream);
        }

        // 7 is only an initial capacity; up to eight values are put below.
        ContentValues values = new ContentValues(7);
        if (title != null)
            values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);

        // A date of 0 means unknown and leaves DATE_TAKEN unset.
        if (date != 0)
            values.put(MediaStore.Images.Media.DATE_TAKEN, date);

        if (isJpeg)
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        else
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, orientation[0]);
        values.put(MediaStore.Images.Media.DATA, filepath);
        if (location != null) {
            values.put(MediaStore.Images.Media.LATITUDE, location.getLatitude());
            values.put(MediaStore.Images.Media.LONGITUDE, location.getLongitude());
        }

        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return new MyUri(uri, filepath);
    }
    /**
     * Registers an existing file without writing it. A row that already holds the same DATA path
     * is reused, so two calls for one file give the same Uri and not a duplicate row.
     */
    public static MyUri addFile(ContentResolver resolver, String title, long date, Location location, String filepath)
    {
        Cursor cursor = null;
        try {
            // Selects only _ID from rows whose DATA equals filepath, binding the path as a
            // selection argument instead of concatenating it into the clause.
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{ MediaStore.Images.Media._ID },
                    MediaStore.Images.Media.DATA+"=? ",
                    new String[]{ filepath }, null);

            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                // The item Uri is the images collection Uri with the id appended; for example, id
                // 42 gives the collection Uri followed by /42.
                return new MyUri(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id), filepath);
            }
        } catch (Exception e) {
            // ignore any error, try to insert image
        } finally {
            // The cursor is closed both on the return above and on the fall-through to insertion.
            if (cursor != null) {
                cursor.close();
            }
        }

        ContentValues values = new ContentValues(7);
        if (title != null)
            values.put(MediaStore.Images.Media.TITLE, title);

        File file = new File(filepath);
        // Without a title, the file name is used, for example IMG_1.jpg for /x/IMG_1.jpg, so TITLE
        // is always set here, unlike in addImage.
        if (title == null)
            values.put(MediaStore.Images.Media.TITLE, file.getName());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());

        if (date != 0)
            values.put(MediaStore.Images.Media.DATE_TAKEN, date);

        // The MIME type is fixed to image/jpeg whatever the file's extension is.
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATA, filepath);
        if (location != null) {
            values.put(MediaStore.Images.Media.LATITUDE, location.getLatitude());
            values.put(MediaStore.Images.Media.LONGITUDE, location.getLongitude());
        }

        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        return new MyUri(uri, filepath);
    }

    /**
     * Maps a clockwise angle onto the EXIF orientation codes 6, 3 and 8 for 90, 180 and 270
     * degrees. The modulo folds larger turns, so 450 becomes 90; Java keeps the sign, so -90 stays
     * -90 and is written as the 270 code.
     */
    public static void applyExifRotation(String filepath, int angle) {
        angle = angle % 360;
        // 0 and multiples of 360 write nothing. Any other unmatched angle, such as 45 or -180,
        // sets no tag, yet saveAttributes still rewrites the file with its tags unchanged.
        if (angle != 0 && angle != 360) {
            try {
                ExifInterface exif = new ExifInterface(filepath);
                if (angle == 90) {
                    exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
                } else if (angle == 180) {
                    exif.setAttribute(ExifInterface.TAG_ORIENTATION, "3");
                } else if (angle == 270 || angle == -90) {
                    exif.setAttribute(ExifInterface.TAG_ORIENTATION, "8");
                }
                exif.saveAttributes();
            } catch (Exception e) {
            }
        }
    }

    /**
     * The orientation is written verbatim as the EXIF tag with no range check, so it is taken as
     * an EXIF code and not as an angle.
     */
    public static void applyExifOrientation(String filepath, int orientation) {
        try {
            ExifInterface exif = new ExifInterface(filepath);
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + orientation);
            exif.saveAttributes();
        } catch (Exception e) {
        }
    }

    /**
     * Copies a fixed set of capture tags from oldPath onto newPath, each only when the source has
     * it, then saves newPath once. GPS tags are copied only when withLocation is true. Width and
     * height come from the arguments, so a resized output records its own size. An exception
     * before the save, including one raised while opening either file, leaves newPath untouched by
     * this method.
     */
    public static void copyExif(String oldPath, String newPath, int width, int height, boolean withLocation) {
        try {
            ExifInterface oldExif = new ExifInterface(oldPath);
            ExifInterface newExif = new ExifInterface(newPath);

            if (oldExif.getAttribute(ExifInterface.TAG_F_NUMBER) != null)
                newExif.setAttribute(ExifInterface.TAG_F_NUMBER, oldExif.getAttribute(ExifInterface.TAG_F_NUMBER));
            if (oldExif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME) != null)
                newExif.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, oldExif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME));
            if (oldExif.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS) != null)
                newExif.setAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS, oldExif.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS));
            if (withLocation) {
                if (oldExif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE) != null)
                    newExif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, oldExif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE));
                if (oldExif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF) != null)
                    newExif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, oldExif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF));
            }
            if (oldExif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH) != null)
                newExif.setAttribute(ExifInterface.TAG_FOCAL_LENGTH, oldExif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH));
            if (withLocation) {
                if (oldExif.getAttribute(ExifInterface.TAG_GPS_DATESTAMP) != null)
                    newExif.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, oldExif.getAttribute(ExifInterface.TAG_GPS_DATESTAMP));
                if (oldExif.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD) != null)
                    newExif.setAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD, oldExif.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD));
                if (oldExif.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP) != null)
                    newExif.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP, oldExif.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP));
                if (oldExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE) != null)
                    newExif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, oldExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
                if (oldExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF) != null)
                    newExif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, oldExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
                if (oldExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE) != null)
                    newExif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, oldExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
                if (oldExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF) != null)
                    newExif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, oldExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
            }
            if (oldExif.getAttribute(ExifInterface.TAG_DATETIME) != null)
                newExif.setAttribute(ExifInterface.TAG_DATETIME, oldExif.getAttribute(ExifInterface.TAG_DATETIME));
            if (oldExif.getAttribute(ExifInterface.TAG_FLASH) != null)
                newExif.setAttribute(ExifInterface.TAG_FLASH, oldExif.getAttribute(ExifInterface.TAG_FLASH));
            newExif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, String.valueOf(height));
            newExif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, String.valueOf(width));
            if (oldExif.getAttribute(ExifInterface.TAG_MAKE) != null)
                newExif.setAttribute(ExifInterface.TAG_MAKE, oldExif.getAttribute(ExifInterface.TAG_MAKE));
            if (oldExif.getAttribute(ExifInterface.TAG_MODEL) != null)
                newExif.setAttribute(ExifInterface.TAG_MODEL, oldExif.getAttribute(ExifInterface.TAG_MODEL));
            if (oldExif.getAttribute(ExifInterface.TAG_ORIENTATION) != null)
                newExif.setAttribute(ExifInterface.TAG_ORIENTATION, oldExif.getAttribute(ExifInterface.TAG_ORIENTATION));
            if (oldExif.getAttribute(ExifInterface.TAG_WHITE_BALANCE) != null)
                newExif.setAttribute(ExifInterface.TAG_WHITE_BALANCE, oldExif.getAttribute(ExifInterface.TAG_WHITE_BALANCE));
            newExif.saveAttributes();
        } catch (Exception e) {
        }
    }
}
