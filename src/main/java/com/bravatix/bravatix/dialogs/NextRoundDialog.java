/*
 * Shows a non-cancelable end-of-round question that names the team's leader or leaders and lets
 * the caller react through two button listeners. The leader text is built the same way as in the
 * round-finished dialog. The team's players are sorted, and the first is taken for a personal
 * game; otherwise all names are joined with commas and the localized and-word. No dismiss listener
 * is set, so the caller learns the choice only through the negative and positive callbacks.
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

public class NextRoundDialog extends BaseDialog {
  private Context context;

  public NextRoundDialog(
      Context context,
      TeamDto team,
      DialogInterface.OnClickListener naListener,
      DialogInterface.OnClickListener yaListener
  ) {
    this.context = context;
    boolean hasPersonalGame = team
        .getGame()
        .getSettings()
        .isPersonalGame();
    String finishround = context.getResources().getString(R.string.dialog_round_finished_message);
    String text = context.getResources().getString(
        (hasPersonalGame
            ? R.string.dialog_leader
            : R.string.dialog_leaders
        )
    );
    // The message is laid out as the leader label, a space, the names, a period, a blank line and
    // then the round-finished question.
    String message = text + " " + getLeadersName(team, hasPersonalGame) + ".\n\n" + finishround;
    dialog = new AlertDialog
        .Builder(context, R.style.AppAlertDialogStyle)
        .setTitle(R.string.dialog_round_finished_title)
        .setMessage(message)
        .setNegativeButton(context.getResources().getString(R.string.dialog_no_finish), naListener)
        .setPositiveButton(context.getResources().getString(R.string.dialog_yes), yaListener)
        .show();
    dialog.setCanceledOnTouchOutside(false);
    dialog.setCancelable(false);
  }

  private String getLeadersName(TeamDto team, boolean hasPersonalGame) {
    List<PlayerDto> players = team.getPlayers();
    // Sorting changes the team's own list, so the players stay in this order after the dialog is
    // built.
    Collections.sort(players);
    if (hasPersonalGame) {
      return players.get(0).getName();
    }

    StringBuilder names = new StringBuilder();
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
