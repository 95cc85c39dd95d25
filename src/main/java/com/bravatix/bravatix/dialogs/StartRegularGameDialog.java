/*
 * Shows an untitled confirmation asking to start a regular game, right away; the positive button
 * runs the caller's listener and the negative one only closes it. It stays cancelable, so back or
 * an outside tap closes it with no callback.
 */
package com.bravatix.bravatix.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.bravatix.bravatix.R;

public class StartRegularGameDialog extends BaseDialog {
  public StartRegularGameDialog(Context context, DialogInterface.OnClickListener yaListener) {
    String message = context.getResources().getString(R.string.dialog_start_regular_game);
    dialog = new AlertDialog
        .Builder(context, R.style.AppAlertDialogStyle)
        .setTitle(null)
        .setMessage(message)
        .setNegativeButton(context.getResources().getString(R.string.dialog_no), null)
        .setPositiveButton(context.getResources().getString(R.string.dialog_yes), yaListener)
        .show();
  }
}
