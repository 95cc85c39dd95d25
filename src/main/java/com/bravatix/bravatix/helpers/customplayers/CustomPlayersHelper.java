/*
 * Turns player settings into teams on the shared GameDto, either by shuffling names and dealing
 * them into equal teams (toss) or by copying the teams the user arranged (without toss). Both
 * public entry points validate first and throw WarningHatException carrying a message resource on
 * bad input; then they build TeamDto objects holding PlayerDto members and add them to the game.
 * With exactly three names a yes/no dialog is shown first, and team building plus the OnCreated
 * callback run from its button handler, after the entry point has already returned. In every other
 * case OnCreated runs before the entry point returns.
 */
package com.bravatix.bravatix.helpers.customplayers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.bravatix.bravatix.R;
import com.bravatix.bravatix.adapters.CustomPlayersListAdapter;
import com.bravatix.bravatix.helpers.HatImagesHelper;
import com.bravatix.bravatix.helpers.WarningHatException;
import com.bravatix.bravatix.models.settings.PlayersSettings;
import com.bravatix.bravatix.models.v2.GameDto;
import com.bravatix.bravatix.models.v2.PlayerDto;
import com.bravatix.bravatix.models.v2.TeamDto;

import java.util.ArrayList;
import java.util.List;

public class CustomPlayersHelper {

    /**
     * Callback run right after teams have been added to the game, either directly or from a
     * three-player dialog button.
     */
    public static interface OnCreated {
        void run ();
    }

    /**
     * Used only as the dialog owner and to read the button labels.
     */
    private Activity activity;
    /**
     * Receives every team built here through addTeam; teams are appended, and nothing here clears
     * earlier ones.
     */
    private GameDto game;

    public CustomPlayersHelper(Activity activity, GameDto game) {
        this.activity = activity;
        this.game = game;
    }

