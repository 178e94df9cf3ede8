/*
 * Edits one photo without changing the file. The Params of the edit are read from the album for
 * that photo, then changed by the filter strip and by one tool panel at a time. The strip and most
 * panel changes queue a render of a screen-sized copy of the photo on a single background thread,
 * and only the newest render is shown. Opening a panel snapshots the Params, so cancel can restore
 * them and close always renders once. Save, delete and close all end by calling the settings
 * listener.
 */
package com.pellevan.hypocam.edit;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pellevan.hypocam.ImageTools;
import com.pellevan.hypocam.MainActivity;
import com.pellevan.hypocam.MyFragment;
import com.pellevan.hypocam.R;
import com.pellevan.hypocam.album.AlbumHelper;
import com.pellevan.hypocam.store.StoreFragment;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The editor of one photo: the tools and filter strips, the panel of the chosen tool, and the
 * photo as the pipeline renders it with the edit's Params. Nothing touches the photo itself:
 * save keeps the Params beside it and renders its thumbnail again.
 */
public class EditFragment extends MyFragment {
    /**
     * Called at the end of save, delete and close.
     */
    public interface OnSettingsListener {
        void onSettingsDone();
    }

    /**
     * Writes one slider value into the matching Params field, so one slider panel serves every
     * single-number tool.
     */
    private interface ValueSetter {
        void set(Params params, float value);
    }

    @BindView(R.id.process_list) EditProcessView mProcessList;
    @BindView(R.id.filter_list) EditFilterView mFilterList;
    @BindView(R.id.orgView) ImageView mOrgView;
    @BindView(R.id.adjustment) FrameLayout mAdjustmentContainer;

    private String mFilename;
    /**
     * The live Params. Panels write into them directly, and render works on a copy.
     */
    private Params mParams = new Params();
    /** The Params when the open panel was opened; cancel goes back to them. */
    private Params mPanelStart;
    private View mPanel;
    private OnSettingsListener mListener;
    /** The photo at screen size, the source of the preview and the thumbnail. */
    private File mSource;
    /**
     * A single thread, so renders run one at a time in the order they were asked for.
     */
    private final ExecutorService mRenderer = Executors.newSingleThreadExecutor();
    /**
     * Numbers the render requests; a queued task, or its finished bitmap, is dropped once a newer
     * request exists. It is volatile because the UI thread increments it while the render thread
     * reads it.
     */
    private volatile int mRenderCount = 0;

    // A pack taken in the store shows up in the filter strip.
    private final SharedPreferences.OnSharedPreferenceChangeListener mPackListener = (prefs, key) -> {
        // A null key is skipped. Keys starting with pack_ rebuild the strip, then the edit's
        // filter is selected again after the rebuild.
        if (key != null && key.startsWith("pack_")) {
            mFilterList.update();
            mFilterList.setCurrentIndex(mParams.filterIndex);
        }
    };

    public static EditFragment newInstance() {
        return new EditFragment();
    }

    /**
     * The photo to edit; it may come before the view exists.
     */
    public void load(String filename) {
        // If the view doesn't exist yet, onViewCreated calls loadImage once it does.
        mFilename = filename;
        if (getView() != null)
            loadImage();
    }

    public void setOnSettingsListener(OnSettingsListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        mProcessList.setOnProcessListener(this::openProcess);
        mFilterList.setOnFilterListener(new EditFilterView.OnFilterListener() {
            @Override
            public void onFilterChanged(int index, boolean setting) {
                // The setting flag opens a slider for the current filter's intensity, from 0 to 1
                // with default 1; otherwise the tapped filter is applied and rendered at once.
                if (setting) {
                    openValue(mFilterList.getCurrentFilterLabel(), mParams.filterIntensity, 0, 1, 1, (p, v) -> p.filterIntensity = v);
                } else {
                    mParams.filterIndex = index;
                    render();
                }
            }

            @Override
            public void onFilterStore() {
                // Adds the store over this editor in the activity's container; packs taken there
                // reach the strip through mPackListener.
                requireFragmentManager().beginTransaction().add(R.id.container, StoreFragment.newInstance()).commit();
            }
        });
        // Registered here and unregistered in onDestroyView, because the listener touches
        // mFilterList, which exists only while the view does.
        PreferenceManager.getDefaultSharedPreferences(getContext()).registerOnSharedPreferenceChangeListener(mPackListener);
        loadImage();
    }

