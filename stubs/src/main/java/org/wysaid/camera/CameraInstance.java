// Stand-in for the android-gpuimage-plus library's CameraInstance, which no registry serves: a
// holder of one android.hardware.Camera, with only what the app's CameraFragment_gplus and the
// org.wysaid.view stand-ins call.
package org.wysaid.camera;

import android.hardware.Camera;

/**
 * The one camera shared by the camera views and the camera screen.
 */
public class CameraInstance {
    private static CameraInstance sInstance;

    private Camera mCamera;

    public static synchronized CameraInstance getInstance() {
        if (sInstance == null) {
            sInstance = new CameraInstance();
        }
        return sInstance;
    }

    /**
     * Opens the first camera facing that way (Camera.CameraInfo.CAMERA_FACING_BACK or _FRONT),
     * closing any open one first. Returns false if there is none or it cannot be opened.
     */
    public boolean openCamera(int facing) {
        stopCamera();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                try {
                    mCamera = Camera.open(id);
                } catch (RuntimeException e) {
                    // in use by another app or no permission
                    mCamera = null;
                }
                return mCamera != null;
            }
        }
        return false;
    }

    /** Releases the camera, if one is open. */
    public void stopCamera() {
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    public boolean isCameraOpened() {
        return mCamera != null;
    }

    /** The open camera, or null. */
    public Camera getCameraDevice() {
        return mCamera;
    }

    /** The open camera's parameters; the camera must be open. */
    public Camera.Parameters getParams() {
        return mCamera.getParameters();
    }

    /** Applies parameters to the open camera; the camera must be open. */
    public void setParams(Camera.Parameters params) {
        mCamera.setParameters(params);
    }
}
