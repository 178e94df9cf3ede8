/*
 * Draws composition guide lines over the preview for the chosen grid mode. Setting a mode stores
 * it and asks for a redraw. onDraw then turns the mode into a set of fractions, and lines draws a
 * full-height vertical and a full-width horizontal line at each one. Any mode other than 1 to 5
 * draws nothing, and so does the default 0.
 */
package com.pellevan.hypocam.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Composition guides over the preview. Modes: 0 none, 1 thirds, 2 quarters, 3 thirds with
 * diagonals, 4 golden section, 5 centre cross.
 */
public class OverlayPreview extends View {
    private int mGridMode = 0;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public OverlayPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The colour is ARGB: alpha 0x99 over full white, so the guides are translucent and the
        // picture shows through them.
        mPaint.setColor(0x99FFFFFF);
        mPaint.setStrokeWidth(2);
    }

    public int getGridMode() {
        return mGridMode;
    }

    public void setGridMode(int mode) {
        mGridMode = mode;
        // invalidate schedules a redraw, so the new mode shows at once rather than at the next
        // layout.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        switch (mGridMode) {
            case 1:
                lines(canvas, 1 / 3f, 2 / 3f);
                break;
            case 2:
                lines(canvas, 0.25f, 0.5f, 0.75f);
                break;
            case 3:
                lines(canvas, 1 / 3f, 2 / 3f);
                // These are the two corner-to-corner diagonals, which cross at the centre of the
                // view.
                canvas.drawLine(0, 0, w, h, mPaint);
                canvas.drawLine(w, 0, 0, h, mPaint);
                break;
            case 4:
                // 0.382 and 0.618 split each side in the golden ratio; for example, on a 1000 px
                // wide view the verticals fall at x = 382 and x = 618.
                lines(canvas, 0.382f, 0.618f);
                break;
            case 5:
                // A single fraction gives one vertical and one horizontal line, and they cross at
                // the centre.
                lines(canvas, 0.5f);
                break;
            default:
                break;
        }
    }

    /**
     * A vertical and a horizontal line at each fraction of the width and height.
     */
    private void lines(Canvas canvas, float... fractions) {
        // The same fraction applies to both axes; for example, 1/3 on a 900x600 view gives a
        // vertical at x = 300 and a horizontal at y = 200.
        for (float f : fractions) {
            canvas.drawLine(getWidth() * f, 0, getWidth() * f, getHeight(), mPaint);
            canvas.drawLine(0, getHeight() * f, getWidth(), getHeight() * f, mPaint);
        }
    }
}
