/*
 * One word within a game turn: its state, an optional guesser, a time, and a transient listener
 * told about state changes. A new word starts NOT_EXPLAINED with a "TW-" id registered in
 * ObjectsMap; one rebuilt from a stored TurnWord takes its state from the stored enum name and
 * finds the guesser by database id through the game. updateState copies state and time and
 * resolves the word, turn and guesser to local instances by external id. When no guesser is set,
 * the turn's player2 stands in, and setState defaults to that player too.
 */
package com.bravatix.bravatix.models.v2;

import com.google.gson.annotations.Expose;
import com.bravatix.bravatix.models.TurnWord;

import java.io.Serializable;

/**
 * Слово в ходе игры
 */
public class TurnWordDto implements Serializable, BaseDto<TurnWordDto> {
    
    private Long id;

    @Expose
    private PlayerDto guessedPlayerDto;

    @Expose
    private GameTurnDto gameTurnDto;

    @Expose
    private WordDto word;

    @Expose
    private State state;

    @Expose
    private String externalId;

    @Expose
    private Integer time;


    /**
     * Being transient, the listener is skipped by Java serialization and by Gson.
     */
    private transient Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public TurnWordDto(GameTurnDto gameTurn, WordDto word) {
        this.gameTurnDto = gameTurn;
        this.word = word;
        this.state = State.NOT_EXPLAINED;
        this.externalId = "TW-" + GameDto.getNextExternalId();
        ObjectsMap.put(externalId, this);
    }

    public TurnWordDto(GameTurnDto gameTurn, WordDto word, GameDto gameDto, TurnWord turnWord) {
        this.gameTurnDto = gameTurn;
        this.word = word;
        // The stored string must match a State name exactly, or valueOf throws
        // IllegalArgumentException.
        this.state = State.valueOf(turnWord.getState());
        if (turnWord.getGuessPlayerId() != null) {
            this.guessedPlayerDto = gameDto.getPlayerById(turnWord.getGuessPlayerId());
        }
        this.externalId = turnWord.getExternalId();
        // This path does not register the word in ObjectsMap.
        setId(turnWord.getId());
    }

    @Override
    public String getExternalId() {
        return externalId;
    }

    @Override
    public void updateState(TurnWordDto changedTurnWord) {
        externalId = changedTurnWord.externalId;
        ObjectsMap.put(externalId, this);
        state = changedTurnWord.state;
        time = changedTurnWord.time;

        // An incoming word may be null, and the local word is then cleared.
        if (changedTurnWord.getWord() != null) {
            word = (WordDto) ObjectsMap.getObject(changedTurnWord.getWord().getExternalId());
        } else {
            word = null;
        }
        gameTurnDto = (GameTurnDto) ObjectsMap.getObject(changedTurnWord.getGameTurn().getExternalId());
        // The incoming getter falls back to its turn's player2, so after an update the guesser is
        // always set explicitly.
        guessedPlayerDto = (PlayerDto) ObjectsMap.getObject(changedTurnWord.getGuessedPlayerDto().getExternalId());
    }

    public PlayerDto getGuessedPlayerDto() {
        return guessedPlayerDto == null ? gameTurnDto.getPlayer2() : guessedPlayerDto;
    }

    public void setGuessedPlayerDto(PlayerDto guessedPlayerDto) {
        this.guessedPlayerDto = guessedPlayerDto;
    }

    public Long getId() {
        return id;
    }

    void setId(Long id) {
        this.id = id;
    }

    public GameTurnDto getGameTurn() {
        return gameTurnDto;
    }

    public WordDto getWord() {
        return word;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        // With no guesser given, the turn's player2 is recorded as the guesser.
        setState(state, gameTurnDto.getPlayer2());
    }

    public void setState(State state, PlayerDto guessedPlayerDto) {
        this.state = state;
        this.guessedPlayerDto = guessedPlayerDto;

        // The listener runs only after both fields are updated, so it sees the new guesser too.
        if (listener != null) {
            listener.onStateChanged(state);
        }
    }

    public boolean isExplained() {
        return this.state == State.EXPLAINED;
    }

    public boolean isNotExplained() {
        return this.state == State.NOT_EXPLAINED;
    }

    public boolean isPass() {
        return this.state == State.PASS;
    }

    public boolean isTrash() {
        return this.state == State.TRASH;
    }

    public interface Listener {
        void onStateChanged(State state);
    }

    public enum State {
        EXPLAINED, NOT_EXPLAINED, TRASH, PASS;

        /**
         * Gives short labels for the states; the name() fallback is reached only by a constant
         * with no case.
         */
        public String toShort() {
            switch (this) {
                case PASS:
                    return "pass";
                case TRASH:
                    return "trash";
                case EXPLAINED:
                    return "yes";
                case NOT_EXPLAINED:
                    return "no";
            }

            return name();
        }
    }
}
