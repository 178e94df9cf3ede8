/*
 * Maps a float range onto a SeekBar fixed at 1000 steps. setValue turns a value into the nearest
 * step and getValue turns the current step back, so values are quantized to a thousandth of the
 * range. The listener hears only moves made by the user.
 */
package com.pellevan.hypocam;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Seek bar over a float range: the progress 0..STEPS maps linearly onto min..max.
 */
public class MySlider extends SeekBar {
    private static final int STEPS = 1000;
    private float mMin = 0;
    private float mMax = 1;
    private OnValueChangeListener mOnValueChangeListener;

    public interface OnValueChangeListener {
        void onValueChanged(float value);
    }

    public MySlider(Context context) {
        this(context, null);
    }

    public MySlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(STEPS);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the user's moves are reported; setValue stays silent.
                if (fromUser && mOnValueChangeListener != null)
                    mOnValueChangeListener.onValueChanged(getValue());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Only the range is stored and the progress keeps its step, so getValue reads that step in the
     * new range until setValue is called.
     */
    public void setMinMax(float min, float max) {
        mMin = min;
        mMax = max;
    }

    public void setValue(float value) {
        // With a range of -45..45, a value of 0 gives round(45 / 90 * 1000) = 500.
        setProgress(Math.round((value - mMin) / (mMax - mMin) * STEPS));
    }

    public float getValue() {
        // Progress 250 over -45..45 gives -45 + 90 * 250 / 1000 = -22.5.
        return mMin + (mMax - mMin) * getProgress() / STEPS;
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        mOnValueChangeListener = listener;
    }
}
