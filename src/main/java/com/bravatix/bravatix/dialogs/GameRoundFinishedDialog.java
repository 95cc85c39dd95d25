/*
 * Shows a non-cancelable alert that announces the end of a round or of the whole game and names
 * the team's leading player or players. The constructor picks the title and the message wording
 * from the finished flag and from the team's personal-game setting. It then formats the names,
 * shows the dialog at once and hands dismissal to the caller's listener.
 */
package com.bravatix.bravatix.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.bravatix.bravatix.R;
import com.bravatix.bravatix.models.v2.PlayerDto;
import com.bravatix.bravatix.models.v2.TeamDto;

import java.util.Collections;
import java.util.List;

public class GameRoundFinishedDialog extends BaseDialog {
  private Context context;

  public GameRoundFinishedDialog(
      Context context,
      boolean isFinished,
      TeamDto team,
      DialogInterface.OnDismissListener listener
  ) {
    this.context = context;
    int titleRes = isFinished ? R.string.dialog_game_finished_title : R.string.dialog_round_finished_title;
    boolean hasPersonalGame = team
        .getGame()
        .getSettings()
        .isPersonalGame();
    String message = context.getResources().getString(
        isFinished
            ? (hasPersonalGame
                ? R.string.dialog_winner
                : R.string.dialog_winners
          )
            : (hasPersonalGame
                ? R.string.dialog_leader
                : R.string.dialog_leaders
          )
    );
    dialog = new AlertDialog
        .Builder(context, R.style.AppAlertDialogStyle)
        .setTitle(titleRes)
        .setMessage(message + " " + getLeadersName(team, hasPersonalGame))
        .setPositiveButton(context.getResources().getString(R.string.dialog_ok), null)
        .show();
    // These are applied after show, so only the OK button can dismiss the dialog; OK has a null
    // listener and just closes it, and the dismiss listener then runs.
    dialog.setCanceledOnTouchOutside(false);
    dialog.setCancelable(false);
    dialog.setOnDismissListener(listener);
  }

  private String getLeadersName(TeamDto team, boolean hasPersonalGame) {
    List<PlayerDto> players = team.getPlayers();
    // Sorts the team's own player list in place by PlayerDto's natural order; for a personal game
    // the first element is reported as the leader.
    Collections.sort(players);
    if (hasPersonalGame) {
      return players.get(0).getName();
    }

    StringBuilder names = new StringBuilder();
    // Joins every name but the last, separating them with commas and putting a space after the
    // second-to-last, then appends the localized and-word and the last name; for example, players
    // A, B and C give "A, B " + and-word + " C".
    for (int i = 0; i < players.size() - 1; i++) {
      names.append(players.get(i).getName());
      if (i < players.size() - 2) {
        names.append(", ");
      } else {
        names.append(" ");
      }
    }
    names
        .append(context.getResources().getString(R.string.and))
        .append(" ")
        .append(players.get(players.size() - 1).getName());
    return names.toString();
  }
}
