/*
 * Caches the child views of one store article row so that adapter code can fill them without
 * repeating the lookups. The constructor only stores the row view. newInstance is the path that
 * also resolves every public field by id, so a holder built with the plain constructor keeps all
 * its fields null.
 */
package com.pellevan.hypocam.store;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.pellevan.hypocam.MyTextView;
import com.pellevan.hypocam.R;

public class StoreArticleViewHolder extends RecyclerView.ViewHolder {
    public RelativeLayout mLayout;
    public RelativeLayout mImageLayout;
    public RelativeLayout mHeaderLayout;
    public MyTextView mTextView;
    public MyTextView mTextImage;
    public ImageView mHeaderImageView;
    public MyTextView mHeaderText;
    public MyTextView mHeaderButton;
    public ImageView mImageView;
    public MyTextView mImageText;
    public CircularProgressView mProgressBar;

    public StoreArticleViewHolder(View view) {
        super(view);
    }

    /**
     * Each lookup searches only inside the given row. If the row's layout lacks an id, that field
     * stays null, so callers should only touch views their layout actually contains.
     */
    public static StoreArticleViewHolder newInstance(View itemView) {
        StoreArticleViewHolder holder = new StoreArticleViewHolder(itemView);
        holder.mLayout = itemView.findViewById(R.id.layout);
        holder.mHeaderLayout = itemView.findViewById(R.id.header_layout);
        holder.mImageLayout = itemView.findViewById(R.id.image_layout);
        holder.mHeaderImageView = itemView.findViewById(R.id.image_header);
        holder.mHeaderText = itemView.findViewById(R.id.text_header);
        holder.mHeaderButton = itemView.findViewById(R.id.button);
        holder.mTextView = itemView.findViewById(R.id.text);
        holder.mImageView = itemView.findViewById(R.id.image);
        holder.mImageText = itemView.findViewById(R.id.text_image);
        holder.mProgressBar = itemView.findViewById(R.id.progress_view);
        holder.mTextImage = itemView.findViewById(R.id.text_image);
        return holder;
    }
}
