/*
 * A crop panel, laid out from edit_crop, that pairs an aspect-ratio picker (EditCropView) with a
 * CropImageView handed in from outside. setView must run before the buttons or the picker are
 * used, because each handler works on that crop view. Picking a ratio in EditCropView switches the
 * crop frame's mode or ratio. OK turns the chosen rectangle into fractions of the bitmap size and
 * reports them before onAccepted. Cancel reports null, puts the picker back to the value from
 * setValue, and reports onCanceled. Both buttons blank and hide the crop view.
 */
package com.pellevan.hypocam.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.isseiaoki.simplecropview.CropImageView;
import com.pellevan.hypocam.MyTextView;
import com.pellevan.hypocam.R;

public class ProcessCrop extends FrameLayout {
    private OnProcessPanelListener mOnProcessPanelListener;
    private CropImageView mCropView = null;
    /**
     * Picker value from setValue; it is applied to EditCropView only when cancel is pressed, not
     * when it is set.
     */
    private int mOrgValue;
    private int mCrop = 0;

    public ProcessCrop(Context context) {
        super(context);
        initUI(context);
    }

    public ProcessCrop(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
    }

    public void setLabel(String text) {
        ((MyTextView) findViewById(R.id.textView)).setText(text);
        ((MyTextView) findViewById(R.id.textView)).setLetterSpacing(4);
    }

    public void setValue(int v) {
        mOrgValue = v;
    }

    /**
     * Returns the picker's current ratio mode, not a rectangle.
     */
    public int getValue() {
        return ((EditCropView) findViewById(R.id.cropScrollView)).getCrop();
    }

    public void setOnProcessPanelListener(OnProcessPanelListener l) {
        mOnProcessPanelListener = l;
    }

    public interface OnProcessPanelListener {
        void onCropValueChanged(RectF crop);
        void onAccepted();
        void onCanceled();
    }

    /**
     * Shows the bitmap on a black background with its handles hidden and starts in free mode,
     * whatever the picker shows; the view is kept for the buttons and setCrop.
     */
    public void setView(CropImageView cropView, Bitmap bitmap) {
        cropView.setVisibility(VISIBLE);
        cropView.setImageBitmap(bitmap);
        cropView.setBackgroundColor(Color.BLACK);
        cropView.setHandleShowMode(CropImageView.ShowMode.NOT_SHOW);
        cropView.setHandleSizeInDp(16);
        mCropView = cropView;
        mCropView.setCropMode(CropImageView.CropMode.FREE);
    }

    /**
     * Maps an EditCropView mode to the crop frame, given as width to height, so 4_5 gives a
     * portrait frame; an unknown mode leaves the current frame as it is.
     */
    private void setCrop(int mode) {
        switch (mode) {
            case EditCropView.EDIT_CROP_FREE:
                mCropView
                        .setCropMode(CropImageView.CropMode.FREE);
                break;
            case EditCropView.EDIT_CROP_3_2:
                mCropView
                        .setCustomRatio(3, 2);
                break;
            case EditCropView.EDIT_CROP_4_3:
                mCropView
                        .setCustomRatio(4, 3);
                break;
            case EditCropView.EDIT_CROP_5_4:
                mCropView
                        .setCustomRatio(5, 4);
                break;
            case EditCropView.EDIT_CROP_1_1:
                mCropView
                        .setCustomRatio(1, 1);
                break;
            case EditCropView.EDIT_CROP_4_5:
                mCropView
                        .setCustomRatio(4, 5);
                break;
            case EditCropView.EDIT_CROP_3_4:
                mCropView
                        .setCustomRatio(3, 4);
                break;
            case EditCropView.EDIT_CROP_2_3:
                mCropView
                        .setCustomRatio(2, 3);
                break;
            default:
                break;
        }
    }

    private void initUI(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.edit_crop, this);

        findViewById(R.id.ok).setOnClickListener(v -> {
            // The crop rectangle is in bitmap pixels, so dividing by the bitmap size gives
            // fractions from 0 to 1; for a 4000 by 3000 bitmap, a left edge at 1000 and a top at
            // 750 both become 0.25.
            int rotatedWidth = mCropView.getImageBitmap().getWidth();
            int rotatedHeight = mCropView.getImageBitmap().getHeight();

            RectF rect = mCropView.getActualCropRect();

            RectF r = new RectF();

            r.left = rect.left / rotatedWidth;
            r.top = rect.top / rotatedHeight;
            r.right = rect.right / rotatedWidth;
            r.bottom = rect.bottom / rotatedHeight;

            if (mOnProcessPanelListener != null) {
                mOnProcessPanelListener.onCropValueChanged(r);
            }
            // This comes after the rectangle and bitmap size are read, since swapping the image
            // changes what getImageBitmap and getActualCropRect return.
            mCropView.setImageResource(R.drawable.empty);
            mCropView.setVisibility(View.GONE);
            if (mOnProcessPanelListener != null) {
                mOnProcessPanelListener.onAccepted();
            }
        });

        findViewById(R.id.cancel).setOnClickListener(v -> {
            // A null rectangle is how cancel tells the listener that no crop was chosen.
            if (mOnProcessPanelListener != null) {
                mOnProcessPanelListener.onCropValueChanged(null);
            }
            mCropView.setImageResource(R.drawable.empty);
            mCropView.setVisibility(View.GONE);
            ((EditCropView) findViewById(R.id.cropScrollView)).setCrop(mOrgValue);
            if (mOnProcessPanelListener != null) {
                mOnProcessPanelListener.onCanceled();
            }
        });

        ((EditCropView) findViewById(R.id.cropScrollView)).setOnCropChangeListener(mode -> {
            setCrop(mode);
        });
    }
}