    /**
     * validateForToss and the code below each call getPlayerNames; the shuffle then reorders that
     * list in place, and createTossTeam empties it as it deals.
     */
    public void createTeamsWithToss(final PlayersSettings playersSettings, final OnCreated onCreated, final Context context) throws WarningHatException {
        validateForToss(playersSettings);

        final List<String> playerNames = playersSettings.getPlayerNames();
        shufflePlayers(playerNames);

        // Three names pass validation only with one team (3 / 2 = 1), so the dialog offers three
        // two-player teams covering every pair instead.
        if(playerNames.size() == 3){
            View.OnClickListener threePairsListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    generateTreeTeamsForThreePlayers(playerNames, context);
                    onCreated.run();
                }
            };
            View.OnClickListener tossListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No keeps the toss result, which here is a single team holding all three
                    // names.
                    createTossTeam(playerNames, playersSettings.getTeamsCount(), context);
                    onCreated.run();
                }
            };

            showThreePlayersWarning(threePairsListener, tossListener);
        } else {
            createTossTeam(playerNames, playersSettings.getTeamsCount(), context);
            onCreated.run();
        }

    }

    /**
     * Deals the already shuffled names from the front of the list: each of teamsCount teams gets
     * size / teamsCount names, and any remainder joins the last team. Example: 7 names and 3 teams
     * give teamSize 2, so teams of 2, 2 and 3. Each team takes the hat at its own index of a
     * freshly shuffled hat list, which must hold at least teamsCount entries. The list is empty
     * afterwards.
     */
    private void createTossTeam(List<String> playerNames, int teamsCount, Context context){
        if(teamsCount == 0) {
            throw new RuntimeException("0 team size");
        }

        List<Integer> shuffledHats = HatImagesHelper.getShuffledHats();

        int teamSize = playerNames.size() / teamsCount;
        TeamDto team = null;
        for (int i = 0; i < teamsCount; i++) {
            team = new TeamDto(shuffledHats.get(i));
            game.addTeam(team);
            for (int j = 0; j < teamSize; j++) {
                team.addPlayer(
                    new PlayerDto(
                        team,
                        playerNames.remove(j * 0), // take first players
                        context
                    )
                );
            }
        }

        // team is the last team created; it is null only when the loop above did not run.
        if(playerNames.size() > 0 && team != null) {
            for(String playerName: playerNames){
                team.addPlayer(new PlayerDto(team, playerName, context));
            }
        }
    }

    /**
     * Checks, in order: at least two names, at least two names per team (5 names allow at most 2
     * teams, since 5 / 2 = 2), and no null or empty name. It then repeats createTossTeam's dealing
     * loop by removing names from the front of the list getPlayerNames returns.
     */
    private void validateForToss(PlayersSettings playersSettings) throws WarningHatException {
        List<String> playerNames = playersSettings.getPlayerNames();
        int teamsCount = playersSettings.getTeamsCount();

        if(playerNames.size() < 2){
            throw new WarningHatException(R.string.warning_team_size_less_than_2);
        }
        if(teamsCount > playerNames.size() / 2){
            throw new WarningHatException(R.string.custom_players_warning_cannot_create);
        }
        for(String playerName: playerNames) {
            if(playerName == null || playerName.isEmpty()){
                throw new WarningHatException(R.string.custom_players_warning_empty_names);
            }
        }
        int teamSize = playerNames.size() / teamsCount;
        for(int i = 0; i < teamsCount; i++){
            for(int j = 0; j < teamSize; j++){
                if(playerNames.isEmpty()){
                    throw new WarningHatException(R.string.custom_players_warning_cannot_create);
                }

                playerNames.remove(j * 0); // take first
            }
        }

    }

    /**
     * Unlike the toss path, names are not shuffled and teams come from playersSettings.getTeams();
     * the flat name list is read only to detect the three-player case.
     */
    public void createTeamsWithoutToss(final PlayersSettings playersSettings, final OnCreated onCreated, final Context context) throws WarningHatException {
        validateForWithoutToss(playersSettings);

        final List<String> playerNames = playersSettings.getPlayerNames();

        if(playerNames.size() == 3){
            View.OnClickListener threePairsListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    generateTreeTeamsForThreePlayers(playerNames, context);
                    onCreated.run();
                }
            };
            View.OnClickListener noTossListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createNoTossTeams(playersSettings, context);
                    onCreated.run();
                }
            };

            showThreePlayersWarning(threePairsListener, noTossListener);
        } else {
            createNoTossTeams(playersSettings, context);
            onCreated.run();
        }
    }

    /**
     * Copies each arranged team with its own hat number, trimming names; a team with fewer than
     * two names is left out, though validateForWithoutToss already rejects those.
     */
    private void createNoTossTeams(PlayersSettings playersSettings, Context context){
        for (PlayersSettings.TeamItem teamItem : playersSettings.getTeams()) {

            if (teamItem.getPlayerNames().size() > 1) {
                TeamDto team = new TeamDto(teamItem.getHatNumber());
                game.addTeam(team);

                for (String playerName: teamItem.getPlayerNames()) {
                    team.addPlayer(new PlayerDto(team, playerName.trim(), context));
                }
            }
        }
    }

    /**
     * Every arranged team needs at least two names, none null or empty, and the first failure
     * throws. Names are checked before trimming. An empty team list passes.
     */
    private void validateForWithoutToss(PlayersSettings playersSettings) throws WarningHatException {
        for (PlayersSettings.TeamItem teamItem : playersSettings.getTeams()) {

            if (teamItem.getPlayerNames().size() < 2) {
                throw new WarningHatException(R.string.warning_team_size_less_than_2);
            }

            for (String playerName: teamItem.getPlayerNames()) {
                if(playerName == null || playerName.isEmpty()){
                    throw new WarningHatException(R.string.custom_players_warning_empty_names);
                }
            }
        }
    }

    /**
     * Builds three two-player teams from the pairs (0,1), (1,2) and (2,0), so each name plays in
     * two teams and meets each other name once, using the first three hats of a fresh shuffle. Any
     * other size returns without adding teams, yet the callers still run OnCreated.
     */
    private void generateTreeTeamsForThreePlayers (List<String> threePlayers, Context context){

        if(threePlayers.size() != 3){
            return;
        }

        List<Integer> shuffledHats = HatImagesHelper.getShuffledHats();

        TeamDto team = new TeamDto(shuffledHats.get(0));
        team.addPlayer(new PlayerDto(team, threePlayers.get(0), context));
        team.addPlayer(new PlayerDto(team, threePlayers.get(1), context));
        game.addTeam(team);

        team = new TeamDto(shuffledHats.get(1));
        team.addPlayer(new PlayerDto(team, threePlayers.get(1), context));
        team.addPlayer(new PlayerDto(team, threePlayers.get(2), context));
        game.addTeam(team);

        team = new TeamDto(shuffledHats.get(2));
        team.addPlayer(new PlayerDto(team, threePlayers.get(2), context));
        team.addPlayer(new PlayerDto(team, threePlayers.get(0), context));
        game.addTeam(team);
    }

    /**
     * Swaps each position with a random index from it to the end, so the list is reordered in
     * place and every order is equally likely.
     */
    private void shufflePlayers(List<String> playerNames){
        for (int i = 0; i < playerNames.size(); i++) {
            // Math.random() is below 1, so swapIndex lies in i..size-1; for size 4 and i 1 it is 1
            // plus 0..2, that is 1 to 3.
            int swapIndex = i + (int) (Math.random() * (playerNames.size() - i));

            String temp = playerNames.get(i);
            playerNames.set(i, playerNames.get(swapIndex));
            playerNames.set(swapIndex, temp);
        }

    }

    /**
     * Keeps only PlayerItem entries, in list order, and returns their trimmed names; a null or
     * blank name throws the empty-names warning, so no partial list is ever returned.
     */
    private List<String> pickNamesFromItems(List<CustomPlayersListAdapter.DraggableListItem> items) throws WarningHatException {
        List<String> names = new ArrayList<>();
        for (CustomPlayersListAdapter.DraggableListItem item : items) {
            if(!(item instanceof CustomPlayersListAdapter.PlayerItem)){
                continue;
            }
            CustomPlayersListAdapter.PlayerItem playerItem = (CustomPlayersListAdapter.PlayerItem) item;
            if(playerItem.getName() == null || playerItem.getName().trim().isEmpty()) {
                throw new WarningHatException(R.string.custom_players_warning_empty_names);
            }
            names.add(playerItem.getName().trim());
        }

        return names;
    }

    /**
     * Yes runs the first listener and No the second if it is not null; both receive a null View,
     * so they must not use their argument. Dismissing the dialog any other way runs neither.
     */
    private void showThreePlayersWarning(final View.OnClickListener btn1ClickListener, final View.OnClickListener btn2ClickListener) {
        new AlertDialog.Builder(activity, R.style.AppAlertDialogStyle)
            .setMessage(R.string.warning_team_size_eq_3)
            .setPositiveButton(activity.getResources().getString(R.string.dialog_yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        btn1ClickListener.onClick(null);
                    }
                })
            .setNegativeButton(activity.getResources().getString(R.string.dialog_no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if(btn2ClickListener == null) {
                            return;
                        }
                        btn2ClickListener.onClick(null);
                    }
                })
            .show();
    }
}
