/*
 * A GPUImage filter with one fragment shader that reads only the red channel as a grey value and
 * writes a tinted grey. Each setter stores its value in a field and pushes it to the matching
 * uniform. onInit looks up the uniform locations once the program exists and pushes all the stored
 * values.
 */
package com.pellevan.hypocam.gpu;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * The grey picture's tonal steps, as MainActivity's pipeline computes them: exposure (times
 * 2^exposure), contrast about mid grey, shadows and highlights, fade towards a quarter grey, then
 * the tone (positive towards sepia, negative towards blue).
 */
public class MyGPUAdjustFilter extends GPUImageFilter
{
    /**
     * Each step clamps to 0..1, so the next one starts in range. Example: grey 0.5 with exposure 1
     * gives 1.0, and contrast 1.5 then gives (1 - 0.5)*1.5 + 0.5 = 1.25, clamped to 1. The shadow
     * term v(1-v)^2 peaks at v = 1/3 and the highlight term v^2(1-v) at v = 2/3; both are zero at
     * black and white. Fade 1 maps 0 to 0.25 and keeps 1 at 1. Tone 1 turns white into (1, 0.89,
     * 0.71), and tone -1 into (0.8, 0.9, 1). Green and blue are never read.
     */
    public static final String ADJUST_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "precision mediump float;\n" +
            "\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "\n" +
            "uniform highp float contrast;\n" +
            "uniform highp float exposure;\n" +
            "uniform highp float fade;\n" +
            "uniform highp float highlights;\n" +
            "uniform highp float shadows;\n" +
            "uniform highp float tone;\n" +
            "\n" +
            " void main()\n" +
            " {\n" +
            "     lowp vec4 source = texture2D(inputImageTexture, textureCoordinate);\n" +
            "     highp float v = clamp(source.r * pow(2.0, exposure), 0.0, 1.0);\n" +
            "     v = clamp((v - 0.5) * contrast + 0.5, 0.0, 1.0);\n" +
            "     v = clamp(v + shadows * v * (1.0 - v) * (1.0 - v) + highlights * v * v * (1.0 - v), 0.0, 1.0);\n" +
            "     v = clamp(v * (1.0 - 0.25 * fade) + 0.25 * fade, 0.0, 1.0);\n" +
            "     highp float t = abs(tone);\n" +
            "     highp vec3 c = tone >= 0.0 ? vec3(v, v * (1.0 - 0.11 * t), v * (1.0 - 0.29 * t))\n" +
            "                                : vec3(v * (1.0 - 0.2 * t), v * (1.0 - 0.1 * t), v);\n" +
            "     gl_FragColor = vec4(c, source.a);\n" +
            " }";

    /**
     * Pushed to the shader in onInit, so values set before init still apply once the program
     * exists.
     */
    private float mContrast = 1.0f;
    private float mExposure = 0.0f;
    private float mFade = 0.0f;
    private float mHighlights = 0.0f;
    private float mShadows = 0.0f;
    private float mTone = 0.0f;

    /**
     * The uniform locations, looked up in onInit once the program is linked.
     */
    private int mContrastLocation;
    private int mExposureLocation;
    private int mFadeLocation;
    private int mHighlightsLocation;
    private int mShadowsLocation;
    private int mToneLocation;

    public MyGPUAdjustFilter() {
        super(NO_FILTER_VERTEX_SHADER, ADJUST_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        mContrastLocation = GLES20.glGetUniformLocation(getProgram(), "contrast");
        mExposureLocation = GLES20.glGetUniformLocation(getProgram(), "exposure");
        mFadeLocation = GLES20.glGetUniformLocation(getProgram(), "fade");
        mHighlightsLocation = GLES20.glGetUniformLocation(getProgram(), "highlights");
        mShadowsLocation = GLES20.glGetUniformLocation(getProgram(), "shadows");
        mToneLocation = GLES20.glGetUniformLocation(getProgram(), "tone");

        // The unused first argument gets 0.
        setAdjust(0f, mContrast, mExposure);
        setFade(mFade);
        setHighlightsShadows(mHighlights, mShadows);
        setTone(mTone);
    }

    /**
     * The first value is not used: the pipeline has no step for it (callers pass 0).
     */
    public void setAdjust(final float unused, final float contrast, final float exposure) {
        mContrast = contrast;
        mExposure = exposure;
        // setFloat hands the value to GPUImageFilter, which applies it to the program at draw
        // time.
        setFloat(mContrastLocation, mContrast);
        setFloat(mExposureLocation, mExposure);
    }

    public void setFade(final float fade) {
        mFade = fade;
        setFloat(mFadeLocation, mFade);
    }

    public void setHighlightsShadows(final float highlights, final float shadows) {
        mHighlights = highlights;
        mShadows = shadows;
        setFloat(mHighlightsLocation, mHighlights);
        setFloat(mShadowsLocation, mShadows);
    }

    public void setTone(final float tone) {
        mTone = tone;
        setFloat(mToneLocation, mTone);
    }
}
