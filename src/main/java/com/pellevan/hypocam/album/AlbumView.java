package com.pellevan.hypocam.album;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.pellevan.hypocam.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical two-column staggered grid of device images, newest first (by date added), with
 * multi-select. Call load() before any selection method; until then the adapter is null.
 */
public class AlbumView extends RecyclerView {

    /** The Constant TAG. */
    private static final String TAG = "Album";

    /** The m images list. */
    private List<Image> mImagesList = new ArrayList<>();

    /** The m adapter. */
    private ImageAdapter mAdapter;

    /** The m on selection change listener. */
    private OnSelectionChangeListener mOnSelectionChangeListener;

    /**
     *  @see View#View(Context)
     */
    public AlbumView(Context context) {
        super(context, null);
    }


    /**
     *  @see View#View(Context, AttributeSet)
     */
    public AlbumView(Context context,
                     AttributeSet attrs) {
        super(context, attrs, 0);
    }

    /**
     *  @see View#View(Context, AttributeSet, int)
     */
    public AlbumView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Runs init() and the media query only on the first call; later calls do nothing, so use
     * openAlbum() to refresh.
     */
    public void load()
    {
        if (mAdapter == null) {
            init();
            openAlbum();
        }
    }

    /**
     * Initialise l'album.
     */
    private void init() {
        mAdapter = new ImageAdapter();

        // Two spans; the adapter sizes every cell from half the screen width to match.
        setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

        setAdapter(mAdapter);
        setHasFixedSize(true);
    }

    /**
     * On selection change listener pour
     *
     * @param listener
     *     changeListener
     */
    public void setOnSelectionChangeListener(OnSelectionChangeListener listener) {
        mOnSelectionChangeListener = listener;
    }

