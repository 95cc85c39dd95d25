/*
 * Shows a non-cancelable yes/no alert whose title asks to finish the turn when isFinish is true
 * and to skip it otherwise.
 */
package com.bravatix.bravatix.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.bravatix.bravatix.R;

public class SkipTurnDialog extends BaseDialog {
  public SkipTurnDialog(
      Context context,
      boolean isFinish,
      DialogInterface.OnClickListener naListener,
      DialogInterface.OnClickListener yaListener
  ) {
    String skipTurn = context.getResources().getString(R.string.dialog_skip_turn);
    String title = isFinish ? context.getResources().getString(R.string.dialog_finish_turn) : skipTurn;

    dialog = new AlertDialog
        .Builder(context, R.style.AppAlertDialogStyle)
        .setTitle(title)
        .setNegativeButton(context.getResources().getString(R.string.dialog_no), naListener)
        .setPositiveButton(context.getResources().getString(R.string.dialog_yes), yaListener)
        .setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {
            if (onHideListener != null) {
              onHideListener.onHide();
            }
          }
        })
        .show();
    dialog.setCanceledOnTouchOutside(false);
    dialog.setCancelable(false);
  }
}
