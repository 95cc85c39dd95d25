/*
 * Stores each word drawn in a turn, with its state as the name of a State value, and optionally
 * the player who guessed it. Rows are created for a new draw or copied from a TurnWordDto, and
 * listed by turn or by game.
 */
package com.bravatix.bravatix.models;

import com.bravatix.bravatix.annotations.DBField;
import com.bravatix.bravatix.annotations.DBTable;
import com.bravatix.bravatix.models.v2.TurnWordDto;

import java.util.List;

@DBTable(name = "turn_word")
public class TurnWord extends BaseModel {

    @DBField(name = "id_word")
    private Long wordId;

    /**
     * Holds a State name, such as "NOT_EXPLAINED", as text.
     */
    @DBField
    private String state;

    @DBField
    private Integer time;

    @DBField(name = "id_turn")
    private Long turnId;

    @DBField(name = "id_player_guessed")
    private Long guessPlayerId;

    enum State {
        EXPLAINED,
        NOT_EXPLAINED,
        TRASH,
        PASS
    }

    public TurnWord() {

    }

    /**
     * A newly drawn word starts as NOT_EXPLAINED with no guesser.
     */
    public TurnWord(Word wordToGuess, GameTurn currentTurn) {
        this.wordId = wordToGuess.getId();
        this.turnId = currentTurn.getId();
        this.state = State.NOT_EXPLAINED.name();
    }

    public TurnWord(TurnWordDto dto) {
        updateFromDto(dto);
    }

    /**
     * The guesser is only set when the DTO has one, so a refresh without a guesser keeps any
     * earlier value.
     */
    public void updateFromDto(TurnWordDto dto) {
        this.wordId = dto.getWord().getId();
        this.turnId = dto.getGameTurn().getId();
        this.state = dto.getState().name();

        if (dto.getGuessedPlayerDto() != null) {
            this.guessPlayerId = dto.getGuessedPlayerDto().getId();
        }
    }

    public Long getWordId() {
        return wordId;
    }

    public String getState() {
        return state;
    }

    /**
     * Treats a stored 0 the same as no guesser and returns null for both.
     */
    public Long getGuessPlayerId() {
        return guessPlayerId == null || guessPlayerId == 0 ? null : guessPlayerId;
    }

    public static List<TurnWord> byGameTurn(GameTurn gameTurn) {
        String sql = String.format("SELECT * FROM %s WHERE id_turn=%d ORDER BY _id ASC ", getTableName(TurnWord.class), gameTurn.getId());
        return findList(TurnWord.class, sql);
    }

    /**
     * Reaches the game through the turn table, matching turn words whose turn belongs to this
     * game.
     */
    public static List<TurnWord> byGame(Game game) {
        String sql = String.format("SELECT tw.* FROM %s tw JOIN %s gt ON gt._id=tw.id_turn WHERE gt.id_game=%d ORDER BY _id ASC ",
                getTableName(TurnWord.class), getTableName(GameTurn.class), game.getId());
        return findList(TurnWord.class, sql);
    }
}