    @Override
    public void onDestroyView() {
        // Must pair with the registration in onViewCreated, or a later pack change would reach a
        // strip whose view is gone.
        PreferenceManager.getDefaultSharedPreferences(getContext()).unregisterOnSharedPreferenceChangeListener(mPackListener);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // shutdownNow ends the render thread for good and interrupts any render in progress;
        // render can't be used after this.
        mRenderer.shutdownNow();
        super.onDestroy();
    }

    private void loadImage() {
        // Nothing happens until load has given a file name.
        if (mFilename == null)
            return;
        // Reads the edit stored for this photo into mParams, and the strip then follows its
        // filter.
        AlbumHelper.loadEffect(mFilename, mParams);
        mFilterList.setCurrentIndex(mParams.filterIndex);
        int width = getResources().getDisplayMetrics().widthPixels, height = getResources().getDisplayMetrics().heightPixels;
        // The photo is loaded at about screen size, and every later render works on this smaller
        // copy.
        Bitmap bmp = ImageTools.loadBitmap(mFilename, width, height, true);
        // One fixed cache file, overwritten for each photo opened.
        mSource = new File(requireContext().getCacheDir(), "edit_source.jpg");
        // If decoding or writing fails, no render runs and the view keeps what it showed before.
        if (bmp == null || !MainActivity.writeJpeg(bmp, mSource.getPath(), 95))
            return;
        render();
    }

    /**
     * The source rendered with params, or null when it can't be.
     */
    private Bitmap renderNow(Context context, Params params, String name) {
        // Each caller passes its own name so the preview, crop, straighten and thumbnail renders
        // don't overwrite each other's output.
        File out = new File(context.getCacheDir(), name);
        // renderEffect returns 0 on success; any other result, or no source yet, gives null.
        if (mSource == null || AlbumHelper.renderEffect(context, mSource.getPath(), out.getPath(), 95, params) != 0)
            return null;
        return BitmapFactory.decodeFile(out.getPath());
    }

    /**
     * Shows the photo with the current Params, rendered off the UI thread; only the latest
     * render reaches the screen.
     */
    private void render() {
        // Numbers this request. Example: for requests 1, 2 and 3 in quick succession, tasks 1 and
        // 2 that haven't started see mRenderCount 3 and return at once; one already running has
        // its bitmap dropped on the UI thread.
        final int count = ++mRenderCount;
        // A copy, so edits made on the UI thread during the render can't change the Params it
        // reads.
        final Params params = copy(mParams);
        // The application context stays valid for the task even if the fragment leaves its
        // activity.
        final Context context = requireContext().getApplicationContext();
        mRenderer.execute(() -> {
            if (count != mRenderCount)
                return;
            Bitmap bmp = renderNow(context, params, "edit_preview.jpg");
            // post hands the bitmap to the UI thread, where the count is checked again in case a
            // newer request arrived during the render.
            mOrgView.post(() -> {
                if (count == mRenderCount && bmp != null)
                    mOrgView.setImageBitmap(bmp);
            });
        });
    }

