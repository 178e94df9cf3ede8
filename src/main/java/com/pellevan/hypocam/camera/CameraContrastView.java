/*
 * Binds a seek bar, a text label and a reset button inside a container view to a float value in
 * [min, max]. The value is stored as an integer percentage from 0 to 100 that is mapped linearly
 * onto that range. User drags and the reset button report (id, value) to the listener. setValue
 * moves the bar without reporting.
 */
package com.pellevan.hypocam.camera;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pellevan.hypocam.R;

public class CameraContrastView {
    private View mView;
    /**
     * Stores the seek-bar progress in the range 0..100, not the float value itself.
     */
    private int mValue = 0;
    private float mMinValue;
    private float mMaxValue;
    private float mDefaultValue;
    private OnValueChangeListener mOnValueChangeListener;

    public CameraContrastView(View view, final int id, final float minValue, final float maxValue, final float defaultValue) {
        mView = view.findViewById(id);
        mMinValue = minValue;
        mMaxValue = maxValue;
        mDefaultValue = defaultValue;
        // For min -1, max 1 and default 0, this gives (0+1)/2*100 = 50; the int cast truncates
        // fractions.
        mValue = (int) (((defaultValue - minValue) / (maxValue - minValue)) * 100);

        ((SeekBar) mView.findViewById(R.id.seekBar)).setMax(100);
        ((SeekBar) mView.findViewById(R.id.seekBar)).setProgress(mValue);
        updateText(mView);

        ((SeekBar)mView.findViewById(R.id.seekBar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Because setValue and the reset button store mValue before calling setProgress,
                // this equality check stops their own changes from firing the listener a second
                // time.
                if (progress != mValue) {
                    mValue = progress;
                    updateText(view);

                    if (mOnValueChangeListener != null)
                        mOnValueChangeListener.onValueChanged(id, getValue());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        mView.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Recomputes the default position, then calls the listener directly, because the
                // guard above suppresses the seek-bar callback.
                mValue = (int) (((mDefaultValue - minValue) / (maxValue - minValue)) * 100);
                ((SeekBar)mView.findViewById(R.id.seekBar)).setProgress(mValue);
                updateText(view);

                if (mOnValueChangeListener != null)
                    mOnValueChangeListener.onValueChanged(id, getValue());
            }
        });
    }

    /**
     * Only in-range values map onto the bar. The label is refreshed, but the listener is not
     * called.
     */
    public void setValue(float value) {
        mValue = (int) (((value - mMinValue) / (mMaxValue - mMinValue)) * 100);
        ((SeekBar) mView.findViewById(R.id.seekBar)).setProgress(mValue);
        updateText(mView);
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        mOnValueChangeListener = listener;
    }

    public View getView() {
        return mView;
    }

    public float getValue() {
        // Inverts the percentage mapping: progress 50 on -1..1 gives -1 + 2*0.5 = 0.
        return mMinValue + (mMaxValue - mMinValue) * ((float) mValue / 100);
    }

    public interface OnValueChangeListener {
        void onValueChanged(int id, float val);
    }

    /**
     * Always writes to mView's label whatever view is passed. The text has one decimal place, and
     * positive values get a leading "+", so 0.5 shows as "+0.5".
     */
    private void updateText(View view) {
        float value = getValue();
        String text = String.format("%.1f", value);
        if (value > 0) text = "+" + text;
        ((TextView) mView.findViewById(R.id.textView)).setText(text);

    }
}
