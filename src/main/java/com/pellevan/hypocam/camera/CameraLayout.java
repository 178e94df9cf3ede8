/*
 * Hosts the camera preview, rendering it through a GPUImage filter group built from an optional
 * lookup table plus greyscale, exposure and contrast filters, and wires the toolbar's flash, grid
 * and switch buttons, tap-to-focus and orientation-driven button rotation. The host calls create
 * once, then resume and pause as its lifecycle runs. A capture flows from pressCapture through
 * startCapture and startTakePhoto, with an optional autofocus, into takePhoto, whose JPEG callback
 * writes the file and calls finishCapture, which hands it to a SavingTask. The contrast, exposure,
 * color and filter fields are shared state: they feed the live filters and are copied into each
 * SavingTask, and mCaptureIsRunning ties the button states to the JPEG callback.
 */
package com.pellevan.hypocam.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pellevan.hypocam.ImageTools;
import com.pellevan.hypocam.MainActivity;
import com.pellevan.hypocam.OnSwipeTouchListener;
import com.pellevan.hypocam.R;
import com.pellevan.hypocam.SettingsHelper;
import com.pellevan.hypocam.Util;
import com.pellevan.hypocam.album.AlbumHelper;
import com.pellevan.hypocam.gpu.MyGPUImageGrayscaleFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;

@SuppressWarnings({"SpellCheckingInspection", "deprecation", "unused", "FieldCanBeLocal"})
public class CameraLayout extends RelativeLayout {
    private static final String TAG = "CameraFragment";

    // Host activity set by create. Buttons are looked up in it and it is cast to MainActivity, so
    // create must run before any other method that touches the UI.
    private Activity mActivity;
    ImageButton mFlashButton;
    ImageButton mSwitchButton;
    // Replaced every time createGPUImage runs. The JPEG callback copies it to a local so it keeps
    // working with the surface that was current when the picture was taken.
    public GLSurfaceView mGLSurfaceView;

    @BindView(R.id.overlay) OverlayPreview mOverlay;
    @BindView(R.id.flashView) View mFlashView;
    @BindView(R.id.focusRect)  FocusRectView mFocusRectView;


    private static final int DELAY_MILLIS_BEFORE_RESETTING_FOCUS = 3000;
    // Device orientation after CameraHelper.roundOrientation. It drives both the button
    // compensation and the JPEG rotation chosen in takePhoto.
    private int mCurrentOrientation = 0;
    // Compensation angle, 0..359, that the toolbar buttons were last animated to.
    private int mOrientationCompensation = 0;
    private OrientationEventListener mOrientationEventListener = null;
    private GPUImage mGPUImage=null;
    private CameraHelper mCameraHelper=null;
    private CameraLoader mCamera=null;
    private GPUImageLookupFilter mLookupFilter;

    // Read by updateAdjust for the live filters and copied into each SavingTask. Contrast and
    // exposure are saved in pause and restored in resume; color is not.
    private float mContrast = 1.0f;
    private float mExposure = 0.0f;
    private int mColor = CameraColorView.COLOR_FILTER_NONE;

    // A value of 0 means no lookup filter. mFilterImageID is the lookup drawable, and mFilterName
    // is only sent with the capture analytics event.
    private int mFilter = 0;
    private int mFilterImageID = R.drawable.lookup_1;
    private String mFilterName ="";
    // Replaced in create by the focus_size dimension. It is the pixel side length of the
    // tap-to-focus square.
    private int mFocusSize = 100;

    private MyGPUImageGrayscaleFilter mGreyscaleFilter;
    private GPUImageExposureFilter mExposureFilter;
    private GPUImageContrastFilter mContrastFilter;
    // True from startCapture until endCapture. The JPEG callback checks it to decide whether to
    // start the save.
    private boolean mCaptureIsRunning=false;

    // The pending debounced filter update. Each new adjustment cancels it and schedules a new one.
    TimerTask mAdjustTask;

