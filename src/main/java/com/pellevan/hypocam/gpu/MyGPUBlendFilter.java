/*
 * A two-input GPUImage filter. The first texture is the picture and the second the layer, and the
 * output keeps the picture's alpha. Opacity is stored by its setter and pushed again in onInit
 * once the uniform's location is known.
 */
package com.pellevan.hypocam.gpu;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

/**
 * Lays the second image (the grain) over the picture as MainActivity's pipeline does: overlay
 * blend (2ab below mid grey, 1 - 2(1 - a)(1 - b) from it), mixed in by opacity.
 */
public class MyGPUBlendFilter extends GPUImageTwoInputFilter
{
    /**
     * step(0.5, base) chooses per channel. Example: base 0.25 with a mid-grey layer of 0.5 gives
     * 2*0.25*0.5 = 0.25, so a mid-grey layer leaves the picture unchanged. Opacity 0 returns the
     * base and 1 the full overlay.
     */
    public static final String BLEND_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            "precision mediump float;\n" +
            "\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform highp float opacity;\n" +
            "\n" +
            " void main()\n" +
            " {\n" +
            "     lowp vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
            "     lowp vec4 layer = texture2D(inputImageTexture2, textureCoordinate2);\n" +
            "     highp vec3 over = mix(2.0 * base.rgb * layer.rgb,\n" +
            "             1.0 - 2.0 * (1.0 - base.rgb) * (1.0 - layer.rgb), step(0.5, base.rgb));\n" +
            "     gl_FragColor = vec4(clamp(mix(base.rgb, over, opacity), 0.0, 1.0), base.a);\n" +
            " }";

    /**
     * The default of 1 applies the full blend.
     */
    private float mOpacity = 1.0f;
    private int mOpacityLocation;

    public MyGPUBlendFilter() {
        super(BLEND_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        mOpacityLocation = GLES20.glGetUniformLocation(getProgram(), "opacity");
        setOpacity(mOpacity);
    }

    public void setOpacity(final float opacity) {
        mOpacity = opacity;
        setFloat(mOpacityLocation, mOpacity);
    }
}
