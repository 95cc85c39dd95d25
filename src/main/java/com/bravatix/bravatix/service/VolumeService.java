/*
 * Persists one sound on/off flag in a private preferences file. The flag reads as enabled until
 * setEnabled(false) is called. The preferences handle is fetched lazily and reused.
 */
package com.bravatix.bravatix.service;

import android.content.Context;
import android.content.SharedPreferences;

public class VolumeService {

    private static String VOLUME_ENABLED = "volume_enabled";
    private static String VOLUME_PREFS_NAME = "volume_preferences";

    private Context context;
    private SharedPreferences sharedPreferences;

    public VolumeService(Context context) {
        this.context = context;
    }

    public void setEnabled(boolean enabled) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean(VOLUME_ENABLED, enabled);
        editor.apply();
    }

    public boolean isEnabled() {
        // The default of true applies when nothing has been saved yet.
        return getSharedPreferences().getBoolean(VOLUME_ENABLED, true);
    }

    private SharedPreferences getSharedPreferences() {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(VOLUME_PREFS_NAME, Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }
}