    /**
     * Open album.
     */
    public void openAlbum()
    {
        // The list is replaced, not cleared. Image objects already bound keep their own fields,
        // and the adapter reads this field on each bind.
        mImagesList = new ArrayList<>();

        // In the layout editor there is no content resolver data, so the grid stays empty.
        if (!isInEditMode()) {
            Cursor cursor = null;
            try {

                Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                final String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT, MediaStore.Images.Media.MIME_TYPE};
                // Sorted by DATE_ADDED descending, so the newest images come first. The query may
                // return null; the resulting exception is caught below and leaves an empty list.
                cursor = getContext().getContentResolver().query(uri, projection, null, null,
                        MediaStore.Images.Media.DATE_ADDED + " DESC");

                while (cursor.moveToNext()) {
                    Log.d("Xn", "" + cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE)));
                    // GIF rows are skipped. Any other MIME type, including null, is kept.
                    if (!"image/gif".equals(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE)))) {
                        Image image = new Image(cursor);
                        mImagesList.add(image);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if ((cursor != null) && (!cursor.isClosed())) {
                    cursor.close();
                }
            }
        }

        // Requires init() to have run, or this throws a NullPointerException.
        mAdapter.notifyDataSetChanged();
    }

    public Uri getSelectedItem()
    {
        List<Uri> selection = mAdapter.getSelectedItems();

        if (selection.size() == 1) {
            return Uri.parse(selection.get(0).getPath());
        }
        return null;
    }

    /**
     * Gets the selected items as an Uri[]
     *
     * @return the selected items
     */
    public Uri[] getSelectedItems() {
        // Same scheme stripping as getSelectedItem(). The order follows the album order, not the
        // click order.
        List<Uri> selection = mAdapter.getSelectedItems();

        Uri[] result = new Uri[selection.size()];

        int i = 0;

        for (Uri item : selection) {
            result[i++] = Uri.parse(item.getPath());
        }

        return result;
    }

    /**
     * Clear selected items.
     */
    public void clearSelectedItems() {
        // Clears the selection and rebinds all cells. The listener is not notified.
        mAdapter.resetSelectedItems();
    }

    /**
     * The Interface OnSelectionChangeListener.
     */
    public interface OnSelectionChangeListener {

        /**
         * On value change.
         *
         * @param itemNumber
         *     number of items
         */
        void onSelectionChanged(int itemNumber);
    }

    /**
     * Selection is kept by URI, not by position, so it survives rebinds and recycling.
     */
    public class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<Uri> mSelectedItems = new ArrayList<>();

        private int mScreenWidth;

        /**
         * Casts the context to Activity, so this view must be inflated with an Activity context,
         * or a ClassCastException follows.
         */
        public ImageAdapter()
        {
            //retrieve screen width
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            mScreenWidth = metrics.widthPixels;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {

            return AlbumItemViewHolder.newInstance(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.album_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder,
                                     int position) {

            // Set the ViewHolder to use in the OnClick listener.
            final AlbumItemViewHolder albumHolder = (AlbumItemViewHolder) holder;

            // get the current element
            final Image item = mImagesList.get(position);

            //Assign onClick listener to ImageView
            albumHolder.getImageView().setOnClickListener(new View.OnClickListener() {

                // The position is read at click time from the holder because the bound position
                // may be stale after changes.
                @Override
                public void onClick(View v) {
                    //register the current position
                    int clickPosition = albumHolder.getLayoutPosition();
                    Log.d(TAG, "Click : " + clickPosition);

                    //if the element exists in the selected items list, remove it and remove selected flag
                    if (mSelectedItems.contains(item.mUri)) {
                        // Toggling by URI: a second tap on the same image removes it.
                        mSelectedItems.remove(item.mUri);
                        Log.d(TAG, "REMOVE: " + clickPosition);
                    }
                    else { //add it int the list and set selected flag
                        mSelectedItems.add(item.mUri);
                        Log.d(TAG, "ADD: " + clickPosition);
                    }
                    //refresh item view
                    notifyItemChanged(clickPosition);

                    //if callback set up, change the items number value
                    if (mOnSelectionChangeListener != null) {
                        // Reports the raw selection count, which may include URIs no longer in the
                        // list after openAlbum(); getSelectedItems() filters those out.
                        mOnSelectionChangeListener.onSelectionChanged(mSelectedItems.size());
                    }
                }
            });

            //set the flag hidden
            albumHolder.getFlag().setVisibility(View.GONE);
            //set the checkbox flag is selected
            albumHolder.getSelect().setVisibility(mSelectedItems.contains(item.mUri) ? View.VISIBLE : View.GONE);

            //set the image if it exists
            if (item.mUri != null) {

                StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams)albumHolder.getContainer().getLayoutParams();

                //place the column width and the related height
                int columnWidth = mScreenWidth / 2;
                // Aspect-scaled height, for example 1080 px screen: column 540, a 4000x3000 image
                // gives 3000*540/4000 = 405. Zero width falls back to a square. The value is only
                // logged; the cell below is always square.
                int size = item.mWidth == 0 ? columnWidth : (item.mHeight * columnWidth / item.mWidth);
                Log.d(TAG, "Load " + position + ": " + columnWidth + " " + size);

                // This replaces the cast params above, so the cells are always columnWidth x
                // columnWidth.
                layoutParams = new StaggeredGridLayoutManager.LayoutParams(columnWidth, columnWidth);
                //assign them to the container view
                albumHolder.getContainer().setLayoutParams(layoutParams);

                //set the default image
                albumHolder.getImageView()
                        .setImageBitmap(Bitmap.createBitmap(1,1, Bitmap.Config.RGB_565));

                // The signature ties cache entries to date, URI and orientation. RESOURCE caches
                // only the transformed result, which is center-cropped and RGB_565 to halve
                // memory.
                RequestOptions requestOptions = new RequestOptions()
                        .signature(item.getSignature())
                        .format(DecodeFormat.PREFER_RGB_565)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

                // The spinner is shown on every bind and hidden by either listener callback.
                albumHolder.getProgressBar().setProgress(0);
                albumHolder.getProgressBar().setVisibility(VISIBLE);
                albumHolder.getProgressBar().setColor(Color.TRANSPARENT);

                //load the image
                Glide.with(getContext())
                    .load(item.mUri)
                    .apply(requestOptions)
                    .thumbnail(.5f)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            albumHolder.getProgressBar().setVisibility(GONE);
                            // Returning false lets Glide still apply its own error or resource
                            // handling to the target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            albumHolder.getProgressBar().setVisibility(GONE);
                            return false;
                        }
                    })
                    .into(albumHolder.getImageView());

            }
        }

        @Override
        public int getItemCount() {
            // The list is never set to null here; this guard only covers an empty or unset state.
            if (mImagesList == null) {
                return 0;
            }
            else {
                return mImagesList.size();
            }
        }

        /**
         * Return the selected items uris
         *
         * @return list of selected items
         */
        public List<Uri> getSelectedItems() {
            //Set a List of Uri to return
            List<Uri> selectedItems = new ArrayList<>();

            //For each element of mImageList
            for (Image image : mImagesList) {
                //For each selected Element
                for (Uri u : mSelectedItems) {
                    //if uri equals, add it
                    if (u.equals(image.mUri)) {
                        selectedItems.add(u);
                        // The break stops after the first match, so a URI appears at most once per
                        // image row.
                        break;
                    }
                }
            }
            return selectedItems;
        }

        /**
         * Reset selected items.
         */
        public void resetSelectedItems() {
            mSelectedItems.clear();
            notifyDataSetChanged();
        }
    }


    /**
     * Holds one MediaStore row. Width and height are as stored, before orientation is applied.
     */
    public final class Image {

        /** The orientation in degrees. */
        public int mOrientation = 0;

        /** The width of the image, before rotation. */
        public int mWidth;

        /** The Height of the image. */
        public int mHeight;

        /**
         * The URI of the content
         */
        public Uri mUri;

        /**
         * The date taken.
         */
        private long mDateTaken = -1;

        /**
         * Image constructor.
         *
         * @param uri  uri of the file
         * @param orientation  orientation in degrees
         */
        public Image(Uri uri, int orientation) {
            mUri = uri;
            mOrientation = orientation;
            mWidth = mHeight = 0;
        }

        /**
         * Image constructor with mWidth and height.
         *
         * @param uri uri
         * @param orientation the orientation in degrees
         * @param width width
         * @param height height
         */
        public Image(Uri uri, int orientation, int width, int height) {
            mUri = uri;
            mOrientation = orientation;
            mWidth = width;
            mHeight = height;
        }

        /**
         * Image constructor from a MediaStore cursor.
         *
         * @param cursor the cursor
         */
        public Image(Cursor cursor) {
            mUri = Uri.parse("file://" + cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
            mOrientation = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
            mWidth = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH));
            mHeight = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT));
            // The DATE_TAKEN value in milliseconds is read with getInt, so it is truncated to 32
            // bits. It only feeds the cache signature.
            mDateTaken = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
            Log.i(TAG, "File: " + mUri.toString());
        }

        /**
         * Check if image it portrait or landscape.
         *
         * @return true, if portrait
         */
        boolean isPortrait() {
            int width;
            int height;
            // At 90 or 270 degrees the stored dimensions are swapped before comparing. A square
            // image counts as not portrait.
            switch (mOrientation) {
                case	90:
                case	270:
                    width = mHeight;
                    height = mWidth;
                    break;
                default:
                    width = mWidth;
                    height = mHeight;
                    break;
            }
            return width < height;
        }

        public long getDateTaken()
        {
            return mDateTaken;
        }

        /**
         * Hashcode. Needed by Glide to generate thumbnail with the correct orientation if the orientation changes.
         *
         * @return ObjectKey
         */
        public ObjectKey getSignature() {
            // Concatenates date, URI and orientation. Changing any one of them forces a new
            // thumbnail.
            return new ObjectKey(getDateTaken()+mUri.toString()+mOrientation);
        }

    }

}
