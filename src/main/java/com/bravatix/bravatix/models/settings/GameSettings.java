/*
 * Holds the options for one game and round-trips them through JSON with a shared `Gson` instance.
 * The constructor takes one of two paths. Given a `GameDto`, it copies the DTO's settings, team
 * list, hat numbers and player names into its own fields and a nested `PlayersSettings`. Given
 * null, it sets defaults: a local game with toss-based team creation. `wordbooks` holds wordbook
 * ids, and every other field is a plain option with a getter and setter.
 */
package com.bravatix.bravatix.models.settings;

import android.util.Log;

import com.google.gson.Gson;
import com.bravatix.bravatix.models.v2.GameDto;
import com.bravatix.bravatix.models.v2.GameSettingsDto;
import com.bravatix.bravatix.models.v2.PlayerDto;
import com.bravatix.bravatix.models.v2.TeamDto;

import java.util.ArrayList;
import java.util.List;

public class GameSettings {

    /**
     * The constructor only ever sets `MODE_NEW_GAME` or `MODE_NEW_REMOTE_GAME`.
     * `MODE_JOIN_REMOTE_GAME` can arrive only through `setGameMode` or JSON.
     */
    public static final String MODE_NEW_GAME = "MODE_NEW_GAME";
    public static final String MODE_NEW_REMOTE_GAME = "MODE_NEW_REMOTE_GAME";
    public static final String MODE_JOIN_REMOTE_GAME = "MODE_JOIN_REMOTE_GAME";

    public static final String CREATE_TEAM_TOSS = "CREATE_TEAM_TOSS";
    public static final String CREATE_TEAM_AUTO = "CREATE_TEAM_AUTO";
    public static final String CREATE_TEAM_CUSTOM = "CREATE_TEAM_CUSTOM";
    /**
     * Static, so `Gson` leaves it out of the JSON that `toJson` writes.
     */
    public static final Gson GSON = new Gson();

    /**
     * Ids of the chosen wordbooks. The constructor never fills the list, so it starts empty.
     */
    private List<Long> wordbooks = new ArrayList<>();
    private String gameMode;
    private String teamCreationMode;
    private int wordsPerPlayer;
    private int roundsCount;
    private boolean canPass;
    private boolean finishOnError;
    private boolean minusOnPass;
    private boolean personalGame;
    private boolean useTimerAfterTurnFinish;
    private boolean robberyMode;
    private int timePerTurn;
    private int timeAfterTurnFinish;
    private PlayersSettings playersSettings;

    /**
     * A non-null game must also have non-null settings and teams, since both are read without
     * checks.
     */
    public GameSettings(GameDto game) {
        if (game != null) {
            GameSettingsDto gameSettingsDto = game.getSettings();
            this.gameMode = gameSettingsDto.isRemoteGame() ? MODE_NEW_REMOTE_GAME : MODE_NEW_GAME;
            // Custom names win over toss. If both flags are true, the mode becomes
            // `CREATE_TEAM_CUSTOM` while `tossEnabled` below is still set to true.
            if (gameSettingsDto.isUseCustomNames()) {
                this.teamCreationMode = CREATE_TEAM_CUSTOM;
            } else if (gameSettingsDto.isToss()) {
                this.teamCreationMode = CREATE_TEAM_TOSS;
            } else {
                this.teamCreationMode = CREATE_TEAM_AUTO;
            }
            this.playersSettings = new PlayersSettings();
            // The player count comes from the DTO, not from counting the copied names, so the two
            // can differ; `PlayersSettings.init` trims or pads names to match the count.
            this.playersSettings.setPlayersCount(game.getPlayersCount());
            this.playersSettings.setTossEnabled(gameSettingsDto.isToss());
            this.playersSettings.setTeamsCount(game.getTeams().size());
            List<PlayersSettings.TeamItem> teamItems = new ArrayList<>();
            for (TeamDto teamDto : game.getTeams()) {
                PlayersSettings.TeamItem teamItem = new PlayersSettings.TeamItem(teamDto.getHatNumber());
                List<String> playerNames = new ArrayList<>();
                for (PlayerDto playerDto : teamDto.getPlayers()) {
                    playerNames.add(playerDto.getName());
                }
                teamItem.setPlayerNames(playerNames);
                teamItems.add(teamItem);
            }
            this.playersSettings.setTeams(teamItems);

            // `roundsCount` is not copied from the DTO and keeps the int default of 0.
            this.wordsPerPlayer = gameSettingsDto.getWordsPerPlayer();
            this.timePerTurn = gameSettingsDto.getTimePerTurn();
            this.timeAfterTurnFinish = gameSettingsDto.getTimerAfterTurnFinish();
            this.canPass = gameSettingsDto.isCanPass();
            this.finishOnError = gameSettingsDto.isFinishOnError();
            this.minusOnPass = gameSettingsDto.isMinusOnPass();
            this.personalGame = gameSettingsDto.isPersonalGame();
            this.useTimerAfterTurnFinish = gameSettingsDto.isUseTimerAfterTurnFinish();
            this.robberyMode = gameSettingsDto.isRobberyMode();
        } else {
            this.gameMode = MODE_NEW_GAME;
            this.teamCreationMode = CREATE_TEAM_TOSS;
            this.playersSettings = new PlayersSettings();
            Log.v("HAT", "CONSTRUCTOR!!! ");
            this.playersSettings.setTossEnabled(true);
        }
    }

