/*
 * Reads and writes the app's settings in the default shared preferences of the given context. Each
 * getter names its key and supplies the default used while that key is unset. Filter and texture
 * packs share one key pattern, "pack_" plus the id, in both the getter and the setter.
 */
package com.pellevan.hypocam;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;

/**
 * The app's settings, kept in the default shared preferences.
 */
public class SettingsHelper {
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getSilentMode(Context context) {
        return prefs(context).getBoolean("silent_mode", false);
    }

    public static String getOutputFolder(Context context) {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // While unset, the folder is a subfolder of the device's public pictures directory.
        return prefs(context).getString("output_folder", new File(pictures, "Hypocam").getAbsolutePath());
    }

    public static boolean use43CameraRatio(Context context) {
        return prefs(context).getBoolean("camera_ratio_43", true);
    }

    public static boolean useAutoFocus(Context context) {
        return prefs(context).getBoolean("auto_focus", true);
    }

    public static boolean flashScreen(Context context) {
        return prefs(context).getBoolean("flash_screen", true);
    }

    public static int getOutputQuality(Context context) {
        // Passed as the quality when AlbumFragment renders an export.
        return prefs(context).getInt("output_quality", 95);
    }

    public static boolean getAutoSave(Context context) {
        return prefs(context).getBoolean("auto_save", true);
    }

    /**
     * Whether the filter or texture pack with this id is enabled.
     */
    public static boolean getFilterState(String id, Context context) {
        // Packs that have never been set are off.
        return prefs(context).getBoolean("pack_" + id, false);
    }

    public static void setFilterState(String id, Context context, boolean state) {
        // commit writes to storage before it returns.
        prefs(context).edit().putBoolean("pack_" + id, state).commit();
    }
}
