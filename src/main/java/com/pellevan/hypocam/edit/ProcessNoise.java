/*
 * A noise panel, laid out from edit_noise, with a picker (EditNoiseView) and a pop-up for the
 * chosen noise's intensity. setValue records the starting noise and intensity and shows the noise.
 * A tap on a new noise goes to the listener as onValueChanged. A second tap on the chosen nonzero
 * noise opens a ProcessValue panel in the adjustment container. Its live changes update the
 * intensity and go to the same onValueChanged. OK reports onAccepted. Cancel restores the starting
 * noise, reports it, then onCanceled. The intensity panel lives in mIntensityPanel until its
 * closing animation ends; back presses close it first.
 */
package com.pellevan.hypocam.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pellevan.hypocam.MyTextView;
import com.pellevan.hypocam.R;

public class ProcessNoise extends FrameLayout {
    private OnProcessPanelListener mOnProcessPanelListener;
    /**
     * Intensity of the current noise, 1 until setValue or the intensity panel changes it;
     * getIntensity returns it as is.
     */
    private float mNoiseIntensity = 1;
    /**
     * Noise given to setValue, which cancel puts back in the picker and reports.
     */
    private int mOrgValue;

    public ProcessNoise(Context context) {
        super(context);
        initUI(context);
    }

    public ProcessNoise(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
    }

    private ViewGroup mIntensityPanel;

    /**
     * True means the press was used to close the intensity panel; false leaves it to the caller.
     */
    public boolean onBackPressed() {
        if (mIntensityPanel != null) {
            closePanel();
            return true;
        }
        return false;
    }

    public void setLabel(String text) {
        ((MyTextView) findViewById(R.id.textView)).setText(text);
        ((MyTextView) findViewById(R.id.textView)).setLetterSpacing(4);
    }

    /**
     * The intensity is stored only here; the picker shows the noise alone.
     */
    public void setValue(int v, float intensity) {
        mOrgValue =v;
        mNoiseIntensity = intensity;
        ((EditNoiseView) findViewById(R.id.noiseScrollView)).setNoise(v);
    }

    public int getValue() {
        return ((EditNoiseView) findViewById(R.id.noiseScrollView)).getNoiseIndex();
    }

    public float getIntensity() {
        return mNoiseIntensity;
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
        inflater.inflate(R.layout.edit_noise, this);

        findViewById(R.id.ok).setOnClickListener(v -> {
            if (mOnProcessPanelListener != null) {
                mOnProcessPanelListener.onAccepted();
            }
        });

        findViewById(R.id.cancel).setOnClickListener(v -> {
            ((EditNoiseView) findViewById(R.id.noiseScrollView)).setNoise(mOrgValue);
            if (mOnProcessPanelListener != null) {
                // The restored noise goes through onValueChanged first, so the listener's preview
                // is back before onCanceled.
                mOnProcessPanelListener.onValueChanged(mOrgValue);
            }
            if (mOnProcessPanelListener != null) {
                mOnProcessPanelListener.onCanceled();
            }
        });

        ((EditNoiseView) findViewById(R.id.noiseScrollView)).setOnValueChangeListener((val, same) -> {
            // EditNoiseView tells whether the tap was on the noise already chosen: a new noise is
            // forwarded and previewed at once, a second tap on a nonzero one opens its intensity.
            if (same && val != 0) {
                openValuePanel(((EditNoiseView) findViewById(R.id.noiseScrollView)).getCurrentNoiseLabel());
            } else {
                if (mOnProcessPanelListener != null) {
                    mOnProcessPanelListener.onValueChanged(val);
                }
            }
        });
    }

    private void openPanel(LinearLayout panel) {
        // The panel fills the adjustment container, which is shown and starts its slide-in
        // animation; the animation listener does nothing.
        ViewGroup.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        panel.setLayoutParams(lp);
        ((ViewGroup) findViewById(R.id.adjustment)).addView(panel);

        findViewById(R.id.adjustment).setVisibility(View.VISIBLE);
        // Set here so onBackPressed and closePanel can find the open panel.
        mIntensityPanel = panel;

        Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.edit_panel_in);
        findViewById(R.id.adjustment).startAnimation(a);
        a.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
            }
        });
    }

    private void openValuePanel(String label) {
        ProcessValue view = new ProcessValue(getContext());
        // The view is added before it is labeled and filled.
        openPanel(view);
        view.setLabel(label);
        // Seeds the slider with the intensity currently held.
        view.setValue(mNoiseIntensity, 0, 1, 0);
        view.setOnProcessPanelListener(new ProcessValue.OnProcessPanelListener() {
            @Override
            public void onAccepted() {
                // Takes the slider's final value as the intensity.
                mNoiseIntensity = view.getValue();
                closePanel();
            }

            @Override
            public void onCanceled() {
                // Closes only; values that came in through onValueChanged while the panel was open
                // are kept in mNoiseIntensity.
                closePanel();
            }

            @Override
            public void onValueChanged(float v) {
                // Each slider move updates the intensity and goes to the outer listener, through
                // the same callback that carries noise values.
                mNoiseIntensity = v;
                if (mOnProcessPanelListener != null) {
                    mOnProcessPanelListener.onValueChanged(v);
                }
            }
        });
    }

    private void closePanel() {
        // With no panel open there is nothing to animate.
        if (mIntensityPanel == null) {
            return;
        }
        // The panel that closes; another may be open by the time the animation ends.
        final ViewGroup panel = mIntensityPanel;
        Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.edit_panel_out);
        findViewById(R.id.adjustment).startAnimation(a);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ((ViewGroup) findViewById(R.id.adjustment)).removeView(panel);
                // If another panel opened during the animation, this check leaves the container
                // shown and keeps the field on the newer panel.
                if (mIntensityPanel == panel) {
                    findViewById(R.id.adjustment).setVisibility(View.GONE);
                    mIntensityPanel = null;
                }
            }
        });
    }
}
