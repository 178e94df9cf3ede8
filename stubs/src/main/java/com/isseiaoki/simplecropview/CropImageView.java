// Stand-in for the SimpleCropView library's CropImageView, which no registry serves: an ImageView
// that shows a bitmap fitted into the view with a movable, resizable crop frame over it, holding
// only what the app's ProcessCrop calls.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Crop view. The frame is kept in bitmap pixels, so it is right before the view has a size; it
 * is mapped to view space only to draw it and to hit-test touches.
 */
public class CropImageView extends ImageView {
    /** Free frame; fixed ratios are set with setCustomRatio. */
    public enum CropMode {
        FREE
    }

    /** Handle drawing. With NOT_SHOW no handles are drawn, but corners can still be dragged. */
    public enum ShowMode {
        NOT_SHOW
    }

    private static final int DEFAULT_HANDLE_SIZE_DP = 16;
    private static final int DIM_COLOR = 0xAA000000;
    private static final int FRAME_COLOR = 0xFFFFFFFF;

    private static final int TOUCH_NONE = -1;
    private static final int TOUCH_MOVE = 4;
    // Corners 0 to 3: left-top, right-top, right-bottom, left-bottom.

    private Bitmap mBitmap;
    /** Crop frame in bitmap pixels. */
    private final RectF mCropRect = new RectF();
    /** Ratio width and height; 0 means free. */
    private int mRatioW = 0;
    private int mRatioH = 0;
    private float mHandleSizePx;

    // Bitmap to view mapping: view = bitmap * mScale + offset.
    private float mScale = 1f;
    private float mOffsetX = 0f;
    private float mOffsetY = 0f;
    private final Matrix mMatrix = new Matrix();

    private int mTouchMode = TOUCH_NONE;
    /** Last touch point in bitmap pixels (move), or touch-to-corner offset (resize). */
    private float mTouchX;
    private float mTouchY;

