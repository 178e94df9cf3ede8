/*
 * Builds the album screen: a pager holding the app's photos and the device's photos, kept in step
 * with its tabs, plus a row of action buttons. Whenever the tab or either selection changes,
 * updateViews shows the actions that apply: edit, flag, delete and export for the app's photos,
 * import for the device's. Edit opens the editor, and a successful edit triggers a rescan on the
 * next resume. Export renders on a background thread and announces each file on the bus. Import
 * copies device photos in and switches to the first tab. A long press lays a full-size photo over
 * the screen until back is pressed.
 */
package com.pellevan.hypocam.album;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pellevan.hypocam.MyBus;
import com.pellevan.hypocam.MyFragment;
import com.pellevan.hypocam.MyTextView;
import com.pellevan.hypocam.R;
import com.pellevan.hypocam.SettingsHelper;
import com.pellevan.hypocam.Util;
import com.pellevan.hypocam.edit.EditActivity;
import com.pellevan.hypocam.edit.Params;

import java.io.File;
import java.util.ArrayList;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * The album: the app's photos (GalleryView) and the device's photos (AlbumView) in two tabs,
 * with a bar of the actions on the selected photos, and a long press showing one photo with its
 * effect.
 */
public class AlbumFragment extends MyFragment {
    /**
     * Request code for the editor, matched in onActivityResult.
     */
    private static final int REQUEST_EDIT = 1;

    TabLayout mTabLayout;
    ViewPager mViewPager;
    SwipeRefreshLayout mRefresh;
    MyTextView mEmptyTextView;

