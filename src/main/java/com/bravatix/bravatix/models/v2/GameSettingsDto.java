/*
 * Holds the settings of one game as a serializable value. Its defaults are used when it is built
 * with the no-argument constructor, for example 30 for timePerTurn, complexity "1", 10 words per
 * player and 3 for the after-turn timer. It can be filled from a stored Game or copied field by
 * field from another settings object.
 */
package com.bravatix.bravatix.models.v2;

import com.google.gson.annotations.Expose;
import com.bravatix.bravatix.models.Game;

import java.io.Serializable;

public class GameSettingsDto implements Serializable {

    @Expose
    private int timePerTurn = 30;

    /**
     * Complexity is kept as a string, not a number, and defaults to "1".
     */
    @Expose
    private String complexity = "1";

    @Expose
    private int wordsPerPlayer = 10;

    @Expose
    private boolean finishOnError = true;

    /**
     * Passing is off by default, while minusOnPass defaults to on.
     */
    @Expose
    private boolean canPass = false;

    @Expose
    private boolean minusOnPass = true;

    @Expose
    private boolean personalGame = false;

    @Expose
    private boolean toss = true;

    @Expose
    private boolean useCustomNames = false;

    @Expose
    private boolean useCustomWords = false;

    /**
     * The flag turns the after-turn timer on, and timerAfterTurnFinish holds its value. The two
     * are copied separately everywhere.
     */
    @Expose
    private boolean useTimerAfterTurnFinish = false;

    @Expose
    private int timerAfterTurnFinish = 3;

    @Expose
    private boolean robberyMode = false;

    /**
     * When true, GameSaveService.saveSync stores only the game row and skips words, teams and
     * turns.
     */
    @Expose
    private boolean remoteGame = false;

    /**
     * Leaves every field at its declared default. Gson uses this constructor when one is present,
     * so fields missing from the JSON keep those defaults.
     */
    public GameSettingsDto() {

    }

    /**
     * Copies every setting from a stored Game. remoteGame is read through the game's remote-mode
     * getter.
     */
    public GameSettingsDto(Game game) {
        this.timePerTurn = game.getTimePerTurn();
        this.complexity = game.getComplexity();
        this.wordsPerPlayer = game.getWordsPerPlayer();
        this.finishOnError = game.getFinishOnError();
        this.canPass = game.canPass();
        this.minusOnPass = game.minusOnPass();
        this.personalGame = game.getPersonalGame();
        this.toss = game.getToss();
        this.useCustomNames = game.getUseCustomNames();
        this.useCustomWords = game.getUseCustomWords();
        this.timerAfterTurnFinish = game.getTimerAfterTurnFinish();
        this.useTimerAfterTurnFinish = game.getUseTimerAfterTurnFinish();
        this.robberyMode = game.getRobberyMode();
        this.remoteGame = game.getRemoteMode();
    }

    /**
     * Copy constructor that delegates to updateSettings, so any change there affects both.
     */
    public GameSettingsDto(GameSettingsDto gameSettingsDto) {
        updateSettings(gameSettingsDto);
    }

    /**
     * Overwrites all fourteen settings from the given object. When a setting is added, this list,
     * the Game constructor and the fields must be extended together, or copies will silently keep
     * the old value.
     */
    public void updateSettings(GameSettingsDto gameSettingsDto) {
        this.timePerTurn = gameSettingsDto.getTimePerTurn();
        this.complexity = gameSettingsDto.getComplexity();
        this.wordsPerPlayer = gameSettingsDto.getWordsPerPlayer();
        this.finishOnError = gameSettingsDto.isFinishOnError();
        this.canPass = gameSettingsDto.isCanPass();
        this.minusOnPass = gameSettingsDto.isMinusOnPass();
        this.personalGame = gameSettingsDto.isPersonalGame();
        this.toss = gameSettingsDto.isToss();
        this.useCustomNames = gameSettingsDto.isUseCustomNames();
        this.useCustomWords = gameSettingsDto.isUseCustomWords();
        this.timerAfterTurnFinish = gameSettingsDto.getTimerAfterTurnFinish();
        this.useTimerAfterTurnFinish = gameSettingsDto.isUseTimerAfterTurnFinish();
        this.robberyMode = gameSettingsDto.isRobberyMode();
        this.remoteGame = gameSettingsDto.isRemoteGame();
    }

    public int getTimePerTurn() {
        return timePerTurn;
    }

    public void setTimePerTurn(int timePerTurn) {
        this.timePerTurn = timePerTurn;
    }

    public String getComplexity() {
        return complexity;
    }

    public void setComplexity(String complexity) {
        this.complexity = complexity;
    }

    public int getWordsPerPlayer() {
        return wordsPerPlayer;
    }

    public void setWordsPerPlayer(int wordsPerPlayer) {
        this.wordsPerPlayer = wordsPerPlayer;
    }

    public boolean isFinishOnError() {
        return finishOnError;
    }

    public void setFinishOnError(boolean finishOnError) {
        this.finishOnError = finishOnError;
    }

    public boolean isCanPass() {
        return canPass;
    }

    public void setCanPass(boolean canPass) {
        this.canPass = canPass;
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

    public boolean isRobberyMode() {
        return robberyMode;
    }

    public void setRobberyMode(boolean robberyMode) {
        this.robberyMode = robberyMode;
    }

    public void setPersonalGame(boolean personalGame) {
        this.personalGame = personalGame;
    }

    public boolean isToss() {
        return toss;
    }

    public void setToss(boolean toss) {
        this.toss = toss;
    }

    public boolean isUseCustomNames() {
        return useCustomNames;
    }

    public void setUseCustomNames(boolean useCustomNames) {
        this.useCustomNames = useCustomNames;
    }

    public boolean isUseCustomWords() {
        return useCustomWords;
    }

    public void setUseCustomWords(boolean useCustomWords) {
        this.useCustomWords = useCustomWords;
    }

    public int getTimerAfterTurnFinish() {
        return timerAfterTurnFinish;
    }

    public void setTimerAfterTurnFinish(int timerAfterTurnFinish) {
        this.timerAfterTurnFinish = timerAfterTurnFinish;
    }

    public boolean isUseTimerAfterTurnFinish() {
        return useTimerAfterTurnFinish;
    }

    public void setUseTimerAfterTurnFinish(boolean useTimerAfterTurnFinish) {
        this.useTimerAfterTurnFinish = useTimerAfterTurnFinish;
    }

    public boolean isRemoteGame() {
        return remoteGame;
    }

    /**
     * This is the setter for remoteGame despite its "remote mode" name, which mirrors
     * Game.getRemoteMode.
     */
    public void setRemoteMode(boolean remoteMode) {
        this.remoteGame = remoteMode;
    }
}
