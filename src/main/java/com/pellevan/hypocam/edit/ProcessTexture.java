/*
 * Shows a texture-editing panel around an EditTextureView and reports each change of texture index
 * and blend method to a listener. setValue records the starting index and method, which cancel
 * restores. setView attaches a separate view whose taps step the method. The listener receives
 * onValueChanged for every change, then onAccepted or onCanceled. Both ok and cancel hide the view
 * passed to setView, so setView must be called before either button is pressed.
 */
package com.pellevan.hypocam.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.pellevan.hypocam.MyTextView;
import com.pellevan.hypocam.R;

public class ProcessTexture extends FrameLayout
{
    public interface OnProcessPanelListener {
        void onAccepted();
        void onCanceled();
        void onValueChanged(int index, int method);
    }

    private int mOrgValue;
    private int mTextureMethod = 0;
    private OnProcessPanelListener mOnProcessPanelListener;
    private View mView;

    public ProcessTexture(Context context) {
        super(context);
        initUI(context);
    }
    public ProcessTexture(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
    }

    public void setLabel(String text) {
        MyTextView label = findViewById(R.id.textView);
        label.setText(text);
        label.setLetterSpacing(4.0f);
    }

    /**
     * Sets the values that cancel reverts to. It also moves the strip to the starting index.
     */
    public void setValue(int orgValue, int method) {
        mOrgValue = orgValue;
        mTextureMethod = method;
        EditTextureView e = findViewById(R.id.textureScrollView);
        e.setTexture(orgValue);
    }

    /**
     * Reads the strip's live index rather than mOrgValue, so the result includes any scrolling
     * done since setValue.
     */
    public int getValue() {
        EditTextureView e = findViewById(R.id.textureScrollView);
        return e.getTextureIndex();
    }

    public float getMethod() {
        return mTextureMethod;
    }

    public boolean onBackPressed() {
        return false;
    }

    public void setOnProcessPanelListener(OnProcessPanelListener l) {
        mOnProcessPanelListener = l;
    }

    private void initUI(Context context)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        inflater.inflate(R.layout.edit_texture, this);
        findViewById(R.id.ok).setOnClickListener(v -> {
            if(mOnProcessPanelListener != null) {
                mOnProcessPanelListener.onAccepted();
            }
            mView.setVisibility(GONE);
        });
        findViewById(R.id.cancel).setOnClickListener(v -> {
            // Cancel moves the strip back to the saved index. It reports that index with the
            // current mTextureMethod before onCanceled, so a listener that previews changes
            // redraws the original index first.
            EditTextureView e = findViewById(R.id.textureScrollView);
            e.setTexture(mOrgValue);
            if(mOnProcessPanelListener != null) {
                mOnProcessPanelListener.onValueChanged(mOrgValue, mTextureMethod);
            }
            if(mOnProcessPanelListener != null) {
                mOnProcessPanelListener.onCanceled();
            }
            mView.setVisibility(GONE);
        });
        EditTextureView e = findViewById(R.id.textureScrollView);
        // Each scroll of the strip forwards the new index, paired with whichever method is
        // current.
        e.setOnValueChangeListener(index -> {
            if(mOnProcessPanelListener != null) {
                mOnProcessPanelListener.onValueChanged(index, mTextureMethod);
            }
        });
    }

    public void setView(View v) {
        mView = v;
        mView.setVisibility(VISIBLE);
        mView.findViewById(R.id.texture_view_label).setVisibility(VISIBLE);
        // Each tap cycles through the five texture blend methods
        mView.setOnClickListener(v1 -> {
            // Trace: from 4, the increment gives 5 and the check wraps it to 0. The listener
            // receives the strip's current index, and the hint label is hidden after the first
            // tap.
            mTextureMethod++;
            if(mTextureMethod >= 5) mTextureMethod = 0;
            if(mOnProcessPanelListener != null) {
                EditTextureView e = findViewById(R.id.textureScrollView);
                mOnProcessPanelListener.onValueChanged(e.getTextureIndex(), mTextureMethod);
            }
            mView.findViewById(R.id.texture_view_label).setVisibility(GONE);
        });
    }
}
