/*
 * Sizes the frame to the largest rectangle of a set width:height ratio inside the space its parent
 * offers. It does this by rewriting both measure specs to EXACTLY before FrameLayout measures its
 * children. Until setRatio gives two positive numbers, it measures as a plain FrameLayout.
 */
package com.pellevan.hypocam.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame that takes the largest size of the given width:height ratio that fits its parent.
 */
public class PreviewLayout extends FrameLayout {
    private int mRatioWidth = 0;
    private int mRatioHeight = 0;

    public PreviewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRatio(int width, int height) {
        mRatioWidth = width;
        mRatioHeight = height;
        // requestLayout makes onMeasure run again with the new ratio.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // A zero ratio or a zero-sized space leaves the specs unchanged.
        if (mRatioWidth > 0 && mRatioHeight > 0 && width > 0 && height > 0) {
            // Cross-multiplying compares the shapes without dividing. Example: 1080x1920 with 3:4
            // gives 1080*4 = 4320 < 1920*3 = 5760, so width limits and height becomes 1080*4/3 =
            // 1440.
            if (width * mRatioHeight < height * mRatioWidth) {
                height = width * mRatioHeight / mRatioWidth;
            } else {
                width = height * mRatioWidth / mRatioHeight;
            }
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
