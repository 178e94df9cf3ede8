/*
 * Static Android bitmap helpers with no shared state. The loaders first run a bounds-only decode
 * to read the image size, pick an integer inSampleSize from the requested size, and then decode
 * the pixels. After that they fix orientation by passing an EXIF code (from the file, or converted
 * from the MediaStore degrees column) to rotateToPortrait. The other helpers draw into new
 * ARGB_8888 bitmaps to scale by ImageView scale-type rules, crop, recolour, round, or make a
 * mutable copy through a memory-mapped temporary file. Where a method takes a recycle flag set to
 * true, the input bitmap is recycled once a new bitmap has been produced, so callers must stop
 * using it.
 */
package com.pellevan.hypocam;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class ImageTools {
    /**
     * EXIF TAG_ORIENTATION codes 1 to 8. getOrientation converts MediaStore degrees to this same
     * scale, so rotateToPortrait can take an orientation from either source.
     */
    public static final int ORI_NORMAL      = 1;
    public static final int ORI_FLIP_HOR    = 2;
    public static final int ORI_ROTATE_180  = 3;
    public static final int ORI_FLIP_VERT   = 4;
    public static final int ORI_TRANSPOSE   = 5;
    public static final int ORI_ROTATE_90   = 6;
    public static final int ORI_TRANSVERSE  = 7;
    public static final int ORI_ROTATE_270  = 8;

    // rotate a bitmap by the given degrees ( recycle original bitmap if recycle is true and rotation succeeded)
    public static Bitmap rotateImage( Bitmap bitmap, int degrees, boolean recycle) {
        // Zero degrees returns the input instance without allocating. If createBitmap fails with
        // OutOfMemoryError or any exception, b stays null and the original bitmap comes back
        // unrecycled. The result alone therefore does not show whether the rotation happened.
        if( degrees != 0) {
            Matrix m = new Matrix();
            m.postRotate( degrees);
            Bitmap b = null;
            try {
                // createBitmap sizes the result to the matrix-mapped bounds, so a 400x300 bitmap
                // rotated by 90 comes back as 300x400. The true argument turns on filtering while
                // transforming.
                b = Bitmap.createBitmap( bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            } catch( OutOfMemoryError ex) {
            } catch( Exception ex) {}
            if( b != null) {
                if( recycle)
                    bitmap.recycle();
                return b;
            }
        }
        return bitmap;
    }

    // get the orientation of a photo
    public static int getOrientation( Context context, Uri photoUri) {
        // file: Uris skip the content resolver and read the EXIF tag directly, so the result is
        // the raw code 1 to 8, or -1 if the file can't be read.
        if( "file".equals( photoUri.getScheme())) {
            return getOrientationFromPath( photoUri.getPath());
        }

        /* it's on the external media. */
        Cursor cursor = null;
        try {
            // Asks only for the MediaStore ORIENTATION column, which holds degrees rather than an
            // EXIF code.
            cursor = context.getContentResolver().query( photoUri,
                    new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
            // No cursor or an empty result yields -1, which callers treat as "no rotation"
            // because they only act on orientation > 0.
            if( cursor == null || !cursor.moveToNext())
                return -1;
            int orientation = cursor.getInt( 0);
            // Converts degrees to EXIF codes; for example, 90 becomes ORI_ROTATE_90 (6). Any other
            // stored value returns -1.
            switch( orientation) {
                case 0: {
                    return ORI_NORMAL;
                }
                case 90: {
                    return ORI_ROTATE_90;
                }
                case 180: {
                    return ORI_ROTATE_180;
                }
                case 270:
                    return ORI_ROTATE_270;
                default:
                    return -1;
            }
        } catch( SQLiteException | IllegalArgumentException ex) {
            // A provider that rejects the Uri or the column yields 0. Like -1, this is not above
            // 0, so the loaders skip rotation.
            return 0;
        } finally  {
            // The finally block also runs after the returns inside the try. Swallowing close
            // errors keeps them from replacing the value already being returned.
            if( cursor != null) {
                try {
                    cursor.close();
                } catch( Throwable ex) {}
            }
        }
    }

    // reload the orientation when the image is scaled version of the original (like in 'small' format)
    public static int getOrientationFromPath( String filepath) {
        try {
            // A readable file with no orientation tag yields ORI_NORMAL (no rotation), while an
            // IOException yields -1.
            ExifInterface exif = new ExifInterface( filepath);
            return exif.getAttributeInt( ExifInterface.TAG_ORIENTATION, ORI_NORMAL);
        } catch( IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    // rotate a photo using EXIF informations ( recycle original bitmap if recycle is true)
    public static Bitmap rotateToPortrait( Bitmap bitmap, int orientation, boolean recycle) {
        Matrix matrix = new Matrix();
        // image_w and image_h are used only as the pivot for setRotate. The output size comes from
        // createBitmap mapping the source bounds through the matrix, so a 4000x3000 bitmap with
        // code 6 comes out 3000x4000.
        int image_w = bitmap.getWidth();
        int image_h = bitmap.getHeight();

        // for 90 and 270 we need to swap width and height! 
        if( orientation == ORI_ROTATE_90 || orientation == ORI_ROTATE_270 || orientation == ORI_TRANSPOSE || orientation == ORI_TRANSVERSE) {
            int tmp = image_w;
            image_w = image_h;
            image_h = tmp;
        }

        switch( orientation) {
            // ORI_NORMAL and any unknown code return the same instance, and it is not recycled
            // even when recycle is true.
            case ORI_NORMAL:
                return bitmap;
            case ORI_FLIP_HOR:
                matrix.preScale( -1, 1);
                break;
            case ORI_FLIP_VERT:
                matrix.preScale( 1, -1);
                break;
            case ORI_ROTATE_90:
                matrix.setRotate( 90, image_w / 2f, image_h / 2f);
                break;
            // setRotate replaces the whole matrix, and preScale is then applied to points first.
            // Pixels are therefore mirrored top to bottom and only then turned 90 degrees
            // clockwise.
            case ORI_TRANSPOSE: { // CW + VERT
                matrix.setRotate( 90, image_w / 2f, image_h / 2f);
                matrix.preScale( 1, -1);
                break;
            }
            case ORI_ROTATE_180:
                matrix.setRotate( 180, image_w / 2f, image_h / 2f);
                break;
            case ORI_ROTATE_270: // CCW
                matrix.setRotate( 270, image_w / 2f, image_h / 2f);
                break;
            case ORI_TRANSVERSE: { // CCW + VERT
                matrix.setRotate( 270, image_w / 2f, image_h / 2f);
                matrix.preScale( 1, -1);
                break;
            }
            default:
                return bitmap;
        }

        // Unlike rotateImage, this call lets OutOfMemoryError and exceptions escape; the loaders
        // catch them and keep the unrotated bitmap. Recycling happens only after createBitmap
        // returns, so the input is still valid when it throws.
        Bitmap result = Bitmap.createBitmap( bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if( recycle)
            bitmap.recycle();
        return result;
    }

    /**
     * Decodes a Uri with the caller's Options, first treating its path as a local file. If opening
     * that file throws, the stream is closed and the content resolver opens the Uri instead.
     * Because the Options object carries inJustDecodeBounds, the same helper serves both the
     * bounds pass and the pixel pass of loadBitmap.
     */
    private static Bitmap decodeFile( Context context, Uri photoUri, BitmapFactory.Options options) throws FileNotFoundException {
        InputStream is = null;
        try {
            // try first the direct path
            File file = new File( photoUri.getPath());

            is = new FileInputStream( file);

            // decodeStream returns null for data it can't decode rather than throwing, so a null
            // result does not trigger the content-resolver fallback.
            return BitmapFactory.decodeStream( is, null, options);
        } catch( Exception e) {
            Util.closeSilently( is);
            is = context.getContentResolver().openInputStream( photoUri);
            return BitmapFactory.decodeStream( is, null, options);
        } finally {
            Util.closeSilently( is);
        }
    }

    // Decodes image and scales it to reduce memory consumption
    /**
     * load an efficient decoded version of the bitmap
     * @param context               application context
     * @param photoUri                   the uri
     * @param reqWidth              required width of the photo
     * @param reqHeight             required height of the photo (if reqHeight < 0 reqWidth is the major size)
     * @return                      decoded bitmap
     */
    public static Bitmap loadBitmap( Context context, Uri photoUri, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth, outHeight and outMimeType without allocating any
        // pixels.
        options.inJustDecodeBounds = true;
        options.inScaled = true;

        options.inJustDecodeBounds = true;

        try {
            // The returned bitmap is ignored here; only the out fields of options are read. If
            // neither source can be opened, the method returns null.
            decodeFile( context, photoUri, options);
        } catch( Exception e) {
            return null;
        }
        final int outW = options.outWidth;
        final int outH = options.outHeight;

        BitmapFactory.Options options2 = new BitmapFactory.Options();
        // With a reqHeight of 0 or more, the image must fit a box. The larger of the two ceiling
        // ratios becomes the sample size, so both sides end up within bounds. Example: 4000x3000
        // into 1024x768 gives ceil(3.906) = 4 for both, so inSampleSize is 4 and the result is
        // about 1000x750.
        if( reqHeight >= 0) {
            int scale = 1;

            if( outW > reqWidth || outH > reqHeight) {
                final int heightScale   = (int)Math.ceil( (float)outH / (float)reqHeight);
                final int widthScale    = (int)Math.ceil( (float)outW / (float)reqWidth);

                if( heightScale > widthScale)
                    scale = heightScale;
                else
                    scale = widthScale;
                options2.inSampleSize = scale;

                Log.d( "PelleVan", "SCALE " + outW + " " + outH + " / " + reqWidth + " " + reqHeight + " => " + options2.inSampleSize);
            }
        } else if( reqWidth > 0) {
            // With a negative reqHeight, reqWidth bounds the longer side. Math.round(0.5f +
            // factor) moves an exact ratio up a step: 3000x2000 with reqWidth 1000 gives factor
            // 3.0 and round(3.5) = 4. A factor of 2.4 gives round(2.9) = 3. If reqWidth is 0 or
            // less, no sampling is applied.
            if( outW > reqWidth || outH > reqWidth) {
                float ratio_horz    = (float)outW / (float)reqWidth;
                float ratio_vert    = (float)outH / (float)reqWidth;

                float factor = ratio_horz > ratio_vert ? ratio_horz : ratio_vert;
                options2.inSampleSize = Math.round( 0.5f + factor);
                Log.d( "pellevan", " >> " + reqWidth + " : " + factor + " " + options2.inSampleSize);
            }
        }

        Log.d( "pellevan", " >> " + reqWidth + " : " + reqHeight  + " : " + options2.inSampleSize);

        // The pixel pass uses fresh Options, so inSampleSize stays at its default of 1 when no
        // downscale was chosen. Setting inScaled to false keeps density scaling from resizing the
        // result.
        options2.inJustDecodeBounds = false;
        options2.inDither = false;
        options2.inScaled = false;
        options2.inPreferredConfig = Bitmap.Config.ARGB_8888;

        Bitmap b = null;
        try {
            // A decode failure or OutOfMemoryError leaves b null, and the method then returns
            // null.
            b = decodeFile( context, photoUri, options2);
        } catch( OutOfMemoryError ex) {
        } catch( Exception ex) {}

        // Read EXIF info to perform correct orientation rotation
        if( b != null) {
            // Only positive codes trigger rotation, and rotateToPortrait recycles b once it
            // succeeds. This return also skips the RGB_565 conversion below, and a thrown error
            // returns b unrotated.
            int orientation = getOrientation( context, photoUri);
            if( orientation > 0) {
                Log.d( "PelleVan", "ORIENT " + orientation);
                try {
                    return rotateToPortrait( b, orientation, true);
                } catch( OutOfMemoryError ex) {
                    return b;
                } catch( Exception ex) {
                    return b;
                }
            }
        }

        // inPreferredConfig is only a preference to the decoder. An RGB_565 result is redrawn onto
        // an ARGB_8888 bitmap and the 565 copy is recycled.
        if( b != null && b.getConfig() == Bitmap.Config.RGB_565) {
            Bitmap b2 = Bitmap.createBitmap( b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas( b2);
            canvas.drawBitmap( b, new Matrix(), null);
            b.recycle();
            return b2;
        }

        return b;
    }

    /**
     * Reads the stream twice: once for bounds, then reset() rewinds it before the pixel pass. The
     * stream must be rewindable this way, as a ByteArrayInputStream is. A failed reset is
     * swallowed, and the second decode then reads from wherever the stream stands. No orientation
     * correction is done on this path.
     */
    public static Bitmap loadBitmap( InputStream is, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = true;
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeStream( is, null, options);
        final int outW = options.outWidth;
        final int outH = options.outHeight;

        // Decode bitmap with inSampleSize set
        boolean ok = (outW <= reqWidth && outH <= reqHeight);

        BitmapFactory.Options options2 = new BitmapFactory.Options();
        if( !ok) {
            // The same box fit as the Uri loader: 3000x1500 into 800x600 gives ceil(3.75) = 4 and
            // ceil(2.5) = 3, so inSampleSize is 4.
            final int heightScale   = (int)Math.ceil( (float)outH / (float)reqHeight);
            final int widthScale    = (int)Math.ceil( (float)outW / (float)reqWidth);
            if( heightScale > widthScale)
                options2.inSampleSize = heightScale;
            else
                options2.inSampleSize = widthScale;
            // Guards against a ratio whose ceiling is 0, which would otherwise be stored as 0.
            if( options2.inSampleSize == 0)
                options2.inSampleSize = 1;
        }
        try {
            is.reset();
        } catch( Exception ex) {}

        options2.inJustDecodeBounds = false;
        options2.inDither = false;
        options2.inScaled = false;
        options2.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = null;
        try {
            // OutOfMemoryError is logged and null is returned; undecodable data also yields null
            // from decodeStream.
            bitmap = BitmapFactory.decodeStream( is, null, options2);
        } catch( OutOfMemoryError ex) {
            Log.d( "pellevan", ex.getMessage());
        }
        return bitmap;
    }

    /**
     * Uses the same box-fit math as the stream loader, but decodes from the path twice, so no
     * rewind is needed. Rotation is optional and reads EXIF from the same path. Only
     * OutOfMemoryError is caught around the pixel decode.
     */
    public static Bitmap loadBitmap( String filepath, int reqWidth, int reqHeight, boolean rotate) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inScaled = true;

        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile( filepath, options);
        final int outW = options.outWidth;
        final int outH = options.outHeight;

        // Decode bitmap with inSampleSize set
        boolean ok = (outW <= reqWidth && outH <= reqHeight);

        BitmapFactory.Options options2 = new BitmapFactory.Options();
        if( !ok) {
            final int heightScale   = (int)Math.ceil( (float)outH / (float)reqHeight);
            final int widthScale    = (int)Math.ceil( (float)outW / (float)reqWidth);
            if( heightScale > widthScale)
                options2.inSampleSize = heightScale;
            else
                options2.inSampleSize = widthScale;
            if( options2.inSampleSize == 0)
                options2.inSampleSize = 1;
        }

        options2.inJustDecodeBounds = false;
        options2.inDither = false;
        options2.inScaled = false;
        options2.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile( filepath, options2);
        } catch( OutOfMemoryError ex) {}

        // Read EXIF info to perform correct orientation rotation
        if( rotate && bitmap != null) {
            int orientation = getOrientationFromPath( filepath);
            if( orientation > 0) {
                Log.d( "PelleVan", "ORIENT " + orientation);
                try {
                    // If rotation throws, bitmap keeps the unrotated decode, because
                    // rotateToPortrait recycles only after it succeeds.
                    bitmap = rotateToPortrait( bitmap, orientation, true);
                } catch( OutOfMemoryError ex) {
                } catch( Exception ex) {}
            }
        }
        return bitmap;
    }

    /**
     * The picture's size as getInfo reports it, with width and height swapped for codes 6 and 8.
     * orientation is whatever getOrientation returned: an EXIF code, or -1 or 0 when unknown.
     */
    public static class Info {
        public int width;
        public int height;
        public int orientation;
    }

    // get the info of a picture
    public static Info getInfo( Context context, Uri photoUri) {
        Info info = new Info();

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inScaled = true;
        options.inJustDecodeBounds = true;

        // A bounds-only decode through the content resolver, which handles both file: and content:
        // Uris. Failing to open the Uri returns null. Undecodable data does not throw; it leaves
        // width and height at -1.
        try( InputStream is = context.getContentResolver().openInputStream( photoUri)) {
            BitmapFactory.decodeStream( is, null, options);
        } catch( Exception e) {
            return null;
        }
        info.width          = options.outWidth;
        info.height         = options.outHeight;
        info.orientation    = getOrientation( context, photoUri);
        // Only codes 6 and 8 swap; codes 5 and 7 keep width and height in stored order.
        if( info.orientation == ORI_ROTATE_90 || info.orientation == ORI_ROTATE_270) {
            int t   = info.width;
            info.width  = info.height;
            info.height = t;
        }
        return info;
    }

    // get the mimetype
    static String getMimeType( Context context, Uri photoUri) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        // outMimeType comes from the bounds pass. The result is an empty string when the Uri can't
        // be opened, and outMimeType is null when the decoder can't identify the data.
        try( InputStream is = context.getContentResolver().openInputStream( photoUri)) {
            BitmapFactory.decodeStream( is, null, options);
        } catch( Exception e) {
            return "";
        }
        return options.outMimeType;
    }

    ////////////////////////////////////////////////////////////////
    // scale image
    ////////////////////////////////////////////////////////////////
    public static Bitmap scaleImage( Bitmap bitmap, int viewW, int viewH, ImageView.ScaleType scale_type) {
        // Builds one matrix for the chosen scale type and draws the source through it into a new
        // viewW x viewH ARGB_8888 bitmap, with filtering and anti-aliasing. The source bitmap is
        // left as is, and a null source returns null.
        Matrix m                = new Matrix();
        RectF imageRect         = new RectF();
        RectF viewRect          = new RectF();
        if( bitmap == null)
            return null;

        m.reset();
        final int imageW    = bitmap.getWidth();
        final int imageH    = bitmap.getHeight();
        int x               = 0;
        int y               = 0;
        switch( scale_type) {
            case CENTER_CROP: {
                float scale;
                float dx = 0;
                float dy = 0;

                // Compares aspect ratios by cross-multiplying. An image wider than the view scales
                // to the view height and gets a negative dx that centres it. Example: 800x400 into
                // 400x400 gives scale 1 and dx -200, so the middle 400 columns show.
                if ( imageW * viewH > viewW * imageH ) {
                    scale = (float) viewH / (float) imageH;
                    dx = (viewW - imageW * scale) * 0.5f;
                } else {
                    scale = (float) viewW / (float) imageW;
                    dy = (viewH - imageH * scale) * 0.5f;
                }
                m.setScale( scale, scale);
                // Adding 0.5 before the int cast rounds positive offsets to the nearest pixel, but
                // pulls negative ones toward zero: -200.0 becomes -199.
                m.postTranslate( (int) (dx + 0.5f), (int) (dy + 0.5f));
                break;
            }
            case CENTER: {
                // Only translates. The image stays at native size and is centred, and an image
                // larger than the view is clipped equally on both sides.
                x = (int) ((viewW - imageW) * 0.5f + 0.5f);
                y = (int) ((viewH - imageH) * 0.5f + 0.5f);
                m.setTranslate( x, y);
                break;
            }
            case CENTER_INSIDE: {
                float scale;
                float dx;
                float dy;

                // Never enlarges the image. When either side is too big, the smaller ratio
                // applies: 1000x500 into 400x400 gives min(0.4, 0.8) = 0.4, which draws 400x200
                // with dy 100.
                if ( imageW <= viewW && imageH <= viewH ) {
                    scale = 1.0f;
                } else {
                    scale = Math.min( (float) viewW / (float) imageW, (float) viewH / (float) imageH);
                }

                dx = (int) ((viewW - imageW * scale) * 0.5f + 0.5f);
                dy = (int) ((viewH - imageH * scale) * 0.5f + 0.5f);
                m.setScale( scale, scale);
                m.postTranslate( dx, dy);
                break;
            }
            // Every other scale type, FIT_CENTER and MATRIX included, stretches to fill the whole
            // view with ScaleToFit.FILL, ignoring aspect ratio.
            default: {
                imageRect.set(0, 0, imageW, imageH );
                viewRect.set( 0, 0, viewW, viewH);
                m.setRectToRect( imageRect, viewRect, Matrix.ScaleToFit.FILL);
                break;
            }
        }

        Bitmap dest = Bitmap.createBitmap( viewW, viewH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas( dest);
        Paint paint = new Paint();
        paint.setFilterBitmap( true );
        paint.setAntiAlias( true );
        canvas.drawBitmap( bitmap, m, paint);
        return dest;
    }

    ////////////////////////////////////////////////////////////////
    // scale image
    ////////////////////////////////////////////////////////////////
    public static Bitmap scaleImage( Context context, Bitmap bitmap, int viewW, int viewH, ImageView.ScaleType scale_type, boolean recycle) {
        // Uses the same matrix math as the other scaleImage, but draws with a null Paint, so no
        // bitmap filtering is applied. When recycle is true, it also recycles the source after
        // drawing.
        Matrix m                = new Matrix();
        RectF imageRect         = new RectF();
        RectF viewRect          = new RectF();
        if( bitmap == null)
            return null;

        m.reset();
        final int imageW    = bitmap.getWidth();
        final int imageH    = bitmap.getHeight();
        int x               = 0;
        int y               = 0;
        switch( scale_type) {
            case CENTER_CROP: {
                float scale;
                float dx = 0;
                float dy = 0;

                if ( imageW * viewH > viewW * imageH ) {
                    scale = (float) viewH / (float) imageH;
                    dx = (viewW - imageW * scale) * 0.5f;
                } else {
                    scale = (float) viewW / (float) imageW;
                    dy = (viewH - imageH * scale) * 0.5f;
                }
                m.setScale( scale, scale);
                m.postTranslate( (int) (dx + 0.5f), (int) (dy + 0.5f));
                break;
            }
            case CENTER: {
                x = (int) ((viewW - imageW) * 0.5f + 0.5f);
                y = (int) ((viewH - imageH) * 0.5f + 0.5f);
                m.setTranslate( x, y);
                break;
            }
            case CENTER_INSIDE: {
                float scale;
                float dx;
                float dy;

                if ( imageW <= viewW && imageH <= viewH ) {
                    scale = 1.0f;
                } else {
                    scale = Math.min( (float) viewW / (float) imageW, (float) viewH / (float) imageH);
                }

                dx = (int) ((viewW - imageW * scale) * 0.5f + 0.5f);
                dy = (int) ((viewH - imageH * scale) * 0.5f + 0.5f);
                m.setScale( scale, scale);
                m.postTranslate( dx, dy);
                break;
            }
            default: {
                imageRect.set(0, 0, imageW, imageH );
                viewRect.set( 0, 0, viewW, viewH);
                m.setRectToRect( imageRect, viewRect, Matrix.ScaleToFit.FILL);
                break;
            }
        }

        Bitmap dest = Bitmap.createBitmap( viewW, viewH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas( dest);
        canvas.drawBitmap( bitmap, m, null);
        if( recycle)
            bitmap.recycle();
        return dest;
    }

    ////////////////////////////////////////////////////////////////
    // crop a bitmap
    ////////////////////////////////////////////////////////////////
    public static Bitmap cropImage( Bitmap bitmap, RectF crop_rect, boolean recycle) {
        Matrix m = new Matrix();

        m.reset();
        // crop_rect is given as fractions of the bitmap size. On a 1000x800 bitmap, (0.1, 0.25,
        // 0.6, 0.75) gives dx 100, dy 200, w 500 and h 400. A full-frame rectangle returns the
        // same instance.
        int w = (int)(crop_rect.width() * bitmap.getWidth());
        int h = (int)(crop_rect.height() * bitmap.getHeight());
        int dx = (int)(crop_rect.left * bitmap.getWidth());
        int dy = (int)(crop_rect.top * bitmap.getHeight());

        // same size don't crop
        if( dx == 0 && dy == 0 && w == bitmap.getWidth() && h == bitmap.getHeight())
            return bitmap;

        m.postTranslate( -dx, -dy);

        Bitmap b = null;
        try {
            // createBitmap throws when the region is empty or falls outside the source. That error
            // is logged, and the original comes back unrecycled.
            b = Bitmap.createBitmap( bitmap, dx, dy, w, h);
        } catch( OutOfMemoryError ex) {
        } catch( Exception ex) {
            Log.d( "PelleVan", ex.getMessage());
        }
        if( recycle && b != null)
            bitmap.recycle();
        return b == null ? bitmap : b;
    }

    public static Bitmap cropImage2( Bitmap bitmap, Rect crop_rect, boolean recycle) {
        // Clamps the caller's Rect in place, so the caller sees the changes. right and bottom are
        // limited to width-1 and height-1, and since Rect edges are exclusive, a 100x100 bitmap
        // with (0,0,100,100) becomes (0,0,99,99), a 99x99 region.
        if( crop_rect.left < 0)
            crop_rect.left = 0;
        if( crop_rect.top < 0)
            crop_rect.top = 0;
        if( crop_rect.right >= bitmap.getWidth())
            crop_rect.right = bitmap.getWidth() - 1;
        if( crop_rect.bottom >= bitmap.getHeight())
            crop_rect.bottom = bitmap.getHeight() - 1;
        Matrix m = new Matrix();

        m.reset();
        int w = crop_rect.width();
        int h = crop_rect.height();
        int dx = crop_rect.left;
        int dy = crop_rect.top;

        // same size don't crop
        if( dx == 0 && dy == 0 && w == bitmap.getWidth() && h == bitmap.getHeight())
            return null;

        m.postTranslate( -dx, -dy);

        Bitmap b = null;
        try {
            b = Bitmap.createBitmap( bitmap, dx, dy, w, h);
        } catch( OutOfMemoryError ex) {
        } catch( Exception ex) {
            Log.d( "PelleVan", ex.getMessage());
        }
        // The source is recycled only when a new bitmap was made. On failure the original is
        // returned.
        if( b != null) {
            if( recycle)
                bitmap.recycle();
            return b;
        }
        return bitmap;
    }

    public static Bitmap cropImage( Context context, Bitmap bitmap, RectF crop_rect, boolean recycle) {
        // Draws the source shifted by (-dx, -dy) onto a new w x h ARGB_8888 bitmap. Any part of
        // the rectangle outside the source stays transparent instead of failing. A zero width or
        // height makes createBitmap throw, so the original is returned. The source is never
        // recycled here.
        Matrix m = new Matrix();

        m.reset();
        int w = (int)(crop_rect.width() * bitmap.getWidth());
        int h = (int)(crop_rect.height() * bitmap.getHeight());
        int dx = (int)(crop_rect.left * bitmap.getWidth());
        int dy = (int)(crop_rect.top * bitmap.getHeight());

        m.postTranslate( -dx, -dy);

        Bitmap b = null;
        try {
            b = Bitmap.createBitmap( w, h, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas( b);
            c.drawBitmap( bitmap, m, null);
        } catch( OutOfMemoryError ex) {
        } catch( Exception ex) {}

        return b != null ? b : bitmap;
    }

    ////////////////////////////////////////////////////////////////
    // color management
    ////////////////////////////////////////////////////////////////
    public static Bitmap toGrayscale( Bitmap bmpOriginal) {
        int width, height;
        // A ColorMatrix with saturation 0 turns each pixel into a weighted gray and leaves alpha
        // as is. The source is not changed.
        height  = bmpOriginal.getHeight();
        width   = bmpOriginal.getWidth();

        Bitmap bmpGrayscale     = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888);
        Canvas c                = new Canvas( bmpGrayscale);
        Paint paint             = new Paint();
        ColorMatrix cm          = new ColorMatrix();
        cm.setSaturation( 0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter( cm);
        paint.setColorFilter( f);
        c.drawBitmap( bmpOriginal, 0, 0, paint);
        return bmpGrayscale;
    }

    public static Bitmap toSepia( Bitmap bmpOriginal, float depth) {
        int width, height;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();

        Bitmap bmpSepia         = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888);
        Canvas c                = new Canvas( bmpSepia);
        Paint paint             = new Paint();
        ColorMatrix matrixB     = new ColorMatrix();
        // applying scales for RGBA values
        matrixB.setScale( 1f, .95f * depth, .82f * depth, 1.0f * depth);

        ColorMatrixColorFilter f = new ColorMatrixColorFilter( matrixB);
        paint.setColorFilter( f);

        c.drawBitmap( bmpOriginal, 0, 0, paint);
        return bmpSepia;
    }

    ////////////////////////////////////////////////////////////////
    // convert a bitmap to a mutable bitmap
    ////////////////////////////////////////////////////////////////
    public static Bitmap convertToMutable( Bitmap bmp) {
        // Copies the pixels out to a file in the external storage root and back into a new bitmap
        // of the same config. createBitmap(width, height, config) gives a mutable bitmap. The
        // source is recycled partway through, so callers must use only the returned bitmap. An
        // IOException before the recycle returns the original.
        Bitmap the_bmp  = bmp;
        // Temporary file to hold the pixels of the immutable bitmap 'the_bmp'
        File file       = new File( Environment.getExternalStorageDirectory() + File.separator + "temp.tmp");
        RandomAccessFile randomAccessFile   = null;
        try {
            // Open it using RandomAccessFile (allows both writing and reading)
            randomAccessFile                    = new RandomAccessFile( file, "rw");
            int width                           = the_bmp.getWidth();
            int height                          = the_bmp.getHeight();
            Bitmap.Config type                  = the_bmp.getConfig();
            FileChannel channel                 = randomAccessFile.getChannel();
            // The mapped region holds exactly rowBytes x height bytes, which is the amount
            // copyPixelsToBuffer writes. For example, a 100x50 ARGB_8888 bitmap needs 400 x 50 =
            // 20000 bytes.
            MappedByteBuffer map                = channel.map( FileChannel.MapMode.READ_WRITE, 0, the_bmp.getRowBytes() * height);
            // Copy pixels from 'the_bmp' to the MappedByteBuffer 'map'
            the_bmp.copyPixelsToBuffer( map);
            // Recycle the source bitmap, this will be no longer used
            the_bmp.recycle();
            // Create (make available) the mutable bitmap
            System.gc(); // But to be sure, *suggest* to collect the recycled bitmap
            the_bmp = Bitmap.createBitmap( width, height, type);
            // Restore pixels
            map.position( 0);
            // Copy pixels from map to bitmap
            the_bmp.copyPixelsFromBuffer( map);
            // Close the FileChannel, this will free the locked buffer if needed
            channel.close();
            // Close the randomAccessFile
            randomAccessFile.close();
            // Dispose TempFile
            file.delete();
        } catch( FileNotFoundException e) {
            e.printStackTrace();
        } catch( IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the file closes its channel too
            Util.closeSilently( randomAccessFile);
            // Deleting again in finally removes the temp file when an earlier step threw. A second
            // delete of a file already gone just returns false.
            file.delete();
        }
        return the_bmp;
    }

    ////////////////////////////////////////////////////////////////
    // create a rounded bitmap
    ////////////////////////////////////////////////////////////////
    public static Bitmap getRoundedCornerBitmap( Bitmap bitmap, int pixels) {
        Bitmap output = Bitmap.createBitmap( bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas( output);

        // Only the alpha of this opaque mask colour matters, since SRC_IN replaces its colour with
        // the bitmap's pixels.
        final int color         = 0xff424242;
        final Paint paint       = new Paint();
        final Rect rect         = new Rect( 0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF       = new RectF( rect);
        final float roundPx     = pixels;

        paint.setAntiAlias( true);
        canvas.drawARGB( 0, 0, 0, 0);
        paint.setColor( color);
        // The rounded rectangle acts as a mask, with pixels as the corner radius. SRC_IN then
        // keeps bitmap pixels only where the mask was drawn, leaving the corners transparent.
        canvas.drawRoundRect( rectF, roundPx, roundPx, paint);

        paint.setXfermode( new PorterDuffXfermode( PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap( bitmap, rect, rect, paint);
        return output;
    }

    ////////////////////////////////////////////////////////////////
    // create a rounded border bitmap
    ////////////////////////////////////////////////////////////////
    public static Bitmap getRoundedBitmap( Bitmap bitmap, int strokeWidth, final int strokeColour) {
        Bitmap output = Bitmap.createBitmap( bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas( output);

        final Paint paint           = new Paint();
        final Paint outerEdgePaint  = new Paint();
        final Rect rect             = new Rect( 0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF           = new RectF( rect);

        paint.setAntiAlias( true);
        canvas.drawARGB( 0, 0, 0, 0);
        outerEdgePaint.setColor( strokeColour);
        outerEdgePaint.setStyle( Paint.Style.STROKE);
        outerEdgePaint.setStrokeWidth( strokeWidth);
        outerEdgePaint.setAntiAlias( true);

        // The mask is a circle with the default opaque paint colour and radius width/2, whatever
        // the height. On a 200x100 bitmap the 100-pixel radius reaches past the top and bottom, so
        // only the left and right edges are cut.
        canvas.drawCircle( output.getWidth() / 2, output.getHeight() / 2, bitmap.getWidth() / 2, paint);
        paint.setXfermode( new PorterDuffXfermode( PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap( bitmap, rect, rect, paint);
        // A stroke is centred on its path, so shrinking the radius by half the stroke width keeps
        // the border inside the circle. strokeWidth 10 on a 200-wide bitmap gives radius 95,
        // spanning 90 to 100. outerEdgePaint has no xfermode, so the ring is drawn normally over
        // the clipped image.
        canvas.drawCircle( output.getWidth() / 2, output.getHeight() / 2, bitmap.getWidth() / 2 - strokeWidth / 2, outerEdgePaint);
        return output;
    }
}
