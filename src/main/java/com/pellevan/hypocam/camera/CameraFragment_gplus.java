/*
 * Runs a camera screen: a GPU preview view from the wysaid library is inserted into the preview
 * layout, with a grid overlay, a tap-to-focus square and a flash view bound above it, while the
 * buttons live in the top bar that MainActivity supplies. onViewCreated builds and binds the
 * views, onResume restores contrast, exposure and grid mode from the default SharedPreferences and
 * resumes the camera, and onPause saves them back and stops it. A volume key calls pressCapture,
 * which autofocuses when needed before takePhoto plays the flash animation. Screen taps are mapped
 * into the camera's -1000..1000 area space for doTouchFocus, orientation changes rotate the
 * top-bar buttons, and contrast or exposure changes are debounced on a shared Timer.
 */
package com.pellevan.hypocam.camera;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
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
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pellevan.hypocam.MainActivity;
import com.pellevan.hypocam.MyFragment;
import com.pellevan.hypocam.OnSwipeTouchListener;
import com.pellevan.hypocam.R;
import com.pellevan.hypocam.SettingsHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.wysaid.camera.CameraInstance;
import org.wysaid.view.CameraGLSurfaceView;
import org.wysaid.view.CameraRecordGLSurfaceView;

public class CameraFragment_gplus extends MyFragment {
    private static final String TAG = "CameraFragment";

    /**
     * Request code checked in onRequestPermissionsResult and also used by ConfirmationDialog's OK
     * button.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 1;
    /**
     * How long resetFocus waits after a touch-focus result before going back to continuous-picture
     * focus: 3000 ms.
     */
    private static final int DELAY_MILLIS_BEFORE_RESETTING_FOCUS = 3000;

    /**
     * Tag under which ErrorDialog and ConfirmationDialog are shown in the child fragment manager.
     */
    private static final String FRAGMENT_DIALOG = "dialog";
    protected static String BASIC_FILTER_CONFIG = "@myadjust 0.0 1.0 0.0 0.0 0.0 0.0 0.0";

    /**
     * Filled by ButterKnife.bind in onViewCreated, so these are null in any code that runs before
     * that call.
     */
    @BindView(R.id.overlay)   OverlayPreview mOverlay;
    @BindView(R.id.focusRect)    FocusRectView mFocusRectView;
    @BindView(R.id.flashView)
    View mFlashView;

    /**
     * Created in createGPUImage; onResume and onPause forward the fragment lifecycle to it, so it
     * must exist before the first onResume.
     */
    private CameraRecordGLSurfaceView mCameraView = null;

    /**
     * Last device orientation rounded to a multiple of 90; passed back to roundOrientation as the
     * previous value.
     */
    private int mCurrentOrientation = 0;
    /**
     * (mCurrentOrientation + display rotation) % 360 as last applied to the buttons; a different
     * value starts animateButtons.
     */
    private int mOrientationCompensation = 0;
    private OrientationEventListener mOrientationEventListener = null;

    /**
     * Defaults match the preference defaults read in onResume, so with nothing saved the values
     * start at contrast 1.0 and exposure 0.0.
     */
    private float mContrast = 1.0f;
    private float mExposure = 0.0f;
    private int mFilter = 1;
    private int mFilterImageID = R.drawable.lookup_1;
    /**
     * Side of the tap-to-focus square in pixels; 100 only until onViewCreated reads
     * R.dimen.focus_size.
     */
    private int mFocusSize = 100;
    /**
     * Set in startCapture and cleared by finishCapture or by a second pressCapture while it is
     * set.
     */
    private boolean mCaptureIsRunning = false;

