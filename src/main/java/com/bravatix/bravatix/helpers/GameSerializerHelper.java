/*
 * Reads the GameDto stored under the "game" key of a Bundle and throws if it is missing. For a
 * remote game it clears ObjectsMap and calls updateState with the game itself before returning it.
 */
package com.bravatix.bravatix.helpers;

import android.os.Bundle;

import com.bravatix.bravatix.models.v2.GameDto;
import com.bravatix.bravatix.models.v2.ObjectsMap;

public class GameSerializerHelper {

    public static GameDto getSerializedGameDtoOrDie(Bundle extras) {
        final GameDto game = (GameDto) extras.getSerializable("game");
        if (game == null) {
            throw new RuntimeException("Game is null!");
        }

        if (game.getSettings().isRemoteGame()) {
            ObjectsMap.clear();
            game.updateState(game);
        }

        return game;
    }
}
