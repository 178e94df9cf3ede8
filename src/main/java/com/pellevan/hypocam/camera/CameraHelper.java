package com.pellevan.hypocam.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.view.OrientationEventListener;
import android.view.Surface;

/**
 * Orientation arithmetic for the camera screen. Instances carry no state; the helpers are static.
 */
public class CameraHelper {
    public CameraHelper(Activity activity) {
    }

    /**
     * Rounds a sensor orientation to 0, 90, 180 or 270. The previous result is kept until the
     * angle is more than 5 degrees past the half-way mark, so the screen does not flicker between
     * two values near 45 degrees.
     */
    public static int roundOrientation(int orientation, int orientationHistory) {
        boolean changeOrientation;
        if (orientationHistory == OrientationEventListener.ORIENTATION_UNKNOWN) {
            changeOrientation = true;
        } else {
            // The distance is taken the short way round, so 350 and 10 are 20 apart, not 340.
            int dist = Math.abs(orientation - orientationHistory);
            dist = Math.min(dist, 360 - dist);
            changeOrientation = dist >= 45 + 5;
        }
        if (changeOrientation) {
            // Example: 130 gives 175 / 90 * 90 = 90. 330 gives 375 / 90 * 90 = 360, which % 360
            // turns into 0.
            return ((orientation + 45) / 90 * 90) % 360;
        }
        return orientationHistory;
    }

    /**
     * The rotation of the activity's display in degrees.
     */
    public static int getDisplayRotation(Activity activity) {
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * The angle that turns the camera's image upright for a device held at degrees; the front
     * camera is mirrored, so its angle runs the other way.
     */
    public static int getDisplayOrientation(int degrees, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Example: sensor at 270 and device at 90 gives (360 - 0) % 360 = 0; device at 0 gives
            // 90.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // Adding 360 keeps the result positive. Example: sensor 90 and device 270 give 180.
        return (info.orientation - degrees + 360) % 360;
    }
}
