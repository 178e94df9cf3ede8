package com.pellevan.hypocam;

import android.Manifest;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pellevan.hypocam.album.AlbumFragment;
import com.pellevan.hypocam.camera.CameraColorView;
import com.pellevan.hypocam.camera.CameraContrastView;
import com.pellevan.hypocam.camera.CameraLayout;
import com.pellevan.hypocam.edit.EditFilterView;
import com.pellevan.hypocam.gpu.MyGPUImageGrayscaleFilter;
import com.pellevan.hypocam.news.NewsPageFragment;
import com.pellevan.hypocam.news.NewsView;
import com.pellevan.hypocam.store.StoreFragment;
import com.pellevan.hypocam.survey.SurveyActivity;
import com.pellevan.hypocam.survey.SurveyFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start: the camera screen, its controls, and the container of the screens it opens.
 */
public class MainActivity extends AppCompatActivity {
    private static final int REQUEST_CAMERA_PERMISSION = 1;
    private static final String FRAGMENT_DIALOG = "dialog";

    private CameraLayout mCameraLayout;
    private CameraContrastView mContrastView;
    private CameraContrastView mExposureView;
    private View[] mPanels;

    // The newest news id (0 until the check answers), and the preference of the last one read.
    private static final String NEWS_READ = "news_read";
    private int mNewsId;
    private NewsView mNewsView;
    private Button mNewsButton;

    // A saved picture ("@" + path, from the capture's save task) is announced to the user.
    private final MyBus.Subscriber mBusSubscriber = message -> {
        // Other bus messages are ignored. substring(1) drops the "@" marker and keeps the path.
        if (message instanceof String && ((String) message).startsWith("@"))
            Toast.makeText(this, "Saved to " + ((String) message).substring(1), Toast.LENGTH_LONG).show();
    };

    // A pack taken in the store or by the survey shows up in the filter strip.
    private final SharedPreferences.OnSharedPreferenceChangeListener mPackListener = (prefs, key) -> {
        // key can be null when the preferences are cleared; only keys starting with "pack_"
        // refresh the strip.
        if (key != null && key.startsWith("pack_"))
            ((EditFilterView) findViewById(R.id.filter_list)).update();
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        mCameraLayout = findViewById(R.id.camera);
        mCameraLayout.create(this, savedInstanceState);
        mCameraLayout.setSwitchButton(findViewById(R.id.camera_switch));

        View root = findViewById(android.R.id.content);
        // The ranges are 0.5..2 for contrast and -1..1 for exposure. Defaults 1 and 0 are the
        // values adjust leaves unchanged: contrast 1 and gain 2^0 = 1.
        mContrastView = new CameraContrastView(root, R.id.contrast_panel, 0.5f, 2.0f, 1.0f);
        mContrastView.setOnValueChangeListener((id, value) -> mCameraLayout.setContrast(value));
        mExposureView = new CameraContrastView(root, R.id.exposure_panel, -1.0f, 1.0f, 0.0f);
        mExposureView.setOnValueChangeListener((id, value) -> mCameraLayout.setExposure(value));

        CameraColorView colorView = findViewById(R.id.colorScrollView);
        colorView.setOnValueChangeListener(color -> mCameraLayout.setColor(color));

        EditFilterView filterView = findViewById(R.id.filter_list);
        filterView.setOnFilterListener(new EditFilterView.OnFilterListener() {
            @Override
            public void onFilterChanged(int index, boolean setting) {
                mCameraLayout.setFilter(index, filterView.getCurrentFilterId(index), filterView.getCurrentFilterLabel(index));
            }

            @Override
            public void onFilterStore() {
                getSupportFragmentManager().beginTransaction().add(R.id.container, StoreFragment.newInstance()).commit();
            }
        });

        // togglePanel hides every panel in this array, so a new panel must be added here to stay
        // exclusive.
        mPanels = new View[]{mContrastView.getView(), mExposureView.getView(), colorView, filterView};
        findViewById(R.id.camera_contrast).setOnClickListener(v -> togglePanel(mContrastView.getView()));
        findViewById(R.id.camera_exposure).setOnClickListener(v -> togglePanel(mExposureView.getView()));
        findViewById(R.id.camera_color).setOnClickListener(v -> togglePanel(colorView));
        findViewById(R.id.camera_filter).setOnClickListener(v -> togglePanel(filterView));
        findViewById(R.id.shoot).setOnClickListener(v -> mCameraLayout.pressCapture());
        findViewById(R.id.library).setOnClickListener(v -> getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new AlbumFragment()).commit());
        // SharedPreferences holds listeners only weakly; the field keeps this one alive as long as
        // the activity.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(mPackListener);

