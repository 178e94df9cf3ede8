package com.pellevan.hypocam.gpu;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Turns the image grey as black-and-white film behind a colour filter does: the grey is the sum
 * of the channels weighted for the chosen CameraColorView.COLOR_FILTER_*.
 */
public class MyGPUImageGrayscaleFilter extends GPUImageFilter
{
    /**
     * White (1, 1, 1) becomes the sum of the chosen row's weights; pure red becomes that row's red
     * weight alone, such as 0.70 with the red filter.
     */
    public static final String GRAYSCALE_FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "\n" +
            "varying vec2 textureCoordinate;\n" +
            "\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform vec3 weights;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 source = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float grey = dot(source.rgb, weights);\n" +
            "    gl_FragColor = vec4(vec3(grey), source.a);\n" +
            "}";

    /**
     * Red, green and blue weights, indexed by colour filter: none, red, green, blue, yellow,
     * orange. Each row adds up to 1, so white stays white.
     */
    public static final float[][] WEIGHTS = {
            { 0.299f, 0.587f, 0.114f },
            { 0.70f, 0.25f, 0.05f },
            { 0.20f, 0.70f, 0.10f },
            { 0.10f, 0.30f, 0.60f },
            { 0.45f, 0.45f, 0.10f },
            { 0.60f, 0.35f, 0.05f }
    };

    /**
     * Row 0 of WEIGHTS, so a new filter starts with no colour filter.
     */
    private int mColor = 0;
    private int mWeightsLocation;

    public MyGPUImageGrayscaleFilter() {
        super(NO_FILTER_VERTEX_SHADER, GRAYSCALE_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        mWeightsLocation = GLES20.glGetUniformLocation(getProgram(), "weights");
        setColor(mColor);
    }

    /**
     * Unknown colour filters fall back to no filter.
     */
    public void setColor(int color) {
        // Out-of-range values such as -1 or 6 become 0, so WEIGHTS is never indexed out of bounds.
        mColor = color >= 0 && color < WEIGHTS.length ? color : 0;
        setFloatVec3(mWeightsLocation, WEIGHTS[mColor]);
    }
}
