/*
 * Robolectric tests of EditActivity, opened on a synthetic JPEG written by open(). The helpers
 * pick a tool by its position in the process strip, find the adjustment panel, and press save
 * before reading the effect back from disk with AlbumHelper. They also decode the thumbnail. Most
 * tests move a slider or strip, confirm with ok, save, and check both the stored Params and
 * sampled thumbnail pixels. Two tests rebuild the activity from the same intent so the editor
 * reloads what is on disk.
 */
package com.pellevan.hypocam.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pellevan.common.HorizontalListView;
import com.pellevan.hypocam.R;
import com.pellevan.hypocam.Ui;
import com.pellevan.hypocam.album.AlbumHelper;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    private String image;
    private EditActivity activity;

    /** A 200x100 photo: mid grey with a white square in its left half. */
    @Before
    public void open() throws Exception {
        Bitmap bmp = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xFF505050);
        // The square covers x and y 20 to 79, so it lies inside the left half of the 200 pixel
        // width (x below 100).
        for (int x = 20; x < 80; x++) for (int y = 20; y < 80; y++) bmp.setPixel(x, y, 0xFFFFFFFF);
        image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "IMG_1.jpg").getPath();
        try (FileOutputStream out = new FileOutputStream(image)) {
            // Quality 100 keeps JPEG losses small, so the grey levels sampled later stay near 0x50
            // and 0xFF.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class).putExtra(EditActivity.FILENAME, image);
        activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        ImageView preview = activity.findViewById(R.id.orgView);
        // Tests tap tools only once the preview holds a decoded bitmap.
        Ui.waitFor(() -> preview.getDrawable() instanceof BitmapDrawable);
    }

    /**
     * The EditProcessView constant doubles as the child index in process_list.
     */
    private void tool(int process) {
        HorizontalListView tools = activity.findViewById(R.id.process_list);
        Ui.tap(tools, tools.getChildAt(process));
    }

    /**
     * The open tool's panel is added to this container; an empty container means no panel is open.
     */
    private View panel() {
        return activity.findViewById(R.id.adjustment);
    }

    /**
     * The values come from the effect file on disk, not from the activity's memory, so this checks
     * what save actually wrote.
     */
    private Params saved() {
        Ui.click(activity.findViewById(R.id.edit_save));
        Params params = new Params();
        AlbumHelper.loadEffect(image, params);
        return params;
    }

    private Bitmap thumbnail() {
        return BitmapFactory.decodeFile(AlbumHelper.getThumbnailFilename(image));
    }

    /**
     * Samples the pixel at a fraction of the width and height; for example, fx 0.75 on a 100 pixel
     * wide bitmap gives x 75. Only the green byte is returned, with no check that the pixel is
     * grey.
     */
    private static int grey(Bitmap bmp, float fx, float fy) {
        return (bmp.getPixel((int) (bmp.getWidth() * fx), (int) (bmp.getHeight() * fy)) >> 8) & 0xff;
    }

    @Test
    public void exposureOkAndSaveKeepTheValueAndBrightenTheThumbnail() {
        tool(EditProcessView.PROCESS_EXPOSURE);
        Ui.slide(panel().findViewById(R.id.seekBar), 0.75f);
        panel().findViewById(R.id.ok).performClick();
        // A slider at three quarters gives exposure 1.0.
        assertEquals(1.0f, saved().exposure, 0.01f);
        assertTrue(activity.isFinishing());
        Bitmap thumb = thumbnail();
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels / 2, thumb.getWidth());
        // At x 0.75 the photo is 0x50, or 80; 160 is twice that, the 2^exposure step with exposure
        // 1.0 as traced in the capture test.
        assertEquals(160, grey(thumb, 0.75f, 0.5f), 4);
    }

    @Test
    public void cancelAndBackCloseOnlyThePanelAndKeepTheParams() {
        tool(EditProcessView.PROCESS_CONTRAST);
        Ui.slide(panel().findViewById(R.id.seekBar), 1);
        panel().findViewById(R.id.cancel).performClick();
        // Cancel empties the panel container.
        assertEquals(0, ((android.view.ViewGroup) panel()).getChildCount());
        tool(EditProcessView.PROCESS_FADE);
        Ui.slide(panel().findViewById(R.id.seekBar), 1);
        // Back here closes only the fade panel; the activity must not finish.
        activity.onBackPressed();
        assertEquals(0, ((android.view.ViewGroup) panel()).getChildCount());
        assertFalse(activity.isFinishing());
        Params params = saved();
        // Neither the cancelled contrast nor the fade left open by back reaches the file: both
        // stay at their defaults.
        assertEquals(1.0f, params.contrast, 0);
        assertEquals(0.0f, params.fade, 0);
    }

    @Test
    public void aSquareCropGivesASquareThumbnail() {
        tool(EditProcessView.PROCESS_CROP);
        HorizontalListView ratios = panel().findViewById(R.id.cropScrollView);
        // Child 3 of the ratio strip is the 1:1 crop.
        Ui.tap(ratios, ratios.getChildAt(3));
        panel().findViewById(R.id.ok).performClick();
        Params params = saved();
        // On the 200x100 photo, a centred square is 100 pixels wide, from 50 to 150, so 0.25 to
        // 0.75 as fractions of the width.
        assertEquals(0.25f, params.cropRect.left, 0.01f);
        assertEquals(0.75f, params.cropRect.right, 0.01f);
        Bitmap thumb = thumbnail();
        assertEquals(thumb.getWidth(), thumb.getHeight());
    }

    @Test
    public void aQuarterTurnSwapsTheThumbnailSides() {
        tool(EditProcessView.PROCESS_ROTATE);
        panel().findViewById(R.id.button).performClick();
        panel().findViewById(R.id.ok).performClick();
        assertEquals(90, saved().straightenBaseRotation);
        Bitmap thumb = thumbnail();
        // The landscape photo turned a quarter is twice as tall as it is wide, within 2 pixels of
        // rounding.
        assertEquals(thumb.getWidth() * 2, thumb.getHeight(), 2);
        // the white square, left in the photo, is on top once turned clockwise
        assertEquals(255, grey(thumb, 0.5f, 0.25f), 8);
    }

    @Test
    public void turnsKeepTheGridOnTheCroppedHalf() {
        Params params = new Params();
        params.cropRect = new RectF(0, 0, 0.5f, 1);
        // The crop of the left half is written before the activity is rebuilt from the same
        // intent, so the new editor starts from it.
        AlbumHelper.saveEffect(image, params);
        activity = Robolectric.buildActivity(EditActivity.class, activity.getIntent()).setup().get();
        ImageView preview = activity.findViewById(R.id.orgView);
        Ui.waitFor(() -> preview.getDrawable() instanceof BitmapDrawable);
        tool(EditProcessView.PROCESS_ROTATE);
        // Idling the main looper lets the grid view be laid out, so its width and height are
        // non-zero before the bitmap is made.
        shadowOf(Looper.getMainLooper()).idle();
        View grid = activity.findViewById(R.id.grid_view);
        int w = grid.getWidth(), h = grid.getHeight();
        Bitmap drawn = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // a quarter turn puts the photo's left half on top; outside it is darkened
        panel().findViewById(R.id.button).performClick();
        grid.draw(new Canvas(drawn));
        // The unsigned shift takes the alpha byte as 0 to 255: 0 inside the kept area and 0x99 in
        // the darkened area.
        assertEquals(0, drawn.getPixel(w / 2, h / 4) >>> 24);
        assertEquals(0x99, drawn.getPixel(w / 2, h * 3 / 4) >>> 24);
        // a half turn puts it on the right
        panel().findViewById(R.id.button).performClick();
        // The bitmap is cleared so the second draw is not mixed with the first.
        drawn.eraseColor(0);
        grid.draw(new Canvas(drawn));
        assertEquals(0x99, drawn.getPixel(w / 10, h / 2) >>> 24);
        assertEquals(0, drawn.getPixel(w * 9 / 10, h / 2) >>> 24);
    }

    @Test
    public void grainAndTextureChangeThePixels() {
        tool(EditProcessView.PROCESS_NOISE);
        HorizontalListView grains = panel().findViewById(R.id.noiseScrollView);
        Ui.tap(grains, grains.getChildAt(EditNoiseView.EDIT_NOISE_HP5));
        panel().findViewById(R.id.ok).performClick();
        Params params = saved();
        assertEquals(EditNoiseView.EDIT_NOISE_HP5, params.noiseIndex);
        int grained = grey(thumbnail(), 0.75f, 0.5f);
        // The sample lies on the plain 0x50 area, so grain must move it by more than 4 from 0x50.
        assertNotEquals(0x50, grained, 4);

        tool(EditProcessView.PROCESS_TEXTURE);
        HorizontalListView textures = panel().findViewById(R.id.textureScrollView);
        Ui.tap(textures, textures.getChildAt(1));
        View textureView = activity.findViewById(R.id.texture_view);
        textureView.performClick();
        panel().findViewById(R.id.ok).performClick();
        // Saving again writes the grain and the texture together.
        params = saved();
        assertEquals(1, params.textureIndex);
        assertEquals(1, params.textureMethod);
        // Adding the texture must move the same sample by more than 4 from the grained value.
        assertNotEquals(grained, grey(thumbnail(), 0.75f, 0.5f), 4);
    }

    @Test
    public void resetAndSaveWriteDefaultParams() {
        tool(EditProcessView.PROCESS_VIGNETTE);
        Ui.slide(panel().findViewById(R.id.seekBar), 1);
        panel().findViewById(R.id.ok).performClick();
        // Reset comes after the vignette was confirmed, so the saved file must show the defaults
        // again.
        Ui.click(activity.findViewById(R.id.edit_reset));
        Params params = saved();
        assertEquals(0, params.vignette, 0);
        assertEquals(1, params.contrast, 0);
    }

    @Test
    public void deleteRemovesThePhotoAndFinishes() {
        // Saving once makes the effect file and the thumbnail exist before delete is tried on a
        // freshly built editor.
        assertNotNull(saved());
        activity = Robolectric.buildActivity(EditActivity.class, activity.getIntent()).setup().get();
        Ui.click(activity.findViewById(R.id.edit_delete));
        assertFalse(new File(image).exists());
        assertFalse(new File(image + ".effect").exists());
        assertFalse(new File(AlbumHelper.getThumbnailFilename(image)).exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void thePlusOpensTheStoreAndATakenPackJoinsTheFilters() {
        EditFilterView filters = activity.findViewById(R.id.filter_list);
        // The strip's last item is the "+" that opens the store.
        Ui.tap(filters, filters.getChildAt(filters.getAdapter().getCount() - 1));
        Ui.waitFor(() -> activity.findViewById(R.id.listView) != null);
        RecyclerView packs = activity.findViewById(R.id.listView);
        Ui.waitFor(() -> packs.getChildCount() > 0);
        Ui.tap(packs, packs.getChildAt(0));
        RecyclerView article = activity.findViewById(R.id.listView2);
        Ui.waitFor(() -> article.getChildCount() > 0);
        // Row 0 of the article holds the button that takes the pack.
        Ui.tap(article, article.getChildAt(0).findViewById(R.id.button));
        // The first back closes the article and the second closes the store, leaving the editor
        // open.
        activity.onBackPressed();
        activity.onBackPressed();
        Ui.waitFor(() -> activity.findViewById(R.id.listView) == null);
        assertFalse(activity.isFinishing());
        // Position 4 held "+" in the default list, so the taken pack now comes before the "+".
        assertEquals("FI", filters.getCurrentFilterLabel(4));
    }
}
