/*
 * Shows a slider panel that edits one float, displays it to one decimal place and reports each
 * change to a listener. setValue sets the slider's range and remembers two values: the starting
 * value, which cancel restores, and a default, which the reset button applies. Slider moves, reset
 * and cancel all update mValue and then call onValueChanged. Accept only notifies. Cancel reverts
 * mValue and notifies before onCanceled.
 */
package com.pellevan.hypocam.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellevan.hypocam.MySlider;
import com.pellevan.hypocam.MyTextView;
import com.pellevan.hypocam.R;

public class ProcessValue extends LinearLayout
{
    public interface OnProcessPanelListener {
        void onAccepted();
        void onCanceled();
        void onValueChanged(float progress);
    }

    private float mOrgValue;
    private float mMinValue;
    private float mMaxValue;
    private float mDefaultValue;
    private float mValue = 0;
    private OnProcessPanelListener mOnProcessPanelListener;

    public ProcessValue(Context context) {
        super(context);
        initUI(context);
    }
    public ProcessValue(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
    }

    public void setLabel(String text) {
        MyTextView label = findViewById(R.id.textView);
        label.setText(text);
        label.setLetterSpacing(4.0f);
    }

    /**
     * Call this before the panel is used, because it is what gives the slider its min and max.
     */
    public void setValue(float orgValue, float min, float max, float defaultValue) {
        mOrgValue = orgValue;
        mMinValue = min;
        mMaxValue = max;
        mDefaultValue = defaultValue;
        mValue = orgValue;
        MySlider seekBar = findViewById(R.id.seekBar);
        seekBar.setMinMax(min, max);
        seekBar.setValue(mValue);
        updateText();

    }

    public float getValue() {
        return mValue;
    }

    /**
     * A plus sign is added only for positive values. For example, 0.5 shows "+0.5", -0.5 shows
     * "-0.5" and 0 shows "0.0". The format uses the default locale, so the decimal separator can
     * vary.
     */
    private void updateText() {
        float value = getValue();
        String s = String.format("%.1f", value);
        if(value > 0) s = "+"+s;
        TextView t = findViewById(R.id.textValue);
        t.setText(s);
    }

    public void setOnProcessPanelListener(OnProcessPanelListener l) {
        mOnProcessPanelListener = l;
    }

    private void initUI(Context context)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        inflater.inflate(R.layout.edit_value, this);
        findViewById(R.id.ok).setOnClickListener(v -> {
            if(mOnProcessPanelListener != null) {
                mOnProcessPanelListener.onAccepted();
            }
        });
        findViewById(R.id.cancel).setOnClickListener(v -> {
            // Cancel sets mValue and notifies the listener, but it leaves the slider position and
            // the text as they are.
            mValue = mOrgValue;
            if(mOnProcessPanelListener != null) {
                mOnProcessPanelListener.onValueChanged(getValue());
            }
            if(mOnProcessPanelListener != null) {
                mOnProcessPanelListener.onCanceled();
            }
        });
        MySlider seekBar = findViewById(R.id.seekBar);
        seekBar.setOnValueChangeListener(value -> {
            // The equality check drops reports of the value already held, so repeated slider
            // events at the same position send nothing.
            if(value != mValue) {
                mValue = value;
                updateText();
                if(mOnProcessPanelListener != null) {
                    mOnProcessPanelListener.onValueChanged(getValue());
                }
            }
        });
        // Reset to the default value
        findViewById(R.id.button).setOnClickListener(v -> {
            // mValue is assigned before the slider moves, so any report the slider makes for this
            // value equals mValue and is dropped by the check above. Only the explicit call below
            // notifies.
            mValue = mDefaultValue;
            MySlider seekBar1 = findViewById(R.id.seekBar);
            seekBar1.setValue(mValue);
            updateText();
            if(mOnProcessPanelListener != null) {
                mOnProcessPanelListener.onValueChanged(getValue());
            }
        });
    }
}
