/*
 * Renders a captured photo's effects in the background and records them alongside the original
 * file. onPreExecute decodes the filter texture on the UI thread. doInBackground then runs the
 * native preview pipeline into a thumbnail, saves the effect settings and rewrites the original's
 * EXIF. When auto-save is on, it also renders a full-size copy. onPostExecute frees the texture
 * and announces any saved file on the bus and to the media scanner.
 */
package com.pellevan.hypocam.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.pellevan.hypocam.ImageTools;
import com.pellevan.hypocam.MainActivity;
import com.pellevan.hypocam.MyBus;
import com.pellevan.hypocam.album.AlbumHelper;
import com.pellevan.hypocam.edit.EditFilterView;
import com.pellevan.hypocam.edit.Params;

import it.sephiroth.android.library.exif2.ExifInterface;
import it.sephiroth.android.library.exif2.ExifTag;

public class SavingTask extends AsyncTask<Void, Void, String> {
    private final String TAG = "SavingTask";

    private String mOriginalFilename;
    /**
     * Public fields are read in onPreExecute and doInBackground, so the caller must set them
     * before calling execute().
     */
    public String mOutputFolder;
    public boolean mAutoSave;
    public int mQuality;
    private Context mContext;
    public float mContrast;
    public float mExposure;
    public int mColor;
    public int mFilterIndex;
    private Bitmap mFilterBitmap;
    public Location mLocation;
    public int mScreenWidth;
    public int mScreenHeight;

    SavingTask(Activity context,
               String originalFilename) {
        mOriginalFilename = originalFilename;
        mContext = context;
    }

    @Override
    protected void onPreExecute() {
        // Null means no filter texture. It stays null for index 0, or when decoding throws or runs
        // out of memory, and process passes the null on unchanged.
        mFilterBitmap = null;
        if (mFilterIndex != 0) {
            // Index 0 is the empty entry in EditFilterView.getFilterId's ordering, which is why it
            // is skipped.
            int res = EditFilterView.getFilterId(mContext, mFilterIndex);
            try {
                mFilterBitmap = BitmapFactory.decodeResource(mContext.getResources(), res);
            } catch (Exception e) {
            } catch (OutOfMemoryError e) {
            }
        }
    }

    @Override
    protected String doInBackground(Void... voids) {
        return process(mOriginalFilename);
    }

    public String process(String original) {
        String thumb = AlbumHelper.getThumbnailFilename(original);
        // The native pipeline keeps state between calls, so start, effect and finish must run in
        // this order. finish writes its output to the thumbnail path derived from the original.
        MainActivity.invokeProcessStart2(original, mScreenWidth / 2, mScreenHeight);
        MainActivity.invokeProcessEffect(mColor,
                0.0f,
                mContrast,
                mExposure,
                mFilterIndex,
                1.0f,
                mFilterBitmap,
                0.0f,
                0.0f,
                0.0f,
                0.0f,
                0.0f);
        MainActivity.invokeProcessFinish(thumb, 90);

        // Records the settings applied here through AlbumHelper.saveEffect, with intensity fixed
        // at 1.0 as passed to the pipeline above.
        Params params = new Params();
        params.exposure = mExposure;
        params.contrast = mContrast;
        params.color = mColor;
        params.filterIndex = mFilterIndex;
        params.filterIntensity = 1.0f;
        AlbumHelper.saveEffect(original, params);

        try {
            // Replaces the embedded EXIF thumbnail with a 160x160 center crop of the freshly
            // rendered thumbnail. Any exception skips the rest of this block and is only logged;
            // auto-save still runs afterwards.
            ExifInterface exif = new ExifInterface();
            exif.readExif(original, ExifInterface.Options.OPTION_ALL);
            exif.removeCompressedThumbnail();
            Bitmap bmp = ImageTools.loadBitmap(thumb, -1, -1, true);
            Bitmap disp = ImageTools.scaleImage(bmp, 160, 160, ImageView.ScaleType.CENTER_CROP);
            bmp.recycle();
            if (disp != null) {
                exif.setCompressedThumbnail(disp);
            }

            ExifTag software = exif.buildTag(ExifInterface.TAG_SOFTWARE, "Hypocam");
            exif.setTag(software);

            if (mLocation != null) {
                Log.d("PelleVan", "GPS >> " + mLocation.getLatitude() + " " + mLocation.getLongitude());
                exif.addGpsTags(mLocation.getLatitude(), mLocation.getLongitude());
            }

            Log.d("PelleVan", "Artist >>" + exif.getTagStringValue(ExifInterface.TAG_ARTIST));
            exif.writeExif(original);

            disp.recycle();
        } catch (Exception e) {
            Log.d("PelleVan", "Problem");
        }

        // Without auto-save the result is null, so onPostExecute neither posts nor scans. A
        // non-zero status from invokeEffect is treated as failure and also yields null.
        String filename = null;
        if (mAutoSave) {
            filename = AlbumHelper.getOutputFilename(mOutputFolder, "", "");
            int status = MainActivity.invokeEffect(original, filename,
                    mQuality,
                    0.0f,
                    0.0f,
                    0.0f,
                    0.0f,
                    0,
                    0.0f,
                    mColor,
                    0.0f,
                    mContrast,
                    mExposure,
                    mFilterIndex,
                    1.0f,
                    mFilterBitmap,
                    0.0f,
                    0.0f,
                    0.0f,
                    0.0f,
                    0.0f,
                    0.0f,
                    null);
            if (status != 0) {
                filename = null;
            }
        }
        return filename;
    }

    @Override
    protected void onPostExecute(String filename) {
        // onPostExecute runs on the UI thread only after doInBackground returns, so both native
        // calls are done with the filter bitmap by the time it is recycled here.
        if (mFilterBitmap != null) {
            mFilterBitmap.recycle();
        }

        if (filename != null) {
            // Posts the saved filename, prefixed with "@", on the shared bus, then asks the media
            // scanner to index the new file.
            MyBus.getInstance().post("@" + filename);

            // media scan of the new output file
            MediaScannerConnection.scanFile(mContext,
                    new String[]{filename},
                    null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
        }
    }
}
