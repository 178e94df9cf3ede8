/*
 * Holds the views of one store item row. They are resolved once by id in newInstance and exposed
 * only through getters, so adapter code can read them but not replace them.
 */
package com.pellevan.hypocam.store;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.pellevan.hypocam.MyTextView;
import com.pellevan.hypocam.R;

public class StoreItemViewHolder extends RecyclerView.ViewHolder {
    private MyTextView mTextView;
    private CircularProgressView mProgressBar;
    private ImageView mImageView;
    private RelativeLayout mLayout;
    private MyTextView mButton;

    /**
     * Only stores the row. The fields stay null unless the holder comes from newInstance.
     */
    public StoreItemViewHolder(View parent) {
        super(parent);
    }

    /**
     * Each lookup searches within the given row. An id absent from its layout makes the matching
     * getter return null.
     */
    public static StoreItemViewHolder newInstance(View parent) {
        StoreItemViewHolder holder = new StoreItemViewHolder(parent);
        holder.mTextView = parent.findViewById(R.id.textView);
        holder.mProgressBar = parent.findViewById(R.id.progress_view);
        holder.mImageView = parent.findViewById(R.id.image);
        holder.mLayout = parent.findViewById(R.id.layout);
        holder.mButton = parent.findViewById(R.id.button);
        return holder;
    }

    public MyTextView getTextView() {
        return mTextView;
    }

    public ImageView getImageView() {
        return mImageView;
    }

    public CircularProgressView getProgressBar() {
        return mProgressBar;
    }

    public RelativeLayout getLayout() { return mLayout; }

    public MyTextView getButton() { return mButton; }
}