    // Handed to takePicture only when silent mode is off.
    private final Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        public void onShutter() {
            if (SettingsHelper.getSilentMode(mActivity)) {
                AudioManager mgr = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
            }
        }
    };

   // A single Timer thread runs every adjust task. Its tasks run off the UI thread, so they post
   // back with runOnUiThread.
   Timer mTimer = new Timer();


    // Only inflates fragment_camera into this layout. The camera, filters and listeners are built
    // later in create, which needs an Activity.
    public CameraLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fragment_camera, this);
    }

    public void create(Activity activity, Bundle savedInstanceState) {
        mActivity = activity;
        // Uses the camera saved under "cameraId" if there is a saved state, otherwise camera 0.
        int cameraId = 0;
        if( savedInstanceState != null) {
            cameraId = savedInstanceState.getInt("cameraId", 0);
        }

        // Must come before the CameraLoader, which is constructed with mGPUImage.
        createGPUImage(this);
        mCameraHelper = new CameraHelper(null);
        mCamera=new CameraLoader(activity, mGPUImage, cameraId);
        mCamera.setFlashMode(0);


        // Fills mOverlay, mFlashView and mFocusRectView, which initUI and the grid and focus calls
        // below rely on.
        ButterKnife.bind(this,this);

        initGPUImage();
        initUI();
        initToolbar();
        mOverlay.setGridMode(0);
        mFocusRectView.setCamera(mCamera);

        // Created here but only enabled in resume and disabled in pause.
        mOrientationEventListener = new OrientationEventListener(activity) {
            @Override
            public void onOrientationChanged(int orientation) {
                CameraLayout.this.onOrientationChanged(orientation);
            }
        };

        mFocusSize = getResources().getDimensionPixelSize(R.dimen.focus_size);

    }

    // Requires create first: the orientation listener and the exposure and contrast filters are
    // built there.
    public void resume() {
        Log.d("Xn","############ RESUME#####");
        if( mCamera!=null) {
            mCamera.onResume();
        }
        mOrientationEventListener.enable();

        // The defaults equal the field defaults, so a first launch gets contrast 1.0, exposure 0.0
        // and grid mode 0.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getContext());
        mContrast = prefs.getFloat("contrast", 1.0f);
        mExposure = prefs.getFloat("exposure", 0.0f);
        int grid = prefs.getInt("grid", 0);

        updateGridButton(grid);
        mOverlay.setGridMode(grid);
        mExposureFilter.setExposure(mExposure);
        mContrastFilter.setContrast(mContrast);

    }

    // commit writes the preferences synchronously, so they are stored before the listener is
    // disabled and the camera paused.
    public void pause() {
        Log.d("Xn","############ PAUSE#####");
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.getContext()).edit();
        editor.putFloat("contrast", mContrast);
        editor.putFloat("exposure", mExposure);
        editor.putInt("grid", mOverlay.getGridMode());
        editor.commit();
        mOrientationEventListener.disable();

        if( mCamera!=null) {
            mCamera.onPause();
        }
    }

    // Returns true for both volume keys on any action, and false for other keys. Only ACTION_DOWN
    // starts or cancels a capture.
    public boolean checkKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN)
                    pressCapture();
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_DOWN)
                    pressCapture();
                return true;
        }
        return false;
    }

    // The contrast, exposure and color setters only store the value. The filters pick it up
    // through startAdjustTask about 100 ms after the last change.
    public void setContrast(float contrast) {
        mContrast = contrast;
        startAdjustTask();
    }

    public void setExposure(float exposure) {
        mExposure = exposure;
        startAdjustTask();
    }

    public void setColor(int color) {
        mColor = color;
        startAdjustTask();
    }

    // Rebuilds the whole filter group at once instead of debouncing, since the lookup filter may
    // have to be added or dropped.
    public void setFilter(int filter, int filterId, String filterName) {
        mFilter = filter;
        mFilterImageID = filterId;
        mFilterName = filterName;
        initGPUImage();
    }


    // Must be called before any capture, because startCapture and endCapture toggle mSwitchButton.
    public void setSwitchButton(ImageButton button) {
        mSwitchButton = button;
        mSwitchButton.setOnClickListener(v -> onClickSwitch());
    }

    private void initToolbar() {

        ((MainActivity)mActivity).getTopBar(1);

        // The flash listener set here is set again with the same action in initUI.
        mActivity.findViewById(R.id.camera_grid).setOnClickListener(v -> onClickGrid());

        mActivity.findViewById(R.id.camera_flash).setOnClickListener(v -> onClickFlash());


    }

    // Tears down the camera and GL surface and builds new ones for the same camera id. Setting
    // mLookupFilter to null keeps initGPUImage from recycling the old lookup bitmap.
    public void recreate() {
        mCamera.releaseCamera();
        mGPUImage = null;
        ((ViewGroup)findViewById(R.id.preview)).removeView(mGLSurfaceView);
        mGLSurfaceView = null;
        mExposureFilter = null;
        mContrastFilter = null;
        mLookupFilter = null;

        createGPUImage(this);
        // getCameraId is read from the old, released loader before mCamera is reassigned.
        mCamera = new CameraLoader(mActivity, mGPUImage, mCamera.getCameraId());
        mFocusRectView.setCamera(mCamera);

        initGPUImage();

    }

    // Same teardown and rebuild as recreate, then switchCamera is called on the new loader before
    // the filter group is rebuilt.
    public void onClickSwitch() {
        mCamera.releaseCamera();
        mGPUImage = null;
        ((ViewGroup)findViewById(R.id.preview)).removeView(mGLSurfaceView);
        mGLSurfaceView = null;
        mExposureFilter = null;
        mContrastFilter = null;
        mLookupFilter = null;

        createGPUImage(this);
        mCamera = new CameraLoader(mActivity, mGPUImage, mCamera.getCameraId());
        mFocusRectView.setCamera(mCamera);

        mCamera.switchCamera();
        initGPUImage();

    }

    // Grid modes 0..5 each have an icon; any other value shows grid_off.
    void updateGridButton(int grid) {
        int iconId;
        switch (grid) {
            case 0:
                iconId = R.drawable.grid_off;
                break;
            case 1:
                iconId = R.drawable.grid;
                break;
            case 2:
                iconId = R.drawable.grid2;
                break;
            case 3:
                iconId = R.drawable.grid3;
                break;
            case 4:
                iconId = R.drawable.grid4;
                break;
            case 5:
                iconId = R.drawable.grid5;
                break;
            default:
                iconId = R.drawable.grid_off;
                break;
        }

        ((MainActivity)mActivity).getTopBar(1);
        ((ImageButton) mActivity.findViewById(R.id.camera_grid)).setImageResource(iconId);
    }

    // Cycles through modes 0..5. For example, 5 becomes 6, which wraps to 0.
    void onClickGrid() {
        int mode = mOverlay.getGridMode();
        mode++;
        if (mode >= 6) mode = 0;

        updateGridButton(mode);
        mOverlay.setGridMode(mode);
    }

    // changeFlash advances the mode. The icon follows the mode the loader reports afterwards: 1 is
    // on, 2 auto, 3 torch, and anything else off.
    void onClickFlash() {

        ((MainActivity)mActivity).getTopBar(1);

        mCamera.changeFlash();

        switch (mCamera.currentFlashMode()) {
            case 1:
                ((ImageButton) mActivity.findViewById(R.id.camera_flash)).setImageResource(R.drawable.flash_on);
                break;
            case 3:
                ((ImageButton) mActivity.findViewById(R.id.camera_flash)).setImageResource(R.drawable.flash_torch);
                break;
            case 2:
                ((ImageButton) mActivity.findViewById(R.id.camera_flash)).setImageResource(R.drawable.flash_auto);
                break;
            default:
                ((ImageButton) mActivity.findViewById(R.id.camera_flash)).setImageResource(R.drawable.flash_off);
                break;
        }
    }

    private void onOrientationChanged(int orientation) {
        // Unknown orientation, such as a device lying flat, is ignored and the last value kept.
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) return;
        mCurrentOrientation = CameraHelper.roundOrientation(orientation, mCurrentOrientation);
        // The sum can reach 540 (270 + 270), so % 360 keeps it in 0..359.
        int compensation = mCurrentOrientation
                + CameraHelper.getDisplayRotation(mActivity);
        compensation = compensation % 360;
        if (mOrientationCompensation != compensation) {
            // Turns a compensation into a rotation angle: 270 becomes 90, 90 becomes -90, and 0
            // and 180 stay. Going from 0 to 90, for example, animates from 0 to -90.
            int newAngle = compensation;
            if (newAngle == 270) newAngle = 90;
            else if (newAngle == 90) newAngle = -90;

            int oldAngle = mOrientationCompensation;
            if (oldAngle == 270) oldAngle = 90;
            else if (oldAngle == 90) oldAngle = -90;

            animateButtons(oldAngle, newAngle);
            Log.d(TAG, "Orientation changed: "+mOrientationCompensation);

            // Updated only after the animation starts, so oldAngle above still holds the previous
            // compensation as the animation's start angle.
            mOrientationCompensation = compensation;
        }
    }

    /////////////////////////////////////////////////////////////////////////////////// GPUImage

    private void updateAdjust() {
        // All three stored values are pushed at once, so one debounced run covers any mix of
        // contrast, exposure and color changes.
        Log.d(TAG, mExposure+ " "+mContrast );
        mExposureFilter.setExposure(mExposure);
        mContrastFilter.setContrast(mContrast);
        mGreyscaleFilter.setColor(mColor);
    }


    //////////////////////////////////////////////////////////////////////////////////  Capture

    private void startCapture(){
        // Without a camera instance nothing happens and the flag stays false.
        if(mCamera.getCameraInstance()==null) {
            return;
        }
        mFlashButton.setEnabled(false);
        mSwitchButton.setEnabled(false);
        mCaptureIsRunning = true;
        // The picture size is set on every capture, before autofocus and takePicture.
        mCamera.setPictureSize(mActivity);
        startTakePhoto();
    }

    // The capture is over: the buttons come back and the flag is cleared.
    private void endCapture() {
        mFlashButton.setEnabled(true);
        mSwitchButton.setEnabled(true);
        mCaptureIsRunning = false;
    }

    // Called only from the JPEG callback while the flag is still set. endCapture runs first, so
    // the buttons come back while the SavingTask works in the background.
    private void finishCapture(String filename) {
        endCapture();

        startSaveTask(filename);
    }

    public void pressCapture(){

        // The output folder is created on every press, even one that only cancels a running
        // capture. mkdirs also creates missing parent folders.
        String outputPath = SettingsHelper.getOutputFolder(getContext());
        File dir = new File(outputPath);
        dir.mkdir();
        dir.mkdirs();

        // A second press during a capture only clears the flag. The pending JPEG callback then
        // skips finishCapture, so no SavingTask starts, though saveJpeg has already written the
        // file.
        if( mCaptureIsRunning) {
            endCapture();
            return;
        }

        startCapture();
    }
    // The message travels in the fragment arguments, so it survives the fragment being recreated.
    public static class ErrorDialog extends DialogFragment {

        private static final String ARG_MESSAGE = "message";

        public static ErrorDialog newInstance(String message) {
            ErrorDialog dialog = new ErrorDialog();
            Bundle args = new Bundle();
            args.putString(ARG_MESSAGE, message);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Activity activity = getActivity();
            return new AlertDialog.Builder(activity)
                    .setMessage(getArguments().getString(ARG_MESSAGE))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // OK closes the whole host activity, not just the dialog.
                            activity.finish();
                        }
                    })
                    .create();
        }

    }

    private void startTakePhoto() {

        // Logs a "Capture" event with the filter name, color and grid mode, each as a string.
        Bundle b = new Bundle();
        b.putString("filter", mFilterName );
        b.putString("color", ""+mColor );
        b.putString("grid", ""+mOverlay.getGridMode());
        FirebaseAnalytics.getInstance(getContext()).logEvent("Capture", b);

        // Focuses first only if autofocus is enabled in settings and the camera is not already in
        // continuous-picture mode. The callback takes the photo whether or not focus succeeded.
        if( SettingsHelper.useAutoFocus( getContext() ) &&  !mCamera.getCameraInstance().getParameters().getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) ) {
            try {
                mCamera.getCameraInstance().autoFocus((success, camera) -> {
                    takePhoto();
                });
            } catch (Exception e) {
                // If autoFocus throws, a toast is shown and the photo is taken without focusing.
                Toast.makeText(mActivity, "Autofocus problem", Toast.LENGTH_LONG).show();
                takePhoto();
            }
        } else {
            takePhoto();
        }
    }
    // Copies the current values into the task, so later adjustments do not change a save already
    // queued. SERIAL_EXECUTOR runs save tasks one at a time, in the order they were started.
    private void startSaveTask(String filename) {
        SavingTask task = new SavingTask(mActivity, filename);
        task.mExposure=mExposure;
        task.mContrast=mContrast;
        task.mColor=mColor;
        task.mFilterIndex=mFilter;
        task.mQuality = SettingsHelper.getOutputQuality(getContext());
        task.mOutputFolder = SettingsHelper.getOutputFolder(getContext());

        // Screen size in pixels of the default display, passed to the task.
        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        task.mScreenWidth = metrics.widthPixels;
        task.mScreenHeight = metrics.heightPixels;

        task.mAutoSave = SettingsHelper.getAutoSave(mActivity);
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    // Shows mFlashView, plays flash_fade on it and sets it to GONE when the animation ends.
    private void flashAnimation()
    {
        mFlashView.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.flash_fade);
        mFlashView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {

            }
            public void onAnimationRepeat(Animation animation) {
            }
            public void onAnimationEnd(Animation animation) {
                mFlashView.setVisibility(View.GONE);
            }

           });
    }
    private void takePhoto( ) {

        // Checked again here because takePhoto can also run from the autofocus callback, after the
        // check in startCapture.
        if (mCamera.getCameraInstance() == null) {
            return;
        }

        if( SettingsHelper.flashScreen(getContext())) {
            flashAnimation();
        }

        // The rotation is written back to the camera before takePicture, so the JPEG is taken with
        // it.
        Camera.Parameters params=mCamera.getCameraInstance().getParameters();
        int angle = CameraHelper.getDisplayOrientation(mCurrentOrientation, mCamera.getCameraId());

        // jpegRotation is the rotation handed to the camera, chosen from the device angle. For
        // 90 and 270, the front camera (isFrontFacing) swaps them because its sensor is mirrored.
        // Angle 0 and any unexpected value fall through to the default of 180.
        int jpegRotation = 180;
        switch( angle )
        {
            default:
            case 0:
                break;
            case 90:
                jpegRotation = 90;
                if( mCamera.isFrontFacing() )
                    jpegRotation = 270;
                break;
            case 180:
                jpegRotation = 0;
                break;
            case 270:
                jpegRotation = 270;
                if( mCamera.isFrontFacing() )
                    jpegRotation = 90;
                break;
        }


        Log.d("Xn", " rot "+mCurrentOrientation+" "+CameraHelper.getDisplayRotation(mActivity)+" "+jpegRotation+" "+ CameraHelper.getDisplayOrientation(mCurrentOrientation, mCamera.getCameraId()));

        params.setRotation(jpegRotation);
        mCamera.getCameraInstance().setParameters(params);

        // Read once here; it decides whether shutterCallback is passed to takePicture.
        boolean silent = SettingsHelper.getSilentMode(mActivity);
        try {
            // Both exceptions are only logged, so the capture still goes ahead.
            mCamera.getCameraInstance().startPreview();
        } catch( NullPointerException e) {
            e.printStackTrace();
        } catch( Exception e) {
            e.printStackTrace();
        }

        // Writes the JPEG bytes with AlbumHelper.saveJpeg before anything else, then fixes the
        // orientation and restores the preview.
        Camera.PictureCallback jpegCallback = (data, camera) -> {
            String filename = AlbumHelper.saveJpeg(getContext(), data);
            Log.d("Xn", "onPictureTaken " + filename);
            final GLSurfaceView glSurfaceView = mGLSurfaceView;

            // saveJpeg signals failure with an empty name. Preview, continuous rendering and the
            // buttons are restored on the UI thread, and the capture ends with the error shown.
            if( filename.isEmpty()) {
                mActivity.runOnUiThread(() -> {
                    camera.startPreview();
                    glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
                    endCapture();
                    ErrorDialog.newInstance("Problem to save picture file!").show(((FragmentActivity) mActivity).getSupportFragmentManager(), "dialog");
                });
                return;
            }

            // Mirror the EXIF orientation for the front camera
            if( mCamera.isFrontFacing()) {
                // Front-camera EXIF mapping: normal becomes a horizontal flip, 180 a vertical
                // flip, 90 transpose and 270 transverse. Any other value is left unchanged.
                int orientationExif = ImageTools.getOrientationFromPath(filename);
                if( orientationExif == ImageTools.ORI_NORMAL)
                    Util.applyExifOrientation(filename, ImageTools.ORI_FLIP_HOR);
                else if( orientationExif == ImageTools.ORI_ROTATE_180)
                    Util.applyExifOrientation(filename, ImageTools.ORI_FLIP_VERT);
                else if( orientationExif == ImageTools.ORI_ROTATE_90)
                    Util.applyExifOrientation(filename, ImageTools.ORI_TRANSPOSE);
                else if( orientationExif == ImageTools.ORI_ROTATE_270)
                    Util.applyExifOrientation(filename, ImageTools.ORI_TRANSVERSE);
            }
            // Rendering switches to on-demand here and back to continuous on the UI thread once
            // the preview has restarted.
            glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

            mActivity.runOnUiThread(() -> {
                try {
                    // A failed restart is ignored, so render mode and the capture end are still
                    // restored.
                    camera.startPreview();
                } catch (RuntimeException e) {
                    // Ignored
                }
                glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
                // The flag may have been cleared by a second press. The file then stays on disk
                // but no save task starts.
                if( !mCaptureIsRunning)
                    return;
                finishCapture(filename);
            });
        };

        try {
            // If takePicture throws, a toast is shown and endCapture brings the buttons back.
            mCamera.getCameraInstance().takePicture( silent ? null : shutterCallback, null, jpegCallback  );
        } catch( RuntimeException e){
            Toast.makeText(mActivity, "Take picture failed", Toast.LENGTH_SHORT).show();
            endCapture();
        }
    }

    // Debounces adjustments. For example, setContrast at 0 ms and setExposure at 50 ms cancel the
    // first task, so a single updateAdjust at about 150 ms applies both values.
    private void startAdjustTask() {

        if( mAdjustTask!=null)
            mAdjustTask.cancel();

        mAdjustTask = new TimerTask(){
            public void run() {
                mActivity.runOnUiThread(() -> updateAdjust() );
            }
        };
        mTimer.schedule(mAdjustTask,100);
    }

    // The flash button is looked up only when mActivity is set. Taps on the focus view are routed
    // to focus handling.
    private void initUI() {

        if( mActivity!=null) {

            ((MainActivity)mActivity).getTopBar(1);
            mFlashButton = mActivity.findViewById(R.id.camera_flash);
            mFlashButton.setOnClickListener(v -> onClickFlash());
        }


        mFocusRectView.setOnTouchListener(new OnSwipeTouchListener(getContext()) {

            public void onSingleTap(float x, float y) {
                // While the filter list is showing, a tap only hides the list and does not focus.
                if( ((MainActivity) getContext()).filterListIsVisible() ) {
                    ((MainActivity) getContext()).hideFilterList();
                    return;
                }

                onSingleTapToFocus(x,y);
            }

        });
    }

    // Builds a new group on each call, in this order: lookup (optional), greyscale, exposure,
    // contrast. Exposure and contrast are seeded from the stored fields, so a rebuild keeps those
    // adjustments.
    private void initGPUImage(){

        GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
        // The previous lookup filter's bitmap is recycled before it is replaced.
        if( mLookupFilter!=null)
        {
            // Dispose old mLookupFilter filter
            mLookupFilter.recycleBitmap();
        }
        mLookupFilter = new GPUImageLookupFilter();
        mLookupFilter.setIntensity(1.0f);

        // The lookup filter joins the group only when both the filter index and the drawable id
        // are nonzero. With filter 0, for example, the group holds three filters.
        if( mFilter!=0 && mFilterImageID!=0) {

            Bitmap bmp = null;

            // Decode errors, including OutOfMemoryError, are caught so the group is still built.
            try {
                bmp = BitmapFactory.decodeResource(getContext().getResources(), mFilterImageID);
            } catch (Exception e) {
            } catch (OutOfMemoryError oom) {}

            mLookupFilter.setBitmap( bmp );
            filterGroup.addFilter(mLookupFilter);
        }

        mGreyscaleFilter = new MyGPUImageGrayscaleFilter();
        filterGroup.addFilter(mGreyscaleFilter);


        mExposureFilter = new GPUImageExposureFilter();
        mExposureFilter.setExposure(mExposure);
        filterGroup.addFilter(mExposureFilter);
        mContrastFilter = new GPUImageContrastFilter();
        mContrastFilter.setContrast(mContrast);
        filterGroup.addFilter(mContrastFilter);

        // The new group replaces the filter on mGPUImage, which createGPUImage must have created.
        mGPUImage.setFilter(filterGroup);
    }

    // The new GLSurfaceView is inserted at index 0 of the preview, so the preview's other children
    // draw above it.
    private void createGPUImage(View view) {
        mGPUImage = new GPUImage(this.getContext());

        mGLSurfaceView = new GLSurfaceView(this.getContext());
        ((ViewGroup)view.findViewById(R.id.preview)).addView(mGLSurfaceView,0);

        mGPUImage.setGLSurfaceView( mGLSurfaceView );

        // The preview uses a 3:4 ratio when the 4:3 setting is on; otherwise it uses the screen's
        // width and height in pixels.
        if( SettingsHelper.use43CameraRatio(getContext())) {
            ((PreviewLayout) this.findViewById(R.id.preview)).setRatio(3, 4);
        } else {
            ((PreviewLayout) this.findViewById(R.id.preview)).setRatio( this.getResources().getDisplayMetrics().widthPixels, this.getResources().getDisplayMetrics().heightPixels);
        }

    }

    // Bound to the looper of the thread that constructs this view. Only resetFocus posts to it, so
    // clearing it drops only pending focus resets.
    private Handler mHandler = new Handler();

    // Passed to autoFocus by doTouchFocus. Every result, success or not, schedules resetFocus.
    Camera.AutoFocusCallback myAutoFocusCallback = (success, camera) -> {
        Log.d(TAG, "onAutoFocus() " + success);
        resetFocus(success, camera);
    };

    // The success flag is not used. After 3000 ms, autofocus is cancelled and the camera returns
    // to continuous-picture mode with its focus and metering areas cleared.
    private void resetFocus(boolean success, Camera camera) {
        // Remove all previously sent messages to ensure we only wait for DELAY_MILLIS_BEFORE_RESETTING_FOCUS
        // only after the most recent time the user focused
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(() -> {
            if (camera != null) {
                try {
                    // RuntimeException is ignored, since the camera may have been released during
                    // the delay.
                    camera.cancelAutoFocus();
                    Camera.Parameters parameters = camera.getParameters();
                    if (parameters.getFocusMode() != Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) {
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                        parameters.setFocusAreas(null);
                        parameters.setMeteringAreas(null);
                        camera.setParameters(parameters);
                    }
                } catch (RuntimeException re) {
                    // Ignored
                }
            }
        }, DELAY_MILLIS_BEFORE_RESETTING_FOCUS);
    }

    // Picks one of three paths depending on what the camera supports. Any exception is logged and
    // the tap has no effect on focus.
    public void doTouchFocus(final Rect tfocusRect, final Rect tmeteringRect) {
        try {
            final List<Camera.Area> focusList = new ArrayList<>();
            // The tap area gets a weight of 1000 in a one-element list, used for focus and, where
            // supported, metering.
            Camera.Area focusArea = new Camera.Area(tfocusRect, 1000);
            focusList.add(focusArea);

            Camera.Parameters para = mCamera.getCameraInstance().getParameters();
            String currentFocusMode = para.getFocusMode();
            // First path: focus areas are supported and the mode is auto, macro or one of the
            // continuous modes. The camera is switched to auto with the tap area.
            if (para.getMaxNumFocusAreas() != 0
                    && currentFocusMode != null
                    && (currentFocusMode.equals(Camera.Parameters.FOCUS_MODE_AUTO)
                    || currentFocusMode
                    .equals(Camera.Parameters.FOCUS_MODE_MACRO)
                    || currentFocusMode
                    .equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
                    || currentFocusMode
                    .equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))) {
                para.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                para.setFocusAreas(focusList);

                if (para.getMaxNumMeteringAreas() > 0)
                    para.setMeteringAreas(focusList);
                // Parameters are applied and autofocus started only when auto mode is supported;
                // otherwise nothing changes.
                if (para.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    mCamera.getCameraInstance().setParameters(para);
                    mCamera.getCameraInstance().autoFocus(myAutoFocusCallback);
                }
            } else if (para.getMaxNumMeteringAreas() > 0) {
                // Second path: reached when focus areas are unsupported or the mode is some other
                // one, but metering areas are supported.
                if (para.getSupportedFocusModes().contains(
                        Camera.Parameters.FOCUS_MODE_AUTO)) {
                    para.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    para.setFocusAreas(focusList);
                    para.setMeteringAreas(focusList);

                    mCamera.getCameraInstance().setParameters(para);
                    mCamera.getCameraInstance().autoFocus(myAutoFocusCallback);
                }
            } else {
                // Third path: a plain autoFocus with no callback, so no reset to continuous mode
                // is scheduled.
                mCamera.getCameraInstance().autoFocus(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "Unable to autofocus");
        }
    }


    private void onSingleTapToFocus(float x, float y) {
        // This square is in focus-view coordinates and is only drawn. Half of mFocusSize uses
        // integer division, so a size of 100 gives 50 on each side.
        Rect focusRect = new Rect((int) (x - mFocusSize / 2), (int) (y - mFocusSize / 2),
                (int) (x + mFocusSize / 2), (int) (y + mFocusSize / 2));

        int w=mOverlay.getWidth();
        int h=mOverlay.getHeight();

        if( SettingsHelper.use43CameraRatio(getContext())) {
            // With the 4:3 ratio, the overlay is shorter than the focus view, so y is shifted into
            // overlay coordinates. For example, heights of 2000 and 1500 shift y up by 250.
            y -= (mFocusRectView.getHeight() - h) / 2;
        }

        // The same square, now in overlay coordinates, used for the camera area mapping.
        Rect focusRect2 = new Rect((int) (x - mFocusSize / 2), (int) (y - mFocusSize / 2),
                (int) (x + mFocusSize / 2), (int) (y + mFocusSize / 2));

        // Maps the tap from overlay pixels to the Camera area space of -1000..1000 on both axes.
        // Example: w=1000, left=400 gives 400*2000/1000-1000 = -200. Integer division truncates,
        // and a tap near an edge yields a rect that extends past -1000 or 1000, so the rect is
        // clamped to the range.
        Rect tfocusRect = new Rect(focusRect2.left * 2000 / w - 1000,  focusRect2.top * 2000 / h - 1000,
                focusRect2.right * 2000 / w - 1000, focusRect2.bottom * 2000 / h - 1000);
        tfocusRect.intersect(-1000, -1000, 1000, 1000);

        Rect tmeteringRect = new Rect((int) (focusRect2.left * 2000 * 1.5) / w - 1000,  (int) (focusRect2.top * 2000 * 1.5) / h - 1000,
                (int) (focusRect2.right * 2000 * 1.5) / w - 1000, (int) (focusRect2.bottom * 2000 * 1.5) / h - 1000);

        doTouchFocus(tfocusRect, tmeteringRect);



        // The square is drawn for 1000 ms, then cleared by passing an empty rect.
        if (mFocusRectView != null) {
            mFocusRectView.setHaveTouch(true, focusRect);
            mFocusRectView.invalidate();

            new Handler().postDelayed(() -> {
                mFocusRectView.setHaveTouch(false, new Rect(0, 0, 0, 0));
                mFocusRectView.invalidate();
            }, 1000);
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    // utils

    private RotateAnimation getAnim(float from, float to) {
        // Rotates about the view's centre, linearly over 500 ms. fillBefore starts from the old
        // angle and fillAfter keeps the new one after the animation ends.
        RotateAnimation anim = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setFillAfter(true);
        anim.setFillBefore(true);
        anim.setDuration(500);
        anim.setInterpolator(new LinearInterpolator());
        return anim;
    }

    // Starts a separate animation on each of seven buttons: five are found under the top bar, and
    // flash and grid are found in the activity.
    private void animateButtons(float from, float to) {

        View topBar = ((MainActivity)mActivity).getTopBar(1);

        topBar.findViewById(R.id.camera_contrast).startAnimation(getAnim(from, to));
        topBar.findViewById(R.id.camera_filter).startAnimation(getAnim(from, to));
        topBar.findViewById(R.id.camera_color).startAnimation(getAnim(from, to));
        topBar.findViewById(R.id.camera_exposure).startAnimation(getAnim(from, to));
        mActivity.findViewById(R.id.camera_flash).startAnimation(getAnim(from, to));
        mActivity.findViewById(R.id.camera_grid).startAnimation(getAnim(from, to));
        topBar.findViewById(R.id.camera_switch).startAnimation(getAnim(from, to));
    }
}
