/*
 * Manages album files in the app's private files directory, where each image sits beside a
 * _thumb.jpg thumbnail and an optional .effect sidecar that holds edit parameters.
 * getOutputFilename picks a free name there, and saveJpeg and both copyFile variants use it for
 * new images. The thumbnail and delete helpers derive sibling names from one path through
 * FilenameHelper, and getImageFilename maps a thumbnail back to its image. renderEffect decodes
 * the lookup, grain and texture bitmaps chosen by Params and hands everything to
 * MainActivity.invokeEffect.
 */
package com.pellevan.hypocam.album;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import com.pellevan.hypocam.FilenameHelper;
import com.pellevan.hypocam.ImageTools;
import com.pellevan.hypocam.MainActivity;
import com.pellevan.hypocam.Util;
import com.pellevan.hypocam.edit.EditFilterView;
import com.pellevan.hypocam.edit.EditNoiseView;
import com.pellevan.hypocam.edit.EditTextureView;
import com.pellevan.hypocam.edit.Params;
import com.pellevan.hypocam.news.Filters;
import com.pellevan.hypocam.news.Textures;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class AlbumHelper {
    /**
     * Returns a path in directory path. An empty filename gives a timestamped IMG_ name. Otherwise
     * the extension is lowercased or taken from the mimetype. Then _1 to _9999 is appended until
     * no file of that name exists.
     */
    public static String getOutputFilename(String path, String filename, String mimetype) {
        // A missing trailing separator is added so that path + filename forms a child path; for
        // example, /a/files plus x.jpg gives /a/files/x.jpg.
        if (!path.endsWith(File.separator))
            path += File.separator;

        // An empty name, as saveJpeg passes, becomes IMG_ plus the local time and .jpg, so the jpg
        // extension then takes precedence over any mimetype.
        if (filename.isEmpty()) {
            // Seconds resolution: a second save in the same second gets a _1 name below.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss");
            filename = dateFormat.format(Calendar.getInstance().getTime());
            filename = "IMG_" + filename + ".jpg";
        }

        FilenameHelper filenameHelper = new FilenameHelper(filename);
        String ext = filenameHelper.extension();
        // The mimetype matters only when the name has no extension: image/jpeg or image/jpg gives
        // jpg, and anything else, including null, gives png.
        if (ext.isEmpty())
            ext = ("image/jpeg".equals(mimetype) || "image/jpg".equals(mimetype)) ? "jpg" : "png";
        else
            ext = filenameHelper.extension().toLowerCase();
        filename = filenameHelper.filename() + "." + ext;
        // find a free filename
        if (new File(path + filename).exists()) {
            // If every suffix from _1 to _9999 is taken, the loop ends on the _9999 name and
            // returns that existing path.
            for (int i = 0; i < 9999; i++) {
                filename = filenameHelper.filename() + "_" + (i + 1) + "." + ext;
                if (!new File(path + filename).exists())
                    break;
            }
        }

        return path + filename;
    }

    public static String getOutputFilename(Context context, String filename, String mimetype) {
        String path = context.getFilesDir().getAbsolutePath();

        return getOutputFilename(path, filename, mimetype);
    }

    /**
     * Writes the bytes under a fresh timestamped name in the files directory and returns the
     * absolute path; null or empty input and write errors give an empty string instead, which
     * callers must test for.
     */
    public static String saveJpeg(Context context, byte[] jpeg) {
        if (jpeg == null || jpeg.length == 0)
            return "";

        File newFile = new File(getOutputFilename(context, "", ""));
        try (FileOutputStream fos = new FileOutputStream(newFile)) {
            fos.write(jpeg);
        } catch (FileNotFoundException e) {
            Log.d("ASDF", "File not found: " + e.getMessage());
            return "";
        } catch (IOException e) {
            Log.d("ASDF", "Error accessing file: " + e.getMessage());
            return "";
        }
        return newFile.getAbsolutePath();
    }

    /**
     * Writes a colour JPEG thumbnail at quality 80 beside path, half the screen width wide and
     * keeping the bitmap's aspect ratio: a 1080-pixel-wide screen and a 4000x3000 bitmap give
     * 540x405. The thumbnail name is returned even when writing fails.
     */
    public static String saveJpegThumbnail(Activity activity, String path, Bitmap bitmap) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int dstWidth = dm.widthPixels / 2;
        // This screen height is always replaced by the aspect-ratio height at the first step of
        // the try.
        int dstHeight = dm.heightPixels;

        FilenameHelper filenameHelper = new FilenameHelper(path);
        String filename = filenameHelper.path() + File.separator + filenameHelper.filename() + "_thumb.jpg";
        try {
            dstHeight = bitmap.getHeight() * dstWidth / bitmap.getWidth();
            bitmap = ImageTools.scaleImage(bitmap, dstWidth, dstHeight, ImageView.ScaleType.CENTER_CROP);
            try (FileOutputStream out = new FileOutputStream(new File(filename))) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            bitmap.recycle();
        } catch (Exception e) {
        }
        return filename;
    }

    /**
     * Gives the thumbnail path for an image without creating the file; it matches the names that
     * both saveJpegThumbnail variants write.
     */
    public static String getThumbnailFilename(String path) {
        FilenameHelper filenameHelper = new FilenameHelper(path);
        return filenameHelper.path() + File.separator + filenameHelper.filename() + "_thumb.jpg";
    }

    /**
     * Builds a grayscale JPEG thumbnail at quality 90 from the file at path. The first decode asks
     * for dstWidth in both dimensions. When the result is narrower than dstWidth, the file is
     * decoded at full size and scaled to dstWidth with its own aspect ratio, which replaces the
     * dstHeight argument.
     */
    public static String saveJpegThumbnail(String path, int dstWidth, int dstHeight) {
        FilenameHelper filenameHelper = new FilenameHelper(path);
        String filename = filenameHelper.path() + File.separator + filenameHelper.filename() + "_thumb.jpg";
        try {
            Bitmap bitmap = ImageTools.loadBitmap(path, dstWidth, dstWidth, true);
            if (bitmap.getWidth() < dstWidth) {
                bitmap.recycle();
                Bitmap original = ImageTools.loadBitmap(path, -1, -1, true);
                // For example, dstWidth 540 and a 3000x4000 original give dstHeight 4000*540/3000
                // = 720.
                dstHeight = original.getHeight() * dstWidth / original.getWidth();
                bitmap = ImageTools.scaleImage(original, dstWidth, dstHeight, ImageView.ScaleType.CENTER_CROP);
                original.recycle();
            }
            // Each intermediate bitmap is recycled once the next one exists, so large decodes are
            // not held longer than needed.
            Bitmap grayscale = ImageTools.toGrayscale(bitmap);
            bitmap.recycle();
            try (FileOutputStream out = new FileOutputStream(new File(filename))) {
                grayscale.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            grayscale.recycle();
        } catch (Exception e) {
            // As with copyFile, "" tells the caller that there is no thumbnail.
            return "";
        }
        return filename;
    }

    /**
     * Reverses the thumbnail naming by removing every _thumb from the base name. It tries the
     * thumbnail's own extension first, then .jpeg, then .png; /d/IMG_1_thumb.jpg first tries
     * /d/IMG_1.jpg. The .png path is returned even when no candidate exists.
     */
    public static String getImageFilename(String thumbnail_filename) {
        FilenameHelper filenameHelper = new FilenameHelper(thumbnail_filename);
        String filename = filenameHelper.filename();
        filename = filename.replace("_thumb", "");
        String ext = filenameHelper.extension();
        String image_filename = filenameHelper.path() + File.separator + filename + "." + ext;
        if (!new File(image_filename).exists())
            image_filename = filenameHelper.path() + File.separator + filename + ".jpeg";
        if (!new File(image_filename).exists())
            image_filename = filenameHelper.path() + File.separator + filename + ".png";

        return image_filename;
    }

    /**
     * Deletes the image, its .effect sidecar and its thumbnail; only the thumbnail's deletion is
     * reported, and the other two deletions are ignored whether or not the files exist.
     */
    public static boolean deleteImageFilename(String image_filename) {
        FilenameHelper filenameHelper = new FilenameHelper(image_filename);
        String thumbnail_filename = filenameHelper.path() + File.separator + filenameHelper.filename() + "_thumb.jpg";

        new File(image_filename).delete();
        new File(image_filename + ".effect").delete();

        return new File(thumbnail_filename).delete();
    }

    /**
     * Starts from a thumbnail path and looks up the image only with a .jpg extension before
     * deleting the image, its sidecar and the thumbnail.
     */
    public static boolean deleteItem(String thumbnail_filename) {
        FilenameHelper filenameHelper = new FilenameHelper(thumbnail_filename);
        String filename = filenameHelper.filename();
        filename = filename.replace("_thumb", "");
        String image_filename = filenameHelper.path() + File.separator + filename + ".jpg";
        new File(image_filename).delete();
        new File(image_filename + ".effect").delete();

        return new File(thumbnail_filename).delete();
    }

    /**
     * The results of the individual deletions are discarded.
     */
    public static void deleteItems(List<String> items) {
        for (String s : items)
            deleteItem(s);
    }

    /**
     * Copies into the files directory under a free name, keeping the source's name. Returns "" on
     * any error.
     */
    public static String copyFile(Context context, String file) {
        // The source path is passed as the name, so its base name and extension carry over; with
        // no extension, the empty mimetype makes the new file png.
        String new_file = AlbumHelper.getOutputFilename(context, file, "");

        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(file);
            out = new FileOutputStream(new_file);

            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // The explicit closes let close errors reach the catch; the finally closes again for
            // the early-exit paths, and closeSilently tolerates null or already-closed streams.
            in.close();

            // write the output file (You have now copied the file)
            out.flush();
            out.close();

        } catch (Exception e) {
            // Any failure, from opening to closing, is logged and makes the result an empty
            // string.
            Log.e("tag", "" + e.getMessage());
            new_file = "";
        } finally {
            Util.closeSilently(in);
            Util.closeSilently(out);
        }

        return new_file;
    }

    /**
     * Same copy as above, but it reads through the ContentResolver so content Uris work; the
     * resolver's mimetype picks jpg or png when the Uri path has no extension.
     */
    public static String copyFile(Context context, Uri sourceFileUri) {
        String file = sourceFileUri.getPath();
        String mimetype = context.getContentResolver().getType(sourceFileUri);
        String new_file = AlbumHelper.getOutputFilename(context, file, mimetype);

        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(sourceFileUri);
            out = new FileOutputStream(new_file);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();

            // write the output file (You have now copied the file)
            out.flush();
            out.close();
        } catch (Exception e) {
            Log.e("tag", "" + e.getMessage());
            new_file = "";
        } finally {
            Util.closeSilently(in);
            Util.closeSilently(out);
        }

        return new_file;
    }

    public static boolean saveEffect(String filename, Params params) {
        // The sidecar is the image path with .effect appended, for example /d/IMG_1.jpg.effect,
        // the same name that both delete helpers remove.
        String effect_filename = filename + ".effect";
        return params.save(effect_filename);
    }

    public static boolean loadEffect(String filename, Params params) {
        String effect_filename = filename + ".effect";
        // The method returns true whatever params.load does.
        params.load(effect_filename);
        return true;
    }

    /**
     * Renders the image with the effect of params into the JPEG dst, through
     * MainActivity.invokeEffect; returns its status, 0 on success.
     */
    public static int renderEffect(Context context, String image, String dst, int quality, Params params) {
        // Filters and Textures are initialised on first use here, so rendering works even if
        // nothing else has initialised them yet.
        if (Filters.getInstance().get() == null)
            Filters.getInstance().init(context);
        if (Textures.getInstance().get() == null)
            Textures.getInstance().init(context);
        // An index of 0 selects no filter, grain or texture, and null is passed instead of a
        // decoded resource.
        Bitmap lookup = params.filterIndex != 0 ? BitmapFactory.decodeResource(context.getResources(), EditFilterView.getFilterId(context, params.filterIndex)) : null;
        Bitmap grain = params.noiseIndex != 0 ? BitmapFactory.decodeResource(context.getResources(), EditNoiseView.mNoiseId[params.noiseIndex]) : null;
        Bitmap texture = params.textureIndex != 0 ? BitmapFactory.decodeResource(context.getResources(), EditTextureView.getTextureId(context, params.textureIndex)) : null;
        // Without a crop rectangle, all four edges are passed as 0.
        RectF crop = params.cropRect != null ? params.cropRect : new RectF();
        // Grain and texture are passed in that order inside one array.
        return MainActivity.invokeEffect(image, dst, quality, crop.left, crop.top, crop.right, crop.bottom,
                params.straightenBaseRotation, params.straightenRotation, params.color, params.tone,
                params.contrast, params.exposure, params.filterIndex, params.filterIntensity, lookup,
                params.fade, params.vignette, params.highlights, params.shadows, params.noiseIntensity,
                params.textureMethod, new Bitmap[]{grain, texture});
    }
}