    /**
     * Copies every field. cropRect gets its own RectF so the snapshot and the live Params don't
     * share one rectangle. A field added to Params but not here would be lost on panel cancel and
     * in renders.
     */
    private static Params copy(Params p) {
        Params c = new Params();
        c.filterIndex = p.filterIndex;
        c.filterIntensity = p.filterIntensity;
        c.exposure = p.exposure;
        c.contrast = p.contrast;
        c.tone = p.tone;
        c.fade = p.fade;
        c.vignette = p.vignette;
        c.highlights = p.highlights;
        c.shadows = p.shadows;
        c.color = p.color;
        c.noiseIndex = p.noiseIndex;
        c.noiseIntensity = p.noiseIntensity;
        c.textureIndex = p.textureIndex;
        c.textureMethod = p.textureMethod;
        c.cropIndex = p.cropIndex;
        c.cropRect = p.cropRect == null ? null : new RectF(p.cropRect);
        c.straightenBaseRotation = p.straightenBaseRotation;
        c.straightenRotation = p.straightenRotation;
        return c;
    }

    ///////////////////////////////////////////////////////////////////////////////// panels

    private void openPanel(View panel) {
        // This snapshot is what cancel restores.
        mPanelStart = copy(mParams);
        mPanel = panel;
        mAdjustmentContainer.addView(panel);
        mAdjustmentContainer.setVisibility(View.VISIBLE);
        mAdjustmentContainer.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.edit_panel_in));
    }

    /**
     * OK keeps what the panel set; cancel goes back to the Params it opened with.
     */
    private void closePanel(boolean keep) {
        // Cancel swaps in the snapshot. Either way the strip is reselected and a render runs,
        // because crop and straighten change the Params without rendering.
        if (!keep)
            mParams = mPanelStart;
        mAdjustmentContainer.removeView(mPanel);
        mAdjustmentContainer.setVisibility(View.GONE);
        mPanel = null;
        mFilterList.setCurrentIndex(mParams.filterIndex);
        render();
    }

    /**
     * Back first closes the grain's intensity, then cancels an open panel.
     */
    @Override
    public boolean onBackPressed() {
        // Without an open panel, false tells the caller back wasn't handled here.
        if (mPanel == null)
            return false;
        // The grain panel gets the press first, and true from it means it used the press itself.
        if (mPanel instanceof ProcessNoise && ((ProcessNoise) mPanel).onBackPressed())
            return true;
        // Back clicks the panel's own cancel button, so it takes the same path as tapping that
        // button.
        View cancel = mPanel.findViewById(R.id.cancel);
        cancel.performClick();
        return true;
    }

    private void openProcess(int process) {
        // Only one panel at a time; taps on the tool strip while one is open are ignored.
        if (mPanel != null)
            return;
        switch (process) {
            case EditProcessView.PROCESS_EXPOSURE:
                // After the label come the current value, minimum, maximum, default and the field
                // to write; for example, exposure runs from -2 to 2 with default 0.
                openValue("EXPOSURE", mParams.exposure, -2, 2, 0, (p, v) -> p.exposure = v);
                break;
            case EditProcessView.PROCESS_CONTRAST:
                openValue("CONTRAST", mParams.contrast, 0.5f, 2, 1, (p, v) -> p.contrast = v);
                break;
            case EditProcessView.PROCESS_FADE:
                openValue("FADE", mParams.fade, 0, 1, 0, (p, v) -> p.fade = v);
                break;
            case EditProcessView.PROCESS_VIGNETTE:
                openValue("VIGNETTE", mParams.vignette, 0, 1, 0, (p, v) -> p.vignette = v);
                break;
            case EditProcessView.PROCESS_HIGHLIGHTS:
                openValue("HIGHLIGHTS", mParams.highlights, -1, 1, 0, (p, v) -> p.highlights = v);
                break;
            case EditProcessView.PROCESS_SHADOWS:
                openValue("SHADOWS", mParams.shadows, -1, 1, 0, (p, v) -> p.shadows = v);
                break;
            case EditProcessView.PROCESS_TONE:
                openValue("TONE", mParams.tone, -1, 1, 0, (p, v) -> p.tone = v);
                break;
            case EditProcessView.PROCESS_CROP:
                openCrop();
                break;
            case EditProcessView.PROCESS_ROTATE:
                openRotate();
                break;
            case EditProcessView.PROCESS_COLOR:
                openColor();
                break;
            case EditProcessView.PROCESS_NOISE:
                openNoise();
                break;
            case EditProcessView.PROCESS_TEXTURE:
                openTexture();
                break;
        }
    }

    private void openValue(String label, float value, float min, float max, float defaultValue, ValueSetter setter) {
        ProcessValue panel = new ProcessValue(getContext());
        // openPanel runs first, so the snapshot is taken before the slider can change anything.
        openPanel(panel);
        panel.setLabel(label);
        panel.setValue(value, min, max, defaultValue);
        panel.setOnProcessPanelListener(new ProcessValue.OnProcessPanelListener() {
            @Override
            public void onAccepted() {
                closePanel(true);
            }

            @Override
            public void onCanceled() {
                closePanel(false);
            }

            @Override
            public void onValueChanged(float progress) {
                // Each move writes straight into the live Params and renders; only cancel undoes
                // it.
                setter.set(mParams, progress);
                render();
            }
        });
    }

    /**
     * The crop is chosen on the turned photo, so its fractions are those of the turned photo.
     */
    private void openCrop() {
        // The crop view shows the photo with every edit except the crop, so the whole turned image
        // is there to choose from.
        Params turned = copy(mParams);
        turned.cropRect = null;
        // This render runs on the UI thread, and the panel doesn't open if it fails.
        Bitmap bmp = renderNow(requireContext(), turned, "edit_crop.jpg");
        if (bmp == null)
            return;
        ProcessCrop panel = new ProcessCrop(getContext());
        openPanel(panel);
        panel.setLabel("CROP");
        panel.setValue(mParams.cropIndex);
        panel.setView(getView().findViewById(R.id.crop_view), bmp);
        panel.setOnProcessPanelListener(new ProcessCrop.OnProcessPanelListener() {
            @Override
            public void onCropValueChanged(RectF crop) {
                // A null crop keeps the previous one.
                if (crop != null) {
                    // No render here; the preview updates when closePanel runs.
                    mParams.cropRect = crop;
                    mParams.cropIndex = panel.getValue();
                }
            }

            @Override
            public void onAccepted() {
                closePanel(true);
            }

            @Override
            public void onCanceled() {
                closePanel(false);
            }
        });
    }

    /**
     * The straighten view turns the unturned photo itself, as the pipeline will.
     */
    private void openRotate() {
        // Renders without crop or turn, then the panel gets the current turn and crop to show over
        // it.
        Params flat = copy(mParams);
        flat.cropRect = null;
        flat.straightenBaseRotation = 0;
        flat.straightenRotation = 0;
        Bitmap bmp = renderNow(requireContext(), flat, "edit_rotate.jpg");
        if (bmp == null)
            return;
        ProcessRotate panel = new ProcessRotate(getContext());
        openPanel(panel);
        panel.setLabel("STRAIGHTEN");
        panel.setView(getView().findViewById(R.id.straighten_view), getView().findViewById(R.id.grid_view), bmp, mParams.cropRect);
        panel.setValue(mParams.straightenBaseRotation, mParams.straightenRotation);
        panel.setOnProcessPanelListener(new ProcessRotate.OnProcessPanelListener() {
            @Override
            public void onRotateValueChanged(int baseAngle, float angle) {
                // Only stored; the turned result is rendered by closePanel.
                mParams.straightenBaseRotation = baseAngle;
                mParams.straightenRotation = angle;
            }

            @Override
            public void onAccepted() {
                closePanel(true);
            }

            @Override
            public void onCanceled() {
                closePanel(false);
            }
        });
    }

    private void openColor() {
        ProcessColor panel = new ProcessColor(getContext());
        openPanel(panel);
        panel.setLabel("COLOR FILTER");
        panel.setValue(mParams.color);
        panel.setOnProcessPanelListener(new ProcessColor.OnProcessPanelListener() {
            @Override
            public void onValueChanged(float v) {
                // The slider's float is truncated to an int colour index.
                mParams.color = (int) v;
                render();
            }

            @Override
            public void onAccepted() {
                closePanel(true);
            }

            @Override
            public void onCanceled() {
                closePanel(false);
            }
        });
    }

    /**
     * The panel reports either a grain or its intensity, so both are read back from it.
     */
    private void openNoise() {
        ProcessNoise panel = new ProcessNoise(getContext());
        openPanel(panel);
        panel.setLabel("GRAIN");
        panel.setValue(mParams.noiseIndex, mParams.noiseIntensity);
        panel.setOnProcessPanelListener(new ProcessNoise.OnProcessPanelListener() {
            @Override
            public void onValueChanged(float v) {
                // Both values are read back from the panel whichever one moved, because v alone
                // doesn't say which.
                mParams.noiseIndex = panel.getValue();
                mParams.noiseIntensity = panel.getIntensity();
                render();
            }

            @Override
            public void onAccepted() {
                // Read again on OK so the Params match what the panel holds when it closes.
                mParams.noiseIndex = panel.getValue();
                mParams.noiseIntensity = panel.getIntensity();
                closePanel(true);
            }

            @Override
            public void onCanceled() {
                closePanel(false);
            }
        });
    }

    private void openTexture() {
        ProcessTexture panel = new ProcessTexture(getContext());
        openPanel(panel);
        panel.setLabel("TEXTURE");
        panel.setValue(mParams.textureIndex, mParams.textureMethod);
        panel.setView(getView().findViewById(R.id.texture_view));
        panel.setOnProcessPanelListener(new ProcessTexture.OnProcessPanelListener() {
            @Override
            public void onValueChanged(int index, int method) {
                // The texture and its blend method arrive together and render at once.
                mParams.textureIndex = index;
                mParams.textureMethod = method;
                render();
            }

            @Override
            public void onAccepted() {
                closePanel(true);
            }

            @Override
            public void onCanceled() {
                closePanel(false);
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////////// handlers

    @OnClick(R.id.edit_reset)
    void onClickReset() {
        // Reset replaces the Params with fresh defaults and puts the strip on filter 0. Nothing is
        // stored until save.
        mParams = new Params();
        mFilterList.setCurrentIndex(0);
        render();
    }

    /**
     * Keeps the Params beside the photo and renders its thumbnail (half the screen wide) again.
     */
    @OnClick(R.id.edit_save)
    void onClickSave() {
        // The Params are stored even if the thumbnail render below fails.
        AlbumHelper.saveEffect(mFilename, mParams);
        // Rendered here on the calling thread rather than through mRenderer, so the thumbnail is
        // written before the listener is called.
        Bitmap bmp = renderNow(requireContext(), mParams, "edit_thumb.jpg");
        if (bmp != null) {
            int width = getResources().getDisplayMetrics().widthPixels / 2;
            // The height keeps the aspect ratio and is at least 1. Example: a 1080 px wide screen
            // gives width 540, so a 1080x1440 render gives height 1440*540/1080 = 720.
            Bitmap thumb = Bitmap.createScaledBitmap(bmp, width, Math.max(1, bmp.getHeight() * width / bmp.getWidth()), true);
            MainActivity.writeJpeg(thumb, AlbumHelper.getThumbnailFilename(mFilename), 90);
        }
        if (mListener != null)
            mListener.onSettingsDone();
    }

    @OnClick(R.id.edit_delete)
    void onClickDelete() {
        // The listener is called after the delete as well, just as save and close do.
        AlbumHelper.deleteImageFilename(mFilename);
        if (mListener != null)
            mListener.onSettingsDone();
    }

    @OnClick(R.id.edit_close)
    void onClickClose() {
        if (mListener != null)
            mListener.onSettingsDone();
    }
}
