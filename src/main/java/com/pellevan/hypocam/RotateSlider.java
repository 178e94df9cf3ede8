package com.pellevan.hypocam;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Straighten slider: a fine angle in degrees, -45 to +45.
 */
public class RotateSlider extends MySlider {
    public RotateSlider(Context context) {
        this(context, null);
    }

    public RotateSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinMax(-45, 45);
        // With 1000 steps over 90 degrees, each step is 0.09 degrees; 0 sits at progress 500.
        setValue(0);
    }
}
