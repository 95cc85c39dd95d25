/*
 * Shows one team during a game: its hat, total score and a row per player, plus a menu opened from
 * a button. updateView syncs the rows with the team's current players, reusing rows kept in a map
 * keyed by player and summing the team score. The owner calls it after the model changes. The menu
 * shows the team's words and, unless the game is deleted, lets the user edit names, delete this
 * team or add a team. Every change first checks that no turn word is active and then goes through
 * GameService.
 */
package com.bravatix.bravatix.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravatix.bravatix.R;
import com.bravatix.bravatix.helpers.DialogChooser;
import com.bravatix.bravatix.helpers.HatImagesHelper;
import com.bravatix.bravatix.helpers.ToastHelper;
import com.bravatix.bravatix.models.v2.DeviceDto;
import com.bravatix.bravatix.models.v2.PlayerDto;
import com.bravatix.bravatix.models.v2.TeamDto;
import com.bravatix.bravatix.service.game.GameService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandView extends RelativeLayout {

    private LinearLayout playersLayout;
    private TeamDto team;
    private TextView teamScoreLabel;
    /**
     * Rows already added to playersLayout, keyed by player; lookups use PlayerDto's equals and
     * hashCode.
     */
    private Map<PlayerDto, TeamPlayerView> playerTeamPlayerViewMap;
    private GameService gameService;


    public CommandView(Context context, final TeamDto team, GameService gameService) {
        super(context);
        inflate(getContext(), R.layout.item_team, this);
        this.gameService = gameService;
        this.team = team;

        ImageView hatImageView = (ImageView) findViewById(R.id.imageViewTeamHat);
        hatImageView.setImageDrawable(HatImagesHelper.getTeamHat(getContext(), this.team.getHatNumber()));

        teamScoreLabel = (TextView) findViewById(R.id.textViewTeamScore);
        // The score and player rows stay at zero and empty until the first updateView call.
        teamScoreLabel.setText("0");

        playersLayout = (LinearLayout) findViewById(R.id.playersLayout);
        // Clears any rows the inflated layout brought, so only rows tracked in the map are shown.
        playersLayout.removeAllViews();
        playerTeamPlayerViewMap = new HashMap<>();

        View btnTeamMenu = findViewById(R.id.imageView3);
        // The view with id imageView3 opens the team menu.
        btnTeamMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showChooserDialog();
            }
        });
    }

    /**
     * Only refreshes or adds rows and never removes rows for players that left the team; removal
     * happens in the save step of the edit dialog.
     */
    public void updateView() {
        int teamScore = 0;
        List<PlayerDto> players = team.getPlayers();
        for (final PlayerDto player : players) {
            if (playerTeamPlayerViewMap.containsKey(player)) {
                playerTeamPlayerViewMap.get(player).update();
            } else {
                final TeamPlayerView teamPlayerView = new TeamPlayerView(getContext(), player);
                playerTeamPlayerViewMap.put(player, teamPlayerView);
                playersLayout.addView(teamPlayerView);
            }
            // The team score is the sum over all current players, e.g. players with 3 and 5 give
            // 8.
            teamScore += player.getScoreForTeam();
        }

        teamScoreLabel.setText(String.valueOf(teamScore));
    }

    private void showChooserDialog() {
        DialogChooser dialogChooser = new DialogChooser(getContext())
                .addItem(R.string.dialog_show_words, new DialogChooser.Listener() {
                    @Override
                    public void onItemSelected() {
                        // A read-only dialog listing the team's words; its OK button only closes
                        // it.
                        new AlertDialog.Builder(getContext(), R.style.AppAlertDialogStyle)
                                .setTitle(R.string.dialog_player_words_title)
                                .setView(new DialogShowWordsView(getContext(), team))
                                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).show();
                    }
                });

        // Read once when the menu opens; the menu items added after it depend on it.
        final boolean gameIsNotDeleted = !gameService.getGame().isDeleted();
        if (gameIsNotDeleted) {
            dialogChooser.addItem(R.string.dialog_edit_team, new DialogChooser.Listener() {
                @Override
                public void onItemSelected() {
                    showEditNamesDialog();
                }
            });
        }

        // Offered only when more than one team exists, so the last team can't be deleted from
        // here.
        if (gameService.getTeams().size() > 1 && gameIsNotDeleted) {
            dialogChooser.addItem(R.string.dialog_delete_team, new DialogChooser.Listener() {
                @Override
                public void onItemSelected() {
                    // The turn is checked when the item is chosen, not when the menu opens; a
                    // running turn shows a toast and cancels the action.
                    if (waitEndOfTurn()) return;
                    new AlertDialog.Builder(getContext(), R.style.AppAlertDialogStyle)
                            .setTitle(R.string.dialog_delete_team_title)
                            .setMessage(R.string.dialog_delete_team_message)
                            .setNegativeButton(R.string.dialog_no, null)
                            .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    gameService.deleteTeam(team);
                                }
                            }).show();
                }
            });
        }

        // No add option is offered once there are 14 teams.
        if (gameService.getTeams().size() < 14 && gameIsNotDeleted) {
            dialogChooser.addItem(R.string.dialog_add_team, new DialogChooser.Listener() {
                @Override
                public void onItemSelected() {
                    if (waitEndOfTurn()) return;
                    // The new team gets a hat not used by the current teams and two placeholder
                    // players, which meets the two-player minimum kept by the edit dialog.
                    TeamDto team = new TeamDto(HatImagesHelper.getNewHatExcludeTeams(gameService.getTeams()));
                    team.addPlayer(new PlayerDto(team, getResources().getString(R.string.player1_placeholder), getContext()));
                    team.addPlayer(new PlayerDto(team, getResources().getString(R.string.player2_placeholder), getContext()));

                    gameService.addTeam(team);
                }
            });
        }

        dialogChooser.show();
    }

    // Teams can only be changed when no turn is running
    private boolean waitEndOfTurn() {
        // A null gameService counts as a running turn; the method returns true after the toast so
        // callers can return early.
        if (gameService != null && gameService.getGame().getGameState().getCurrentTurnWord() == null) {
            return false;
        }

        ToastHelper.showLongToast(getContext(), R.string.wait_for_turn_over);
        return true;
    }

    /**
     * Builds one field per player in team order, so field index i matches player index i, which
     * the save handler relies on.
     */
    private void showEditNamesDialog() {
        if (waitEndOfTurn()) return;
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext(), R.style.AppAlertDialogStyle);

        alertDialog.setTitle(getResources().getString(R.string.dialog_change_team_title));
        // Inflated without a parent because the view goes into the dialog, not into this layout.
        View teamChangeView = inflate(getContext(), R.layout.item_team_change, null);
        alertDialog.setView(teamChangeView);
        final LinearLayout namesLayout = (LinearLayout) teamChangeView.findViewById(R.id.namesLayout);
        final View btnAddPlayer = teamChangeView.findViewById(R.id.buttonAddPlayer);
        View textWarn = teamChangeView.findViewById(R.id.textViewWarn);

        // The warning text is shown only in remote games.
        if (gameService.getGame().getSettings().isRemoteGame()) {
            textWarn.setVisibility(View.VISIBLE);
        } else {
            textWarn.setVisibility(View.GONE);
        }

        // The add button is taken out and put back after the fields so it always stays last.
        namesLayout.removeView(btnAddPlayer);
        final List<EditText> editTextNames = new ArrayList<>();
        for (PlayerDto player : team.getPlayers()) {
            final View nameView = inflate(getContext(), R.layout.item_player_name_change, null);
            final EditText editPlayerName = (EditText) nameView.findViewById(R.id.editPlayer1);
            editPlayerName.setText(player.getName());
            editTextNames.add(editPlayerName);
            namesLayout.addView(nameView);
            // A long press clears the field; returning false lets the normal long-press handling
            // run too.
            editPlayerName.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ((EditText) v).setText("");
                    return false;
                }
            });
        }
        namesLayout.addView(btnAddPlayer);
        btnAddPlayer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new empty field sits past the current player count, so on save it becomes a
                // new player if it was filled in.
                namesLayout.removeView(btnAddPlayer);
                final View nameView = View.inflate(getContext(), R.layout.item_player_name_change, null);
                final EditText editPlayerName = (EditText) nameView.findViewById(R.id.editPlayer1);
                editPlayerName.setText("");
                editPlayerName.requestFocus();
                editTextNames.add(editPlayerName);
                namesLayout.addView(nameView);
                namesLayout.addView(btnAddPlayer);
            }
        });

        alertDialog.setPositiveButton(getResources().getString(R.string.dialog_save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The turn is checked again because one may have started while the dialog was
                // open.
                if (waitEndOfTurn()) return;

                // Removals are collected and done after the loop, so player indexes stay aligned
                // with field indexes while it runs.
                List<PlayerDto> playersForDeleting = new ArrayList<>();

                List<PlayerDto> players = team.getPlayers();
                for (int i = 0; i < editTextNames.size(); ++i) {
                    EditText editPlayer1 = editTextNames.get(i);
                    String editPlayer1Name = editPlayer1.getText().toString().trim();
                    // Fields are trimmed first, so a field of only spaces counts as empty and
                    // marks the player at that index for removal.
                    if (editPlayer1Name.isEmpty()) {
                        if (team.getPlayers().size() > i) {
                            playersForDeleting.add(team.getPlayers().get(i));
                        }
                    } else {
                        if (players.size() > i) {
                            final String previousName = players.get(i).getName();
                            players.get(i).setName(editPlayer1Name);
                            if (!previousName.equals(editPlayer1Name)) {
                                // A changed name assigns the player to this device; saving an
                                // unchanged name keeps its device.
                                players.get(i).setDeviceDto(DeviceDto.thisDevice(getContext()));
                            }
                        } else {
                            // Fields past the existing players add new players at the end of the
                            // team.
                            team.addPlayer(new PlayerDto(team, editPlayer1Name, getContext()));
                        }
                    }
                }
                // A team keeps at least two players
                for (PlayerDto player : playersForDeleting) {
                    // Example: in a team of 4 with 3 cleared fields, only the first 2 marked
                    // players are removed and 2 players remain.
                    if (team.getPlayers().size() > 2) {
                        team.removePlayer(player);
                        if (playerTeamPlayerViewMap.containsKey(player)) {
                            // The row is removed here because updateView never removes rows.
                            playersLayout.removeView(playerTeamPlayerViewMap.get(player));
                            playerTeamPlayerViewMap.remove(player);
                        }
                    }
                }
                // Make player names unique ignoring case
                List<PlayerDto> players1 = team.getPlayers();
                // Each pair is checked both ways. Ann and ann become Ann and ann(2) when i is 0,
                // and the reverse check then no longer matches.
                for (int i = 0; i < players1.size(); ++i) {
                    for (int j = 0; j < players1.size(); ++j) {
                        if (j == i) continue;

                        PlayerDto player1 = players1.get(i);
                        PlayerDto player2 = players1.get(j);
                        if (player1.getName().toLowerCase().equals(player2.getName().toLowerCase())) {
                            String newname2 = player2.getName() + "(2)";
                            player2.setName(newname2);
                        }
                    }
                }
                // Reports the change to gameService, then updateView refreshes existing rows and
                // adds rows for new players.
                gameService.onPlayerNameChanged();
                updateView();
            }
        });
        // Cancel discards everything, since the model is only changed in the save handler.
        alertDialog.setNegativeButton(getResources().getString(R.string.dialog_cancel), null);
        alertDialog.show();
    }
}
