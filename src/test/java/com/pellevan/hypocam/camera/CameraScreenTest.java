/*
 * Robolectric tests of the camera screen that MainActivity opens on. They cover which camera opens
 * and how the switch changes it, the GL camera fragment's preview, and the grid and flash buttons
 * stepping through their modes. They also cover the contrast and exposure panels, and how a tap or
 * back closes the filter strip before back leaves. ShadowCamera records the camera that was
 * opened, icons are compared by the drawable resource they were made from, and pausing then
 * resuming the controller checks what the screen saves and reads back.
 */
package com.pellevan.hypocam.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pellevan.hypocam.MainActivity;
import com.pellevan.hypocam.R;
import com.pellevan.hypocam.Ui;
import com.pellevan.hypocam.host.HostDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.wysaid.camera.CameraInstance;
import org.wysaid.view.CameraGLSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        HostDevice.setUp(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Robolectric records the resource a drawable was created from, so the icon can be compared
     * with an R.drawable id.
     */
    private int icon(int id) {
        return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startOpensTheBackCameraAndSwitchTakesTheFront() {
        // Camera 0 opens on start, and the switch opens camera 1.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        activity.findViewById(R.id.camera_switch).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void theGlCameraScreenStartsItsCameraView() {
        CameraFragment_gplus fragment = CameraFragment_gplus.newInstance();
        // commitNow builds the fragment's view at once, so its preview can be checked without
        // idling the looper.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commitNow();
        assertTrue(((ViewGroup) fragment.getView().findViewById(R.id.preview)).getChildAt(0) instanceof CameraGLSurfaceView);
        assertTrue(CameraInstance.getInstance().isCameraOpened());
    }

    @Test
    public void gridAndFlashStepThroughTheirModesAndTheGridIsKept() {
        OverlayPreview overlay = activity.findViewById(R.id.overlay);
        int[] grids = {R.drawable.grid, R.drawable.grid2, R.drawable.grid3, R.drawable.grid4, R.drawable.grid5, R.drawable.grid_off};
        for (int i = 0; i < grids.length; i++) {
            activity.findViewById(R.id.camera_grid).performClick();
            // Modes run from 1 to 5 and wrap to 0 on the sixth click, where mode 0 shows grid_off.
            assertEquals((i + 1) % 6, overlay.getGridMode());
            assertEquals(grids[i], icon(R.id.camera_grid));
        }
        activity.findViewById(R.id.camera_grid).performClick();
        controller.pause().resume();
        // A seventh click gives mode 1, which must survive a pause and a resume.
        assertEquals(1, overlay.getGridMode());

        int[] flashes = {R.drawable.flash_on, R.drawable.flash_auto, R.drawable.flash_torch, R.drawable.flash_off};
        // Four clicks show on, auto, torch and then off.
        for (int flash : flashes) {
            activity.findViewById(R.id.camera_flash).performClick();
            assertEquals(flash, icon(R.id.camera_flash));
        }
    }

    @Test
    public void panelsOpenOneAtATimeAndKeepTheirValue() {
        View contrast = activity.findViewById(R.id.contrast_panel), exposure = activity.findViewById(R.id.exposure_panel);
        activity.findViewById(R.id.camera_contrast).performClick();
        assertEquals(View.VISIBLE, contrast.getVisibility());
        activity.findViewById(R.id.camera_exposure).performClick();
        // Opening the exposure panel closes the contrast one, and a second click on exposure
        // closes it too.
        assertEquals(View.GONE, contrast.getVisibility());
        assertEquals(View.VISIBLE, exposure.getVisibility());
        activity.findViewById(R.id.camera_exposure).performClick();
        assertEquals(View.GONE, exposure.getVisibility());

        ((SeekBar) contrast.findViewById(R.id.seekBar)).setProgress(100);
        controller.pause();
        // Progress 100 is stored as a contrast of 2.0 when the screen pauses, and resume shows it
        // as +2.0.
        assertEquals(2.0f, PreferenceManager.getDefaultSharedPreferences(activity).getFloat("contrast", 0), 1e-6);
        controller.resume();
        assertEquals("+2.0", ((TextView) contrast.findViewById(R.id.textView)).getText().toString());
    }

    @Test
    public void aTapOnThePreviewOrBackHidesTheFilterStripThenBackLeaves() {
        activity.findViewById(R.id.camera_filter).performClick();
        assertTrue(activity.filterListIsVisible());
        View preview = activity.findViewById(R.id.focusRect);
        // Passing the preview as both views taps its own centre.
        Ui.tap(preview, preview);
        assertFalse(activity.filterListIsVisible());

        activity.findViewById(R.id.camera_filter).performClick();
        activity.onBackPressed();
        assertFalse(activity.filterListIsVisible());
        // The first back only hides the strip; with the strip hidden, the second back finishes the
        // activity.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
