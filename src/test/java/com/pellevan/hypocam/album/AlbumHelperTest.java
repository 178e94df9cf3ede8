/*
 * Robolectric tests of AlbumHelper's file-name rules. They cover how an output name is chosen in a
 * folder without clashing, how a copy with no extension is named, and how thumbnail and image
 * names map to each other. They also check that deleting an item removes its image, effect and
 * thumbnail files. The files are created empty, because only their names and existence matter
 * here.
 */
package com.pellevan.hypocam.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlbumHelperTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void outputFilenameFindsAFreeName() throws Exception {
        String dir = tmp.getRoot().getPath();
        // Only the file name of the source path is kept, with its extension lower-cased.
        assertEquals(dir + "/photo.jpg", AlbumHelper.getOutputFilename(dir, "/sdcard/DCIM/photo.JPG", ""));
        new File(dir, "photo.jpg").createNewFile();
        // Once photo.jpg exists, _1 and then _2 go before the extension; a trailing slash on the
        // folder changes nothing.
        assertEquals(dir + "/photo_1.jpg", AlbumHelper.getOutputFilename(dir, "photo.jpg", ""));
        new File(dir, "photo_1.jpg").createNewFile();
        assertEquals(dir + "/photo_2.jpg", AlbumHelper.getOutputFilename(dir + "/", "photo.jpg", ""));
        // no extension: taken from the mimetype
        assertEquals(dir + "/scan.jpg", AlbumHelper.getOutputFilename(dir, "scan", "image/jpeg"));
        // A mimetype other than JPEG gives .png.
        assertEquals(dir + "/scan.png", AlbumHelper.getOutputFilename(dir, "scan", "image/webp"));
        // An empty name falls back to IMG_ followed by the date and the time down to the second.
        assertTrue(AlbumHelper.getOutputFilename(dir, "", "").matches(dir + "/IMG_\\d{4}-\\d\\d-\\d\\d_\\d\\d_\\d\\d_\\d\\d\\.jpg"));
        // a second shot in the same second
        String shot = AlbumHelper.getOutputFilename(dir, "", "");
        new File(shot).createNewFile();
        assertNotEquals(shot, AlbumHelper.getOutputFilename(dir, "", ""));
    }

    @Test
    public void aCopyWithoutExtensionOrKnownTypeIsAPng() throws Exception {
        File scan = tmp.newFile("scan");
        Context context = RuntimeEnvironment.getApplication();
        // The file has no extension and its file URI gives no known type, so the copy in the app's
        // files folder is named scan.png.
        assertEquals(new File(context.getFilesDir(), "scan.png").getPath(), AlbumHelper.copyFile(context, Uri.fromFile(scan)));
    }

    @Test
    public void thumbnailAndImageNamesMapBothWays() throws Exception {
        String dir = tmp.getRoot().getPath();
        new File(dir, "IMG_1.jpg").createNewFile();
        assertEquals(dir + "/IMG_1_thumb.jpg", AlbumHelper.getThumbnailFilename(dir + "/IMG_1.jpg"));
        // From a thumbnail, the image name takes the extension found on disk, .jpg or .jpeg, and
        // .png when neither file exists.
        assertEquals(dir + "/IMG_1.jpg", AlbumHelper.getImageFilename(dir + "/IMG_1_thumb.jpg"));
        new File(dir, "IMG_2.jpeg").createNewFile();
        assertEquals(dir + "/IMG_2.jpeg", AlbumHelper.getImageFilename(dir + "/IMG_2_thumb.jpg"));
        assertEquals(dir + "/IMG_3.png", AlbumHelper.getImageFilename(dir + "/IMG_3_thumb.jpg"));
    }

    @Test
    public void deleteItemRemovesImageEffectAndThumbnail() throws Exception {
        File dir = tmp.getRoot();
        File image = new File(dir, "IMG_4.jpg"), effect = new File(dir, "IMG_4.jpg.effect"), thumb = new File(dir, "IMG_4_thumb.jpg");
        File other = new File(dir, "IMG_5.jpg");
        for (File f : new File[]{image, effect, thumb, other}) f.createNewFile();
        // Given the thumbnail path, all three IMG_4 files go and IMG_5 stays; a second call finds
        // nothing to delete and returns false.
        assertTrue(AlbumHelper.deleteItem(thumb.getPath()));
        assertFalse(image.exists());
        assertFalse(effect.exists());
        assertFalse(thumb.exists());
        assertTrue(other.exists());
        assertFalse(AlbumHelper.deleteItem(thumb.getPath()));
    }
}
