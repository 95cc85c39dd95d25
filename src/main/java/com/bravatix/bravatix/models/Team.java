/*
 * Stores a team's hat number and the game it belongs to, built from a game plus a number or a
 * TeamDto; byGame lists a game's non-deleted teams newest first.
 */
package com.bravatix.bravatix.models;

import com.bravatix.bravatix.annotations.DBField;
import com.bravatix.bravatix.annotations.DBTable;
import com.bravatix.bravatix.models.v2.TeamDto;

import java.util.List;

@DBTable(name = "team")
public class Team extends BaseModel {

    @DBField(name = "hat_number")
    private Integer hatNumber;

    @DBField(name = "id_game")
    private Long gameId;

    public Team() {}

    /**
     * Builds a team with no external id; the DTO constructor sets one.
     */
    public Team(Game game, int hatNumber) {
        this.gameId = game.getId();
        this.hatNumber = hatNumber;
    }

    public Team(Game game, TeamDto dto) {
        this.gameId = game.getId();
        updateFromTeamDto(dto);
    }

    public void updateFromTeamDto(TeamDto dto) {
        this.hatNumber = dto.getHatNumber();
        this.setExternalId(dto.getExternalId());
    }

    public Integer getHatNumber() {
        return hatNumber;
    }

    /**
     * The game id is bound as a string; a game without an id throws NullPointerException.
     */
    public static List<Team> byGame(Game game) {
        String sqlStatement = "SELECT * FROM " + getTableName(Team.class) + " WHERE id_game = ? and deleted=0 ORDER BY _id DESC ";
        return findList(sqlStatement, new String[]{game.getId().toString()}, Team.class);
    }
}