    // plays a shutter sound unless silent mode is enabled
    private final Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
            if (!SettingsHelper.getSilentMode(getActivity())) {
                AudioManager audio = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                audio.playSoundEffect(AudioManager.FX_FOCUS_NAVIGATION_RIGHT);
            }
        }
    };

    /**
     * mFlashButton comes from the top bar in initUI and mSwitchButton from setSwitchButton;
     * startCapture, finishCapture and pressCapture call setEnabled on both, so both must be set
     * before a capture.
     */
    ImageButton mFlashButton;
    ImageButton mSwitchButton;

    public static CameraFragment_gplus newInstance() {
        return new CameraFragment_gplus();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // The saved "cameraId" is read here but never written back, because onSaveInstanceState
        // stores nothing extra.
        int cameraId;

        if(savedInstanceState != null) {
            cameraId = savedInstanceState.getInt("cameraId", 0);
        }
        else
            cameraId = 0;

        createGPUImage(view);

        // Binding must come before initUI and setGridMode, which use the bound mFocusRectView and
        // mOverlay; createGPUImage looks up the preview layout by id on its own, so it can run
        // first.
        ButterKnife.bind(this, view);
        initGPUImage();
        initUI();
        initToolbar();

        mOverlay.setGridMode(0);

        // 4:3 mode fixes the preview at 3:4; otherwise it takes the screen's own ratio, e.g. a
        // 1080x2340 pixel screen gives 1080:2340.
        if( SettingsHelper.use43CameraRatio(getContext())) {
            PreviewLayout previewLayout = view.findViewById(R.id.preview);
            previewLayout.setRatio(3,4);
        }
        else {
            PreviewLayout previewLayout = view.findViewById(R.id.preview);
            previewLayout.setRatio(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        }

        // Created disabled; onResume enables it and onPause disables it, so orientation callbacks
        // arrive only while the fragment is resumed.
        mOrientationEventListener = new OrientationEventListener(getActivity()) {
            @Override
            public void onOrientationChanged(final int orientation) {
                CameraFragment_gplus.this.onOrientationChanged(orientation);
            }
        };
        mFocusSize = getResources().getDimensionPixelSize(R.dimen.focus_size);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        Log.d("Xn", "############ RESUME#####");
        super.onResume();
        mCameraView.onResume();
        mOrientationEventListener.enable();
        // Values saved by onPause are read back; the grid mode goes straight into the overlay,
        // while contrast and exposure only update the fields.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        mContrast = prefs.getFloat("contrast", 1.0f);
        mExposure = prefs.getFloat("exposure", 0.0f);
        int gridMode = prefs.getInt("grid", 0);
        mOverlay.setGridMode(gridMode);
    }

    @Override
    public void onPause() {
        Log.d("Xn", "############ PAUSE#####");

        // commit writes synchronously, so contrast, exposure and grid mode are stored before the
        // camera is torn down and before the next onResume reads them.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor edit = prefs.edit();
        edit.putFloat("contrast", mContrast);
        edit.putFloat("exposure", mExposure);
        edit.putInt("grid", mOverlay.getGridMode());
        edit.commit();

        mOrientationEventListener.disable();


        // Teardown order: the shared camera is stopped, then the GL view is released, and only
        // then is the view paused.
        CameraInstance.getInstance().stopCamera();
        mCameraView.release(null);
        mCameraView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Cancelling the Timer ends its thread and drops any pending adjust task; a cancelled
        // Timer accepts no new tasks, so startAdjustTask must not run after this.
        mTimer.cancel();
        super.onDestroy();
    }

    @Override
    public boolean onDispatchKeyEvent(KeyEvent e) {
        int action = e.getAction();
        int keyCode = e.getKeyCode();

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP: {
                if (action == KeyEvent.ACTION_DOWN) {
                    pressCapture();
                }
                return true;
            }
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                if (action == KeyEvent.ACTION_DOWN) {
                    pressCapture();
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Stores the value and lets startAdjustTask apply it after the 100 ms debounce.
     */
    public void setContrast(float contrast) {
        mContrast = contrast;
        startAdjustTask();
    }

    public void setExposure(float exposure) {
        mExposure = exposure;
        startAdjustTask();
    }

    public void setFilter(int filter, int filterImageID) {
        mFilter = filter;
        mFilterImageID = filterImageID;

        initGPUImage();
    }

    /**
     * Keeps the button for the capture methods to disable and routes its clicks to onClickSwitch.
     */
    public void setSwitchButton(ImageButton btn) {
        mSwitchButton = btn;
        btn.setOnClickListener(view -> {
            onClickSwitch();
        });
    }

    /**
     * Top bar index 1 holds the camera controls; initUI has already set a flash listener, and the
     * one set here replaces it with the same call.
     */
    private void initToolbar() {
        View v = ((MainActivity) getActivity()).getTopBar(1);
        v.findViewById(R.id.camera_grid).setOnClickListener(view -> {
            onClickGrid();
        });
        v.findViewById(R.id.camera_flash).setOnClickListener(view -> {
            onClickFlash();
        });
    }

    public void onClickSwitch() {

        mCameraView.switchCamera();

    }

    /**
     * Steps the grid mode through 0..5 and wraps: mode 5 becomes 6, which resets to 0 and shows
     * grid_off; icon and overlay always get the same mode.
     */
    void onClickGrid() {
        int mode = mOverlay.getGridMode();
        mode++;
        if (mode >= 6) mode = 0;

        int id = R.drawable.grid_off;
        if (mode == 1) id = R.drawable.grid;
        else if (mode == 2) id = R.drawable.grid2;
        else if (mode == 3) id = R.drawable.grid3;
        else if (mode == 4) id = R.drawable.grid4;
        else if (mode == 5) id = R.drawable.grid5;

        View v = ((MainActivity) getActivity()).getTopBar(1);
        ImageButton btn = v.findViewById(R.id.camera_grid);
        btn.setImageResource(id);

        mOverlay.setGridMode(mode);
    }

    void onClickFlash() {
        View v = ((MainActivity) getActivity()).getTopBar(1);
    }

    private void onOrientationChanged(final int orientation) {
        // An unknown orientation keeps the previous state untouched.
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return;
        }
        // Round device orientation to a multiple of 90
        mCurrentOrientation = CameraHelper.roundOrientation(orientation, mCurrentOrientation);

        int displayRotation = CameraHelper.getDisplayRotation(getActivity());
        // E.g. device at 90 with display rotation 0 gives 90; device at 270 with display rotation
        // 90 gives 0.
        int compensation = (mCurrentOrientation + displayRotation) % 360;

        if (mOrientationCompensation != compensation) {

            float oldAngle = mOrientationCompensation;
            float newAngle = compensation;

            // Angles are mapped so 90 becomes -90 and 270 becomes 90 while 0 and 180 stay, so a
            // change from 0 to 90 turns the buttons from 0 to -90 degrees.
            if( newAngle == 270 )
                newAngle = 90;
            else if( newAngle == 90 )
                newAngle = -90;

            if( oldAngle == 270 )
                oldAngle = 90;
            else if( oldAngle == 90 )
                oldAngle = -90;

            animateButtons(oldAngle, newAngle);

            // Logged before the assignment below, so this prints the previous compensation.
            Log.d(TAG, "Orientation changed: " + mOrientationCompensation);

            mOrientationCompensation = compensation;
        }
    }

    /**
     * Most recently scheduled adjust task, kept so the next change can cancel it.
     */
    TimerTask mAdjustTask;
    /**
     * One Timer thread runs all adjust tasks in order until onDestroy cancels it.
     */
    Timer mTimer = new Timer();

    /**
     * Runs on the UI thread via startAdjustTask and only logs the current exposure and contrast.
     */
    private void updateAdjust() {
        Log.d(TAG, mExposure + " " + mContrast);
    }

    /**
     * Nothing happens without a CameraInstance; otherwise the flash and switch buttons stay
     * disabled while the capture is marked running.
     */
    private void startCapture() {
        CameraInstance instance = CameraInstance.getInstance();

        if( instance == null)
            return;

        mFlashButton.setEnabled(false);
        mSwitchButton.setEnabled(false);
        mCaptureIsRunning = true;

        startTakePhoto();
    }

    /**
     * Undoes startCapture's button and flag changes, then hands the file path to the saving task.
     */
    private void finishCapture(String path) {
        mFlashButton.setEnabled(true);
        mSwitchButton.setEnabled(true);
        mCaptureIsRunning = false;

        startSaveTask(path);
    }

    public void pressCapture() {

        // The output folder is ensured on every press; mkdirs also creates missing parents, and
        // both calls just return false if the folder exists.
        String out = SettingsHelper.getOutputFolder(getContext());
        File dirs = new File(out);
        dirs.mkdir();
        dirs.mkdirs();

        // A press while a capture is marked running only cancels that state: the buttons come back
        // and no new capture starts.
        if (mCaptureIsRunning) {
            mFlashButton.setEnabled(true);
            mSwitchButton.setEnabled(true);
            mCaptureIsRunning = false;
            return;
        }

        startCapture();

    }

    private void startTakePhoto() {

        // Autofocus is skipped when disabled in settings or when the camera already focuses
        // continuously for pictures; otherwise the photo is taken from the focus callback whether
        // focusing succeeded or not.
        if( !SettingsHelper.useAutoFocus(getContext()) || CameraInstance.getInstance().getParams().getFocusMode( ).equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) ) {
            takePhoto();
            return;
        }

        try {
            CameraInstance.getInstance().getCameraDevice().autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    takePhoto();
                }
            });
        } catch (Exception e) {
            // If autoFocus throws, a toast reports it and the photo is taken without focusing.
            Toast.makeText(getActivity(), "Autofocus problem", Toast.LENGTH_LONG).show();
            takePhoto();
        }
    }

    private void startSaveTask(String src) {
        // The task gets a snapshot of the current settings; later contrast or exposure changes do
        // not reach a task already started.
        SavingTask task = new SavingTask(getActivity(), src);
        task.mExposure = mExposure;
        task.mContrast = mContrast;
        task.mColor = CameraColorView.COLOR_FILTER_NONE;

        task.mQuality = SettingsHelper.getOutputQuality(getContext());
        task.mOutputFolder = SettingsHelper.getOutputFolder(getContext());

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        task.mScreenWidth = metrics.widthPixels;
        task.mScreenHeight = metrics.heightPixels;
        task.mAutoSave = SettingsHelper.getAutoSave(getActivity());

        // SERIAL_EXECUTOR runs saves one after another in submission order.
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    private void flashAnimation() {
        // The view is shown for the fade and hidden again in onAnimationEnd.
        mFlashView.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.flash_fade);
        mFlashView.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mFlashView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void takePhoto() {
        // Returns at once, without the flash animation, when the camera is not open.
        if (!CameraInstance.getInstance().isCameraOpened())
            return;

        flashAnimation();

        SettingsHelper.getSilentMode(getActivity());
    }

    private void startAdjustTask() {
        // Debounce: each call cancels the pending task and schedules a new one 100 ms ahead, so
        // three changes within 100 ms call updateAdjust once with the last values.
        if (mAdjustTask != null)
            mAdjustTask.cancel();

        mAdjustTask = new TimerTask() {
            public void run() {
                // TimerTask runs on the Timer thread; updateAdjust is moved back onto the UI
                // thread, unless the fragment has left its activity by then.
                Activity activity = getActivity();
                if (activity != null)
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            updateAdjust();
                        }
                    });
            }
        };

        mTimer.schedule(mAdjustTask, 100 /*delay*/);
    }

    private void requestCameraPermission() {
        // When the system asks for a rationale, ConfirmationDialog explains first; otherwise
        // camera and storage permissions are requested together.
        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            new ConfirmationDialog().show(getChildFragmentManager(), FRAGMENT_DIALOG);
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CAMERA_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // Two results are expected with the camera first; a different count or a denied camera
            // shows the error, while the storage result at index 1 is not checked.
            if (grantResults.length != 2 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // Any exception from showing the dialog is ignored.
                try {
                    ErrorDialog.newInstance("Authorization to access camera is needed!").show(getChildFragmentManager(), FRAGMENT_DIALOG);
                } catch (Exception ex) {
                }
            }
        } else {
            // Other request codes go to the base class.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void initUI() {
        // The flash button is looked up only while the fragment is attached to an activity.
        if (getActivity() != null) {
            View v = ((MainActivity) getActivity()).getTopBar(1);
            mFlashButton = v.findViewById(R.id.camera_flash);
            mFlashButton.setOnClickListener(view -> {
                 onClickFlash();
            });
        }

        // Single taps on the focus-rectangle view become tap-to-focus at the tap position.
        mFocusRectView.setOnTouchListener(new OnSwipeTouchListener(getContext()) {
            @Override
            public void onSingleTap(float x, float y) {
                onSingleTapToFocus(x, y);
            }
        });
    }

    private void createGPUImage(View view) {
        // Added as the first child of the preview layout, with a media-overlay z-order that keeps
        // the surface behind the window's own views.
        mCameraView = new CameraRecordGLSurfaceView(getContext());
        ((ViewGroup) view.findViewById(R.id.preview)).addView(mCameraView, 0);

        mCameraView.presetCameraForward(false);

        mCameraView.setPictureSize(2048, 2048, true);

        mCameraView.setZOrderOnTop(false);
        mCameraView.setZOrderMediaOverlay(true);

        mCameraView.setOnCreateCallback(new CameraGLSurfaceView.OnCreateCallback() {
            @Override
            public void createOver() {
                Log.i("Hypocam", "view onCreate");
            }
        });
    }

    private void resetFocus(boolean success, Camera camera) {
        // Only one reset is pending at a time: any earlier one is removed before scheduling.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // After the delay, autofocus is cancelled and the focus mode set back to
                // continuous-picture with focus and metering areas cleared; a RuntimeException,
                // such as from a released camera, is ignored.
                try {
                    if (camera != null) {
                        camera.cancelAutoFocus();
                        Camera.Parameters parameters = camera .getParameters();
                        if (parameters.getFocusMode() != Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) {
                            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                            parameters.setFocusAreas(null);
                            parameters.setMeteringAreas(null);
                            camera.setParameters(parameters);
                        }
                    }
                } catch (final RuntimeException e) {}
            }
        }, DELAY_MILLIS_BEFORE_RESETTING_FOCUS);
    }

    /**
     * Handler() takes the looper of the thread that constructs the fragment, so delayed resets run
     * on that thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Callback for touch focus: every result, success or not, schedules the reset to continuous
     * focus.
     */
    Camera.AutoFocusCallback myAutoFocusCallback = new Camera.AutoFocusCallback(){
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            Log.d(TAG, "onAutoFocus() " + success);
            resetFocus(success, camera);
        }};



    /**
     * Rects are in the camera's area space, -1000..1000 on each axis; the focus area is also used
     * as the metering area.
     */
    public void doTouchFocus(Rect tfocusRect, Rect meteringRect) {
        try {
            // A tap near an edge reaches past the range; the area is kept inside it.
            tfocusRect.intersect(-1000, -1000, 1000, 1000);
            List<Camera.Area> focusList = new ArrayList<Camera.Area>();
            // 1000 is the largest weight Camera.Area allows.
            Camera.Area focusArea = new Camera.Area(tfocusRect, 1000);
            focusList.add(focusArea);

            Camera.Parameters p = CameraInstance.getInstance().getParams();
            String focusMode = p.getFocusMode();
            // Fallback when the device has no focus areas or the current mode is not one of the
            // four listed.
            if( p.getMaxNumFocusAreas() == 0 || focusMode == null || !(focusMode.equals(Camera.Parameters.FOCUS_MODE_AUTO) ||
                    focusMode.equals(Camera.Parameters.FOCUS_MODE_MACRO) ||
                    focusMode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) ||
                    focusMode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) ) {
                if( p.getMaxNumMeteringAreas() > 0 ) { // if live-preview auto focus not supported, then we can still set the focus area for still photos
                    if( p.getSupportedFocusModes( ).contains(Camera.Parameters.FOCUS_MODE_AUTO) ) {
                        p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                        p.setFocusAreas(focusList);
                        p.setMeteringAreas(focusList);

                        CameraInstance.getInstance().setParams(p);
                        CameraInstance.getInstance().getCameraDevice().autoFocus(myAutoFocusCallback);
                    }
                }
                else {
                    // With neither focus nor metering areas, a plain autofocus runs with no
                    // callback, so no reset is scheduled.
                    CameraInstance.getInstance().getCameraDevice().autoFocus(null);
                }
                return;
            }

            // Normal path: switch to AUTO with the tapped area, add metering only when supported,
            // and apply and start focus only if AUTO is supported.
            p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            p.setFocusAreas(focusList);
            if( p.getMaxNumMeteringAreas() > 0 ) {
                p.setMeteringAreas(focusList);
            }

            if( p.getSupportedFocusModes( ).contains(Camera.Parameters.FOCUS_MODE_AUTO) ) {
                CameraInstance.getInstance().setParams(p);
                CameraInstance.getInstance().getCameraDevice().autoFocus(myAutoFocusCallback);
            }
        }
        catch (Exception e)
        {
            // Failures from any camera call end here and are only logged.
            e.printStackTrace();
            Log.i(TAG, "Unable to autofocus");
        }
    }

    private void onSingleTapToFocus(float x,float y) {
        // rect stays in view pixels to draw the square; rect2 is the one converted for the camera.
        Rect rect = new Rect(((int) (x - mFocusSize / 2)), ((int) (y - mFocusSize / 2)),
                ((int) (x + mFocusSize / 2)), ((int) (y + mFocusSize / 2)));

        int w = mOverlay.getWidth();
        int h = mOverlay.getHeight();

        // In 4:3 mode the overlay is shorter than the focus view and y is shifted by half the
        // difference, e.g. heights 2000 and 1440 subtract 280.
        if (SettingsHelper.use43CameraRatio(getContext())) {
            y -= (mFocusRectView.getHeight() - h) / 2;
        }

        Rect rect2 = new Rect(((int) (x - mFocusSize / 2)), ((int) (y - mFocusSize / 2)),
                ((int) (x + mFocusSize / 2)), ((int) (y + mFocusSize / 2)));

        // Each coordinate maps linearly from 0..w or 0..h to -1000..1000: with w=1080, h=1440,
        // focus size 100 and a tap at (540,720), rect2 is (490,670,590,770) and the focus area
        // becomes (-93,-70,92,69) after integer division. The second rect scales by 1.5 before the
        // shift. A width or height of 0 would divide by zero, so the overlay must already be laid
        // out.
        doTouchFocus(
                new Rect(rect2.left * 2000 / w - 1000, rect2.top * 2000 / h - 1000, rect2.right * 2000 / w - 1000,
                        rect2.bottom * 2000 / h - 1000), new Rect((int) ((rect2.left * 2000 * 1.5) / w) - 1000,
                        (int) ((rect2.top * 2000 * 1.5) / h) - 1000, (int) ((rect2.right * 2000 * 1.5) / w) - 1000,
                        (int) ((rect2.bottom * 2000 * 1.5) / h) - 1000));

        // The square is drawn for one second and then cleared with an empty rect.
        if (null != mFocusRectView) {
            mFocusRectView.setHaveTouch(true, rect);
            mFocusRectView.invalidate();
            new Handler().postDelayed(() -> {
                mFocusRectView.setHaveTouch(false, new Rect(0, 0, 0, 0));
                mFocusRectView.invalidate();
            }, 1000);
        }


    }


    private RotateAnimation getAnim(float from, float to) {
        // Rotates the view around its own centre.
        final RotateAnimation rotateAnim = new RotateAnimation(from, to, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setFillAfter(true);        // set the status of this animation to the end status
        rotateAnim.setFillBefore(true);
        // Half a second at constant speed.
        rotateAnim.setDuration(500);
        rotateAnim.setInterpolator(new LinearInterpolator());
        return rotateAnim;
    }

    private void animateButtons(float oldA, float newA) {
        // All six top-bar buttons turn together from the old angle to the new one.
        View v = ((MainActivity) getActivity()).getTopBar(1);

        v.findViewById(R.id.camera_contrast).startAnimation(getAnim(oldA, newA));
        v.findViewById(R.id.camera_filter).startAnimation(getAnim(oldA, newA));
        v.findViewById(R.id.camera_exposure).startAnimation(getAnim(oldA, newA));
        v.findViewById(R.id.camera_flash).startAnimation(getAnim(oldA, newA));
        v.findViewById(R.id.camera_grid).startAnimation(getAnim(oldA, newA));
        v.findViewById(R.id.camera_switch).startAnimation(getAnim(oldA, newA));
    }

    /**
     * The message travels in the arguments so it is restored if the dialog is recreated; OK
     * finishes the host activity.
     */
    public static class ErrorDialog extends DialogFragment {

        private static final String ARG_MESSAGE = "message";

        public static ErrorDialog newInstance(final String message) {
            ErrorDialog dialog = new ErrorDialog();
            final Bundle args = new Bundle();
            args.putString(ARG_MESSAGE, message);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            final Activity activity = getActivity();
            return new AlertDialog.Builder(activity)
                    .setMessage(getArguments().getString(ARG_MESSAGE))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.finish();
                        }
                    })
                    .create();
        }

    }

    /**
     * OK asks again for the camera permission with the same request code; Cancel finishes the
     * parent fragment's activity if it still has one.
     */
    public static class ConfirmationDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            final Fragment parent = getParentFragment();
            return new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.request_permission)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION))
                    .setNegativeButton(android.R.string.cancel,
                            (dialog, which) -> {
                                final Activity activity = parent.getActivity();
                                if (activity != null) {
                                    activity.finish();
                                }
                            })
                    .create();
        }
    }

    private void initGPUImage() {
    }

}
