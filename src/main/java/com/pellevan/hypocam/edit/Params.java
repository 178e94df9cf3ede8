/*
 * Holds every adjustment of one edit and round-trips it through a plain text file of key=value
 * lines. save writes each field under a fixed key. load reads the lines in any order, matches the
 * keys and overwrites only the fields it finds, so fields missing from the file keep their current
 * values. The keys are the contract between the two methods: a key renamed on one side is silently
 * skipped by the other.
 */
package com.pellevan.hypocam.edit;

import android.graphics.RectF;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class Params {
    public int			filterIndex			= 0;
    public float		filterIntensity		= 1.0f;

    public float		exposure			= 0.0f;
    public float		contrast			= 1.0f;
    public float		tone                = 0.0f;
    public float		fade				= 0;
    public float		vignette			= 0;
    public float        highlights          = 0;
    public float        shadows             = 0;

    public int          color               = 0;

    /**
     * Holds an EditNoiseView.EDIT_NOISE_* position.
     */
    public int			noiseIndex			= EditNoiseView.EDIT_NOISE_NONE;
    public float		noiseIntensity		= 1.0f;

    /**
     * A strip position in EditTextureView, where 0 is the no-texture slot.
     */
    public int			textureIndex		= 0;
    public int			textureMethod		= 0;

    public int			cropIndex			= 0;
    /**
     * Null means there is no crop rectangle; save then writes no cropRect line.
     */
    public RectF		cropRect			= null;
    public int			straightenBaseRotation	= 0;
    public float		straightenRotation		= 0;

    // save processing params to a file; false when it can't be written
    public boolean save(String filePath)
    {
        // try-with-resources closes the writer even when a write fails. FileWriter replaces any
        // earlier contents of the file.
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(new File(filePath))))
        {
            bw.write("filterIndex" + "=" + filterIndex);
            bw.newLine();
            bw.write("filterIntensity" + "=" + filterIntensity);
            bw.newLine();
            bw.write("straightenBaseRotation" + "=" + straightenBaseRotation);
            bw.newLine();
            bw.write("straightenRotation" + "=" + straightenRotation);
            bw.newLine();
            bw.write("cropIndex" + "=" + cropIndex);
            bw.newLine();
            if (cropRect != null) {
                // The four edges are joined with ";" because "=" already separates key and value.
                // load splits them back in the same left, top, right, bottom order.
                bw.write("cropRect" + "=" + cropRect.left + ";" + cropRect.top + ";" + cropRect.right + ";" + cropRect.bottom);
                bw.newLine();
            }
            bw.write("exposure" + "=" + exposure);
            bw.newLine();
            bw.write("contrast" + "=" + contrast);
            bw.newLine();
            bw.write("fade" + "=" + fade);
            bw.newLine();
            bw.write("vignette" + "=" + vignette);
            bw.newLine();
            // The key is "highlight", not the field name, and load matches this exact key.
            bw.write("highlight" + "=" + highlights);
            bw.newLine();
            bw.write("shadows" + "=" + shadows);
            bw.newLine();
            bw.write("color" + "=" + color);
            bw.newLine();
            bw.write("noiseIndex" + "=" + noiseIndex);
            bw.newLine();
            bw.write("noiseIntensity" + "=" + noiseIntensity);
            bw.newLine();

            bw.write("tone" + "=" + tone);
            bw.newLine();

            bw.write("textureIndex" + "=" + textureIndex);
            bw.newLine();
            bw.write("textureMethod" + "=" + textureMethod);
            bw.newLine();
        }
        catch (IOException e)
        {
            // After a write error the file may already hold some of the lines; the caller learns
            // of the error only through the false result.
            Log.e("Exception", "File write failed: " + e);
            return false;
        }

        return true;
    }

    public boolean load(String filePath)
    {
        try (BufferedReader br = new BufferedReader(new FileReader(new File(filePath)))) {
            String line;
            while ((line = br.readLine()) != null) {
                // A line with no "=", an empty value or an extra "=" does not split into exactly
                // two parts and is skipped. Unknown keys fall through every branch and are
                // ignored.
                String[] words = line.split("=");

                if (words.length != 2)
                    continue;

                if (words[0].equals("filterIndex")) {
                    // A malformed number throws NumberFormatException, which is not caught here.
                    // Fields read before that line are already changed.
                    filterIndex = Integer.parseInt(words[1]);
                } else if (words[0].equals("filterIntensity")) {
                    filterIntensity = Float.parseFloat(words[1]);
                } else if (words[0].equals("exposure")) {
                    exposure = Float.parseFloat(words[1]);
                } else if (words[0].equals("contrast")) {
                    contrast = Float.parseFloat(words[1]);
                } else if (words[0].equals("fade")) {
                    fade = Float.parseFloat(words[1]);
                } else if (words[0].equals("vignette")) {
                    vignette = Float.parseFloat(words[1]);
                } else if (words[0].equals("highlight")) {
                    highlights = Float.parseFloat(words[1]);
                } else if (words[0].equals("shadows")) {
                    shadows = Float.parseFloat(words[1]);
                } else if (words[0].equals("color")) {
                    color = Integer.parseInt(words[1]);
                } else if (words[0].equals("noiseIndex")) {
                    noiseIndex = Integer.parseInt(words[1]);
                } else if (words[0].equals("noiseIntensity")) {
                    noiseIntensity = Float.parseFloat(words[1]);
                } else if (words[0].equals("textureIndex")) {
                    textureIndex = Integer.parseInt(words[1]);
                } else if (words[0].equals("textureMethod")) {
                    textureMethod = Integer.parseInt(words[1]);
                } else if (words[0].equals("tone")) {
                    tone = Float.parseFloat(words[1]);
                } else if (words[0].equals("straightenBaseRotation")) {
                    straightenBaseRotation = Integer.parseInt(words[1]);
                } else if (words[0].equals("straightenRotation")) {
                    straightenRotation = Float.parseFloat(words[1]);
                } else if (words[0].equals("cropIndex")) {
                    cropIndex = Integer.parseInt(words[1]);
                } else if (words[0].equals("cropRect")) {
                    String[] coords = words[1].split(";");
                    // A cropRect value with other than four parts leaves cropRect as it was.
                    if (coords.length == 4) {
                        float l = Float.parseFloat(coords[0]);
                        float t = Float.parseFloat(coords[1]);
                        float r = Float.parseFloat(coords[2]);
                        float b = Float.parseFloat(coords[3]);
                        cropRect = new RectF(l, t, r, b);
                    }
                }
            }
        } catch (IOException e) {
            // A missing or unreadable file only prints the stack trace, and the fields keep their
            // prior values.
            e.printStackTrace();
        }

        return true;
    }
}
