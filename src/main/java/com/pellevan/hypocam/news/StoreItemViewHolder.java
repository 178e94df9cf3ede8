/*
 * Caches the child views of one store list row so a RecyclerView adapter can bind them without
 * repeated lookups. Use newInstance to get a filled holder, because the constructor alone leaves
 * every view field null.
 */
package com.pellevan.hypocam.news;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.pellevan.hypocam.MyTextView;
import com.pellevan.hypocam.R;

public class StoreItemViewHolder extends RecyclerView.ViewHolder {

    private MyTextView mTextView;
    private MyTextView mTextView2;
    private ImageView mImageView;
    private CircularProgressView mProgressBar;
    private RelativeLayout mLayout;
    private MyTextView mButton;

    public StoreItemViewHolder(View v) {
        super(v);
    }

    /**
     * Looks up each child by id in the row view; if the inflated layout lacks one of these ids,
     * findViewById returns null and the matching getter returns null.
     */
    public static StoreItemViewHolder newInstance(View v) {
        StoreItemViewHolder holder = new StoreItemViewHolder(v);
        holder.mTextView = v.findViewById(R.id.textView);
        holder.mTextView2 = v.findViewById(R.id.textView2);
        holder.mProgressBar = v.findViewById(R.id.progress_view);
        holder.mImageView = v.findViewById(R.id.image);
        holder.mLayout = v.findViewById(R.id.layout);
        holder.mButton = v.findViewById(R.id.button);
        return holder;
    }

    /**
     * Getters return the cached views directly, so binding code changes the row's real widgets.
     */
    public MyTextView getTextView() {
        return mTextView;
    }
    public MyTextView getTextView2() {
        return mTextView2;
    }
    public ImageView getImageView() {
        return mImageView;
    }
    public CircularProgressView getProgressBar() {
        return mProgressBar;
    }

    public RelativeLayout getLayout() {
        return mLayout;
    }

    public MyTextView getButton() {
        return mButton;
    }
}
