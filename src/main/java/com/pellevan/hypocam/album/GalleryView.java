/*
 * Shows the "_thumb.jpg" files of the app's files directory in a two-column staggered grid, newest
 * first, and tracks which thumbnails are selected and which are flagged. changeDirectory fills
 * mFilenames, which ImageAdapter reads directly to bind each cell and load it with Glide. A
 * FileObserver posts refreshDirectory to the UI thread on create, delete or move, so the grid
 * follows the directory. Flags are thumbnail paths read from flag.txt in init and written back in
 * onPause. AddingTask copies picked URIs and makes thumbnails in the background, inserting each at
 * the top. load() must run before any method that touches mImageAdapter, and onResume and onPause
 * start and stop the observer.
 */
package com.pellevan.hypocam.album;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.FileObserver;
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

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GalleryView extends RecyclerView {

    private static final String TAG = "Gallery";
    /**
     * Full thumbnail paths in display order. The adapter indexes this same list by position, so
     * every change to it must be followed by a matching notify call.
     */
    private ArrayList<String> mFilenames = new ArrayList<>();
    /**
     * Flagged thumbnail paths, toggled by flagSelectedItems and stored one per line in flag.txt.
     */
    private ArrayList<String> mFlagArray = new ArrayList<>();

    // Adapter supplying the thumbnails to this view
    private ImageAdapter mImageAdapter;

    // This is used to detect when a new file is created in the directory or an old file is deleted
    private FileObserver mFileObserver;

    // This points to the directory being displayed
    private File mSelectedDir;

    /**
     * Optional; every call site checks it for null first.
     */
    private OnSelectionChangeListener mOnSelectionChangeListener;
    /**
     * Set while paused, so observer events already posted and explicit refresh calls are ignored
     * until onResume clears it.
     */
    private boolean mDontRefresh = false;

    // Constructor and initialization

    public GalleryView(Context context) {
        super(context, null);
    }

    public GalleryView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public GalleryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The observer exists only after load has scanned a directory, so before that nothing starts.
     */
    public void onResume() {
        mDontRefresh = false;
        if (mFileObserver != null) {
            mFileObserver.startWatching();
        }
    }

    /**
     * Flags are written to disk here, before watching stops; this is the only place they are
     * saved.
     */
    public void onPause() {
        saveFlagArray();
        mDontRefresh = true;
        if (mFileObserver != null) {
            mFileObserver.stopWatching();
        }
    }

    /**
     * The first call builds the grid; later calls only rescan the current directory.
     */
    public void load() {
        if (mImageAdapter == null) {
            init();
        } else {
            refreshDirectory();
        }
    }

    /**
     * changeDirectory runs while mImageAdapter is still null, so it skips its notify call; the
     * adapter is attached afterwards and reads the already filled list.
     */
    private void init() {
        // Start by displaying the app's files directory
        changeDirectory(getContext().getFilesDir());
        // Initialize and hook up the ImageAdapter to the app GUI

        setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // The adapter reads the view's mFilenames directly, so it sees every later change made to
        // that list.
        mImageAdapter = new ImageAdapter(mFilenames);
        setAdapter(mImageAdapter);
        // Tells RecyclerView that its own size does not depend on the adapter contents.
        setHasFixedSize(true);
        loadFlagArray();
    }

    public void setOnSelectionChangeListener(OnSelectionChangeListener listener) {
        mOnSelectionChangeListener = listener;
    }

    /**
     * Requires load to have run, since mImageAdapter is created there.
     */
    public List<AlbumItem> getSelectedItems() {
        return mImageAdapter.getSelectedItems();
    }

    /**
     * Each selected thumbnail toggles: a flagged one is unflagged and any other is flagged, then
     * its cell is rebound so the flag icon updates. The change reaches disk only in onPause.
     */
    public void flagSelectedItems() {
        for (AlbumItem item : mImageAdapter.getSelectedItems()) {
            if (mFlagArray.contains(item.mThumbFilename)) {
                mFlagArray.remove(item.mThumbFilename);
            } else {
                mFlagArray.add(item.mThumbFilename);
            }
            mImageAdapter.notifyItemChanged(item.mPosition);
        }
    }

    /**
     * Returns the thumbnail path only when exactly one item is selected; zero or several give
     * null.
     */
    public String getSelectedItem() {
        List<AlbumItem> selectedItems = getSelectedItems();
        if (selectedItems.size() == 1) {
            return selectedItems.get(0).mThumbFilename;
        } else {
            return null;
        }
    }

    public void selectItem(int position) {
        mImageAdapter.selectItem(position);
    }

    /**
     * Maps each selected thumbnail to its image filename through AlbumHelper.getImageFilename.
     */
    public ArrayList<String> getSelectedFiles() {
        ArrayList<String> filenames = new ArrayList<>();
        for (AlbumItem item : getSelectedItems()) {
            filenames.add(item.filename());
        }
        return filenames;
    }

    public void update() {
        mImageAdapter.notifyDataSetChanged();
    }

    /**
     * The URIs are wrapped in one list, which the task receives as its single parameter. The
     * listener is told the full array length, null entries included, before the task starts.
     */
    public void addItems(final Uri[] uris, final OnItemsAddedListener listener) {
        ArrayList<Uri> uriList = new ArrayList<>();
        Collections.addAll(uriList, uris);
        if (mOnSelectionChangeListener != null) {
            mOnSelectionChangeListener.onProcessStarted(uris.length);
        }
        new AddingTask(listener).execute(uriList);
    }

    /**
     * The adapter null check lets this run before load; the listener is always told 0.
     */
    public void clearSelectedItems() {
        if (mImageAdapter != null) {
            mImageAdapter.resetSelectedItems();
        }
        if (mOnSelectionChangeListener != null) {
            mOnSelectionChangeListener.onSelectionChanged(0);
        }
    }

    public boolean deleteSelectedItems() {

        List<AlbumItem> selectedItems = getSelectedItems();
        // Sorted by descending position because removing from mFilenames by index shifts later
        // entries down. With positions 1 and 3 selected, 3 is removed first and 1 stays valid;
        // going upwards, removing 1 would move the old entry 3 to index 2.
        Collections.sort(selectedItems, new Comparator<AlbumItem>() {
            @Override
            public int compare(AlbumItem i1, AlbumItem i2) {
                if (i1.mPosition > i2.mPosition) {
                    return -1;
                } else if (i1.mPosition < i2.mPosition) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        // The AlbumItem list is a separate snapshot, so clearing the selection first does not
        // affect the loop.
        mImageAdapter.resetSelectedItems();
        for (AlbumItem item : selectedItems) {
            // Deleting the file also fires the observer, which posts a full rescan once the
            // in-memory list has been updated here.
            item.delete();
            mFilenames.remove(item.mPosition);
            mImageAdapter.notifyItemRemoved(item.mPosition);
            if (mFlagArray.contains(item.mThumbFilename)) {
                mFlagArray.remove(item.mThumbFilename);
            }
        }
        if (mOnSelectionChangeListener != null) {
            mOnSelectionChangeListener.onSelectionChanged(0);
        }

        return true;
    }

    /**
     * Scans only the top level of dir for files ending in "_thumb.jpg" and replaces mFilenames
     * with their full paths. A null dir, a non-directory or a null listing leaves the list,
     * mSelectedDir and the observer untouched.
     */
    private void changeDirectory(File dir) {

        if (dir == null) {
            Log.d(TAG, "Could not change folder: dir was null");
        } else if (!dir.isDirectory()) {
            Log.d(TAG, "Could not change folder: dir is no directory");
        } else {
            File[] contents = dir.listFiles();
            if (contents != null) {

                Log.d("Xn", "Files: "+contents.length);

                ArrayList<File> files = new ArrayList<File>();

                for (int i = 0; i < contents.length; i++) {

                    Log.d("Xn", i+" : "+contents[i].getName()+" : "+contents[i].lastModified());

                    if (!contents[i].isDirectory()) {
                        if (contents[i].getName().endsWith("_thumb.jpg")) {
                            files.add(contents[i]);
                        }
                 }
                }

                Collections.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File f1, File f2) {
                        // Newest first: with f1 at 1000 and f2 at 2000, diff is 1000, the method
                        // returns 1 and f2 sorts before f1. Only the sign of the long difference
                        // is used, so it is never narrowed to an int.
                        long diff = f2.lastModified() - f1.lastModified();
                        if (diff < 0)
                            return -1;
                        else if (diff > 0)
                            return 1;
                        // Equal timestamps fall back to name order, so ties always come out the
                        // same way.
                        return f1.getName().compareTo(f2.getName());
                    }
                });

                Log.d("Xn", "Sorted....");
                mFilenames.clear();
                for (int i = 0; i < files.size(); i++) {
                    Log.d("Xn", i+" : "+files.get(i).getName()+" : "+files.get(i).lastModified());

                    mFilenames.add(dir.getPath()+File.separator+files.get(i).getName());
                }

                // Set mSelectedDir to be the directory we are changing to
                mSelectedDir = dir;

                // Null on the first scan from init, before the adapter exists.
                if (mImageAdapter != null)
                    mImageAdapter.notifyDataSetChanged();

                // Create and start a new FileObserver for the created directory, in place of the
                // one of the previous scan.
                if (mFileObserver != null)
                    mFileObserver.stopWatching();
                // The old observer is stopped first, so at most one observer watches at a time.
                mFileObserver = createFileObserver(dir.getAbsolutePath());
                mFileObserver.startWatching();

                Log.d(TAG, "Changed directory to " + dir.getAbsolutePath());

            } else {
                Log.d(TAG, "Could not change folder: contents of dir were null");
            }
        }
    }

    /**
     * Rescans the current directory unless paused, then reports the new item count. It is reached
     * from load and from observer events.
     */
    public void refreshDirectory() {

        if (mSelectedDir != null) {
            if (!mDontRefresh) {
                changeDirectory(mSelectedDir);
                final int size = mFilenames.size();
                if (mOnSelectionChangeListener != null) {
                    mOnSelectionChangeListener.onRefreshed(size);
                }
            }
        }
    }

    /**
     * FileObserver delivers events on its own thread, so post moves the rescan to the UI thread,
     * where mFilenames and the adapter are changed. Every event causes a full rescan.
     */
    private FileObserver createFileObserver(String path) {
        return new FileObserver(path, FileObserver.MOVED_FROM | FileObserver.MOVED_TO | FileObserver.CREATE | FileObserver.DELETE) {
            @Override
            public void onEvent(int event, String path) {
                Log.d(TAG, "FileObserver received event " + event);
                post(new Runnable() {
                    @Override
                    public void run() {
                        refreshDirectory();
                    }
                });
            }
        };
    }

    /**
     * If flag.txt does not exist yet, openFileInput throws FileNotFoundException, an IOException,
     * and the list stays empty.
     */
    private void loadFlagArray() {
        mFlagArray = new ArrayList<>();
        try {
            FileInputStream fis = getContext().openFileInput("flag.txt");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fis));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                mFlagArray.add(line);
            }
            bufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void saveFlagArray() {
        try {
            // MODE_PRIVATE overwrites the whole file; one path per line matches readLine in
            // loadFlagArray.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(getContext().openFileOutput("flag.txt", Context.MODE_PRIVATE));
            for (String s : mFlagArray) {
                outputStreamWriter.write(s + "\n");
            }
            outputStreamWriter.close();
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    public interface OnItemsAddedListener {
        void onItemsAdded(boolean success);
    }

    /**
     * File copying and thumbnail creation run in doInBackground; onPreExecute, onProgressUpdate
     * and onPostExecute run on the UI thread.
     */
    private class AddingTask extends AsyncTask<Object, Object, Integer> {

        private int mScreenWidth;
        private int mScreenHeight;
        private Context mContext;
        private OnItemsAddedListener mListener;

        public AddingTask(OnItemsAddedListener listener) {
            super();
            mListener = listener;
        }

        @Override
        protected void onPreExecute() {
            // Screen size and context are captured on the UI thread before the background work;
            // the cast requires the view's context to be an Activity.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            mScreenWidth = displayMetrics.widthPixels;
            mScreenHeight = displayMetrics.heightPixels;
            mContext = getContext();
        }

        @Override
        protected Integer doInBackground(Object... params) {
            // The single list passed from addItems.
            List list = (List) params[0];
            int num = 0;
            for (Object object : list) {
                Uri uri = (Uri) object;
                if (uri != null) {
                    String filePath = AlbumHelper.copyFile(mContext, uri);
                    // An empty path means the copy produced no file, so the URI is skipped and not
                    // counted.
                    if (!filePath.isEmpty()) {
                        // Thumbnails are sized to half the screen width by the screen height,
                        // matching the two-column grid.
                        String filename = AlbumHelper.saveJpegThumbnail(filePath, mScreenWidth / 2, mScreenHeight);
                        if (!filename.isEmpty())
                            publishProgress(filename, num * 100 / list.size());
                        num++;
                    }
                }
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (mOnSelectionChangeListener != null) {
                mOnSelectionChangeListener.onProcessFinished();
            }
            if (mListener != null) {
                // Reports true regardless of how many URIs were copied.
                mListener.onItemsAdded(true);
            }
        }

        @Override
        protected void onProgressUpdate(Object... params) {
            String filename = (String) params[0];
            // The percentage arrives boxed as an Integer and is unboxed by the cast.
            int percent = (int) params[1];

            // Matches the newest-first order; the new item is also scrolled into view. A rescan
            // after the watcher saw the thumbnail may have listed it already.
            if (!mFilenames.contains(filename)) {
                mFilenames.add(0, filename);

                scrollToPosition(0);
                mImageAdapter.notifyItemInserted(0);
            }
            if (mOnSelectionChangeListener != null) {
                mOnSelectionChangeListener.onProcessUpdated(percent);
            }
        }
    }

    /**
     * A selected thumbnail together with its index in mFilenames at the moment getSelectedItems
     * ran; the index no longer matches once the list changes.
     */
    public class AlbumItem {
        public int mPosition;
        public String mThumbFilename;

        AlbumItem(int position, String thumbFilename) {
            mPosition = position;
            mThumbFilename = thumbFilename;
        }

        boolean delete() {
            return AlbumHelper.deleteItem(mThumbFilename);
        }

        String filename() {
            return AlbumHelper.getImageFilename(mThumbFilename);
        }
    }

    /**
     * Selection is kept as paths rather than positions, so it survives items being inserted at the
     * top.
     */
    public class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private int mScreenWidth;
        private List<String> mSelectedItems = new ArrayList<>();

        // Constructor
        public ImageAdapter(List<String> filenames) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Cells are sized from this width in onBindViewHolder.
            mScreenWidth = displayMetrics.widthPixels;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.album_item, parent, false);
            return AlbumItemViewHolder.newInstance(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final AlbumItemViewHolder albumItemViewHolder = (AlbumItemViewHolder) holder;
            // The path is captured at bind time; the click handler instead looks up the holder's
            // current layout position, so it follows later insertions.
            final String filename = mFilenames.get(position);

            albumItemViewHolder.getImageView().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = albumItemViewHolder.getLayoutPosition();
                    Log.d(TAG, "Click : " + position);
                    // Skips clicks whose position is past the end of the list.
                    if (position < mFilenames.size()) {
                        String filename = mFilenames.get(position);

                        // A click toggles the item's selection, redraws its cell and reports the
                        // new count.
                        if (mSelectedItems.contains(filename)) {
                            mSelectedItems.remove(filename);
                            Log.d(TAG, "REMOVE: " + position);
                        } else {
                            mSelectedItems.add(filename);
                            Log.d(TAG, "ADD: " + position);
                        }
                        notifyItemChanged(position);
                        if (mOnSelectionChangeListener != null) {
                            mOnSelectionChangeListener.onSelectionChanged(mSelectedItems.size());
                        }
                    }
                }
            });

            albumItemViewHolder.getImageView().setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int position = albumItemViewHolder.getLayoutPosition();
                    if (mOnSelectionChangeListener != null) {
                        mOnSelectionChangeListener.onLongClick(mFilenames.get(position));
                    }
                    // A long press reports the path and can only deselect an item, never select
                    // it; returning false leaves the event unconsumed.
                    if (mSelectedItems.contains(filename)) {
                        mSelectedItems.remove(filename);
                        if (mOnSelectionChangeListener != null) {
                            mOnSelectionChangeListener.onSelectionChanged(mSelectedItems.size());
                        }
                        notifyItemChanged(position);
                    }
                    return false;
                }
            });

            // check if this thumb has flag
            albumItemViewHolder.getFlag().setVisibility(mFlagArray.contains(filename) ? VISIBLE : GONE);

            // Flag and selection overlays are shown exactly when the path is in the respective
            // list.
            albumItemViewHolder.getSelect().setVisibility(mSelectedItems.contains(filename) ? VISIBLE : GONE);

            if (filename != null) {

                // set new width of container
                StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) albumItemViewHolder.getContainer().getLayoutParams();
                // Every cell is a square of half the screen width; the parameters read on the line
                // before are replaced.
                params = new StaggeredGridLayoutManager.LayoutParams(mScreenWidth / 2, mScreenWidth / 2);
                albumItemViewHolder.getContainer().setLayoutParams(params);

                // A 1x1 placeholder clears the image left over from a recycled holder before Glide
                // loads the new one.
                albumItemViewHolder.getImageView().setImageBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565));
                albumItemViewHolder.getProgressBar().setProgress(0f);
                albumItemViewHolder.getProgressBar().setVisibility(View.VISIBLE);
                // The cache key includes the file's last-modified time, so a thumbnail rewritten
                // at the same path is loaded again instead of taken from the cache; RESOURCE
                // caches the decoded, cropped result.
                RequestOptions options = new RequestOptions()
                        .signature(new ObjectKey(new File(filename).lastModified()))
                        .format(DecodeFormat.PREFER_ARGB_8888)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

                albumItemViewHolder.getProgressBar().setProgress(0f);
                albumItemViewHolder.getProgressBar().setVisibility(View.VISIBLE);
                albumItemViewHolder.getProgressBar().setColor(Color.TRANSPARENT);
                // A half-size version is shown first; on success or failure the progress bar is
                // hidden, and returning false lets Glide set the result on the view itself.
                Glide.with(getContext())
                        .load(filename)
                        .apply(options)
                        .thumbnail(.5f)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                albumItemViewHolder.getProgressBar().setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                albumItemViewHolder.getProgressBar().setVisibility(View.GONE);
                                return false;
                            }
                        })
                        .into(albumItemViewHolder.getImageView());
            }
        }

        @Override
        public int getItemCount() {
            if (mFilenames == null) {
                return 0;
            }
            return mFilenames.size();
        }

        /**
         * Resolves each selected path to its current index; paths no longer in mFilenames, such as
         * ones dropped by a rescan, are skipped. Items come in selection order, not grid order.
         */
        public List<AlbumItem> getSelectedItems() {
            List<AlbumItem> items = new ArrayList<>();
            for (String filename : mSelectedItems) {
                int index = mFilenames.indexOf(filename);
                if (index >= 0) {
                    items.add(new AlbumItem(index, filename));
                }
            }
            return items;
        }

        public void resetSelectedItems() {
            mSelectedItems.clear();
            // A full rebind clears every selection overlay at once.
            notifyDataSetChanged();
        }

        /**
         * Makes the given item the only selection; a position past the end leaves nothing
         * selected, and the listener is still told the count.
         */
        public void selectItem(int position) {
            resetSelectedItems();
            if (position < mFilenames.size()) {
                mSelectedItems.add(mFilenames.get(position));
                notifyItemChanged(position);
            }
            if (mOnSelectionChangeListener != null) {
                mOnSelectionChangeListener.onSelectionChanged(mSelectedItems.size());
            }
        }
    }

    /**
     * Receives the selected count, add progress from start to finish, the count after a rescan,
     * and the path of a long-pressed item.
     */
    public interface OnSelectionChangeListener {
        void onSelectionChanged(int size);
        void onProcessStarted(int num);
        void onProcessUpdated(int percent);
        void onProcessFinished();
        void onRefreshed(int size);
        void onLongClick(String filepath);
    }
}
