/*
 * Groups players under a hat number and a game, and works out the team's turns, turn words and
 * score by filtering the game's turn list for turns belonging to this team. The hat-number
 * constructor creates a new team with a "T-" id registered in ObjectsMap. The Team constructor
 * only copies the stored id, hat number and external id, so setGameDto must be called before any
 * turn-based method. updateState re-registers the team, resolves its game by external id and
 * merges its players through DtoHelper.
 */
package com.bravatix.bravatix.models.v2;

import com.google.gson.annotations.Expose;
import com.bravatix.bravatix.models.Team;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Команда
 */
public class TeamDto implements Serializable, Comparable<TeamDto>, BaseDto<TeamDto> {

    @Expose
    private GameDto gameDto;

    @Expose
    private List<PlayerDto> players = new ArrayList<>();

    @Expose
    private int hatNumber;

    @Expose
    private String externalId;

    private Long id;

    public TeamDto(int hatNumber) {
        this.hatNumber = hatNumber;
        externalId = "T-" + GameDto.getNextExternalId();
        ObjectsMap.put(externalId, this);
    }

    /**
     * This path does not register in ObjectsMap and leaves gameDto and players empty until they
     * are set.
     */
    public TeamDto(Team team) {
        this.id = team.getId();
        this.hatNumber = team.getHatNumber();
        this.externalId = team.getExternalId();
    }

    @Override
    public void updateState(TeamDto teamDto) {
        externalId = teamDto.getExternalId();
        ObjectsMap.put(externalId, this);
        gameDto = (GameDto) ObjectsMap.getObject(teamDto.getGame().getExternalId());
        hatNumber = teamDto.getHatNumber();
        // The player list is replaced by whatever DtoHelper returns after merging the incoming
        // players into the current ones.
        players = DtoHelper.updateCollection(this.players, teamDto.players);
    }

    void setGameDto(GameDto gameDto) {
        this.gameDto = gameDto;
    }

    public GameDto getGame() {
        return gameDto;
    }

    /**
     * Turns are matched by identity and collected into a new list on each call, so a caller may
     * remove turns from the game's own list while iterating the result.
     */
    public List<GameTurnDto> getGameTurns() {
        List<GameTurnDto> gameTurnDtos = new ArrayList<>();
        for (GameTurnDto gameTurnDto : gameDto.getGameTurns()) {
            if (gameTurnDto.getTeam() == this) {
                gameTurnDtos.add(gameTurnDto);
            }
        }
        return gameTurnDtos;
    }

    public Long getId() {
        return id;
    }

    void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getExternalId() {
        return externalId;
    }

    public List<TurnWordDto> getTurnWords() {
        List<TurnWordDto> turnWordDtos = new ArrayList<>();
        for (GameTurnDto gameTurnDto : getGameTurns()) {
            turnWordDtos.addAll(gameTurnDto.getTurnWords());
        }
        return turnWordDtos;
    }

    public int getHatNumber() {
        return hatNumber;
    }

    public void setHatNumber(int hatNumber) {
        this.hatNumber = hatNumber;
    }

    public List<PlayerDto> getPlayers() {
        return players;
    }

    public void addPlayer(PlayerDto playerDto) {
        players.add(playerDto);
    }

    public void removePlayer(PlayerDto playerDto) {
        players.remove(playerDto);
        // The turns the player took part in go with him, as a deleted team's turns do, so the
        // score and the hat agree and no saved turn names a deleted player.
        for (GameTurnDto gameTurnDto : getGameTurns()) {
            if (gameTurnDto.getPlayer1() == playerDto || gameTurnDto.getPlayer2() == playerDto) {
                gameDto.getGameTurns().remove(gameTurnDto);
            }
        }
        // The removed player goes to the game as a one-element list, once its turns are gone.
        gameDto.returnWordsGuessedBy(Collections.singletonList(playerDto));
    }

    public void setPlayers(List<PlayerDto> players) {
        this.players = players;
    }

    public boolean isTeamPlayer(PlayerDto playerDto) {
        return players.contains(playerDto);
    }

    /**
     * Players are excluded by identity, so passing someone not on the team returns every player.
     */
    public List<PlayerDto> getTeammates(PlayerDto playerDto) {
        List<PlayerDto> teammates = new ArrayList<>();
        for (PlayerDto teammate : players) {
            if (teammate != playerDto) {
                teammates.add(teammate);
            }
        }
        return teammates;
    }

    /**
     * Sums each player's getScoreForTeam. Example: players at 4 and 3 give 7.
     */
    public int getScore() {
        int score = 0;
        for (PlayerDto playerDto : players) {
            score += playerDto.getScoreForTeam();
        }
        return score;
    }

    public PlayerDto getPlayerById(long id) {
        for (PlayerDto playerDto : players) {
            // The stored Long is unboxed for the comparison, so a player without an id makes this
            // throw NullPointerException.
            if (playerDto.getId() == id) {
                return playerDto;
            }
        }
        // A missing id is an error, not a null result.
        throw new RuntimeException("No player for id " + id);
    }

    public boolean hasPlayer(PlayerDto playerDto) {
        return players.contains(playerDto);
    }

    @Override
    public int compareTo(TeamDto teamDto) {
        // Ascending by score, the opposite order to PlayerDto.compareTo.
        return ((Integer) getScore()).compareTo(teamDto.getScore());
    }
}
