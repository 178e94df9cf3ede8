// Stand-in for the android-gpuimage-plus library's CameraGLSurfaceView, which no registry serves:
// a GLSurfaceView that opens and closes the shared camera with the view's lifecycle, with only
// what the app's CameraFragment_gplus calls. It shows no preview; its frames are cleared to black.
package org.wysaid.view;

import android.content.Context;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.wysaid.camera.CameraInstance;

/**
 * Camera view. A renderer is set because GLSurfaceView needs one for its lifecycle calls.
 */
public class CameraGLSurfaceView extends GLSurfaceView {
    /** Told when the view's GL surface has been created. */
    public interface OnCreateCallback {
        void createOver();
    }

    private OnCreateCallback mOnCreateCallback;
    private boolean mFront = false;

    public CameraGLSurfaceView(Context context) {
        this(context, null);
    }

    public CameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        setRenderer(new Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                OnCreateCallback callback = mOnCreateCallback;
                if (callback != null) {
                    callback.createOver();
                }
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                GLES20.glViewport(0, 0, width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                GLES20.glClearColor(0f, 0f, 0f, 1f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }
        });
    }

    /** Called on the GL thread each time the surface is created. */
    public void setOnCreateCallback(OnCreateCallback callback) {
        mOnCreateCallback = callback;
    }

    /** Chooses the front (true) or back (false) camera for the next opening. */
    public void presetCameraForward(boolean front) {
        mFront = front;
    }

    /**
     * Takes the wished picture size (atLeast: no smaller than it, rather than no larger). This
     * stand-in takes no pictures, so the size is not used.
     */
    public void setPictureSize(int width, int height, boolean atLeast) {
    }

    /** Switches between the front and back camera, reopening it if one is open. */
    public void switchCamera() {
        mFront = !mFront;
        CameraInstance camera = CameraInstance.getInstance();
        if (camera.isCameraOpened()) {
            camera.openCamera(facing());
        }
    }

    /** Resumes the GL thread and opens the chosen camera if none is open. */
    @Override
    public void onResume() {
        super.onResume();
        CameraInstance camera = CameraInstance.getInstance();
        if (!camera.isCameraOpened()) {
            camera.openCamera(facing());
        }
    }

    /** Closes the camera and pauses the GL thread. */
    @Override
    public void onPause() {
        CameraInstance.getInstance().stopCamera();
        super.onPause();
    }

    /**
     * The view holds nothing beyond the camera, which onPause closes, so this only runs
     * onReleased if it is not null.
     */
    public void release(Runnable onReleased) {
        if (onReleased != null) {
            onReleased.run();
        }
    }

    private int facing() {
        return mFront ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
    }
}