    private final Paint mDimPaint = new Paint();
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
        float density = getResources().getDisplayMetrics().density;
        mHandleSizePx = DEFAULT_HANDLE_SIZE_DP * density;
        mDimPaint.setStyle(Paint.Style.FILL);
        mDimPaint.setColor(DIM_COLOR);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setColor(FRAME_COLOR);
        mFramePaint.setStrokeWidth(Math.max(1f, density));
    }

    /**
     * Shows the bitmap and resets the frame to the whole image, or to the largest frame of the
     * custom ratio centred in it.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        mBitmap = bm;
        super.setImageBitmap(bm);
        resetCropRect();
        updateMatrix();
    }

    /** Shows a resource image with no crop frame; getImageBitmap then returns null. */
    @Override
    public void setImageResource(int resId) {
        // Unlike the library, which keeps a crop frame over a resource image and whose
        // getImageBitmap returns the bitmap of a shown BitmapDrawable, this stub drops the bitmap
        // and the frame.
        mBitmap = null;
        mCropRect.setEmpty();
        super.setImageResource(resId);
    }

    /** The bitmap last given to setImageBitmap. */
    public Bitmap getImageBitmap() {
        return mBitmap;
    }

    /** NOT_SHOW is the only mode and handles are never drawn, so there is nothing to change. */
    public void setHandleShowMode(ShowMode mode) {
    }

    /** The handle size is the radius around each corner in which a touch resizes the frame. */
    public void setHandleSizeInDp(int dp) {
        mHandleSizePx = dp * getResources().getDisplayMetrics().density;
    }

    /** FREE drops the custom ratio and resets the frame to the whole image. */
    public void setCropMode(CropMode mode) {
        mRatioW = 0;
        mRatioH = 0;
        resetCropRect();
        invalidate();
    }

    /** Fixes the frame to ratioW:ratioH, as the largest frame of that ratio centred in the image. */
    public void setCustomRatio(int ratioW, int ratioH) {
        mRatioW = ratioW;
        mRatioH = ratioH;
        resetCropRect();
        invalidate();
    }

    /** The crop frame in bitmap pixels. */
    public RectF getActualCropRect() {
        return new RectF(mCropRect);
    }

    private void resetCropRect() {
        if (mBitmap == null) {
            mCropRect.setEmpty();
            return;
        }
        float bw = mBitmap.getWidth();
        float bh = mBitmap.getHeight();
        if (mRatioW == 0 || mRatioH == 0) {
            mCropRect.set(0, 0, bw, bh);
            return;
        }
        float w;
        float h;
        if (bw * mRatioH <= bh * mRatioW) {
            w = bw;
            h = bw * mRatioH / mRatioW;
        } else {
            h = bh;
            w = bh * mRatioW / mRatioH;
        }
        float left = (bw - w) / 2f;
        float top = (bh - h) / 2f;
        mCropRect.set(left, top, left + w, top + h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    /** Fits the bitmap into the view without padding, centred, keeping its aspect ratio. */
    private void updateMatrix() {
        if (mBitmap == null || mBitmap.getWidth() == 0 || mBitmap.getHeight() == 0) {
            return;
        }
        float availW = getWidth() - getPaddingLeft() - getPaddingRight();
        float availH = getHeight() - getPaddingTop() - getPaddingBottom();
        if (availW <= 0 || availH <= 0) {
            return;
        }
        float bw = mBitmap.getWidth();
        float bh = mBitmap.getHeight();
        mScale = Math.min(availW / bw, availH / bh);
        mOffsetX = getPaddingLeft() + (availW - bw * mScale) / 2f;
        mOffsetY = getPaddingTop() + (availH - bh * mScale) / 2f;
        mMatrix.setScale(mScale, mScale);
        mMatrix.postTranslate(mOffsetX, mOffsetY);
        setImageMatrix(mMatrix);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null || mCropRect.isEmpty()) {
            return;
        }
        RectF image = new RectF(mOffsetX, mOffsetY,
                mOffsetX + mBitmap.getWidth() * mScale, mOffsetY + mBitmap.getHeight() * mScale);
        RectF frame = new RectF(toViewX(mCropRect.left), toViewY(mCropRect.top),
                toViewX(mCropRect.right), toViewY(mCropRect.bottom));

        // dim the image around the frame: bands above and below, then left and right of it
        canvas.drawRect(image.left, image.top, image.right, frame.top, mDimPaint);
        canvas.drawRect(image.left, frame.bottom, image.right, image.bottom, mDimPaint);
        canvas.drawRect(image.left, frame.top, frame.left, frame.bottom, mDimPaint);
        canvas.drawRect(frame.right, frame.top, image.right, frame.bottom, mDimPaint);

        canvas.drawRect(frame, mFramePaint);
    }

    private float toViewX(float x) {
        return mOffsetX + x * mScale;
    }

    private float toViewY(float y) {
        return mOffsetY + y * mScale;
    }

    /**
     * A touch within the handle size of a corner resizes from that corner, a touch elsewhere
     * inside the frame moves it; the frame never leaves the image.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null || mCropRect.isEmpty() || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        float x = (event.getX() - mOffsetX) / mScale;
        float y = (event.getY() - mOffsetY) / mScale;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchMode = hitTest(x, y);
                if (mTouchMode == TOUCH_NONE) {
                    return false;
                }
                if (mTouchMode == TOUCH_MOVE) {
                    mTouchX = x;
                    mTouchY = y;
                } else {
                    mTouchX = cornerX(mTouchMode) - x;
                    mTouchY = cornerY(mTouchMode) - y;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mTouchMode == TOUCH_MOVE) {
                    moveFrame(x - mTouchX, y - mTouchY);
                    mTouchX = x;
                    mTouchY = y;
                } else if (mTouchMode != TOUCH_NONE) {
                    resizeFrame(mTouchMode, x + mTouchX, y + mTouchY);
                }
                invalidate();
                return mTouchMode != TOUCH_NONE;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean handled = mTouchMode != TOUCH_NONE;
                mTouchMode = TOUCH_NONE;
                return handled;
            default:
                return mTouchMode != TOUCH_NONE;
        }
    }

    /** Corner index 0 to 3, TOUCH_MOVE or TOUCH_NONE for a point in bitmap pixels. */
    private int hitTest(float x, float y) {
        float radius = mHandleSizePx / mScale;
        for (int corner = 0; corner < 4; corner++) {
            float dx = x - cornerX(corner);
            float dy = y - cornerY(corner);
            if (dx * dx + dy * dy <= radius * radius) {
                return corner;
            }
        }
        return mCropRect.contains(x, y) ? TOUCH_MOVE : TOUCH_NONE;
    }

    private float cornerX(int corner) {
        return corner == 0 || corner == 3 ? mCropRect.left : mCropRect.right;
    }

    private float cornerY(int corner) {
        return corner == 0 || corner == 1 ? mCropRect.top : mCropRect.bottom;
    }

    private void moveFrame(float dx, float dy) {
        float bw = mBitmap.getWidth();
        float bh = mBitmap.getHeight();
        dx = Math.max(-mCropRect.left, Math.min(dx, bw - mCropRect.right));
        dy = Math.max(-mCropRect.top, Math.min(dy, bh - mCropRect.bottom));
        mCropRect.offset(dx, dy);
    }

    /**
     * Moves the corner towards (x, y) in bitmap pixels while the opposite corner stays put. The
     * sides keep at least twice the handle size on screen (less only if the image is smaller), so
     * the middle of the frame stays outside the corner touch areas and can still be dragged; with
     * a custom ratio the longer of the two finger-given sizes decides and the ratio is kept.
     */
    private void resizeFrame(int corner, float x, float y) {
        float bw = mBitmap.getWidth();
        float bh = mBitmap.getHeight();
        boolean leftSide = corner == 0 || corner == 3;
        boolean topSide = corner == 0 || corner == 1;
        // the fixed opposite corner
        float ax = leftSide ? mCropRect.right : mCropRect.left;
        float ay = topSide ? mCropRect.bottom : mCropRect.top;
        // room from the fixed corner to the image edge on the moving side
        float maxW = leftSide ? ax : bw - ax;
        float maxH = topSide ? ay : bh - ay;
        float minSide = 2 * mHandleSizePx / mScale;

        float w = leftSide ? ax - x : x - ax;
        float h = topSide ? ay - y : y - ay;

        if (mRatioW == 0 || mRatioH == 0) {
            w = Math.min(Math.max(w, Math.min(minSide, maxW)), maxW);
            h = Math.min(Math.max(h, Math.min(minSide, maxH)), maxH);
        } else {
            float ratio = (float) mRatioW / mRatioH;
            w = Math.max(w, h * ratio);
            // the width at which the shorter side reaches minSide
            float minW = ratio >= 1f ? minSide * ratio : minSide;
            float limitW = Math.min(maxW, maxH * ratio);
            w = Math.min(Math.max(w, Math.min(minW, limitW)), limitW);
            h = w / ratio;
        }

        float left = leftSide ? ax - w : ax;
        float top = topSide ? ay - h : ay;
        mCropRect.set(left, top, left + w, top + h);
    }
}
