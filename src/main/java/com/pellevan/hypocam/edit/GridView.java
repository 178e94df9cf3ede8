/*
 * Draws a crop overlay on top of the image. Outside the rectangle given to setRegion the view is
 * dimmed; inside it, thin lines split the region into mCount equal bands each way, and an optional
 * white border outlines it. Each setter stores its value and invalidates the view, and nothing is
 * drawn until a region is set.
 */
package com.pellevan.hypocam.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

public class GridView extends View {
    private int mCount = 7;
    private Rect mRegion;
    private boolean mDrawBorder;

    public GridView(Context context) {
        this(context, null);
    }

    public GridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCount(int count)
    {
        mCount				 = count;
        invalidate();
    }

    public void  setDrawBorder(boolean border)
    {
        mDrawBorder			 = border;
        invalidate();
    }

    public void setRegion(Rect rect)
    {
        mRegion				 = rect;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        if (mRegion != null) {
            Rect rect = new Rect(0, 0, getWidth(), getHeight());

            Paint p = new Paint();
            p.setStyle(Paint.Style.FILL);
            p.setStrokeWidth(1);

            // darken everything outside the region
            if (rect.width() != 0) {
                canvas.save();
                canvas.clipRect(mRegion, Region.Op.DIFFERENCE);
                p.setColor(0x99000000);
                canvas.drawRect(rect, p);
                canvas.restore();
            }

            // This clip is not restored, so all later drawing in this call stays inside the
            // region.
            canvas.clipRect(mRegion);

            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(1);
            p.setColor(0x99ffffff);

            // vertical
            Path  path	= new Path();
            // Lines start one band in and stop before the far edge: a width of 700 with mCount 7
            // gives a step of 100 and six lines, at left+100 through left+600. The lines span the
            // full view height, but the clip keeps them inside the region.
            float  step = (float)mRegion.width() / mCount;
            while (step < mRegion.width()) {
                path.moveTo(mRegion.left + step, 0);
                path.lineTo(mRegion.left + step, getHeight());
                step += (float) mRegion.width() / mCount;
            }

            // horizontal
            step		= (float)mRegion.height() / mCount;
            while (step < mRegion.height()) {
                path.moveTo(0, mRegion.top + step);
                path.lineTo(getWidth(), mRegion.top + step);
                step += (float) mRegion.height() / mCount;
            }
            canvas.drawPath(path, p);

            p.setColor(Color.WHITE);
            p.setStrokeWidth(2);
            if (mDrawBorder)
                canvas.drawRect(mRegion, p);
        }
    }
}
