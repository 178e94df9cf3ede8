/*
 * Lists news entries from a JSON feed inside a RecyclerView. Each constructor runs init, which
 * installs a linear layout, an empty adapter and an item-click handler. load starts readAllNews,
 * which downloads FEED_URL on a worker thread, turns each entry not restricted to iOS into a
 * ListItem, then swaps in a new adapter on the UI thread and reports through OnNewsListener. Every
 * NewsAdapter constructor also stores its list in the view's mItemList, which the click handler
 * reads to find the clicked entry's folder. The static checkNews reads the same feed only to
 * report the highest entry id.
 */
package com.pellevan.hypocam.news;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.pellevan.hypocam.Helper;
import com.pellevan.hypocam.R;
import com.pellevan.hypocam.RecyclerItemClickListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsView extends RecyclerView {

  public NewsView(Context context) {
    super(context);
    init();
  }

  public NewsView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public NewsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  /**
   * Listener
   */
  public interface OnNewsListener {
    /**
     * Called on the UI thread, and only with true, after a load that produced at least one entry.
     */
    void onLoadFinished(boolean ok);

    /**
     * Receives the clicked entry's "desc" value, which is null if the entry had none.
     */
    void onItemClicked(String folder);
  }

  private OnNewsListener mOnListener;

  public void setOnNewsListener(OnNewsListener l) {
    mOnListener = l;
  }

  /**
   * Adapter for the item list
   */
  public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public NewsAdapter(List<ListItem> itemList) {
      // Writes the outer view's field, so clicks are always looked up in the newest adapter's
      // list.
      mItemList = itemList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

      return NewsItemViewHolder.newInstance(LayoutInflater.from(parent.getContext())
          .inflate(R.layout.news_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
      final NewsItemViewHolder holder = (NewsItemViewHolder) viewHolder;
      ListItem item = mItemList.get(position);

      if (item != null) {
        holder.getTextView().setText(item.mName);
        holder.getTextView().setLetterSpacing(4);
        // load thumb
        final String url = item.mThumbURL;
        RequestOptions options = new RequestOptions()
            .centerCrop()
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        // The thumbnail comes from the entry's "img" URL, cropped to fill, and the spinner is
        // hidden whether the load succeeds or fails.
        Glide.with(getContext())
            .load(url)
            .apply(options)
            .thumbnail(0.5f)
            .listener(new RequestListener<Drawable>() {
              @Override
              public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                holder.getProgressBar().setVisibility(View.GONE);
                Log.d(NewsView.TAG, e.getMessage());
                return false;
              }

              @Override
              public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                holder.getProgressBar().setVisibility(View.GONE);
                return false;
              }
            })
            .into(holder.getImageView());
      }
    }

    @Override
    public int getItemCount() {
      return mItemList == null ? 0 : mItemList.size();
    }
  }

  /**
   * News list item
   */
  private class ListItem {
    public String mFolder;
    public String mName;
    public String mThumbURL;
    public String mURL;
  }

  /**
   * The list of the most recently created NewsAdapter; the click handler indexes it by adapter
   * position.
   */
  private List<ListItem> mItemList;

  // The system property "hypocam.news" points the news at another server (README).
  static final String FEED_URL = System.getProperty("hypocam.news", "https://www.photoapp.example/ads/") + "news_v2.json";
  static final String TAG = "News";

  private void init() {
    ArrayList<ListItem> itemList = new ArrayList<>();

    // Manage the layout
    setLayoutManager(new LinearLayoutManager(getContext()));

    // RecyclerView - Adapter
    NewsAdapter adapter = new NewsAdapter(itemList);
    setAdapter(adapter);

    // Improve performance
    setHasFixedSize(true);

    // Item click
    addOnItemTouchListener(new RecyclerItemClickListener(getContext(), (view, position) ->
    {
      if (mOnListener != null) {
        // The position comes from the touched row, so it indexes the same list the current adapter
        // shows.
        mOnListener.onItemClicked(mItemList.get(position).mFolder);
      }
    })
    );
  }

  public void load() {
    readAllNews();
  }

  public void clear() {
    // After clearing, clicks see the empty list, because the new adapter replaces mItemList.
    NewsAdapter adapter = new NewsAdapter(new ArrayList<>());
    setAdapter(adapter);
  }

  public interface OnNewsCheckListener {
    void onCheckedFinished(int lastReadID);
  }

  /**
   * Runs on its own thread and calls the listener on that thread, not on the UI thread.
   */
  public static void checkNews(OnNewsCheckListener listener) {
    Thread th = new Thread(new Runnable() {
      public void run() {
        try {
          String result = Helper.run(FEED_URL);
          JSONArray array = new JSONArray(result);
          int lastNewsID = 0;
          try {
            Log.i(TAG, "Number of entries " + array.length());

            // Keeps the largest numeric id among entries not restricted to "ios", e.g. ids 3, 7, 5
            // give 7, or 5 if entry 7 is restricted, and an empty array gives 0. A bad entry stops
            // the scan, but the maximum found so far is still reported.
            for (int i = 0; i < array.length(); i++) {
              JSONObject object = array.getJSONObject(i);
              String id = object.getString("id");
              // iOS restrict?
              if (object.has("restrict") && "ios".equalsIgnoreCase(object.getString("restrict")))
                continue;
              int readId = Integer.parseInt(id);
              if (readId > lastNewsID)
                lastNewsID = readId;
            }
          } catch (Exception e) {
            Log.d(TAG, e.getMessage());
          }

          // A failed download or an unparsable array skips the callback entirely.
          if (listener != null)
            listener.onCheckedFinished(lastNewsID);
        } catch (IOException | JSONException e) {
          System.out.println(e.getMessage());
        }
      }
    });
    th.start();
  }

  private void readAllNews() {
    Thread th = new Thread(new Runnable() {
      public void run() {
        try {
          String result = Helper.run(FEED_URL);
          JSONArray array = new JSONArray(result);
          ArrayList<ListItem> itemList = new ArrayList<>();
          try {
            Log.i(TAG, "Number of entries " + array.length());

            // "title" is required: a missing title, like any other parse error, ends the loop but
            // keeps the entries already collected. Entries restricted to iOS are read in full and
            // then skipped.
            for (int i = 0; i < array.length(); i++) {
              JSONObject object = array.getJSONObject(i);
              ListItem item = new ListItem();
              item.mName = object.getString("title");
              if (object.has("desc"))
                item.mFolder = object.getString("desc");
              if (object.has("url"))
                item.mURL = object.getString("url");
              if (object.has("img"))
                item.mThumbURL = object.getString("img");
              // iOS restrict?
              if (object.has("restrict") && "ios".equalsIgnoreCase(object.getString("restrict")))
                continue;
              itemList.add(item);
            }
          } catch (Exception e) {
            Log.d(TAG, e.getMessage());
          }

          // The view's context is cast to an Activity to post the result back to the UI thread.
          Activity activity = (Activity) getContext();
          if (activity != null) {
            // Display the content now
            activity.runOnUiThread(() -> {
              NewsAdapter adapter = new NewsAdapter(itemList);
              setAdapter(adapter);

              // An empty result still replaces the adapter, but no callback is made.
              if (itemList.size() > 0) {
                if (mOnListener != null) {
                  mOnListener.onLoadFinished(true);
                }
              }
            });
          }
        } catch (IOException | JSONException e) {
          System.out.println(e.getMessage());
        }
      }
    });
    th.start();
  }
}
