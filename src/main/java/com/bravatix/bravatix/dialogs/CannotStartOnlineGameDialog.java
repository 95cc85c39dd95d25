/*
 * Shows an untitled alert with a fixed message and an OK button that only closes it, as soon as it
 * is constructed; the shown dialog is kept so hide can close it.
 */
package com.bravatix.bravatix.dialogs;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.bravatix.bravatix.R;

public class CannotStartOnlineGameDialog extends BaseDialog {
  public CannotStartOnlineGameDialog(Context context) {
    String message = context.getResources().getString(R.string.dialog_cannot_start_game);
    dialog = new AlertDialog
        .Builder(context, R.style.AppAlertDialogStyle)
        .setTitle(null)
        .setMessage(message)
        .setPositiveButton(context.getResources().getString(R.string.dialog_ok), null)
        .show();
  }
}
