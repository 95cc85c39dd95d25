/*
 * Shows an alert with the given message resource and an OK button that closes it; nothing is
 * stored, so the alert cannot be hidden from code.
 */
package com.bravatix.bravatix.dialogs;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.bravatix.bravatix.R;

public class WarningDialog {
    public WarningDialog(Context context, int messageResId) {
        new AlertDialog
                .Builder(context, R.style.AppAlertDialogStyle)
                .setMessage(messageResId)
                .setPositiveButton(context.getResources().getString(R.string.dialog_ok), null)
                .show();
    }
}
