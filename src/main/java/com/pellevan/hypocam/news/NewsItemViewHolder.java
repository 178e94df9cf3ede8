/*
 * Holds the title, thumbnail and progress views of one news row, looked up once so binding the row
 * doesn't search the view tree again.
 */
package com.pellevan.hypocam.news;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.pellevan.hypocam.MyTextView;
import com.pellevan.hypocam.R;

/**
 * Caches the views of one row of the news list (title, thumbnail, progress while it loads).
 */
public class NewsItemViewHolder extends RecyclerView.ViewHolder
{
    /**
     * Builds the holder and finds the three child views by id. The public constructor alone leaves
     * them null, so the getters return null unless the holder came from here.
     */
    public static NewsItemViewHolder newInstance(View itemView) {
        NewsItemViewHolder viewHolder = new NewsItemViewHolder(itemView);
        viewHolder.mTextView = itemView.findViewById(R.id.textView);
        viewHolder.mProgressBar = itemView.findViewById(R.id.progress_view);
        viewHolder.mImageView = itemView.findViewById(R.id.image);

        return viewHolder;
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

    private MyTextView mTextView;
    private ImageView mImageView;
    private CircularProgressView mProgressBar;

    public NewsItemViewHolder(View itemView) {
        super(itemView);
    }
}
