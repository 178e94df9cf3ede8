/*
 * A RecyclerView holder for a news article row. It caches the row's container, text, image and
 * progress indicator so an adapter can bind them without repeated lookups. Create it through
 * newInstance, which performs the lookups. The public constructor alone leaves every getter
 * returning null.
 */
package com.pellevan.hypocam.news;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.pellevan.hypocam.MyTextView;
import com.pellevan.hypocam.R;

public class NewsArticleItemViewHolder extends RecyclerView.ViewHolder
{
    /**
     * itemView must come from a layout containing these ids. findViewById returns null for any id
     * that is absent, and the matching getter then returns null.
     */
    public static NewsArticleItemViewHolder newInstance(View itemView) {
        NewsArticleItemViewHolder viewHolder = new NewsArticleItemViewHolder(itemView);
        viewHolder.mTextView = itemView.findViewById(R.id.textView);
        viewHolder.mProgressBar = itemView.findViewById(R.id.progress_view);
        viewHolder.mImageView = itemView.findViewById(R.id.image);
        viewHolder.mLayout = itemView.findViewById(R.id.article);

        return viewHolder;
    }

    public RelativeLayout getLayout() {
        return mLayout;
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

    private RelativeLayout mLayout;
    private MyTextView mTextView;
    private ImageView mImageView;
    private CircularProgressView mProgressBar;

    public NewsArticleItemViewHolder(View itemView) {
        super(itemView);
    }
}
