/*
 * Keeps a stable per-install device ID and a device display name, each stored in its own private
 * SharedPreferences file and cached in static fields for the life of the process. getUniqueID and
 * getDeviceName fill the cache lazily, creating and persisting a default on first use.
 * setDeviceName overwrites both the stored and the cached name. getThisDevice reads only the
 * cache, so the two getters must run first.
 */
package com.bravatix.bravatix.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.jaredrummler.android.device.DeviceName;
import com.bravatix.bravatix.models.v2.DeviceDto;

import java.util.UUID;

public class DeviceUidService {

    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    private static final String PREF_DEVICE_NAME = "PREF_DEVICE_NAME";
    /**
     * Process-wide cache; stays null until getUniqueID loads or generates it.
     */
    private static String uniqueID = null;
    private static String name = null;

    /**
     * Reads the cached fields without a Context, so either part is null if its getter has not yet
     * been called in this process.
     */
    public static DeviceDto getThisDevice() {
        return new DeviceDto(uniqueID, name);
    }

    public static String getUniqueID(Context context) {
        if (uniqueID == null) {
            SharedPreferences sharedPrefs = context.getSharedPreferences(PREF_UNIQUE_ID, Context.MODE_PRIVATE);
            uniqueID = sharedPrefs.getString(PREF_UNIQUE_ID, null);
            if (uniqueID == null) {
                // The first run on an install gets a random UUID; later runs read it back from
                // preferences.
                uniqueID = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString(PREF_UNIQUE_ID, uniqueID);
                editor.apply();
            }
        }
        return uniqueID;
    }

    public static String getDeviceName(Context context) {
        if (name == null) {
            SharedPreferences sharedPrefs = context.getSharedPreferences(PREF_DEVICE_NAME, Context.MODE_PRIVATE);
            name = sharedPrefs.getString(PREF_DEVICE_NAME, null);
            if (name == null) {
                // The default comes from the DeviceName library; it is stored so a later user edit
                // made through setDeviceName is what persists.
                name = DeviceName.getDeviceName();
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString(PREF_DEVICE_NAME, name);
                editor.apply();
            }
        }
        return name;
    }

    public static void setDeviceName(Context context, String name) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(PREF_DEVICE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(PREF_DEVICE_NAME, name);
        editor.apply();
        DeviceUidService.name = name;
    }
}
