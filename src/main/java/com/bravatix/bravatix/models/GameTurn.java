/*
 * Records one turn of a game: the two players involved, the round number and the game it belongs
 * to. Rows are built or refreshed from a GameTurnDto, and byGame lists a game's turns in insertion
 * order.
 */
package com.bravatix.bravatix.models;

import com.bravatix.bravatix.annotations.DBField;
import com.bravatix.bravatix.annotations.DBTable;
import com.bravatix.bravatix.models.v2.GameTurnDto;

import java.util.List;

@DBTable(name = "game_turn")
public class GameTurn extends BaseModel {

    @DBField(name = "id_player1")
    private Long player1Id;

    @DBField(name = "id_player2")
    private Long player2Id;

    @DBField(name = "id_game")
    private Long gameId;

    @DBField(name = "round_num")
    private Integer round;

    /**
     * Kept in this class's own field and returned by the overriding getter below, rather than
     * through the inherited external-id accessor.
     */
    @DBField(name = "id_external")
    private String externalId;

    public GameTurn(){}

    /**
     * The game link comes from the game argument and is never changed by updateFromDto.
     */
    public GameTurn(Game game, GameTurnDto gameTurnDto) {
        this.gameId = game.getId();
        updateFromDto(gameTurnDto);
    }

    /**
     * Stores only the two players' ids and the round; both player DTOs must be non-null.
     */
    public void updateFromDto(GameTurnDto gameTurnDto){
        this.player1Id = gameTurnDto.getPlayer1().getId();
        this.player2Id = gameTurnDto.getPlayer2().getId();
        this.round = gameTurnDto.getRound();
    }

    public Long getPlayer1Id() {
        return player1Id;
    }

    public Long getPlayer2Id() {
        return player2Id;
    }

    public Integer getRound() {
        return round;
    }

    @Override
    public String getExternalId() {
        return externalId;
    }

    /**
     * Turns in _id order, without filtering on a deleted flag.
     */
    public static List<GameTurn> byGame(Game game) {
        String sql = "SELECT * FROM " + getTableName(GameTurn.class) + " WHERE id_game=? ORDER BY _id ";
        return findList(GameTurn.class, sql, game.getId());
    }
}
