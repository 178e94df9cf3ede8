package com.pellevan.hypocam.store;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pellevan.hypocam.MyFragment;
import com.pellevan.hypocam.R;
import com.pellevan.hypocam.SettingsHelper;
import com.pellevan.hypocam.billing.BillingService;
import com.pellevan.hypocam.news.Store;
import com.pellevan.hypocam.news.StoreItem;
import com.pellevan.hypocam.news.StoreItemViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The store: the filter and texture packs in listView, one pack's article in listView2. Taking a
 * pack enables it for the filter and texture strips.
 */
public class StoreFragment extends MyFragment {
    @BindView(R.id.listView)
    RecyclerView mStoreListView;
    @BindView(R.id.listView2)
    RecyclerView mStoreArticleView;
    @BindView(R.id.top_bar)
    View mTopBarView;

    /**
     * The filter packs, then the texture packs.
     */
    private List<StoreItem> mItems;

    /**
     * Rows of the pack list: banner, name, info, and the price or the taken mark.
     */
    class StoreAdapter extends RecyclerView.Adapter<StoreItemViewHolder> {
        @Override
        public StoreItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return StoreItemViewHolder.newInstance(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.store_item, parent, false));
        }

        @Override
        public void onBindViewHolder(StoreItemViewHolder holder, int position) {
            // mItems is filled in onViewCreated before this adapter is attached.
            StoreItem item = mItems.get(position);
            holder.getImageView().setImageResource(drawable(item.mBanner));
            holder.getTextView().setText(item.mName);
            holder.getTextView2().setText(item.mInfo);
            // Taken wins over free, and free wins over the price.
            holder.getButton().setText(item.mPurchased ? "TAKEN" : isFree(item) ? "FREE" : item.mPrice);
            holder.getLayout().setOnClickListener(v -> showArticle(item));
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }
    }

    /**
     * Rows of a pack's article: the header (banner, header, text, take or buy button), then one
     * row an image, as wide as the list at the image's ratio, with its label.
     */
    class ArticleAdapter extends RecyclerView.Adapter<StoreArticleViewHolder> {
        private final StoreItem mItem;

        ArticleAdapter(StoreItem item) {
            mItem = item;
        }

        @Override
        public StoreArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return StoreArticleViewHolder.newInstance(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.store_article_item, parent, false));
        }

        @Override
        public void onBindViewHolder(StoreArticleViewHolder holder, int position) {
            // Both layouts are set on every bind because a recycled holder may have shown the
            // other kind of row before.
            holder.mHeaderLayout.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            holder.mImageLayout.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            if (position == 0) {
                holder.mHeaderImageView.setImageResource(drawable(mItem.mBanner));
                holder.mHeaderText.setText(mItem.mHeader);
                holder.mTextView.setText(mItem.mText);
                holder.mHeaderButton.setText(mItem.mPurchased ? "TAKEN" : isFree(mItem) ? "TAKE" : "BUY " + mItem.mPrice);
                holder.mHeaderButton.setOnClickListener(v -> take(mItem));
            } else {
                // Position 0 is the header, so image i sits at position i + 1.
                StoreItem.StoreItemImage image = mItem.mImagesList.get(position - 1);
                holder.mImageView.setImageResource(drawable(image.mFilename));
                // Height is the list width over the ratio: a list 1080 wide and ratio 1.5 give
                // 720. Before the list is laid out its width is 0, so the height is 0.
                holder.mImageView.getLayoutParams().height = (int) (mStoreArticleView.getWidth() / image.mRatio);
                holder.mImageText.setText(image.mLabel);
            }
        }

        @Override
        public int getItemCount() {
            return 1 + mItem.mImagesList.size();
        }
    }

    public static StoreFragment newInstance() {
        return new StoreFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_store, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        // init reads the taken state of the packs again
        Store.getInstance().init(getContext());
        // A copy, so adding the texture packs leaves the store's filter list unchanged; the list
        // order is filter packs, then texture packs.
        mItems = new ArrayList<>(Store.getInstance().getFilterItems());
        mItems.addAll(Store.getInstance().getTextureItems());

        mStoreListView.setLayoutManager(new LinearLayoutManager(getContext()));
        mStoreListView.setAdapter(new StoreAdapter());
        // The article list gets its adapter only in showArticle; enable relies on that, as take is
        // reached only from the article's header button.
        mStoreArticleView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @OnClick(R.id.close)
    void onClickClose() {
        onBackPressed();
    }

    /**
     * Steps from the article back to the list, and from the list out of the store (which removes
     * itself, so the host has nothing left to do).
     */
    @Override
    public boolean onBackPressed() {
        // The visible list decides the level: the article when it shows, otherwise the pack list.
        if (mStoreArticleView.getVisibility() == View.VISIBLE) {
            mStoreArticleView.setVisibility(View.GONE);
            mStoreListView.setVisibility(View.VISIBLE);
        } else {
            getFragmentManager().beginTransaction().remove(this).commit();
        }
        // Always true, so the host never handles this back press itself.
        return true;
    }

    private void showArticle(StoreItem item) {
        mStoreArticleView.setAdapter(new ArticleAdapter(item));
        mStoreListView.setVisibility(View.GONE);
        mStoreArticleView.setVisibility(View.VISIBLE);
    }

    /**
     * A free pack is enabled at once; a paid one only when the billing service answers that it
     * is paid.
     */
    private void take(StoreItem item) {
        // A taken pack stays as it is.
        if (item.mPurchased)
            return;
        if (isFree(item)) {
            enable(item);
        } else {
            // Only a paid answer enables the pack; an unpaid one leaves it unchanged.
            BillingService.purchase(item.mId, (id, paid) -> {
                if (paid)
                    enable(item);
            });
        }
    }

    private void enable(StoreItem item) {
        // Stored by pack id first, then the flag is set in memory so both lists redraw without
        // reading the store again.
        SettingsHelper.setFilterState(item.mId, getContext(), true);
        item.mPurchased = true;
        mStoreListView.getAdapter().notifyDataSetChanged();
        mStoreArticleView.getAdapter().notifyDataSetChanged();
    }

    private static boolean isFree(StoreItem item) {
        // Only the exact string "0" is free; "0.00" counts as paid.
        return "0".equals(item.mPrice);
    }

    private int drawable(String name) {
        // Returns 0 when no drawable has that name.
        return getResources().getIdentifier(name, "drawable", getContext().getPackageName());
    }
}
