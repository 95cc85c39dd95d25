/*
 * Represents one turn of a team: the explaining player1, the listening player2, the round, and the
 * words shown during the turn. A turn is either rebuilt from a stored GameTurn or created new. A
 * new turn gets its players by rotation from the team's turn count and is registered in ObjectsMap
 * under a "GT-" external id. updateState copies another turn in and relinks team and players
 * through that map. The word getters filter turnWords by outcome.
 */
package com.bravatix.bravatix.models.v2;

import com.google.gson.annotations.Expose;
import com.bravatix.bravatix.exceptions.NoPlayersException;
import com.bravatix.bravatix.models.GameTurn;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GameTurnDto implements Serializable, BaseDto<GameTurnDto> {

    @Expose
    private TeamDto team;

    @Expose
    private PlayerDto player1;
    @Expose
    private PlayerDto player2;
    @Expose
    private int round;

    private Long id;
    @Expose
    private String externalId;
    @Expose
    private List<TurnWordDto> turnWords;

    /**
     * Rebuilds a stored turn. A null stored round falls back to 1, and the players are resolved
     * from the team by the stored player ids. This path does not register the turn in ObjectsMap.
     */
    public GameTurnDto(TeamDto team, GameTurn gameTurn) {
        this.externalId = "";
        this.round = 1;
        this.id = null;
        this.turnWords = new ArrayList<>();

        this.team = team;

        this.round = gameTurn.getRound() != null ? gameTurn.getRound().intValue() : 1;
        this.id = gameTurn.getId();
        this.externalId = gameTurn.getExternalId();

        this.player1 = team.getPlayerById(gameTurn.getPlayer1Id());
        this.player2 = team.getPlayerById(gameTurn.getPlayer2Id());
    }

    /**
     * A null round takes the game's current round. Players are assigned before the external id is
     * made, and assignPlayers throws NoPlayersException for a team with no players.
     */
    public GameTurnDto(TeamDto team, Integer round) {
        this.externalId = "";
        this.round = 1;
        this.id = null;
        this.turnWords = new ArrayList<>();

        this.team = team;

        if (round == null) {
            this.round = team.getGame().getCurrentRound();
        } else {
            this.round = round;
        }

        assignPlayers(getCurrentTurnNumberForTeam());


        this.externalId = "GT-" + GameDto.getNextExternalId();
        ObjectsMap.put(this.externalId, this);
    }

    @Override
    public void updateState(GameTurnDto gameTurnDto) {
        this.externalId = gameTurnDto.externalId;
        ObjectsMap.put(this.externalId, this);

        this.round = gameTurnDto.round;

        this.team = (TeamDto) ObjectsMap.getObject(gameTurnDto.getTeam().getExternalId());
        this.player1 = (PlayerDto) ObjectsMap.getObject(gameTurnDto.getPlayer1().getExternalId());
        this.player2 = (PlayerDto) ObjectsMap.getObject(gameTurnDto.getPlayer2().getExternalId());
        this.turnWords = DtoHelper.updateCollection(this.turnWords, gameTurnDto.turnWords);
    }

    public Long getId() {
        return id;
    }

    @Override
    public String getExternalId() {
        return externalId;
    }

    void setId(Long id) {
        this.id = id;
    }

    /**
     * Counts this team's recorded turns plus one. This gives the right number only while this turn
     * is not yet among them.
     */
    private int getCurrentTurnNumberForTeam() {
        return team.getGameTurns().size() + 1;
    }

    private void assignPlayers(int gameTurnNumber) {
        List<PlayerDto> players = team.getPlayers();
        int playersSize = players.size();

        if (playersSize == 0) {
            throw new NoPlayersException();
        }

        // Explainer cycles through all players; the listener is picked from the
        // remaining players, shifting once every full cycle of explainers.
        int turnIndex = gameTurnNumber - 1;
        // For example, with 3 players and turn number 5, turnIndex 4 gives i = 1 and j = (4 / 3) %
        // 2 = 1. numbers is then [2, 0], so player1 is players[1] and player2 is players[0].
        int i = (turnIndex % playersSize);
        int j = ((turnIndex / playersSize) % (playersSize - 1));

        // numbers holds every index except i, starting at i + 1 and wrapping around, so j picks
        // the listener relative to the explainer.
        List<Integer> numbers = new ArrayList<>();
        for (int t = i + 1; t < playersSize; t++) {
            numbers.add(t);
        }
        for (int t = 0; t < i; t++) {
            numbers.add(t);
        }

        player1 = players.get(i);
        player2 = players.get(numbers.get(j));
    }

    /**
     * Collects the words whose turn word reports trash. Pass and explained words are gathered the
     * same way in the getters below.
     */
    public List<WordDto> getTrashWords() {
        List<WordDto> wordDtoList = new ArrayList<>();
        for (TurnWordDto turnWordDto : turnWords) {
            if (turnWordDto.isTrash()) {
                wordDtoList.add(turnWordDto.getWord());
            }
        }
        return wordDtoList;
    }

    public List<WordDto> getExplainedWords() {
        List<WordDto> wordDtoList = new ArrayList<>();
        for (TurnWordDto turnWordDto : getExplainedTurnWords()) {
            wordDtoList.add(turnWordDto.getWord());
        }
        return wordDtoList;
    }

    public List<TurnWordDto> getExplainedTurnWords() {
        List<TurnWordDto> turnWordsDto = new ArrayList<>();
        for (TurnWordDto turnWordDto : turnWords) {
            if (turnWordDto.isExplained()) {
                turnWordsDto.add(turnWordDto);
            }
        }
        return turnWordsDto;
    }

    public List<WordDto> getPassWords() {
        List<WordDto> wordDtoList = new ArrayList<>();
        for (TurnWordDto turnWordDto : turnWords) {
            if (turnWordDto.isPass()) {
                wordDtoList.add(turnWordDto.getWord());
            }
        }
        return wordDtoList;
    }

    public TeamDto getTeam() {
        return team;
    }

    public PlayerDto getPlayer1() {
        return player1;
    }

    public void setPlayer1(PlayerDto player1) {
        this.player1 = player1;
    }

    public PlayerDto getPlayer2() {
        return player2;
    }

    public void setPlayer2(PlayerDto player2) {
        this.player2 = player2;
    }

    public int getRound() {
        return round;
    }

    public void setRound(int round) {
        this.round = round;
    }

    public List<TurnWordDto> getTurnWords() {
        return turnWords;
    }

    public void setTurnWords(List<TurnWordDto> turnWords) {
        this.turnWords = turnWords;
    }
}
