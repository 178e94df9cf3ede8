/*
 * A GPUImage filter that blends each pixel toward a solid colour according to its distance from a
 * centre point. The fragment shader measures the distance from the texture coordinate to
 * vignetteCenter and maps it through smoothstep between vignetteStart and vignetteEnd. It scales
 * that by intensity and mixes in the colour, keeping the source alpha. Each setter stores its
 * value in a field and pushes it to the matching uniform. onInit replays the fields once the
 * uniform locations are known.
 */
package com.pellevan.hypocam.gpu;

import android.graphics.PointF;
import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class MyGPUVignetteFilter extends GPUImageFilter
{
    /**
     * Worked example with start 0.3, end 0.7 and intensity 1: a pixel 0.5 from the centre gets
     * smoothstep 0.5, half source and half colour. Pixels closer than 0.3 are unchanged, and
     * pixels beyond 0.7 are fully the colour. Distances are in texture coordinates, so with a
     * centre of (0.5, 0.5) the corners lie about 0.71 away.
     */
    public static final String VIGNETTE_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "precision mediump float;\n"+
            "\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "\n" +
            "uniform lowp vec2 vignetteCenter; \n" +
            "uniform lowp vec3 vignetteColor; \n" +
            "uniform highp float vignetteStart; \n" +
            "uniform highp float vignetteEnd; \n" +
            "uniform highp float vignetteIntensity; \n" +
            "\n" +
            " void main()\n" +
            " {\n" +
            "     lowp vec4 source = texture2D(inputImageTexture, textureCoordinate);\n" +
            "     \n" +
            "     lowp float d = distance(textureCoordinate, vec2(vignetteCenter.x, vignetteCenter.y)); \n" +
            "     lowp float percent = smoothstep(vignetteStart, vignetteEnd, d) * vignetteIntensity; \n" +
            " \n" +
            "     gl_FragColor = vec4(mix(source.rgb, vignetteColor, percent), source.a);\n" +
            " }";

    /**
     * PointF starts at (0,0), a texture corner, so the vignette is centred there until
     * setVignetteCenter is called.
     */
    private PointF mVignetteCenter = new PointF();
    /**
     * Defaults to black, as an RGB triple in the 0 to 1 range.
     */
    private float[] mVignetteColor = { 0.0f, 0.0f, 0.0f };
    private float mVignetteStart = 0.3f;
    private float mVignetteEnd = 0.7f;
    private float mVignetteIntensity = 1.0f;

    private int mVignetteCenterLocation;
    private int mVignetteColorLocation;
    private int mVignetteStartLocation;
    private int mVignetteEndLocation;
    private int mVignetteIntensityLocation;

    public MyGPUVignetteFilter() {
        super(NO_FILTER_VERTEX_SHADER, VIGNETTE_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        // Locations can only be read after super.onInit has built the program. The setter calls
        // below then resend the stored fields, so values set before init still reach the shader.
        mVignetteCenterLocation = GLES20.glGetUniformLocation(getProgram(), "vignetteCenter");
        mVignetteColorLocation = GLES20.glGetUniformLocation(getProgram(), "vignetteColor");
        mVignetteStartLocation = GLES20.glGetUniformLocation(getProgram(), "vignetteStart");
        mVignetteEndLocation = GLES20.glGetUniformLocation(getProgram(), "vignetteEnd");
        mVignetteIntensityLocation = GLES20.glGetUniformLocation(getProgram(), "vignetteIntensity");

        setVignetteCenter(mVignetteCenter);
        setVignetteColor(mVignetteColor);
        setVignetteStart(mVignetteStart);
        setVignetteEnd(mVignetteEnd);
        setVignetteIntensity(mVignetteIntensity);
    }

    public void setVignetteCenter(final PointF vignetteCenter) {
        mVignetteCenter = vignetteCenter;
        setPoint(mVignetteCenterLocation, mVignetteCenter);
    }

    public void setVignetteColor(final float[] vignetteColor) {
        mVignetteColor = vignetteColor;
        setFloatVec3(mVignetteColorLocation, mVignetteColor);
    }

    public void setVignetteStart(final float vignetteStart) {
        mVignetteStart = vignetteStart;
        setFloat(mVignetteStartLocation, mVignetteStart);
    }

    public void setVignetteEnd(final float vignetteEnd) {
        mVignetteEnd = vignetteEnd;
        setFloat(mVignetteEndLocation, mVignetteEnd);
    }

    public void setVignetteIntensity(final float vignetteIntensity) {
        mVignetteIntensity = vignetteIntensity;
        setFloat(mVignetteIntensityLocation, mVignetteIntensity);
    }
}