        // The survey is offered at start until it is declined or finished.
        if (savedInstanceState == null && SurveyActivity.check(this))
            SurveyFragment.newInstance().show(getSupportFragmentManager(), "survey");

        // The news list shows over the camera; an entry opens its article in the container.
        mNewsView = findViewById(R.id.news_list);
        mNewsView.setOnNewsListener(new NewsView.OnNewsListener() {
            @Override
            public void onLoadFinished(boolean ok) {
            }

            @Override
            public void onItemClicked(String folder) {
                mNewsView.setVisibility(View.GONE);
                getSupportFragmentManager().beginTransaction().replace(R.id.container, NewsPageFragment.newInstance(folder)).commit();
            }
        });
        mNewsButton = findViewById(R.id.news);
        mNewsButton.setOnClickListener(v -> showNews());
        // The check answers on its own thread.
        NewsView.checkNews(id -> runOnUiThread(() -> {
            mNewsId = id;
            markNews();
        }));

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Subscribed only while resumed, so save toasts appear only on a visible screen.
        MyBus.getInstance().register(mBusSubscriber);
        mCameraLayout.resume();
        // The panels show the values the camera restored.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The fallbacks match the panels' neutral defaults.
        mContrastView.setValue(prefs.getFloat("contrast", 1.0f));
        mExposureView.setValue(prefs.getFloat("exposure", 0.0f));
    }

    @Override
    protected void onPause() {
        // Teardown runs in the reverse order of onResume.
        mCameraLayout.pause();
        MyBus.getInstance().unregister(mBusSubscriber);
        super.onPause();
    }

    /**
     * The bar above the screen; the camera's controls (1) are the only bar.
     */
    public View getTopBar(int index) {
        // index is ignored; every caller gets the camera bar.
        return findViewById(R.id.camera_bar);
    }

    public boolean filterListIsVisible() {
        return findViewById(R.id.filter_list).getVisibility() == View.VISIBLE;
    }

    public void hideFilterList() {
        findViewById(R.id.filter_list).setVisibility(View.GONE);
    }

    /**
     * Shows the panel and hides the others; a second tap on its button hides it again.
     */
    private void togglePanel(View panel) {
        // Visibility is read before the loop, because the loop also hides this panel.
        boolean show = panel.getVisibility() != View.VISIBLE;
        for (View p : mPanels) {
            p.setVisibility(View.GONE);
        }
        panel.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * The news button gets a dot while the newest entry is above the last one read.
     */
    private void markNews() {
        int read = PreferenceManager.getDefaultSharedPreferences(this).getInt(NEWS_READ, 0);
        // While mNewsId is still 0 no dot shows, since the stored value is never below 0.
        mNewsButton.setText(mNewsId > read ? "NEWS \u2022" : "NEWS");
    }

    private void showNews() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // max keeps an early tap, made before the check answers with mNewsId 0, from lowering the
        // stored id.
        prefs.edit().putInt(NEWS_READ, Math.max(mNewsId, prefs.getInt(NEWS_READ, 0))).apply();
        markNews();
        mNewsView.setVisibility(View.VISIBLE);
        mNewsView.load();
    }

    private MyFragment shownFragment() {
        // Every fragment placed in the container is taken to be a MyFragment; any other class
        // fails this cast.
        return (MyFragment) getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * A shown screen gets the keys first; on the camera the volume keys are the shutter.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While a screen is shown the camera gets no keys, even when the screen declines them.
        MyFragment fragment = shownFragment();
        if (fragment != null) {
            if (fragment.onDispatchKeyEvent(event))
                return true;
        } else if (mCameraLayout.checkKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Back goes to the shown screen first, then closes it; on the camera it closes the news list
     * and hides the filter strip before leaving the app.
     */
    @Override
    public void onBackPressed() {
        MyFragment fragment = shownFragment();
        if (fragment != null) {
            // A screen that does not consume back is removed, which returns to the camera.
            if (!fragment.onBackPressed())
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        } else if (mNewsView.getVisibility() == View.VISIBLE) {
            mNewsView.setVisibility(View.GONE);
        } else if (filterListIsVisible()) {
            hideFilterList();
        } else {
            super.onBackPressed();
        }
    }

    private void requestCameraPermission() {
        // Both permissions are asked for together, but only the first result, the camera's, is
        // checked.
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // After the explanation, OK asks again and Cancel closes the activity.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.request_permission)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> ActivityCompat.requestPermissions(this, permissions, REQUEST_CAMERA_PERMISSION))
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> finish())
                    .show();
        } else {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CAMERA_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // An interrupted request gives empty results, which counts as a refusal.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                CameraLayout.ErrorDialog.newInstance("Authorization to access camera is needed!").show(getSupportFragmentManager(), FRAGMENT_DIALOG);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    ///////////////////////////////////////////////////////////////////////////// image pipeline
    // The same steps, in the same order, as the preview's GPU filters: lookup, grey, exposure,
    // contrast, highlights and shadows, fade, tone, vignette, grain, texture.

    /**
     * The picture between invokeProcessStart2 and invokeProcessFinish.
     */
    private static Bitmap sProcessBitmap;

    /**
     * Decodes the picture, upright, to fit width x height.
     */
    public static Bitmap invokeLoad(String filename, int width, int height) {
        return ImageTools.loadBitmap(filename, width, height, true);
    }

    /**
     * Decodes the picture, upright, scaled to width pixels wide (height is the bound of the
     * decode only).
     */
    public static void invokeProcessStart2(String filename, int width, int height) {
        // Cleared first, so a failed decode leaves nothing from a previous run for effect or
        // finish.
        sProcessBitmap = null;
        Bitmap bmp = ImageTools.loadBitmap(filename, width, height, true);
        if (bmp != null && width > 0)
            sProcessBitmap = Bitmap.createScaledBitmap(bmp, width, Math.max(1, bmp.getHeight() * width / bmp.getWidth()), true);
    }

    /**
     * Applies the effect to the picture of invokeProcessStart2. This pass draws no grain, so
     * noiseIntensity has nothing to act on; it keeps the argument order of invokeEffect.
     */
    public static void invokeProcessEffect(int color, float tone, float contrast, float exposure,
                                           int filterIndex, float filterIntensity, Bitmap lookup,
                                           float fade, float vignette, float highlights, float shadows,
                                           float noiseIntensity) {
        // textureMethod 0 and no layers: no grain and no texture.
        if (sProcessBitmap != null)
            sProcessBitmap = applyEffect(sProcessBitmap, color, tone, contrast, exposure, filterIndex,
                    filterIntensity, lookup, fade, vignette, highlights, shadows, noiseIntensity, 0, null);
    }

    /**
     * Writes the processed picture as a JPEG and lets it go.
     */
    public static void invokeProcessFinish(String filename, int quality) {
        if (sProcessBitmap != null)
            writeJpeg(sProcessBitmap, filename, quality);
        // Released even when the write fails.
        sProcessBitmap = null;
    }

    /**
     * Renders src at full size into the JPEG dst: base rotation (a multiple of 90) and
     * straighten, crop (fractions of the rotated picture; an empty rectangle keeps it whole),
     * then the effect. layers holds the grain and the texture bitmaps (either may be null): the
     * grain is laid over by noiseIntensity, the texture by textureMethod. Returns 0 on success,
     * 1 when src can't be read and 2 when dst can't be written.
     */
    public static int invokeEffect(String src, String dst, int quality,
                                   float cropLeft, float cropTop, float cropRight, float cropBottom,
                                   int baseRotation, float rotation,
                                   int color, float tone, float contrast, float exposure,
                                   int filterIndex, float filterIntensity, Bitmap lookup,
                                   float fade, float vignette, float highlights, float shadows,
                                   float noiseIntensity, float textureMethod, Bitmap[] layers) {
        Bitmap bmp = ImageTools.loadBitmap(src, -1, -1, true);
        if (bmp == null)
            return 1;
        bmp = straighten(bmp, baseRotation, rotation);
        // Cropping runs after straightening, so the fractions refer to the turned picture. A
        // rectangle with no area leaves the picture uncropped.
        if (cropRight > cropLeft && cropBottom > cropTop)
            bmp = ImageTools.cropImage(bmp, new RectF(cropLeft, cropTop, cropRight, cropBottom), true);
        bmp = applyEffect(bmp, color, tone, contrast, exposure, filterIndex, filterIntensity, lookup,
                fade, vignette, highlights, shadows, noiseIntensity, textureMethod, layers);
        // The folders are created if missing. If that fails, the write fails and 2 is returned.
        File parent = new File(dst).getParentFile();
        if (parent != null)
            parent.mkdirs();
        return writeJpeg(bmp, dst, quality) ? 0 : 2;
    }

    /**
     * Writes bmp as a JPEG; false when it can't be written.
     */
    public static boolean writeJpeg(Bitmap bmp, String filename, int quality) {
        // An open failure is an IOException and gives false, as does a failed compress. The stream
        // is always closed.
        try (FileOutputStream out = new FileOutputStream(filename)) {
            return bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Turns the picture by the base angle, then by the fine angle about its centre, zoomed as
     * the straighten panel shows it so that no empty corner comes into the frame.
     */
    private static Bitmap straighten(Bitmap bmp, int baseRotation, float rotation) {
        bmp = ImageTools.rotateImage(bmp, baseRotation, true);
        if (rotation == 0)
            return bmp;
        float w = bmp.getWidth(), h = bmp.getHeight();
        // rad is the angle of the diagonal from the short side. f is the distance from the centre
        // to the frame edge once the fine angle is taken off.
        double rad = Math.atan(Math.max(w, h) / Math.min(w, h));
        double f = (Math.min(w, h) / 2) / Math.cos(rad - Math.abs(Math.toRadians(rotation)));
        // The zoom is the half-diagonal over f. For example, a square at 10 degrees: f = 50/cos 35
        // = 61.0 and the half-diagonal is 70.7, so scale is 1.158 (cos 10 + sin 10). The sign of
        // the angle does not change the zoom.
        float scale = (float) (Math.sqrt(w * w / 4 + h * h / 4) / f);
        Bitmap out = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.rotate(rotation, w / 2, h / 2);
        canvas.scale(scale, scale, w / 2, h / 2);
        canvas.drawBitmap(bmp, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    private static Bitmap applyEffect(Bitmap bmp, int color, float tone, float contrast, float exposure,
                                      int filterIndex, float filterIntensity, Bitmap lookup,
                                      float fade, float vignette, float highlights, float shadows,
                                      float noiseIntensity, float textureMethod, Bitmap[] layers) {
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] px = new int[w * h];
        bmp.getPixels(px, 0, w, 0, 0, w, h);
        int[] lut = null;
        // The table is used only for a non-zero filter with a lookup bitmap. It is scaled to 512
        // without filtering so table cells are not blended together.
        if (filterIndex != 0 && lookup != null) {
            lut = new int[512 * 512];
            Bitmap.createScaledBitmap(lookup, 512, 512, false).getPixels(lut, 0, 512, 0, 0, 512, 512);
        }
        int[] grain = layerPixels(layers, 0, w, h);
        int[] texture = layerPixels(layers, 1, w, h);
        // An out-of-range colour falls back to the no-colour-filter weights.
        float[] weights = MyGPUImageGrayscaleFilter.WEIGHTS[color >= 0 && color < MyGPUImageGrayscaleFilter.WEIGHTS.length ? color : CameraColorView.COLOR_FILTER_NONE];
        // For example, exposure -1 halves the values and +1 doubles them.
        float gain = (float) Math.pow(2, exposure);
        float[] c = new float[3];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x;
                // Alpha is dropped; the output is always opaque.
                c[0] = ((px[i] >> 16) & 0xff) / 255f;
                c[1] = ((px[i] >> 8) & 0xff) / 255f;
                c[2] = (px[i] & 0xff) / 255f;
                if (lut != null)
                    lookup(lut, c, filterIntensity);
                // Every pixel becomes a weighted grey here; tone then colours it.
                float v = clamp(c[0] * weights[0] + c[1] * weights[1] + c[2] * weights[2]);
                v = adjust(v, contrast, gain, highlights, shadows, fade);
                tone(v, tone, c);
                // vignette: smoothstep(0.3, 0.75, distance from the centre) towards black
                float dx = (x + 0.5f) / w - 0.5f, dy = (y + 0.5f) / h - 0.5f;
                // Inside radius 0.3 nothing darkens. At a corner, distance 0.707 gives t = 0.905.
                // Vignette 1 with t = 1 turns the pixel black.
                float t = clamp(((float) Math.sqrt(dx * dx + dy * dy) - 0.3f) / 0.45f);
                float dark = 1 - t * t * (3 - 2 * t) * vignette;
                for (int k = 0; k < 3; k++) {
                    float a = clamp(c[k] * dark);
                    if (grain != null)
                        a = clamp(a + (blend(a, ((grain[i] >> (16 - 8 * k)) & 0xff) / 255f, 0) - a) * noiseIntensity);
                    if (texture != null)
                        a = clamp(blend(a, ((texture[i] >> (16 - 8 * k)) & 0xff) / 255f, (int) textureMethod));
                    c[k] = a;
                }
                // The channels are already clamped to 0..1, so each rounds into 0..255.
                px[i] = 0xff000000 | (Math.round(c[0] * 255) << 16) | (Math.round(c[1] * 255) << 8) | Math.round(c[2] * 255);
            }
        }
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * Exposure (times 2^exposure) and contrast (about mid grey) as GPUImage's filters compute
     * them, then shadows and highlights, which lift or lower the darks and the lights and keep
     * black and white, and fade, which raises black to a quarter grey.
     */
    private static float adjust(float v, float contrast, float gain, float highlights, float shadows, float fade) {
        v = clamp(v * gain);
        // For example, v = 0.25 at contrast 2 gives 0.
        v = clamp((v - 0.5f) * contrast + 0.5f);
        v = clamp(v + shadows * v * (1 - v) * (1 - v) + highlights * v * v * (1 - v));
        // Fade 1 maps black to 0.25 and leaves white at 1.
        return clamp(v * (1 - 0.25f * fade) + 0.25f * fade);
    }

    /**
     * Tones the grey: positive values towards sepia, negative ones towards blue.
     */
    private static void tone(float v, float tone, float[] c) {
        float t = Math.abs(tone);
        if (tone >= 0) {
            // Tone 0 leaves the grey as it is. Tone 1 keeps red and scales green by 0.89 and blue
            // by 0.71.
            c[0] = v; c[1] = v * (1 - 0.11f * t); c[2] = v * (1 - 0.29f * t);
        } else {
            c[0] = v * (1 - 0.2f * t); c[1] = v * (1 - 0.1f * t); c[2] = v;
        }
    }

    /**
     * Blends a layer value b over a: 0 overlay, 1 multiply, 2 screen, 3 soft light, 4 darken.
     */
    private static float blend(float a, float b, int method) {
        switch (method) {
            case 1: return a * b;
            case 2: return 1 - (1 - a) * (1 - b);
            case 3: return (1 - 2 * b) * a * a + 2 * b * a;
            case 4: return Math.min(a, b);
            // Overlay is also the result for any unknown method.
            default: return a < 0.5f ? 2 * a * b : 1 - 2 * (1 - a) * (1 - b);
        }
    }

    /**
     * Looks the colour up in a 512x512 table of 8x8 tiles of 64x64 (blue picks the tile, red and
     * green the place in it), sampled between neighbours as GPUImageLookupFilter does, and mixes
     * it in by intensity.
     */
    private static void lookup(int[] lut, float[] c, float intensity) {
        // Blue 0..1 picks tiles 0..63. For example, 0.5 gives 31.5: tiles 31 and 32, mixed half
        // and half.
        float blue = c[2] * 63;
        float[] q1 = sampleTile(lut, (int) Math.floor(blue), c[0], c[1]);
        float[] q2 = sampleTile(lut, (int) Math.ceil(blue), c[0], c[1]);
        float f = blue - (float) Math.floor(blue);
        for (int k = 0; k < 3; k++)
            c[k] += ((q1[k] + (q2[k] - q1[k]) * f) - c[k]) * intensity;
    }

    private static float[] sampleTile(int[] lut, int quad, float r, float g) {
        // For example, tile 33 starts at x 64, y 256.
        int tx = (quad % 8) * 64, ty = (quad / 8) * 64;
        float fx = r * 63, fy = g * 63;
        // The neighbour index is capped at 63 so a value of 1 stays inside its tile.
        int x0 = (int) fx, y0 = (int) fy, x1 = Math.min(x0 + 1, 63), y1 = Math.min(y0 + 1, 63);
        float ax = fx - x0, ay = fy - y0;
        float[] out = new float[3];
        for (int k = 0; k < 3; k++) {
            int shift = 16 - 8 * k;
            float p00 = (lut[(ty + y0) * 512 + tx + x0] >> shift) & 0xff, p10 = (lut[(ty + y0) * 512 + tx + x1] >> shift) & 0xff;
            float p01 = (lut[(ty + y1) * 512 + tx + x0] >> shift) & 0xff, p11 = (lut[(ty + y1) * 512 + tx + x1] >> shift) & 0xff;
            out[k] = ((p00 + (p10 - p00) * ax) * (1 - ay) + (p01 + (p11 - p01) * ax) * ay) / 255f;
        }
        return out;
    }

    private static int[] layerPixels(Bitmap[] layers, int index, int w, int h) {
        if (layers == null || layers.length <= index || layers[index] == null)
            return null;
        int[] px = new int[w * h];
        // A layer is scaled, with filtering, to the picture's size so indices line up pixel for
        // pixel.
        Bitmap.createScaledBitmap(layers[index], w, h, true).getPixels(px, 0, w, 0, 0, w, h);
        return px;
    }

    private static float clamp(float v) {
        return v < 0 ? 0 : (v > 1 ? 1 : v);
    }
}
