/*
 * Robolectric tests of MainActivity.invokeEffect, which renders a source image to an output JPEG
 * with crop, rotation, colour filter, contrast and exposure. Each test writes a flat-coloured PNG,
 * renders it with only the setting under test changed, and checks the centre pixel or the output
 * size. A status of 0 means success; any other status must leave no output file.
 */
package com.pellevan.hypocam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pellevan.hypocam.gpu.MyGPUImageGrayscaleFilter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PipelineTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes a w by h PNG of one ARGB colour and returns its path; PNG keeps the colour exact.
     */
    private String picture(int w, int h, int color) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        File f = tmp.newFile();
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    /** Renders src with only the given adjustments; returns the output, or null on failure. */
    private Bitmap render(String src, float[] crop, int rotation, int color, float contrast, float exposure) {
        String dst = new File(tmp.getRoot(), "out.jpg").getPath();
        int status = MainActivity.invokeEffect(src, dst, 100, crop[0], crop[1], crop[2], crop[3], rotation, 0,
                color, 0, contrast, exposure, 0, 1, null, 0, 0, 0, 0, 0, 0, null);
        return status == 0 ? BitmapFactory.decodeFile(dst) : null;
    }

    /**
     * Green is bits 8 to 15 of the ARGB pixel; the outputs here are grey, so one channel is
     * enough.
     */
    private static int green(Bitmap bmp) {
        return (bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() / 2) >> 8) & 0xff;
    }

    /**
     * All four crop fractions at zero keep the whole picture, as the 90° case shows with its full
     * 80 by 100 output.
     */
    private static final float[] WHOLE = {0, 0, 0, 0};

    @Test
    public void eachColourFilterWeighsTheChannelsForTheGrey() throws Exception {
        String red = picture(8, 8, 0xFFFF0000), blue = picture(8, 8, 0xFF0000FF);
        for (int color = 0; color < MyGPUImageGrayscaleFilter.WEIGHTS.length; color++) {
            float[] w = MyGPUImageGrayscaleFilter.WEIGHTS[color];
            // A pure red source has only the red channel, so its grey should be the first weight
            // times 255; blue checks the third weight the same way.
            assertEquals(w[0] * 255, green(render(red, WHOLE, 0, color, 1, 0)), 2);
            assertEquals(w[2] * 255, green(render(blue, WHOLE, 0, color, 1, 0)), 2);
        }
    }

    @Test
    public void exposureDoublesPerStopAndContrastTurnsAboutMidGrey() throws Exception {
        String grey = picture(8, 8, 0xFF404040); // 0.25
        // The source is 0.25. One stop up doubles it to 0.5, about 128, and one stop down halves
        // it to 0.125, about 32.
        assertEquals(128, green(render(grey, WHOLE, 0, 0, 1, 1)), 2);
        assertEquals(32, green(render(grey, WHOLE, 0, 0, 1, -1)), 2);
        // Contrast scales the distance from 0.5: (0.25 − 0.5) × 0.5 + 0.5 = 0.375, about 96, and
        // with 2 the result reaches 0.
        assertEquals(96, green(render(grey, WHOLE, 0, 0, 0.5f, 0)), 2);
        assertEquals(0, green(render(grey, WHOLE, 0, 0, 2, 0)), 2);
    }

    @Test
    public void cropTakesFractionsAndQuarterTurnsSwapTheSides() throws Exception {
        String src = picture(100, 80, 0xFF808080);
        // The fractions are left, top, right and bottom: (0.6 − 0.1) × 100 = 50 wide and (0.75 −
        // 0.25) × 80 = 40 high.
        Bitmap cropped = render(src, new float[]{0.1f, 0.25f, 0.6f, 0.75f}, 0, 0, 1, 0);
        assertEquals(50, cropped.getWidth());
        assertEquals(40, cropped.getHeight());
        Bitmap turned = render(src, WHOLE, 90, 0, 1, 0);
        assertEquals(80, turned.getWidth());
        assertEquals(100, turned.getHeight());
        // The crop applies to the turned picture: 270° gives 80 by 100, and half of that width is
        // 40.
        Bitmap turnedAndCropped = render(src, new float[]{0, 0, 0.5f, 1}, 270, 0, 1, 0);
        assertEquals(40, turnedAndCropped.getWidth());
        assertEquals(100, turnedAndCropped.getHeight());
    }

    @Test
    public void aMissingOrUnreadableSourceFailsAndWritesNothing() throws Exception {
        File dst = new File(tmp.getRoot(), "out.jpg");
        File garbage = tmp.newFile();
        Files.write(garbage.toPath(), new byte[]{1, 2, 3, 4});
        // A path that does not exist and a file of four bytes that form no image must both fail.
        for (String src : new String[]{new File(tmp.getRoot(), "missing.jpg").getPath(), garbage.getPath()}) {
            assertNotEquals(0, MainActivity.invokeEffect(src, dst.getPath(), 90, 0, 0, 0, 0, 0, 0,
                    0, 0, 1, 0, 0, 1, null, 0, 0, 0, 0, 0, 0, null));
            assertFalse(dst.exists());
        }
    }
}
