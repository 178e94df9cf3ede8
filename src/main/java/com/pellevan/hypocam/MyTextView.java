/*
 * Lets code switch a TextView between bold and normal weight.
 */
package com.pellevan.hypocam;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose weight can be switched in code.
 */
public class MyTextView extends TextView {
    public MyTextView(Context context) {
        super(context);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBold(boolean bold) {
        // The new typeface is derived from the current one, so the family is kept and only the
        // style changes.
        setTypeface(Typeface.create(getTypeface(), bold ? Typeface.BOLD : Typeface.NORMAL));
    }
}
