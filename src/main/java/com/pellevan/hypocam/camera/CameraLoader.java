/*
 * Keeps at most one camera open. onResume opens the camera with the current id, sets continuous
 * focus when it is offered and applies the stored flash mode. It then passes the camera, its
 * display orientation and a mirror flag to the GPUImage. onPause closes the camera. While no
 * camera is open, setPictureSize does nothing and setFlashMode only stores the mode, which is
 * applied at the next open. switchCamera closes the camera and reopens it with the next id.
 */
package com.pellevan.hypocam.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.util.Log;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * Opens a camera and hands its preview to the GPUImage. Flash modes are 0 off, 1 on, 2 auto and
 * 3 torch; a mode the camera does not support is kept but not applied.
 */
public class CameraLoader {
    private static final String TAG = "CameraLoader";
    private static final String[] FLASH_MODES = {
            Camera.Parameters.FLASH_MODE_OFF,
            Camera.Parameters.FLASH_MODE_ON,
            Camera.Parameters.FLASH_MODE_AUTO,
            Camera.Parameters.FLASH_MODE_TORCH
    };

    private final Activity mActivity;
    private final GPUImage mGPUImage;
    private int mCameraId;
    /**
     * Null while closed or after a failed open; the methods that change parameters check it first.
     */
    private Camera mCamera;
    /**
     * Index into FLASH_MODES, so it must stay between 0 and 3.
     */
    private int mFlashMode = 0;

    public CameraLoader(Activity activity, GPUImage gpuImage, int cameraId) {
        mActivity = activity;
        mGPUImage = gpuImage;
        mCameraId = cameraId;
    }

    public void onResume() {
        setUpCamera();
    }

    public void onPause() {
        releaseCamera();
    }

    public int getCameraId() {
        return mCameraId;
    }

    public Camera getCameraInstance() {
        return mCamera;
    }

    public boolean isFrontFacing() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * Opens the next camera, for example the front one after the back one.
     */
    public void switchCamera() {
        releaseCamera();
        // With two cameras the id goes 0, 1, 0; when no camera is reported the divisor stays 1 and
        // the id becomes 0.
        mCameraId = (mCameraId + 1) % Math.max(1, Camera.getNumberOfCameras());
        setUpCamera();
    }

    public void releaseCamera() {
        if (mCamera != null) {
            // The preview callback is detached before the preview stops and the camera is
            // released, and the field is cleared so setUpCamera can open a camera again.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public void setFlashMode(int mode) {
        mFlashMode = mode;
        applyFlashMode();
    }

    /**
     * Steps to the next flash mode: off, on, auto, torch, off.
     */
    public void changeFlash() {
        setFlashMode((mFlashMode + 1) % FLASH_MODES.length);
    }

    public int currentFlashMode() {
        return mFlashMode;
    }

    /**
     * Takes the largest picture size the camera offers.
     */
    public void setPictureSize(Activity activity) {
        if (mCamera == null) return;
        Camera.Parameters params = mCamera.getParameters();
        Camera.Size best = null;
        for (Camera.Size size : params.getSupportedPictureSizes()) {
            // Sizes are compared by area and the first one wins ties: 4000x3000 (12,000,000
            // pixels) beats 4608x2592 (11,943,936).
            if (best == null || size.width * size.height > best.width * best.height)
                best = size;
        }
        if (best != null) {
            params.setPictureSize(best.width, best.height);
            mCamera.setParameters(params);
        }
    }

    private void setUpCamera() {
        // A camera that is already open is kept, so repeated resumes don't reopen it.
        if (mCamera != null) return;
        try {
            mCamera = Camera.open(mCameraId);
        } catch (RuntimeException e) {
            // A failed open leaves mCamera null and the GPUImage is not set up until a later call
            // succeeds.
            Log.e(TAG, "Camera " + mCameraId + " can't be opened: " + e.getMessage());
            return;
        }
        Camera.Parameters params = mCamera.getParameters();
        List<String> focusModes = params.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            mCamera.setParameters(params);
        }
        applyFlashMode();

        // Example: a back camera mounted at 90 degrees on a display at rotation 0 gives 90; a
        // front camera at 270 gives (360 - 270) % 360 = 90.
        int orientation = CameraHelper.getDisplayOrientation(CameraHelper.getDisplayRotation(mActivity), mCameraId);
        // Front camera images are mirrored horizontally.
        boolean flipHorizontal = isFrontFacing();
        mGPUImage.setUpCamera(mCamera, orientation, flipHorizontal, false);
    }

    private void applyFlashMode() {
        if (mCamera == null) return;
        Camera.Parameters params = mCamera.getParameters();
        List<String> modes = params.getSupportedFlashModes();
        // An unsupported mode leaves the camera's flash as it was, while mFlashMode still holds
        // the requested mode.
        if (modes != null && modes.contains(FLASH_MODES[mFlashMode])) {
            params.setFlashMode(FLASH_MODES[mFlashMode]);
            mCamera.setParameters(params);
        }
    }
}
