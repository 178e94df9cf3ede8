/*
 * Shows one news article as a vertical list of styled rows. newInstance stores the article's
 * folder in the arguments, onCreate reads it back, and onViewCreated binds the views and calls
 * readNews. readNews downloads that folder's desc.txt on a worker thread, parses its key=value
 * lines into ArticleItem objects and hands them to a NewsArticleAdapter on the UI thread. The
 * adapter styles each row by its ItemType and sets its height from a value cached in the item,
 * which is measured from the text, derived from an image ratio or fixed in dp. Images load with
 * Glide from the same folder URL.
 */
package com.pellevan.hypocam.news;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.pellevan.hypocam.Helper;
import com.pellevan.hypocam.MainActivity;
import com.pellevan.hypocam.MyFragment;
import com.pellevan.hypocam.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link MyFragment} subclass.
 * Use the {@link NewsPageFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NewsPageFragment extends MyFragment {
  // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
  private static final String ARG_FOLDER = "position";

  /**
   * Each article lives in its own folder under this base; readNews appends the folder name and
   * "/desc.txt". The system property "hypocam.news" points it at another server (README).
   */
  private final String NEWS_BASE_URL = System.getProperty("hypocam.news", "https://www.photoapp.example/ads/");

  /**
   * Row kinds; readNews maps the keys Title, Text, Text2, Text3 and Image (case-insensitive) onto
   * these, and onBindViewHolder picks styling and height from them.
   */
  enum ItemType {
    Item_Title,
    Item_Text,
    Item_Text2,
    Item_Text3,
    Item_Image,
    Item_Next
  }

  /**
   * Adapter for the item list (RecylcerView)
   */
  public class NewsArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Built by readNews and handed over whole; rows write their computed heights back into these
     * items.
     */
    private List<ArticleItem> mArticleList;
    /**
     * Folder URL ending in "/", put in front of each image item's file name.
     */
    private String mBaseFolder;
    /**
     * Used only when measuring text in getTextHeight: each measured line's height is scaled by 1.5
     * and nothing is added.
     */
    private float mSpacingMult = 1.5f;
    private float mSpacingAdd = 0.0f;

    public NewsArticleAdapter(List<ArticleItem> itemList, String base) {
      mArticleList = itemList;
      mBaseFolder = base;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return NewsArticleItemViewHolder.newInstance(LayoutInflater.from(parent.getContext())
          .inflate(R.layout.news_article_item, parent, false));
    }

    /**
     * Predicts the pixel height of the text laid out at the list's full width with the view's
     * current size and typeface. It must run after the caller sets the text size, or the old size
     * is measured. The paint is copied so the view's own paint is not changed.
     */
    private int getTextHeight(CharSequence text, TextView textView){
      TextPaint textPaint = new TextPaint(textView.getPaint());
      textPaint.setTextSize(textView.getTextSize());
      textPaint.setTypeface(textView.getTypeface());
      StaticLayout textLayout = new StaticLayout(text, textPaint, mNewsArticleView.getWidth(), Layout.Alignment.ALIGN_NORMAL, mSpacingMult, mSpacingAdd, true);
      return textLayout.getHeight();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
      final NewsArticleItemViewHolder holder = (NewsArticleItemViewHolder) viewHolder;

      ArticleItem item = mArticleList.get(position);

      if(item != null) {
        // reset
        holder.getTextView().setVisibility(View.GONE);
        holder.getImageView().setVisibility(View.GONE);
        holder.getProgressBar().setVisibility(View.GONE);
        holder.getLayout().setBackgroundColor(Color.WHITE);
        holder.getTextView().setTextColor(Color.BLACK);

        if(item.mType == ItemType.Item_Title) {
          // title
          holder.getTextView().setVisibility(View.VISIBLE);
          holder.getTextView().setText(item.mValue);

          holder.getTextView().setGravity(Gravity.CENTER);
          holder.getTextView().setBold(true);
          holder.getTextView().setLetterSpacing(4);
          holder.getTextView().setTextSize(16);
          // The height is measured once and cached in the item, so rebinding a row scrolled back
          // into view skips the measurement; the factor 6 leaves room beyond the text, e.g. 40
          // measured px become a 240 px row.
          if(item.mHeight == 0) {
            item.mHeight = getTextHeight(item.mValue, holder.getTextView());
            item.mHeight *= 6; // some extra pixels...
          }
        }
        else if(item.mType == ItemType.Item_Text) {
          // text
          holder.getTextView().setVisibility(View.VISIBLE);
          holder.getTextView().setText(item.mValue);

          holder.getTextView().setGravity(Gravity.LEFT);
          holder.getTextView().setBold(false);
          holder.getTextView().setLetterSpacing(0);
          holder.getTextView().setTextSize(14);
          // A null value gets a fixed 16 px row; items from readNews always carry a non-null
          // value, at least "".
          if(item.mValue != null) {
            if (item.mHeight == 0) {
              item.mHeight = getTextHeight(item.mValue, holder.getTextView());
            }
          }
          else {
            item.mHeight = 16;
          }
        }
        else if(item.mType == ItemType.Item_Text3) {
          // text3
          holder.getTextView().setVisibility(View.VISIBLE);
          holder.getTextView().setText(item.mValue);

          holder.getTextView().setGravity(Gravity.CENTER);
          holder.getTextView().setBold(false);
          holder.getTextView().setLetterSpacing(0);
          holder.getTextView().setTextSize(14);
          if(item.mHeight == 0) {
            item.mHeight = getTextHeight(item.mValue, holder.getTextView());
          }
        }
        else if(item.mType == ItemType.Item_Next) {
          // text next
          holder.getTextView().setVisibility(View.VISIBLE);
          holder.getTextView().setText(item.mValue);

          holder.getTextView().setGravity(Gravity.CENTER);
          holder.getTextView().setBold(true);
          holder.getTextView().setLetterSpacing(3);
          holder.getTextView().setTextSize(14);
          holder.getLayout().setBackgroundColor(Color.BLACK);
          holder.getTextView().setTextColor(Color.WHITE);
          // The click only writes a log line; the row has no other action.
          holder.getLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Log.d("hypocam", "CLICK");
            }
          });
          if(item.mHeight == 0) {
            // 96 dp converted with the system density, e.g. 252 px at 420 dpi (96 × 420 / 160).
            item.mHeight = (int)convertDpToPixel(96);
          }
        }
        else if(item.mType == ItemType.Item_Image) {
          // image
          holder.getImageView().setVisibility(View.VISIBLE);
          // item.mURL is the part after ':' in an Image line, so "pic.jpg" loads from the
          // article's folder URL followed by "pic.jpg".
          String url = mBaseFolder + item.mURL;
          RequestOptions options = new RequestOptions()
              .centerCrop()
              .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
          Glide.with(getContext())
              .load(url)
              .apply(options)
              .thumbnail(0.5f)
              .listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                  holder.getProgressBar().setVisibility(View.GONE);
                  return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                  holder.getProgressBar().setVisibility(View.GONE);
                  return false;
                }
              })
              .into(holder.getImageView());

          // Recomputed on every bind as the list width divided by the width-to-height ratio from
          // desc.txt, plus 16 px, e.g. 1080 / 1.5 + 16 = 736 px.
          item.mHeight =  16 + (int)(mNewsArticleView.getWidth() / item.mRatio);
        }

        // Set layout size
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.getLayout().getLayoutParams();
        // The fetched params are replaced with a fresh pair of list width and item height, so each
        // row's size comes only from mHeight.
        lp = new RecyclerView.LayoutParams(mNewsArticleView.getWidth(), item.mHeight);
        holder.getLayout().setLayoutParams(lp);
      }
    }

    @Override
    public int getItemCount() {
      // A null list counts as no rows.
      return mArticleList == null ? 0 : mArticleList.size();
    }
  }

  /**
   * One parsed desc.txt line. mRatio and mURL are set only for image lines, and mHeight stays 0
   * until the adapter first sizes the row.
   */
  private class ArticleItem {
    ArticleItem() {
    }

    ArticleItem(ItemType type, String value) {
      mType = type;
      mValue = value;
    }

    public ItemType mType;
    public String mValue;
    public float mRatio;
    public String mURL;
    public int mHeight;
  }

  private OnFragmentInteractionListener mListener;

  public NewsPageFragment() {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The folder comes from the arguments written by newInstance under ARG_FOLDER; without
    // arguments mBaseFolder stays null.
    if (getArguments() != null) {
      mBaseFolder = getArguments().getString(ARG_FOLDER);
    }
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.fragment_news_page, container, false);
  }

  public void onViewCreated(View view, Bundle savedInstanceState) {
    // Binding must come first, because readNews's UI-thread step uses mNewsArticleView, which
    // ButterKnife sets here.
    ButterKnife.bind(this, view);

    readNews(mBaseFolder);

    super.onViewCreated(view, savedInstanceState);
  }


  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mListener = null;
  }

  /**
   * Interaction callback from this fragment to its activity.
   */
  public interface OnFragmentInteractionListener {
    void onFragmentInteraction(Uri uri);
  }

  /**
   * Factory method to create a new instance of
   * this fragment using the provided parameters.
   *
   * @param folder the article's folder on the news server
   * @return A new instance of fragment NewsPageFragment.
   */
  public static NewsPageFragment newInstance(String folder) {
    NewsPageFragment fragment = new NewsPageFragment();
    Bundle args = new Bundle();
    args.putString(ARG_FOLDER, folder);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Closes the page by sending a back press to the host, which must be a MainActivity for the cast
   * to succeed.
   */
  @OnClick(R.id.close)
  void onClickClose() {
    ((MainActivity) getActivity()).onBackPressed();
  }

  /**
   * Set by NewsPageFragment_ViewBinding from the view with id listView2.
   */
  @BindView(R.id.listView2)
  RecyclerView mNewsArticleView;

  private String mBaseFolder;

  /**
   * The download runs on a new thread, and only the display step returns to the UI thread.
   */
  private void readNews(String folder) {
    final String url = NEWS_BASE_URL + folder + "/desc.txt";
    Thread th = new Thread(new Runnable() {
      public void run() {
        try {
          // An IOException here ends the thread without touching any view.
          String result = Helper.run(url);

          // Lines are split on CRLF only, so a file that uses bare LF arrives as a single line.
          String[] lines = result.split("\r\n");

          // Parse key=value lines
          ArrayList<ArticleItem> articleList = new ArrayList<>();
          for (int i = 0; i < lines.length; i++) {
            // "Title=Spring" gives ["Title", "Spring"]. A line without '=' gives one part, and a
            // value holding another '=' gives more than two; both reach the last branch below and
            // get an empty value.
            String[] parts = lines[i].split("=");
            if (parts == null || parts.length < 1)
              continue;

            ArticleItem item = new ArticleItem();
            // Keys not listed here drop the line.
            if (parts[0].equalsIgnoreCase("Title"))
              item.mType = ItemType.Item_Title;
            else if (parts[0].equalsIgnoreCase("Text"))
              item.mType = ItemType.Item_Text;
            else if (parts[0].equalsIgnoreCase("Text2"))
              item.mType = ItemType.Item_Text2;
            else if (parts[0].equalsIgnoreCase("Text3"))
              item.mType = ItemType.Item_Text3;
            else if (parts[0].equalsIgnoreCase("Image"))
              item.mType = ItemType.Item_Image;
            else
              continue;

            if (item.mType == ItemType.Item_Image && parts.length == 2) {
              // An image value must hold exactly one ':' as "ratio:url"; any other count drops the
              // line.
              String values[] = parts[1].split(":");
              if (values.length != 2)
                continue;

              // "Image=1.5:pic.jpg" yields ratio 1.5 and file name "pic.jpg"; a value with any
              // other number of ':' is dropped above.
              item.mRatio = Float.parseFloat(values[0]);
              item.mURL = values[1];
            }
            else if (item.mType == ItemType.Item_Image && parts.length == 2) {
              String values[] = parts[1].split(":");
              if (values.length != 2)
                continue;

              item.mRatio = Float.parseFloat(values[0]);
              item.mValue = values[1];
            }
            else {
              if (parts.length == 2) {
                item.mValue = parts[1];
              }
              else {
                item.mValue = "";
              }
            }

            articleList.add(item);
          }

          // UI Thread
          Activity activity = getActivity();
          // A null activity means the fragment was detached during the download, so the parsed
          // result is discarded.
          if (activity != null) {
            activity.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                // Display the content now
                mNewsArticleView.setLayoutManager(new LinearLayoutManager(getContext()));

                // Image file names are resolved against the same folder that desc.txt came from.
                NewsArticleAdapter adapter = new NewsArticleAdapter(articleList, NEWS_BASE_URL + folder + "/");
                mNewsArticleView.setAdapter(adapter);

                // The problem message is hidden only when at least one row was parsed.
                if (articleList.size() > 0) {
                  View layout = getView();
                  if (layout != null) {
                    View view = layout.findViewById(R.id.textProblem);
                    view.setVisibility(View.GONE);
                  }
                }
                mNewsArticleView.setVisibility(View.VISIBLE);

                mNewsArticleView.setHasFixedSize(false);
              }
            });
          }
        }
        catch (IOException e) {
        }
      }
    });
    th.start();
  }

  /**
   * Multiplies dp by densityDpi / 160 from the system resources and rounds to whole pixels,
   * returned as a float.
   */
  public static float convertDpToPixel(float dp) {
    Resources resources = Resources.getSystem();
    float px = dp * (resources.getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    return Math.round(px);
  }
}
