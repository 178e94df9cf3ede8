/*
 * Round-trip tests of Params.save and Params.load on files in a TemporaryFolder. The first test
 * sets every field, saves, checks one key in the raw text, and loads into a new Params to compare
 * each value exactly. The second checks that a default Params comes back with a null cropRect, and
 * that loading a missing file leaves the constructor defaults.
 */
package com.pellevan.hypocam.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParamsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void saveThenLoadGivesEveryValueBack() throws Exception {
        Params p = new Params();
        // Each field gets a set value, so any field that save or load drops fails its own assert.
        p.filterIndex = 3; p.filterIntensity = 0.5f; p.exposure = -0.7f; p.contrast = 1.6f;
        p.tone = 0.2f; p.fade = 0.3f; p.vignette = 0.4f; p.highlights = -0.25f; p.shadows = 0.35f;
        p.color = 2; p.noiseIndex = 4; p.noiseIntensity = 0.6f; p.textureIndex = 1; p.textureMethod = 3;
        p.cropRect = new RectF(0.1f, 0.2f, 0.9f, 0.8f); p.straightenBaseRotation = 270; p.straightenRotation = -4.5f;
        File f = new File(tmp.getRoot(), "a.jpg.effect");
        p.save(f.getPath());
        // the highlights are written under the key "highlight"
        assertTrue(new String(Files.readAllBytes(f.toPath())).contains("highlight=-0.25"));

        Params q = new Params();
        q.load(f.getPath());
        // A delta of 0 requires every float to survive the text form exactly.
        assertEquals(3, q.filterIndex); assertEquals(0.5f, q.filterIntensity, 0); assertEquals(-0.7f, q.exposure, 0);
        assertEquals(1.6f, q.contrast, 0); assertEquals(0.2f, q.tone, 0); assertEquals(0.3f, q.fade, 0);
        assertEquals(0.4f, q.vignette, 0); assertEquals(-0.25f, q.highlights, 0); assertEquals(0.35f, q.shadows, 0);
        assertEquals(2, q.color); assertEquals(4, q.noiseIndex); assertEquals(0.6f, q.noiseIntensity, 0);
        assertEquals(1, q.textureIndex); assertEquals(3, q.textureMethod); assertEquals(p.cropRect, q.cropRect);
        assertEquals(270, q.straightenBaseRotation); assertEquals(-4.5f, q.straightenRotation, 0);
    }

    @Test
    public void noCropIsLeftOutAndMissingFileKeepsDefaults() {
        Params p = new Params();
        File f = new File(tmp.getRoot(), "b.jpg.effect");
        p.save(f.getPath());
        Params q = new Params();
        q.load(f.getPath());
        // With no crop set, none is written, and load leaves cropRect null rather than filling in
        // a full-frame rectangle.
        assertNull(q.cropRect);

        Params r = new Params();
        // The file is never created; load must not throw, and the defaults stay: contrast 1.0 and
        // no noise.
        r.load(new File(tmp.getRoot(), "none.effect").getPath());
        assertEquals(1.0f, r.contrast, 0);
        assertEquals(EditNoiseView.EDIT_NOISE_NONE, r.noiseIndex);
    }
}
