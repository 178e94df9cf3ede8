/*
 * Stand-in for a device's camera on the Robolectric host (Robolectric's own camera hands an
 * empty byte array to takePicture and never finishes an autofocus). Registered for
 * android.hardware.Camera in robolectric.properties.
 */
package com.pellevan.hypocam.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class HostCamera extends ShadowCamera {
    @RealObject private Camera camera;

    /**
     * The scene in front of the lens: red, green, blue and yellow bands over a grey ramp, at the
     * picture size the parameters ask for.
     */
    public static byte[] scene(int width, int height) {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();
        int[] colours = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFF00};
        for (int i = 0; i < colours.length; i++) {
            paint.setColor(colours[i]);
            canvas.drawRect(width * i / 4f, 0, width * (i + 1) / 4f, height / 2f, paint);
        }
        for (int x = 0; x < width; x++) {
            int g = 255 * x / Math.max(1, width - 1);
            paint.setColor(0xFF000000 | g << 16 | g << 8 | g);
            canvas.drawRect(x, height / 2f, x + 1, height, paint);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        // Unlike a device, callbacks run before takePicture returns, and setRotation is ignored,
        // where a device rotates the JPEG or sets its EXIF orientation.
        if (shutter != null) shutter.onShutter();
        if (raw != null) raw.onPictureTaken(null, camera);
        Camera.Size size = getParameters().getPictureSize();
        if (jpeg != null) jpeg.onPictureTaken(scene(size.width, size.height), camera);
    }

    /**
     * Focus succeeds at once; the callback comes on the main thread, as on a device.
     */
    @Implementation
    protected void autoFocus(Camera.AutoFocusCallback callback) {
        if (callback != null)
            new Handler(Looper.getMainLooper()).post(() -> callback.onAutoFocus(true, camera));
    }
}
