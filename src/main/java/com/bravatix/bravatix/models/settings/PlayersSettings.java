/*
 * Keeps the intended player count, a separate team count, the toss flag and a list of teams, each
 * with its hat number and ordered player names. `getPlayerNames` flattens the teams in list order,
 * and the other methods work on that flattened view. `init` trims or pads the names until their
 * total equals `playersCount`. `clearNames` blanks every name but keeps the number of slots.
 */
package com.bravatix.bravatix.models.settings;

import java.util.ArrayList;
import java.util.List;

public class PlayersSettings {

    /**
     * Defaults to 4 players until a setter or JSON sets another count.
     */
    private int playersCount = 4;
    /**
     * Stored independently of `teams.size()`; `init` does not update it.
     */
    private int teamsCount;
    private boolean tossEnabled;
    private List<TeamItem> teams = new ArrayList<>();

    public PlayersSettings() {
    }

    /**
     * Builds a new list on each call, so editing the result does not change the teams.
     */
    public List<String> getPlayerNames() {
        List<String> playerNames = new ArrayList<>();
        for (TeamItem teamItem : teams) {
            playerNames.addAll(teamItem.playerNames);
        }
        return playerNames;
    }

    public boolean isTossEnabled() {
        return tossEnabled;
    }

    public void setTossEnabled(boolean tossEnabled) {
        this.tossEnabled = tossEnabled;
    }

    public int getPlayersCount() {
        return playersCount;
    }

    public void setPlayersCount(int playersCount) {
        this.playersCount = playersCount;
    }

    public int getTeamsCount() {
        return teamsCount;
    }

    public void setTeamsCount(int teamsCount) {
        this.teamsCount = teamsCount;
    }

    public List<TeamItem> getTeams() {
        return teams;
    }

    public void setTeams(List<TeamItem> teams) {
        this.teams = teams;
    }

    /**
     * Keeps each team's number of slots but replaces every name with an empty string.
     */
    public void clearNames() {
        for (TeamItem teamItem : teams) {
            List<String> names = new ArrayList<>();
            for (String name : teamItem.getPlayerNames()) {
                names.add("");
            }
            teamItem.setPlayerNames(names);
        }
    }

    /**
     * Empty strings count as unfilled; with no teams or only blank names, this returns false.
     */
    public boolean hasNotEmptyNames() {
        List<String> names = getPlayerNames();
        for (String name : names) {
            if (!name.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Example of trimming: with `playersCount` 3 and teams [a,b],[c,d], the result is [a,b],[c].
     * Example of padding: with `playersCount` 5 and one team [a,b], the result is [a,b,"","",""].
     * The trim path rebuilds `TeamItem` objects and keeps their hat numbers.
     */
    public void init() {
        List<String> playerNames = getPlayerNames();
        if (playerNames.size() > playersCount) {
            // Keep only the first playersCount names, dropping teams left empty
            int playerIndex = 0;
            List<TeamItem> newTeams = new ArrayList<>();
            for (TeamItem teamItem : teams) {
                TeamItem newTeamItem = new TeamItem(teamItem.hatNumber);
                for(String playerName : teamItem.playerNames) {
                    // This exits only the inner loop. Later teams are still visited but get no
                    // names, so the `isEmpty` check below drops them.
                    if (playerIndex == playersCount) {
                        break;
                    }
                    playerIndex++;
                    newTeamItem.playerNames.add(playerName);
                }
                if (!newTeamItem.playerNames.isEmpty()) {
                    newTeams.add(newTeamItem);
                }
            }
            teams = newTeams;
        } else if (playerNames.size() < playersCount) {
            // Pad the last team with empty names
            TeamItem teamItem;
            // With no teams yet, a team with hat number 1 is created to receive all padding names.
            if (teams.isEmpty()) {
                teamItem = new TeamItem(1);
                teams.add(teamItem);
            } else {
                teamItem = teams.get(teams.size() - 1);
            }
            for (int i = 0; i < playersCount - playerNames.size(); i++) {
                teamItem.playerNames.add("");
            }
        }
    }

    /**
     * One team: the hat number copied from the DTO and its players' names in order. The name list
     * starts empty.
     */
    public static class TeamItem {
        private int hatNumber;
        private List<String> playerNames;

        public TeamItem(int hatNumber) {
            this.hatNumber = hatNumber;
            this.playerNames = new ArrayList<>();
        }

        public int getHatNumber() {
            return hatNumber;
        }

        public void setHatNumber(int hatNumber) {
            this.hatNumber = hatNumber;
        }

        public List<String> getPlayerNames() {
            return playerNames;
        }

        public void setPlayerNames(List<String> playerNames) {
            this.playerNames = playerNames;
        }
    }
}
