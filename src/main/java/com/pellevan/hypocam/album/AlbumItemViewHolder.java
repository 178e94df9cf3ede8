/*
 * Holds the subviews of one album list item, so the RecyclerView adapter can bind data without
 * repeating findViewById lookups.
 */
package com.pellevan.hypocam.album;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.pellevan.hypocam.MyTextView;
import com.pellevan.hypocam.R;

public class AlbumItemViewHolder extends RecyclerView.ViewHolder {
    private MyTextView mTextView;
    private ImageView mImageView;
    private FrameLayout mContainer;
    private View mSelect;
    private View mFlag;
    private CircularProgressView mProgressBar;

    /**
     * The constructor alone leaves every cached view null; newInstance fills them in, so holders
     * must be created through newInstance.
     */
    public AlbumItemViewHolder(View itemView) {
        super(itemView);
    }

    public static AlbumItemViewHolder newInstance(View itemView) {
        AlbumItemViewHolder holder = new AlbumItemViewHolder(itemView);
        // findViewById returns null for an id that is absent from itemView's layout, and the
        // matching getter then returns null.
        holder.mTextView = itemView.findViewById(R.id.textView);
        holder.mProgressBar = itemView.findViewById(R.id.progress_view);
        holder.mImageView = itemView.findViewById(R.id.image);
        holder.mContainer = itemView.findViewById(R.id.item);
        holder.mSelect = itemView.findViewById(R.id.select);
        holder.mFlag = itemView.findViewById(R.id.flag);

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

    public FrameLayout getContainer() {
        return mContainer;
    }

    public View getSelect() { return mSelect; }

    public View getFlag() { return mFlag; }
}
