/*
 * Shows a non-cancelable alert naming the current player and the next player, joined by an arrow;
 * OK only closes it, and the caller's dismiss listener runs afterwards.
 */
package com.bravatix.bravatix.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.bravatix.bravatix.R;
import com.bravatix.bravatix.models.v2.PlayerDto;

public class NextPlayersDialog extends BaseDialog {
  public NextPlayersDialog(
      Context context,
      PlayerDto player,
      PlayerDto nextPlayer,
      DialogInterface.OnDismissListener listener
  ) {
    dialog = new AlertDialog
        .Builder(context, R.style.AppAlertDialogStyle)
        .setTitle(R.string.dialog_next_players_title)
        .setMessage(player.getName() + " \u2192 " + nextPlayer.getName())
        .setPositiveButton(R.string.dialog_ok, null)
        .show();
    // Blocks outside taps and the back button, so OK is the only user path to the dismiss
    // listener.
    dialog.setCanceledOnTouchOutside(false);
    dialog.setCancelable(false);
    dialog.setOnDismissListener(listener);
  }
}
