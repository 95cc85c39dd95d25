/*
 * Flat summary of a game state whose public fields are serialized to JSON through one shared Gson
 * instance. The strings start empty, so they appear in the output instead of being omitted as
 * null.
 */
package com.bravatix.bravatix.models.v2;

import com.google.gson.Gson;

public class GameStateShort {

    private static final Gson GSON = new Gson();

    public String state;
    public String device;
    public int words;
    public String players;
    public String wordState;
    public int time;

    public GameStateShort() {
        this.state = "";
        this.device = "";
        this.players = "";
        this.wordState = "";
    }

    public String toJson() {
        return GSON.toJson(this);
    }
}