    private Unbinder mUnbinder;
    private GalleryView mGalleryView;
    private AlbumView mAlbumView;
    /**
     * Non-null only while a photo is shown over the album; onBackPressed removes it.
     */
    private ImageEffectView mImageView;
    private ViewGroup mRoot;
    private ProgressBar mProgress;
    private View mEdit, mFlag, mDelete, mExport, mImport;
    /**
     * Set by a successful edit and cleared in the next onResume once it has been used.
     */
    private boolean mRefreshOnResume;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album, container, false);
        mUnbinder = ButterKnife.bind(this, view);
        mRoot = (ViewGroup) view;
        mProgress = view.findViewById(R.id.album_progress);

        // Both views read the screen size from their context, which must be the activity.
        mGalleryView = new GalleryView(getActivity());
        mAlbumView = new AlbumView(getActivity());
        // Page 0 is the gallery and page 1 the album; currentPage relies on this order.
        AlbumPagerAdapter adapter = new AlbumPagerAdapter(getActivity());
        adapter.addView(mGalleryView);
        adapter.addView(mAlbumView);
        mViewPager.setAdapter(adapter);
        // Moves the tab indicator with the pager and refreshes the action bar on each page change;
        // the tab listener below moves the pager when a tab is tapped.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout) {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                updateViews();
            }
        });
        mTabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));

        mGalleryView.setOnSelectionChangeListener(new GalleryView.OnSelectionChangeListener() {
            @Override
            public void onSelectionChanged(int size) {
                updateViews();
            }

            @Override
            public void onProcessStarted(int num) {
                // Progress is a percentage; the bar appears at 0 when processing starts and hides
                // when it ends.
                mProgress.setProgress(0);
                mProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProcessUpdated(int percent) {
                mProgress.setProgress(percent);
            }

            @Override
            public void onProcessFinished() {
                mProgress.setVisibility(View.GONE);
            }

            @Override
            public void onRefreshed(int size) {
                updateViews();
            }

            @Override
            public void onLongClick(String filepath) {
                // The gallery reports its own path, which AlbumHelper maps to the image file to
                // show.
                showImage(AlbumHelper.getImageFilename(filepath));
            }
        });
        mAlbumView.setOnSelectionChangeListener(itemNumber -> updateViews());
        mGalleryView.load();
        mAlbumView.load();

        // The pager does not scroll itself; the shown grid decides whether a pull refreshes.
        mRefresh.setOnChildScrollUpCallback((parent, child) -> currentPage().canScrollVertically(-1));
        // The gallery rescans its folder while the album reopens its listing; the spinner is
        // stopped right after the reload starts.
        mRefresh.setOnRefreshListener(() -> {
            if (currentPage() == mGalleryView)
                mGalleryView.refreshDirectory();
            else
                mAlbumView.openAlbum();
            mRefresh.setRefreshing(false);
            updateViews();
        });

        view.findViewById(R.id.album_close).setOnClickListener(v -> getActivity().onBackPressed());
        mEdit = view.findViewById(R.id.album_edit);
        mEdit.setOnClickListener(v -> edit());
        mFlag = view.findViewById(R.id.album_flag);
        // Flag, delete and export act on the gallery's selection, and import acts on the album's.
        mFlag.setOnClickListener(v -> mGalleryView.flagSelectedItems());
        mDelete = view.findViewById(R.id.album_delete);
        mDelete.setOnClickListener(v -> mGalleryView.deleteSelectedItems());
        mExport = view.findViewById(R.id.album_export);
        mExport.setOnClickListener(v -> export(mGalleryView.getSelectedFiles()));
        mImport = view.findViewById(R.id.album_import);
        mImport.setOnClickListener(v -> importSelected());
        updateViews();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The gallery resumes before any rescan left pending by a finished edit runs.
        mGalleryView.onResume();
        if (mRefreshOnResume)
            mGalleryView.refreshDirectory();
        mRefreshOnResume = false;
        if (mImageView != null)
            mImageView.onResume();
    }

    @Override
    public void onPause() {
        if (mImageView != null)
            mImageView.onPause();
        mGalleryView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mUnbinder.unbind();
    }

    /**
     * Back first closes the photo shown full-screen.
     */
    @Override
    public boolean onBackPressed() {
        if (mImageView == null)
            return false;
        // Removing the view and dropping the reference lets the next back press reach the host.
        mRoot.removeView(mImageView);
        mImageView = null;
        return true;
    }

    /**
     * The result arrives while the album is paused, when the gallery does not rescan.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_EDIT && resultCode == Activity.RESULT_OK)
            mRefreshOnResume = true;
    }

    private View currentPage() {
        // Any page other than 0 counts as the album.
        return mViewPager.getCurrentItem() == 0 ? mGalleryView : mAlbumView;
    }

    /**
     * The actions of the shown tab appear while something is selected there; the empty text
     * while the app has no photo.
     */
    private void updateViews() {
        boolean gallery = currentPage() == mGalleryView;
        // The gallery returns a list and the album an array, so they are counted differently.
        int selected = gallery ? mGalleryView.getSelectedItems().size() : mAlbumView.getSelectedItems().length;
        // Example: on the gallery tab with one photo selected, edit, flag, delete and export show;
        // with two selected, edit hides; on the album tab with three selected, only import shows.
        mEdit.setVisibility(gallery && selected == 1 ? View.VISIBLE : View.GONE);
        for (View action : new View[]{mFlag, mDelete, mExport})
            action.setVisibility(gallery && selected > 0 ? View.VISIBLE : View.GONE);
        mImport.setVisibility(!gallery && selected > 0 ? View.VISIBLE : View.GONE);
        // The empty text depends only on the gallery's item count and stays hidden on the album
        // tab.
        mEmptyTextView.setVisibility(gallery && mGalleryView.getAdapter().getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void edit() {
        Intent intent = new Intent(getActivity(), EditActivity.class)
                .putExtra(EditActivity.FILENAME, AlbumHelper.getImageFilename(mGalleryView.getSelectedItem()));
        startActivityForResult(intent, REQUEST_EDIT);
    }

    /**
     * Renders each image with its effect into the output folder, off the main thread, registers
     * it with the media store and announces it.
     */
    private void export(final ArrayList<String> images) {
        // The application context and a main-thread handler are taken before the thread starts;
        // the thread reaches the settings and the content resolver through them.
        final Context context = getActivity().getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            ContentResolver resolver = context.getContentResolver();
            for (String image : images) {
                Params params = new Params();
                // Each photo's stored effect is loaded into a fresh Params before rendering.
                AlbumHelper.loadEffect(image, params);
                String out = AlbumHelper.getOutputFilename(SettingsHelper.getOutputFolder(context),
                        new File(image).getName(), "image/jpeg");
                // A nonzero result skips the photo: no metadata copy, no media store entry and no
                // message.
                if (AlbumHelper.renderEffect(context, image, out, SettingsHelper.getOutputQuality(context), params) != 0)
                    continue;
                BitmapFactory.Options size = new BitmapFactory.Options();
                // Only the bounds of the rendered file are decoded, to give copyExif its width and
                // height.
                size.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(out, size);
                Util.copyExif(image, out, size.outWidth, size.outHeight, true);
                Util.addFile(resolver, null, 0, null, out);
                // The message is posted on the main thread, so bus subscribers run there; its text
                // is the output path after an "@".
                main.post(() -> MyBus.getInstance().post("@" + out));
            }
        }).start();
    }

    /**
     * AlbumView gives the paths without a scheme; the copy reads them as files.
     */
    private void importSelected() {
        Uri[] selected = mAlbumView.getSelectedItems();
        Uri[] files = new Uri[selected.length];
        for (int i = 0; i < selected.length; i++)
            files[i] = Uri.fromFile(new File(selected[i].getPath()));
        mGalleryView.addItems(files, success -> {
            // Once the gallery has added the files, the album's selection is cleared and the pager
            // shows the gallery with an updated bar.
            mAlbumView.clearSelectedItems();
            mViewPager.setCurrentItem(0);
            updateViews();
        });
    }

    private void showImage(String filename) {
        mImageView = new ImageEffectView(getActivity());
        // Taps stay on the shown photo instead of reaching the grid under it.
        mImageView.setClickable(true);
        // The photo fills the root and is added after the pager, so it covers the whole album.
        mRoot.addView(mImageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mImageView.loadImage(filename);
    }
}
