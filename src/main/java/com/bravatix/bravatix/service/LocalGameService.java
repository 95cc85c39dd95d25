/*
 * Caches remote games on the device, one preferences file per game, named by a prefix plus the
 * game's external ID and holding the game as JSON under a key of that same name. saveGameLocal
 * writes, getGameLocal reads and parses, and deleteGameLocal wipes the file. For example, external
 * ID "abc" uses file and key "PREF_GAME_abc".
 */
package com.bravatix.bravatix.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bravatix.bravatix.models.v2.GameDto;

public class LocalGameService {

    private static final String PREF_GAME = "PREF_GAME_";

    private static String getPrefName(String externalId) {
        return PREF_GAME + externalId;
    }

    public static void saveGameLocal(Context context, GameDto game) {

        // Only games whose settings mark them as remote are stored; local games are skipped
        // silently. The game's settings must not be null.
        if (context == null || game == null || !game.getSettings().isRemoteGame()) {
            return;
        }
        String prefName = getPrefName(game.getExternalId());
        SharedPreferences preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(prefName, game.toJson());
        editor.apply();
    }

    public static void deleteGameLocal(Context context, String gameExternalId) {
        if (context == null || gameExternalId == null) {
            return;
        }

        Log.v("HAT", "================ DELETE LOCAL STATE! ======================== ");
        SharedPreferences preferences = context.getSharedPreferences(getPrefName(gameExternalId), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Clears every key in this game's file. commit writes synchronously, so the data is gone
        // before the method returns.
        editor.clear();
        editor.commit();
    }

    /**
     * The context must be non-null. Returns null both when nothing is stored and when the stored
     * JSON cannot be parsed.
     */
    public static GameDto getGameLocal(Context context, String gameExternalId) {
        String prefName = getPrefName(gameExternalId);
        SharedPreferences sharedPrefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        String prefGame = sharedPrefs.getString(prefName, null);

        if (prefGame == null) {
            return null;
        }

        try {
            return GameDto.fromJson(prefGame);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
