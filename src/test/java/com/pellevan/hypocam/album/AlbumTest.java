/*
 * Robolectric tests of the album screen as a user drives it from MainActivity: the library grid of
 * the app's photos, selecting and flagging a photo, delete, edit, import, export and the
 * long-press preview. Each test builds a fresh activity and writes photos as small JPEGs with
 * thumbnails into the activity's files folder. It then opens the album through page and acts on
 * grid cells found by adapter position. Results that arrive later are waited for with Ui.waitFor,
 * and the main looper is idled after clicks so posted work has run before the checks.
 */
package com.pellevan.hypocam.album;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pellevan.hypocam.MainActivity;
import com.pellevan.hypocam.R;
import com.pellevan.hypocam.SettingsHelper;
import com.pellevan.hypocam.Ui;
import com.pellevan.hypocam.Util;
import com.pellevan.hypocam.edit.Params;
import com.pellevan.hypocam.host.HostDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private File files;

    @Before
    public void start() {
        HostDevice.setUp(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        files = activity.getFilesDir();
    }

    /**
     * Writes an 80 by 60 JPEG of one colour, creating the parent folders first, which the DCIM
     * path in the import test needs.
     */
    private static void jpeg(File file, int color) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }

    /** An app photo as the camera leaves it: the image and its thumbnail, taken at time. */
    private File photo(String name, int color, long time) throws Exception {
        // The thumbnail sits beside the image as name_thumb.jpg, the naming AlbumHelper maps back
        // to the image.
        File image = new File(files, name + ".jpg"), thumb = new File(files, name + "_thumb.jpg");
        jpeg(image, color);
        jpeg(thumb, color);
        // Both files get the same time, and the grid orders photos by it, newest first.
        image.setLastModified(time);
        thumb.setLastModified(time);
        return image;
    }

    /**
     * Opens the album with the library button, turns the pager to the page, and idles the main
     * looper so the page is bound before its view is returned.
     */
    private View page(int index) {
        activity.findViewById(R.id.library).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = activity.findViewById(R.id.album_pager);
        pager.setCurrentItem(index);
        shadowOf(Looper.getMainLooper()).idle();
        return ((AlbumPagerAdapter) pager.getAdapter()).getView(index);
    }

    /**
     * findViewHolderForAdapterPosition finds only rows that are already bound, so callers idle the
     * looper first.
     */
    private static View cell(View grid, int position, int id) {
        return ((RecyclerView) grid).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the low byte of the centre pixel of the cell's bitmap, or -1 while no bitmap at
     * least 2 pixels wide is shown; the photos are grey, so one channel is enough.
     */
    private static int shown(View grid, int position) {
        Drawable d = ((android.widget.ImageView) cell(grid, position, R.id.image)).getDrawable();
        Bitmap bmp = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
        return bmp == null || bmp.getWidth() < 2 ? -1 : bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() / 2) & 0xff;
    }

    @Test
    public void libraryShowsTheAppsPhotosNewestFirstOrTheEmptyText() throws Exception {
        page(0);
        // With no photos the empty text shows, and back then leaves the album altogether.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_text).getVisibility());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.findViewById(R.id.album_pager));

        photo("old", 0xff404040, 1_500_000_000_000L);
        photo("new", 0xffc0c0c0, 1_600_000_000_000L);
        View gallery = page(0);
        assertEquals(View.GONE, activity.findViewById(R.id.empty_text).getVisibility());
        // Thumbnails can appear later, so the check waits; the newer grey 0xc0 must come first and
        // the older 0x40 second, within 8 for JPEG loss.
        Ui.waitFor(() -> Math.abs(shown(gallery, 0) - 0xc0) < 8 && Math.abs(shown(gallery, 1) - 0x40) < 8);
    }

    @Test
    public void flagsOutliveAPause() throws Exception {
        photo("a", 0xff808080, 1_500_000_000_000L);
        View gallery = page(0);
        // The flag button stays hidden until a cell is selected.
        assertEquals(View.GONE, activity.findViewById(R.id.album_flag).getVisibility());
        cell(gallery, 0, R.id.image).performClick();
        tap(R.id.album_flag);
        assertEquals(View.VISIBLE, cell(gallery, 0, R.id.flag).getVisibility());

        // paused and then killed: a new start reads the flags back
        controller.pause();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, cell(page(0), 0, R.id.flag).getVisibility());
    }

    @Test
    public void aNewFileRescansTheGridOnceAfterEarlierRescans() throws Exception {
        GalleryView gallery = (GalleryView) page(0);
        // The two earlier rescans must not make the new file cause more than one rescan.
        gallery.refreshDirectory();
        gallery.refreshDirectory();
        int[] rescans = {0};
        gallery.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                rescans[0]++;
            }
        });
        new File(files, "b_thumb.jpg").createNewFile();
        Ui.waitFor(() -> rescans[0] > 0);
        // Half a second more lets any late rescan arrive before the count is checked.
        SystemClock.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rescans[0]);
    }

    @Test
    public void deleteRemovesImageThumbnailAndEffect() throws Exception {
        File keep = photo("keep", 0xff808080, 1_600_000_000_000L), gone = photo("gone", 0xff808080, 1_500_000_000_000L);
        // A saved Params gives the older photo an effect file, so the delete has that file to
        // remove too.
        new Params().save(gone + ".effect");
        View gallery = page(0);
        // Position 1 is the older photo, because the grid is newest first.
        cell(gallery, 1, R.id.image).performClick();
        tap(R.id.album_delete);
        assertFalse(gone.exists() || new File(gone + ".effect").exists() || new File(files, "gone_thumb.jpg").exists());
        assertTrue(keep.exists());
        assertEquals(1, ((RecyclerView) gallery).getAdapter().getItemCount());
        // With the photo gone, the delete button hides again.
        assertEquals(View.GONE, activity.findViewById(R.id.album_delete).getVisibility());
    }

    @Test
    public void editOpensTheEditorOnTheImage() throws Exception {
        File image = photo("a", 0xff808080, 1_500_000_000_000L);
        cell(page(0), 0, R.id.image).performClick();
        tap(R.id.album_edit);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.pellevan.hypocam.edit.EditActivity", intent.getComponent().getClassName());
        // The editor gets the image path, not the thumbnail path, under the extra named Filename.
        assertEquals(image.getPath(), intent.getStringExtra("Filename"));
    }

    @Test
    public void importCopiesADevicePhotoWithAGreyThumbnail() throws Exception {
        // A red JPEG in the public DCIM folder, registered in the media store, is what the device
        // tab lists.
        File red = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "red.jpg");
        jpeg(red, 0xffff0000);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, red.getPath());
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);

        page(0);
        TabLayout tabs = activity.findViewById(R.id.album_tabLayout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = activity.findViewById(R.id.album_pager);
        cell(((AlbumPagerAdapter) pager.getAdapter()).getView(1), 0, R.id.image).performClick();
        tap(R.id.album_import);
        File thumb = new File(files, "red_thumb.jpg");
        // Import finishes in the background, ending with the copy's thumbnail written and the
        // pager back on the app's page.
        Ui.waitFor(() -> thumb.exists() && pager.getCurrentItem() == 0);
        // the watcher's rescan may list the new thumbnail before the import adds it
        assertEquals(1, ((RecyclerView) ((AlbumPagerAdapter) pager.getAdapter()).getView(0)).getAdapter().getItemCount());
        // The image is copied byte for byte, but its thumbnail is grey: red, green and blue agree
        // within 4.
        assertArrayEquals(Files.readAllBytes(red.toPath()), Files.readAllBytes(new File(files, "red.jpg").toPath()));
        int p = BitmapFactory.decodeFile(thumb.getPath()).getPixel(10, 10);
        assertTrue(Math.abs((p >> 16 & 0xff) - (p & 0xff)) < 4 && Math.abs((p >> 8 & 0xff) - (p & 0xff)) < 4);
    }

    @Test
    public void exportRendersTheEffectIntoTheOutputFolderAndTheMediaStore() throws Exception {
        File image = photo("a", 0xff404040, 1_500_000_000_000L);
        Params params = new Params();
        // One stop up on 0x40, about 0.25, gives about 0.5, so the exported centre pixel should be
        // near 0x80.
        params.exposure = 1;
        params.save(image + ".effect");
        cell(page(0), 0, R.id.image).performClick();
        tap(R.id.album_export);
        Ui.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        // The output keeps the image's name and goes to the output folder taken from settings.
        File out = new File(SettingsHelper.getOutputFolder(activity), "a.jpg");
        assertEquals("Saved to " + out, ShadowToast.getTextOfLatestToast());
        assertEquals(0x80, BitmapFactory.decodeFile(out.getPath()).getPixel(40, 30) & 0xff, 6);
        // The query by file path must find exactly one media-store row for the export.
        try (Cursor c = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.Images.Media.DATA + "=?", new String[]{out.getPath()}, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            // registered again, the file keeps its row
            assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(c.getColumnIndex(MediaStore.Images.Media._ID))),
                    Util.addFile(activity.getContentResolver(), null, 0, null, out.getPath()).uri);
        }
    }

    @Test
    public void longPressShowsThePhotoWithItsFilterUntilBack() throws Exception {
        Params params = new Params();
        params.filterIndex = 1;
        params.save(photo("a", 0xff808080, 1_500_000_000_000L) + ".effect");
        cell(page(0), 0, R.id.image).performLongClick();
        // The preview is added as the last child of the container fragment's root view.
        ViewGroup root = (ViewGroup) activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        ImageEffectView shown = (ImageEffectView) root.getChildAt(root.getChildCount() - 1);
        // filterIndex 1 puts a lookup filter first in the preview's filter group.
        assertTrue(((GPUImageFilterGroup) shown.getFilter()).getFilters().get(0) instanceof GPUImageLookupFilter);
        activity.onBackPressed();
        // Back removes the preview and leaves the album showing.
        assertFalse(root.getChildAt(root.getChildCount() - 1) instanceof ImageEffectView);
        assertTrue(activity.findViewById(R.id.album_pager).isShown());
    }
}
