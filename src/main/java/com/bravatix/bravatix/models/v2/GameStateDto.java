/*
 * Tracks the live state of a game session: the screen phase, the words still in the hat, the
 * current turn and word, and the device of the explaining player. The string constants are the
 * values the state field takes. updateState copies another instance into this one and relinks turn
 * and word through ObjectsMap by external id, so they refer to the objects already registered
 * there.
 */
package com.bravatix.bravatix.models.v2;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class GameStateDto implements Serializable, BaseDto<GameStateDto> {

    /**
     * Phase values for state. Every value except EXPLAINING counts as paused.
     */
    public static final String BEFORE_EXPLAINING = "BEFORE_EXPLAINING";
    public static final String EXPLAINING = "EXPLAINING";
    public static final String PAUSE = "PAUSE";

    public static final String DIALOG_GAME_OVER = "DIALOG_GAME_OVER";
    public static final String DIALOG_ROUND_OVER = "DIALOG_ROUND_OVER";
    public static final String GAME_OVER = "GAME_OVER";
    public static final String DIALOG_TURN_OVER = "DIALOG_TURN_OVER";
    public static final String DIALOG_SKIP = "DIALOG_SKIP";
    public static final String DIALOG_NEXT_PLAYERS = "DIALOG_NEXT_PLAYERS";
    public static final String DIALOG_ROBBERY = "DIALOG_ROBBERY";

    @Expose
    private long lastUpdated;

    @Expose
    private List<WordDto> wordsInHat;
    @Expose
    private GameTurnDto currentTurn;

    @Expose
    private boolean isTimerStarted;

    @Expose
    private TurnWordDto currentTurnWord;

    @Expose
    private String state;

    @Expose
    private DeviceDto device;

    @Expose
    private String externalId;

    private boolean playFinishSound;

    /**
     * A new state starts in BEFORE_EXPLAINING with a fresh "GS-" external id and no finish sound.
     */
    public GameStateDto() {
        this.state = BEFORE_EXPLAINING;
        this.playFinishSound = false;
        this.externalId = "GS-" + GameDto.getNextExternalId();
    }

    /**
     * True for every state other than EXPLAINING, including BEFORE_EXPLAINING and all dialog
     * states.
     */
    public boolean isPause() {
        return !state.equals(EXPLAINING);
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public List<WordDto> getWordsInHat() {
        return wordsInHat;
    }

    /**
     * An unset list counts as 0 words.
     */
    public int getCountWordsInHat() {
        return wordsInHat == null ? 0 : wordsInHat.size();
    }

    public void setWordsInHat(List<WordDto> wordsInHat) {
        this.wordsInHat = wordsInHat;
    }

    public GameTurnDto getCurrentTurn() {
        return currentTurn;
    }

    /**
     * Also replaces device with a copy of player1's device, or clears it when the turn is null, so
     * the device always follows the current turn.
     */
    public void setCurrentTurn(GameTurnDto currentTurn) {
        this.currentTurn = currentTurn;
        if (currentTurn != null) {
            device = new DeviceDto(currentTurn.getPlayer1().getDeviceDto());
        } else {
            device = null;
        }
    }

    public boolean isTimerStarted() {
        return isTimerStarted;
    }

    public void setTimerStarted(boolean timerStarted) {
        isTimerStarted = timerStarted;
    }

    public TurnWordDto getCurrentTurnWord() {
        return currentTurnWord;
    }

    public void setCurrentTurnWord(TurnWordDto currentTurnWord) {
        this.currentTurnWord = currentTurnWord;
    }

    public boolean isPlayFinishSound() {
        return playFinishSound;
    }

    public void setPlayFinishSound(boolean playFinishSound) {
        this.playFinishSound = playFinishSound;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public DeviceDto getDevice() {
        return device;
    }

    public void setDevice(DeviceDto device) {
        this.device = device;
    }

    @Override
    public void updateState(GameStateDto gameStateDto) {
        this.externalId = gameStateDto.getExternalId();
        this.wordsInHat = DtoHelper.updateCollection(this.wordsInHat, gameStateDto.getWordsInHat());

        if (gameStateDto.getCurrentTurn() != null) {
            this.currentTurn = (GameTurnDto) ObjectsMap.getObject(gameStateDto.getCurrentTurn().getExternalId());
        } else {
            this.currentTurn = null;
        }

        if (gameStateDto.getCurrentTurnWord() != null) {
            this.currentTurnWord = (TurnWordDto) ObjectsMap.getObject(gameStateDto.getCurrentTurnWord().getExternalId());
        } else {
            this.currentTurnWord = null;
        }
        if (gameStateDto.device != null) {
            this.device = new DeviceDto(gameStateDto.getDevice());
        } else {
            this.device = null;
        }
        this.isTimerStarted = gameStateDto.isTimerStarted();
        this.state = gameStateDto.getState();
    }

    @Override
    public String getExternalId() {
        return externalId;
    }
}
