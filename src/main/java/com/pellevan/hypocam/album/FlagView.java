/*
 * Draws a white filled right triangle in the view's bottom-right corner, its two legs each a
 * quarter of the view's width; onDraw rebuilds the paint and path on every call.
 */
package com.pellevan.hypocam.album;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class FlagView extends View {
    public FlagView(Context context)
    {
        super(context);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public FlagView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        // For a 200-pixel-wide view the legs are 50 pixels; widths under 4 give size 0 and draw
        // nothing.
        int flagSize = getWidth() / 4;

        Paint paintFlag = new Paint();
        paintFlag.setColor(Color.WHITE);
        paintFlag.setStyle(Paint.Style.FILL);

        float[] vertex = {
                getWidth(), getHeight(),
                getWidth(), getHeight()-flagSize,
                getWidth()-flagSize, getHeight(),
                getWidth(), getHeight()
        };

        // Draw the triangle in the bottom-right corner
        Path path = new Path();
        // Only the first three points are used; fill style closes the path back to the corner.
        path.moveTo(vertex[0], vertex[1]);
        path.lineTo(vertex[2], vertex[3]);
        path.lineTo(vertex[4], vertex[5]);

        canvas.drawPath(path, paintFlag);
    }
}