    public String toJson() {
        return GSON.toJson(this);
    }

    /**
     * With no no-argument constructor here, `Gson` builds the object without running any
     * constructor or field initializer. Fields missing from the JSON therefore come back null or
     * zero, including `wordbooks` and `playersSettings`.
     */
    public static GameSettings fromJson(String json) {
        Log.v("HAT", "JSON:  " + json);
        return GSON.fromJson(json, GameSettings.class);
    }

    public String getGameMode() {
        return gameMode;
    }

    public void setGameMode(String gameMode) {
        this.gameMode = gameMode;
    }

    public String getTeamCreationMode() {
        return teamCreationMode;
    }

    public void setTeamCreationMode(String teamCreationMode) {
        this.teamCreationMode = teamCreationMode;
    }

    public PlayersSettings getPlayersSettings() {
        return playersSettings;
    }

    public void setPlayersSettings(PlayersSettings playersSettings) {
        this.playersSettings = playersSettings;
    }

    public int getWordsPerPlayer() {
        return wordsPerPlayer;
    }

    public void setWordsPerPlayer(int wordsPerPlayer) {
        this.wordsPerPlayer = wordsPerPlayer;
    }

    /**
     * Returns the live list, so changes made through it change these settings.
     */
    public List<Long> getWordbooks() {
        return wordbooks;
    }

    public void setWordbooks(List<Long> wordbooks) {
        this.wordbooks = wordbooks;
    }

    public int getTimePerTurn() {
        return timePerTurn;
    }

    public void setTimePerTurn(int timePerTurn) {
        this.timePerTurn = timePerTurn;
    }

    public int getRoundsCount() {
        return roundsCount;
    }

    public void setRoundsCount(int roundsCount) {
        this.roundsCount = roundsCount;
    }

    public boolean isCanPass() {
        return canPass;
    }

    public void setCanPass(boolean canPass) {
        this.canPass = canPass;
    }

    public boolean isFinishOnError() {
        return finishOnError;
    }

    public void setFinishOnError(boolean finishOnError) {
        this.finishOnError = finishOnError;
    }

    public boolean isMinusOnPass() {
        return minusOnPass;
    }

    public void setMinusOnPass(boolean minusOnPass) {
        this.minusOnPass = minusOnPass;
    }

    public boolean isPersonalGame() {
        return personalGame;
    }

    public void setPersonalGame(boolean personalGame) {
        this.personalGame = personalGame;
    }

    public boolean isUseTimerAfterTurnFinish() {
        return useTimerAfterTurnFinish;
    }

    public void setUseTimerAfterTurnFinish(boolean useTimerAfterTurnFinish) {
        this.useTimerAfterTurnFinish = useTimerAfterTurnFinish;
    }

    public boolean isRobberyMode() {
        return robberyMode;
    }

    public void setRobberyMode(boolean robberyMode) {
        this.robberyMode = robberyMode;
    }

    public int getTimeAfterTurnFinish() {
        return timeAfterTurnFinish;
    }

    public void setTimeAfterTurnFinish(int timeAfterTurnFinish) {
        this.timeAfterTurnFinish = timeAfterTurnFinish;
    }
}
