/*
 * A straighten panel, laid out from edit_straighten, that turns a bitmap shown in an outside
 * ImageView. It has a slider for a fine angle and a button for quarter turns, with a GridView over
 * the image marking a region. setView resets both angles, shows the views, and waits for the image
 * view's first layout before the first updateRotation, which needs its size. updateRotation fits
 * the turned bitmap in the view and places the grid region. It then zooms and turns the image by
 * the fine angle so the picture still fills the frame. OK reports the base and fine angles and
 * Cancel reports zeros. Both put back the first image matrix, blank the view and hide both views.
 */
package com.pellevan.hypocam.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellevan.hypocam.MyTextView;
import com.pellevan.hypocam.R;
import com.pellevan.hypocam.RotateSlider;

public class ProcessRotate extends FrameLayout {
    private OnProcessPanelListener mOnProcessPanelListener;
    private ImageView mStraightenView;
    private GridView mGridView;
    private Bitmap mBitmap;
    /**
     * Where the fitted, quarter-turned bitmap sits inside the image view, in view pixels.
     */
    private Rect mImageRect;
    /**
     * Region given as fractions (0 to 1) of the unturned bitmap; null marks the whole image.
     */
    private RectF mRegion;
    /**
     * The image view's matrix captured on the first updateRotation; it is kept for later calls and
     * put back on OK and Cancel.
     */
    private Matrix mMatrix;
    private int mStraightenBaseRotation = 0;
    private float mStraightenRotation = 0;
    /**
     * False after setView or a quarter turn, so the next updateRotation recomputes the image
     * rectangle and grid region; slider moves keep it true.
     */
    private boolean mRegionUpdated = false;

    public ProcessRotate(Context context) {
        super(context);
        initUI(context);
    }

    public ProcessRotate(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
    }

    public void setLabel(String text) {
        ((MyTextView) findViewById(R.id.textView)).setText(text);
        ((MyTextView) findViewById(R.id.textView)).setLetterSpacing(4);
    }

    /**
     * setView sets both angles to 0, so values given here before setView do not last.
     */
    public void setValue(int baseAngle, float angle) {
        mStraightenBaseRotation = baseAngle;
        mStraightenRotation = angle;
        ((RotateSlider) findViewById(R.id.seekBar)).setValue(mStraightenRotation);
    }

    public int getStraightenBaseRotation() {
        return mStraightenBaseRotation;
    }

    public float getStraightenRotation() {
        return mStraightenRotation;
    }

    public void setOnProcessPanelListener(OnProcessPanelListener l) {
        mOnProcessPanelListener = l;
    }

    public interface OnProcessPanelListener {
        void onRotateValueChanged(int baseAngle, float angle);
        void onAccepted();
        void onCanceled();
    }

