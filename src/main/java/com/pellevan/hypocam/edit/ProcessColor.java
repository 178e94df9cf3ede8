/*
 * A picker panel for a color filter, laid out from edit_color around a CameraColorView, which
 * holds the live choice. setValue records a starting value and shows it. Each move of the picker
 * goes straight to the listener as onValueChanged, so the caller can preview it. OK only reports
 * onAccepted. Cancel puts the recorded value back, both in the picker and through onValueChanged,
 * and then reports onCanceled.
 */
package com.pellevan.hypocam.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.pellevan.hypocam.MyTextView;
import com.pellevan.hypocam.R;
import com.pellevan.hypocam.camera.CameraColorView;

public class ProcessColor extends LinearLayout {
    private OnProcessPanelListener mOnProcessPanelListener;
    /**
     * The value last given to setValue, which cancel restores; it stays 0 if setValue was never
     * called.
     */
    private int mOrgValue;

    public ProcessColor(Context context) {
        super(context);
        initUI(context);
    }

    public ProcessColor(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
    }

    public void setLabel(String text) {
        ((MyTextView) findViewById(R.id.textView)).setText(text);
        ((MyTextView) findViewById(R.id.textView)).setLetterSpacing(4);
    }

    public void setValue(int v) {
        mOrgValue = v;
        ((CameraColorView) findViewById(R.id.colorScrollView)).setColorFilter(v);
    }

    /**
     * Reads the picker, so after user moves this is the current choice, not the value setValue
     * recorded.
     */
    public int getValue() {
        return ((CameraColorView) findViewById(R.id.colorScrollView)).getColorFilter();
    }

    public void setOnProcessPanelListener(OnProcessPanelListener l) {
        mOnProcessPanelListener = l;
    }

    public interface OnProcessPanelListener {
        void onValueChanged(float v);
        void onAccepted();
        void onCanceled();
    }

    private void initUI(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.edit_color, this);

        findViewById(R.id.ok).setOnClickListener(v -> {
            if (mOnProcessPanelListener != null) {
                mOnProcessPanelListener.onAccepted();
            }
        });

        // Order matters: the picker is reset first, then the listener gets the original value so
        // its preview reverts, and only then onCanceled, so by then the caller already holds the
        // restored value.
        findViewById(R.id.cancel).setOnClickListener(v -> {
            ((CameraColorView) findViewById(R.id.colorScrollView)).setColorFilter(mOrgValue);
            if (mOnProcessPanelListener != null) {
                mOnProcessPanelListener.onValueChanged(mOrgValue);
            }
            if (mOnProcessPanelListener != null) {
                mOnProcessPanelListener.onCanceled();
            }
        });

        ((CameraColorView) findViewById(R.id.colorScrollView)).setOnValueChangeListener(value -> {
            // Each picker change is forwarded as it happens; the int filter value is widened to
            // the float the interface takes.
            if (mOnProcessPanelListener != null) {
                mOnProcessPanelListener.onValueChanged(value);
            }
        });
    }
}
