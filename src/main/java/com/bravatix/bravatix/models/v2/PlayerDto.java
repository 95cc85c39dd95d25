/*
 * Holds one player's name, team, device and cross-device external id, and works out the player's
 * score from the game turns it reaches through its team. One constructor rebuilds a stored Player
 * with its database id; the other creates a new player with a fresh "P-" id and registers it in
 * ObjectsMap. updateState copies an incoming copy of the player and resolves its team to the local
 * instance with the same external id. The scoring methods read the game settings and walk either
 * the team's turns or every turn of the game, and compareTo sorts higher scores first.
 */
package com.bravatix.bravatix.models.v2;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.bravatix.bravatix.models.Player;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PlayerDto implements Serializable, Comparable<PlayerDto>, BaseDto<PlayerDto> {

    private Long id = null;
    @Expose
    private String name;
    @Expose
    private TeamDto teamDto;
    @Expose
    private String externalId;
    @Expose
    private DeviceDto deviceDto;

    public PlayerDto(TeamDto teamDto, Player player, Context context) {
        this.name = player.getName();
        this.teamDto = teamDto;
        externalId = player.getExternalId();
        id = player.getId();
        // A stored device id that is non-null and non-empty becomes a DeviceDto with an empty
        // second field; otherwise the player is bound to the current device.
        if (player.getDeviceId() != null && !player.getDeviceId().isEmpty()) {
            deviceDto = new DeviceDto(player.getDeviceId(), "");
        } else {
            deviceDto = DeviceDto.thisDevice(context);
        }
    }

    public PlayerDto(TeamDto teamDto, String name, Context context) {
        this.name = name;
        this.teamDto = teamDto;
        this.deviceDto = DeviceDto.thisDevice(context);
        // Registering under the new id lets later updateState calls on other objects find this
        // instance by its external id.
        externalId = "P-" + GameDto.getNextExternalId();
        ObjectsMap.put(externalId, this);
    }

    @Override
    public void updateState(PlayerDto playerDto) {
        externalId = playerDto.externalId;
        ObjectsMap.put(externalId, this);
        name = playerDto.getName();
        // Both constructors set deviceDto, so the incoming device state merges into the existing
        // object instead of replacing it.
        deviceDto.updateState(playerDto.getDeviceDto());
        // The team is looked up by external id so the player points at the local TeamDto rather
        // than the incoming copy.
        teamDto = (TeamDto) ObjectsMap.getObject(playerDto.getTeam().getExternalId());
    }

    public Long getId() {
        return id;
    }

    void setId(Long id) {
        this.id = id;
    }

    public TeamDto getTeam() {
        return teamDto;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DeviceDto getDeviceDto() {
        return deviceDto;
    }

    public void setDeviceDto(DeviceDto deviceDto) {
        this.deviceDto = deviceDto;
    }

    @Override
    public String getExternalId() {
        return externalId;
    }

    /**
     * Explained words always count and passes always subtract; a personal game adds words this
     * player guessed, otherwise robbery mode adds words robbed from other teams. Example: 5
     * explained, 2 guessed, 1 pass in a personal game gives 5 + 2 - 1 = 6.
     */
    public int getScore() {
        int score = 0;
        score += getExplainedWordsCount();

        if (getTeam().getGame().getSettings().isPersonalGame()) {
            score += getGuessedWordsCount();
        } else if (getTeam().getGame().getSettings().isRobberyMode()) {
            score += getRobbedWordsCount();
        }

        score -= getPassWordsCount();

        return score;
    }

    /**
     * Only a personal game adds guesses here, minus the robbed ones, and robbery mode adds
     * nothing. Example: 5 explained, 3 guessed of which 1 robbed, 1 pass gives 5 + 2 - 1 = 6.
     */
    public int getScoreWithoutRobbed() {
        int score = 0;
        score += getExplainedWordsCount();

        if (getTeam().getGame().getSettings().isPersonalGame()) {
            score += (getGuessedWordsCount() - getRobbedWordsCount());
        }

        score -= getPassWordsCount();

        return score;
    }

    /**
     * получить кол-во очков игрока для счета в его команде
     */
    public int getScoreForTeam() {
        // Unlike getScore this ignores the game mode and always adds robbed words.
        int score = 0;
        score += getExplainedWordsCount();

        score += getRobbedWordsCount();

        score -= getPassWordsCount();

        return score;
    }

    /**
     * Counts words from this team's turns where this player explained (player1, compared by
     * identity) and the guesser is on the same team.
     */
    private int getExplainedWordsCount() {
        int explainedWordsCount = 0;
        boolean personalGame = getTeam().getGame().getSettings().isPersonalGame();

        for (GameTurnDto gameTurnDto : getTeam().getGameTurns()) {
            if (gameTurnDto.getPlayer1() == this) {
                for (TurnWordDto turnWordDto : gameTurnDto.getExplainedTurnWords()) {
                    // A word with no guesser set counts the turn's player2 as its guesser.
                    if (turnWordDto.getGuessedPlayerDto().getTeam().equals(getTeam())) {
                        explainedWordsCount++;
                    }
                }
            }
        }

        return explainedWordsCount;
    }

    /**
     * Passes cost points only when passing is allowed and the minus-on-pass setting is on;
     * otherwise this returns 0. Pass words from each turn where this player explained are added
     * up.
     */
    private int getPassWordsCount() {
        boolean passEnabled = getTeam().getGame().getSettings().isCanPass()
                && getTeam().getGame().getSettings().isMinusOnPass();
        if (passEnabled) {
            List<WordDto> passWords = new ArrayList<>();
            for (GameTurnDto gameTurnDto : getTeam().getGameTurns()) {
                if (gameTurnDto.getPlayer1() == this) {
                    passWords.addAll(gameTurnDto.getPassWords());
                }
            }
            return passWords.size();
        } else {
            return 0;
        }
    }

    /**
     * Scans every turn of the game, of all teams, counting explained words whose guesser is this
     * player.
     */
    private int getGuessedWordsCount() {
        int guessedWordsCount = 0;
        for (GameTurnDto gameTurnDto : getTeam().getGame().getGameTurns()) {
            for (TurnWordDto turnWordDto : gameTurnDto.getExplainedTurnWords()) {
                if (turnWordDto.getGuessedPlayerDto().equals(this)) {
                    guessedWordsCount++;
                }
            }
        }
        return guessedWordsCount;
    }

    public int getRobbedWordsCount() {
        int robbedWordsCount = 0;
        for (GameTurnDto gameTurnDto : getTeam().getGame().getGameTurns()) {
            List<TurnWordDto> explainedTurnWords = gameTurnDto.getExplainedTurnWords();
            // Turns of the player's own team are skipped, so only words this player guessed during
            // other teams' turns count.
            if (gameTurnDto.getTeam().hasPlayer(this)) {
                continue;
            }
            for (TurnWordDto turnWordDto : explainedTurnWords) {
                if (turnWordDto.getGuessedPlayerDto().equals(this)) {
                    robbedWordsCount++;
                }
            }
        }

        return robbedWordsCount;
    }

    @Override
    public int compareTo(PlayerDto playerDto) {
        // Comparing the other score against this one gives descending order; each comparison
        // recomputes both scores by walking the turns.
        return Integer.valueOf(playerDto.getScore()).compareTo(getScore());
    }
}
