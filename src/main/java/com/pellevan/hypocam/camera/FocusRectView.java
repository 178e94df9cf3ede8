package com.pellevan.hypocam.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Touch surface over the preview that draws the square of the last tap-to-focus while it lasts.
 */
public class FocusRectView extends View {
    private CameraLoader mCamera;
    private boolean mHaveTouch = false;
    private Rect mTouchArea = new Rect();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FocusRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3);
    }

    public void setCamera(CameraLoader camera) {
        mCamera = camera;
    }

    public void setHaveTouch(boolean haveTouch, Rect area) {
        mHaveTouch = haveTouch;
        // The rect is held, not copied. Nothing is redrawn here, so the caller invalidates.
        mTouchArea = area;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing to focus without an open camera.
        if (mHaveTouch && mCamera != null && mCamera.getCameraInstance() != null) {
            canvas.drawRect(mTouchArea, mPaint);
        }
    }
}
