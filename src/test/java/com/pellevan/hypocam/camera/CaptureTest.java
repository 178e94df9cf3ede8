/*
 * Robolectric tests that drive MainActivity's camera screen through its views and key events, then
 * check the files a shot leaves behind. Before each test, start() calls HostDevice.setUp on the
 * application and builds a fresh activity; files holds that activity's files directory. The named
 * helper finds files there, and in the output folder, by name suffix. The first test compares the
 * stored Params and the thumbnail's grey levels with values traced by hand. The second puts a
 * plain file where the directory was, and the third presses volume keys with auto_save off.
 */
package com.pellevan.hypocam.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.SeekBar;

import com.pellevan.common.HorizontalListView;
import com.pellevan.hypocam.MainActivity;
import com.pellevan.hypocam.R;
import com.pellevan.hypocam.SettingsHelper;
import com.pellevan.hypocam.Ui;
import com.pellevan.hypocam.edit.Params;
import com.pellevan.hypocam.host.HostDevice;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CaptureTest {
    private MainActivity activity;
    /**
     * Shots land here as an image, a "_thumb.jpg" and a ".effect" file, apart from the output
     * folder given by SettingsHelper.
     */
    private File files;

    @Before
    public void start() {
        HostDevice.setUp(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        files = activity.getFilesDir();
    }

    /**
     * listFiles returns null when dir is missing or is not a directory, so an empty array is
     * returned instead; this lets the waitFor loops poll the output folder before it exists. A
     * ".jpg" suffix also matches "_thumb.jpg" names, and "" matches every entry.
     */
    private File[] named(File dir, String suffix) {
        File[] found = dir.listFiles((d, name) -> name.endsWith(suffix));
        return found == null ? new File[0] : found;
    }

    /**
     * Splits the ARGB int into its red, green and blue bytes and fails unless they lie within 3 of
     * each other, as the red filter's output must be monochrome. The green byte is returned as the
     * grey level, so 0xFF424242 gives 66.
     */
    private static int grey(Bitmap bmp, int x, int y) {
        int p = bmp.getPixel(x, y);
        int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
        assertTrue("grey", Math.abs(r - g) <= 3 && Math.abs(g - b) <= 3);
        return g;
    }

    @Test
    public void shootSavesTheShotItsEffectItsThumbnailAndTheOutput() throws Exception {
        // the user sets contrast 1.5 and exposure 0.5, the red filter and the FADE lookup
        activity.findViewById(R.id.camera_contrast).performClick();
        ((SeekBar) activity.findViewById(R.id.contrast_panel).findViewById(R.id.seekBar)).setProgress(66);
        activity.findViewById(R.id.camera_exposure).performClick();
        ((SeekBar) activity.findViewById(R.id.exposure_panel).findViewById(R.id.seekBar)).setProgress(75);
        activity.findViewById(R.id.camera_color).performClick();
        HorizontalListView colors = activity.findViewById(R.id.colorScrollView);
        // The colour strip is tapped at the child whose index equals the filter constant, which is
        // also the value expected in params.color.
        Ui.tap(colors, colors.getChildAt(CameraColorView.COLOR_FILTER_RED));
        activity.findViewById(R.id.camera_filter).performClick();
        HorizontalListView filters = activity.findViewById(R.id.filter_list);
        Ui.tap(filters, filters.getChildAt(3));

        // The test does not go on until one image is in the output folder and a toast has been
        // shown.
        activity.findViewById(R.id.shoot).performClick();
        File output = new File(SettingsHelper.getOutputFolder(activity));
        Ui.waitFor(() -> named(output, ".jpg").length == 1 && ShadowToast.getTextOfLatestToast() != null);

        File[] thumbs = named(files, "_thumb.jpg");
        assertEquals(1, thumbs.length);
        // The image's path comes from the thumbnail's path by swapping the suffix, so
        // "a_thumb.jpg" becomes "a.jpg", and its effect file is that path plus ".effect".
        String image = thumbs[0].getPath().replace("_thumb.jpg", ".jpg");
        assertTrue(new File(image).exists());

        Params params = new Params();
        params.load(image + ".effect");
        // The tolerances allow for slider progress being turned into float values.
        assertEquals(1.5f, params.contrast, 0.02f);
        assertEquals(0.5f, params.exposure, 0.01f);
        assertEquals(CameraColorView.COLOR_FILTER_RED, params.color);
        assertEquals(3, params.filterIndex);

        Bitmap thumb = BitmapFactory.decodeFile(thumbs[0].getPath());
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels / 2, thumb.getWidth());
        // red (1, 0, 0) through FADE (x * 0.75 + 50) = (0.95, 0.2, 0.2); red filter grey
        // 0.7 * 0.95 + 0.3 * 0.2 = 0.72; exposure 2^0.5: 1.0; contrast: 1.0
        assertEquals(255, grey(thumb, thumb.getWidth() / 8, thumb.getHeight() / 4), 3);
        // blue (0, 0, 1) -> (0.2, 0.2, 0.95) -> 0.05 * 0.95 + 0.95 * 0.2 = 0.24; * 1.41 = 0.34;
        // (0.34 - 0.5) * 1.5 + 0.5 = 0.26
        assertEquals(66, grey(thumb, thumb.getWidth() * 5 / 8, thumb.getHeight() / 4), 4);

        // The exported image keeps the shot's 800x600 size, unlike the thumbnail, which is half
        // the screen's width.
        Bitmap saved = BitmapFactory.decodeFile(named(output, ".jpg")[0].getPath());
        assertEquals(800, saved.getWidth());
        assertEquals(600, saved.getHeight());
        assertEquals("Saved to " + named(output, ".jpg")[0].getPath(), ShadowToast.getTextOfLatestToast());
        // The shadow media scanner records every path handed to it, so this shows the exported
        // file was passed on for scanning.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(named(output, ".jpg")[0].getPath()));
    }

    @Test
    public void aShotThatCantBeWrittenSaysSoAndTheButtonsComeBack() throws Exception {
        // a file stands where the app's folder was
        for (File f : named(files, "")) f.delete();
        // The directory's entries are deleted first, since File.delete fails on a non-empty
        // directory. The assert makes the test fail early if the delete or createNewFile did not
        // succeed, rather than pass without a failing write.
        assertTrue(files.delete() && files.createNewFile());
        activity.findViewById(R.id.shoot).performClick();
        // The error is shown as a CameraLayout.ErrorDialog fragment tagged "dialog".
        Ui.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") instanceof CameraLayout.ErrorDialog);
        // After the failed write, the flash and switch buttons must be enabled again.
        assertTrue(activity.findViewById(R.id.camera_flash).isEnabled());
        assertTrue(activity.findViewById(R.id.camera_switch).isEnabled());
    }

    @Test
    public void volumeKeysShootAndASecondPressCancelsThePendingShot() {
        // commit() writes synchronously, so the setting is in place before the key events are
        // handled.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("auto_save", false).commit();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        // With auto_save off, the two presses leave one image in the files directory and no effect
        // file.
        Ui.waitFor(() -> named(files, ".jpg").length == 1);
        assertEquals(0, named(files, ".effect").length);

        // Volume up then writes the effect file and the thumbnail.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        Ui.waitFor(() -> named(files, ".effect").length == 1 && named(files, "_thumb.jpg").length == 1);
        // The output folder must either be missing or hold no image.
        assertFalse(new File(SettingsHelper.getOutputFolder(activity)).exists() && named(new File(SettingsHelper.getOutputFolder(activity)), ".jpg").length > 0);
    }
}