    public void setView(ImageView view, GridView gridView, Bitmap bitmap, RectF region) {
        mStraightenBaseRotation = 0;
        mStraightenRotation = 0;
        ((RotateSlider) findViewById(R.id.seekBar)).setValue(0);
        mStraightenView = view;
        mGridView = gridView;
        mStraightenView.setVisibility(View.VISIBLE);
        mStraightenView.setImageBitmap(bitmap);
        mBitmap = bitmap;
        mStraightenView.setBackgroundColor(Color.BLACK);
        mGridView.setVisibility(View.VISIBLE);
        mGridView.setDrawBorder(true);
        mRegion = region;
        mRegionUpdated = false;
        updateText();
        // The listener removes itself on the first call, so updateRotation runs once per setView,
        // after layout, when the view has a size.
        mStraightenView
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                mStraightenView
                                        .getViewTreeObserver()
                                        .removeGlobalOnLayoutListener(this);
                                updateRotation();
                            }
                        });
    }

    private void updateText() {
        // One decimal with a plus sign for positive angles: 3 shows "+3.0", -1.5 shows "-1.5", 0
        // shows "0.0"; the separator follows the default locale.
        String str = String.format("%.1f", mStraightenRotation);
        if (mStraightenRotation > 0) {
            str = "+" + str;
        }
        ((TextView) findViewById(R.id.textValue)).setText(str);
    }

    private void initUI(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.edit_straighten, this);

        findViewById(R.id.ok).setOnClickListener(v -> {
            if (mOnProcessPanelListener != null) {
                mOnProcessPanelListener.onRotateValueChanged(mStraightenBaseRotation, mStraightenRotation);
            }
            // The matrix captured on the first updateRotation is put back before the image is
            // blanked.
            mStraightenView.setImageMatrix(mMatrix);
            mStraightenView.setImageResource(R.drawable.empty);
            mStraightenView.setVisibility(View.GONE);
            mGridView.setVisibility(View.GONE);
            if (mOnProcessPanelListener != null) {
                mOnProcessPanelListener.onAccepted();
            }
        });

        findViewById(R.id.cancel).setOnClickListener(v -> {
            if (mOnProcessPanelListener != null) {
                mOnProcessPanelListener.onRotateValueChanged(0, 0);
            }
            mStraightenView.setImageMatrix(mMatrix);
            mStraightenView.setImageResource(R.drawable.empty);
            mStraightenView.setVisibility(View.GONE);
            mGridView.setVisibility(View.GONE);
            if (mOnProcessPanelListener != null) {
                mOnProcessPanelListener.onCanceled();
            }
        });

        ((RotateSlider) findViewById(R.id.seekBar)).setOnValueChangeListener(value -> {
            mStraightenRotation = value;
            updateText();
            updateRotation();
        });

        findViewById(R.id.button).setOnClickListener(v -> {
            // Cycles 0, 90, 180, 270 and back to 0.
            mStraightenBaseRotation = (mStraightenBaseRotation + 90) % 360;
            mRegionUpdated = false;
            updateRotation();
        });
    }

    private void updateRotation() {
        int w, h;
        // w and h are the bitmap's size after the quarter turn: a 4000 by 3000 bitmap at 90 gives
        // w 3000 and h 4000.
        if (mStraightenBaseRotation == 90 || mStraightenBaseRotation == 270) {
            w = mBitmap.getHeight();
            h = mBitmap.getWidth();
        } else {
            w = mBitmap.getWidth();
            h = mBitmap.getHeight();
        }
        if (!mRegionUpdated) {
            int imgW, imgH;
            // The longer side fills the view: in a 1080 by 1440 view, w 4000 and h 3000 give 1080
            // by 810, with left 0 and top 315.
            if (w > h) {
                imgW = mStraightenView.getWidth();
                imgH = imgW * h / w;
            } else {
                imgH = mStraightenView.getHeight();
                imgW = imgH * w / h;
            }
            int left = (mStraightenView.getWidth() - imgW) / 2;
            int top = (mStraightenView.getHeight() - imgH) / 2;
            mImageRect = new Rect(left, top, left + imgW - 1, top + imgH - 1);
            if (mRegion == null) {
                mGridView.setRegion(mImageRect);
            } else {
                RectF rect = new RectF();
                // Positive angles turn clockwise on screen, so the region moves with the image: at
                // 90, left 0.1, top 0.2, right 0.5, bottom 0.6 becomes left 0.4, top 0.1, right
                // 0.8, bottom 0.5.
                if (mStraightenBaseRotation == 90) {
                    rect.left = 1 - mRegion.bottom;
                    rect.right = 1 - mRegion.top;
                    rect.top = mRegion.left;
                    rect.bottom = mRegion.right;
                } else if (mStraightenBaseRotation == 180) {
                    rect.left = 1 - mRegion.right;
                    rect.right = 1 - mRegion.left;
                    rect.top = 1 - mRegion.bottom;
                    rect.bottom = 1 - mRegion.top;
                } else if (mStraightenBaseRotation == 270) {
                    rect.left = mRegion.top;
                    rect.right = mRegion.bottom;
                    rect.top = 1 - mRegion.right;
                    rect.bottom = 1 - mRegion.left;
                } else {
                    rect = mRegion;
                }
                Rect rectImg = new Rect();
                // The turned fractions are scaled by the image rectangle and moved by its offset
                // into view pixels for the grid.
                rectImg.left = (int) (rect.left * mImageRect.width()) + left;
                rectImg.right = (int) (rect.right * mImageRect.width()) + left;
                rectImg.top = (int) (rect.top * mImageRect.height()) + top;
                rectImg.bottom = (int) (rect.bottom * mImageRect.height()) + top;
                mGridView.setRegion(rectImg);
            }
            mRegionUpdated = true;
        }
        float imgW = mImageRect.width();
        float imgH = mImageRect.height();
        float rad, dst;
        // rad is the angle of the diagonal measured from the shorter side, and dst is that side's
        // length.
        if (imgW < imgH) {
            rad = (float) Math.atan(imgH / imgW);
            dst = imgW;
        } else {
            rad = (float) Math.atan(imgW / imgH);
            dst = imgH;
        }
        // At angle 0, f is half the diagonal, so scale is 1; as the angle grows, f shrinks and the
        // zoom rises so the turned picture still covers the rectangle. A square at 45 degrees
        // gives f equal to half a side and a scale of about 1.414.
        float f = (dst / 2) / (float) Math.cos(rad - Math.abs(Math.toRadians(mStraightenRotation)));
        float scale = (float) Math.sqrt(Math.pow(imgW / 2., 2) + Math.pow(imgH / 2., 2)) / f;
        Matrix m1 = mStraightenView.getImageMatrix();
        if (mMatrix == null) {
            mMatrix = new Matrix(m1);
        }
        Matrix m2 = new Matrix(mMatrix);
        Matrix matrix = new Matrix();
        // s fits the turned size in the view; a 1080 by 1440 view with w 4000 and h 3000 gives
        // min(0.27, 0.48) = 0.27.
        float s = Math.min((float) mStraightenView.getWidth() / w, (float) mStraightenView.getHeight() / h);
        int offsetX = 0;
        int offsetY = 0;
        offsetX += (mStraightenView.getWidth() - w) / 2;
        offsetY += (mStraightenView.getHeight() - h) / 2;
        // The bitmap is centered on the origin so scaling and the quarter turn happen about its
        // middle.
        matrix.postTranslate(-mBitmap.getWidth() / 2, -mBitmap.getHeight() / 2);
        matrix.postScale(s, s);
        matrix.postRotate(mStraightenBaseRotation, 0, 0);
        // w/2 plus the offset comes to about half the view width, so this moves the image's center
        // to the view's center.
        matrix.postTranslate(w / 2 + offsetX, h / 2 + offsetY);
        // Scaling about the origin and then moving by (1 - scale) times the view center is the
        // same as zooming about the view center.
        matrix.postScale(scale, scale);
        matrix.postTranslate(
                (1 - scale) * (mStraightenView.getWidth() / 2),
                (1 - scale) * (mStraightenView.getHeight() / 2));
        // The fine angle is applied last, about the view center, after the zoom.
        matrix.postRotate(
                mStraightenRotation, mStraightenView.getWidth() / 2, mStraightenView.getHeight() / 2);
        mStraightenView.setImageMatrix(matrix);
        // MATRIX scale type makes the view draw with the matrix set here instead of fitting the
        // image itself.
        mStraightenView.setScaleType(ImageView.ScaleType.MATRIX);
    }
}
