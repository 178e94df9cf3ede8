/*
 * Stand-in for the device the app runs on, on the Robolectric host: it reports OpenGL ES 2.0
 * (GPUImage refuses to start otherwise; nothing is rendered, there is no GPU here), has a back
 * and a front camera (Robolectric has none until told), and the user has granted the camera
 * and storage permissions. Its media store is HostMediaStore, its network reaches
 * HostNewsServer.
 */
package com.pellevan.hypocam.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.hardware.Camera;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;

public class HostDevice {
    public static void setUp(Application app) {
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);

        ShadowCamera.clearCameraInfo();
        ShadowCamera.addCameraInfo(0, cameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, 90));
        ShadowCamera.addCameraInfo(1, cameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, 270));

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Robolectric.setupContentProvider(HostMediaStore.class, "media");
        HostNewsServer.start(new File("stubs/news"));
    }

    private static Camera.CameraInfo cameraInfo(int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        return info;
    }
}
