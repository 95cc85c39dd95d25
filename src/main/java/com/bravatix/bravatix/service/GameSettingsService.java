/*
 * Holds one GameSettings object, loaded from a single JSON string in a private preferences file or
 * newly built when nothing is stored. Callers read and change it through get, then call save to
 * write it back as JSON. Because only one string is kept, a stored value always wins over the game
 * passed to the constructor.
 */
package com.bravatix.bravatix.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bravatix.bravatix.models.settings.GameSettings;
import com.bravatix.bravatix.models.v2.GameDto;

public class GameSettingsService {

    private static String PREF_NAME = "PREFEREN_GAME_SETTINGS";

    private Context context;
    private GameSettings gameSettings;

    public GameSettingsService(Context context, GameDto game) {
        this.context = context;
        gameSettings = loadGameSettings(game);
    }

    /**
     * Passes a null game, so fresh settings are built with GameSettings(null) when nothing is
     * stored.
     */
    public GameSettingsService(Context context) {
        this.context = context;
        gameSettings = loadGameSettings(null);
    }

    public GameSettings get() {
        return gameSettings;
    }

    /**
     * Any stored JSON is used as is and the game argument is ignored; the game only seeds settings
     * when no string is saved or the context is null.
     */
    private GameSettings loadGameSettings(GameDto game) {
        String prefSettings = loadFromPreferences(context);
        if (prefSettings == null) {
            this.gameSettings = new GameSettings(game);
        } else {
            this.gameSettings = GameSettings.fromJson(prefSettings);
        }
        return this.gameSettings;
    }

    public void save() {

        // Nothing to write; this can happen only if GameSettings.fromJson returned null.
        if (gameSettings == null) {
            return;
        }

        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        String settings = gameSettings.toJson();
        Log.v("HAT", "SAVE: " + settings);
        // The same constant names both the preferences file and the key inside it.
        editor.putString(PREF_NAME, settings);
        editor.apply();
    }

    private String loadFromPreferences(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences sharedPrefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sharedPrefs.getString(PREF_NAME, null);
    }
}
