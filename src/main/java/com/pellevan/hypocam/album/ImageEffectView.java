/*
 * Loads one image into the GPU view and renders it through a filter group rebuilt from mParams.
 * loadImage decodes the bitmap bounded by the screen size, fills mParams from the image's stored
 * effect via AlbumHelper.loadEffect, and then rebuilds the group. createFilters makes new filter
 * objects, and updateFilters pushes the current parameter values into them and requests a render.
 * The constructors build the chain once, so the filter fields are never null when updateFilters
 * runs.
 */
package com.pellevan.hypocam.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.pellevan.hypocam.ImageTools;
import com.pellevan.hypocam.MainActivity;
import com.pellevan.hypocam.edit.EditFilterView;
import com.pellevan.hypocam.edit.EditNoiseView;
import com.pellevan.hypocam.edit.Params;
import com.pellevan.hypocam.gpu.MyGPUAdjustFilter;
import com.pellevan.hypocam.gpu.MyGPUBlendFilter;
import com.pellevan.hypocam.gpu.MyGPUImageGrayscaleFilter;
import com.pellevan.hypocam.gpu.MyGPUVignetteFilter;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * GPU preview of an image with the edit chain: optional lookup filter, tint, adjust, vignette and
 * optional grain.
 */
public class ImageEffectView extends GPUImageView {

    /**
     * Filled by AlbumHelper.loadEffect for each loaded image and read whenever the filters are
     * built or updated.
     */
    private Params mParams = new Params();
    private MyGPUAdjustFilter mAdjustFilter;
    private GPUImageLookupFilter mLookupFilter;
    private MyGPUImageGrayscaleFilter mGreyscaleFilter;
    private MyGPUBlendFilter mGrainFilter;
    private MyGPUVignetteFilter mVignetteFilter;

    public ImageEffectView(Context context) {
        super(context);
        initGPU();
    }

    ImageEffectView(Context context, final AttributeSet attrs) {
        super(context, attrs);
        initGPU();
    }

    /**
     * The lookup and grain filters get values even when they were left out of the group. The first
     * adjust argument is always 0.
     */
    private void updateFilters() {
        mLookupFilter.setIntensity(mParams.filterIntensity);
        mGreyscaleFilter.setColor(mParams.color);
        mAdjustFilter.setAdjust(0f,mParams.contrast,mParams.exposure);
        mAdjustFilter.setFade(mParams.fade);
        mAdjustFilter.setHighlightsShadows(mParams.highlights, mParams.shadows);
        mAdjustFilter.setTone(mParams.tone);
        mVignetteFilter.setVignetteIntensity(mParams.vignette);
        mGrainFilter.setOpacity(mParams.noiseIntensity);
        requestRender();
    }

    private void updateColorFilter() {
        createFilters();
    }

    /**
     * The previous lookup bitmap is recycled before a new lookup filter replaces it.
     */
    private void createFilters() {

        if (mLookupFilter != null) {
            mLookupFilter.recycleBitmap();
        }
        // create our composed filter
        GPUImageFilterGroup grp = new GPUImageFilterGroup();

        // create all filters
        mLookupFilter = new GPUImageLookupFilter();
        mLookupFilter.setIntensity(mParams.filterIntensity);
        int filter = mParams.filterIndex;
        // Filter index 0 means no lookup filter is added to the chain.
        if (filter != 0) {
            mLookupFilter.setBitmap(BitmapFactory.decodeResource(getResources(), EditFilterView.getFilterId(getContext(), filter)));
            grp.addFilter(mLookupFilter);
        }
        // create tint effect using mGreyscaleFilter
        mGreyscaleFilter = new MyGPUImageGrayscaleFilter();
        grp.addFilter(mGreyscaleFilter);

        // apply brightness+contrast+shadow+fade
        mAdjustFilter = new MyGPUAdjustFilter();
        grp.addFilter(mAdjustFilter);

        mVignetteFilter = new MyGPUVignetteFilter();
        // Vignette geometry is fixed and centered; only its intensity comes from mParams.
        mVignetteFilter.setVignetteCenter(new PointF(0.5f,0.5f));
        mVignetteFilter.setVignetteStart(0.3f);
        mVignetteFilter.setVignetteEnd(0.75f);
        grp.addFilter(mVignetteFilter);

        mGrainFilter = new MyGPUBlendFilter();
        // Grain is added only for a non-zero noise index and a bitmap that decoded; any decode
        // failure, out of memory included, leaves it out.
        if (mParams.noiseIndex != 0) {
            Bitmap noise = null;
            try {
                noise = BitmapFactory.decodeResource(getResources(), EditNoiseView.mNoiseId[mParams.noiseIndex]);
            } catch (Exception e) {
            } catch (OutOfMemoryError e) {
            }
            if (noise != null) {
                mGrainFilter.setBitmap(noise);
                mGrainFilter.setOpacity(mParams.noiseIntensity);
                grp.addFilter(mGrainFilter);
            }
        }

        // set the filter chain as the filter for the image view
        setFilter(grp);
        // Applies all current parameter values to the newly built filters.
        updateFilters();
    }

    public void loadImage(String filename) {

        if (filename == null) return;

        // Bounds both dimensions by the longer screen side, so an image fits in either
        // orientation.
        int maxSize = Math.max(getContext().getResources().getDisplayMetrics().widthPixels, getContext().getResources().getDisplayMetrics().heightPixels);

        Log.d("Xn","#### => "+getContext().getResources().getDisplayMetrics().widthPixels+"x"+getContext().getResources().getDisplayMetrics().heightPixels);

        Bitmap bmp = ImageTools.loadBitmap(getContext(), Uri.fromFile(new File(filename)), maxSize, maxSize);
        if (bmp == null) {
            // The fallback loader gets the screen width and height separately.
            bmp = MainActivity.invokeLoad(filename, getContext().getResources().getDisplayMetrics().widthPixels,getContext().getResources().getDisplayMetrics().heightPixels);
        }

        if (bmp != null) {
            Log.d("Xn", "#### Loaded: " + filename + " : " + bmp.getWidth() + " x " + bmp.getHeight() +" | "+maxSize);

            // The effect is loaded before the filter chain is rebuilt, so the new chain uses this
            // image's settings.
            AlbumHelper.loadEffect(filename, mParams);
            // The ratio is width over height; a 4000 x 3000 bitmap gives 1.333.
            setRatio((float) bmp.getWidth() / (float) bmp.getHeight());

            setImage(bmp);
            updateColorFilter();
        } else {
            // Hidden when neither loader produced a bitmap.
            setVisibility(View.GONE);
        }
    }

    private void initGPU() {
        // CENTER_INSIDE shows the whole image on a black background.
        setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        setBackgroundColor(0f, 0f, 0f);

        createFilters();
    }
}
