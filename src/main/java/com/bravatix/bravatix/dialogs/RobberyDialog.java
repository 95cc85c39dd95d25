/*
 * Shows a non-cancelable dialog that hosts a DialogRobberyView for one turn word. Each change the
 * view reports for the word is forwarded to the game service through turnWordStateChanged. The
 * continue button only closes the dialog, after which the caller's dismiss listener runs.
 */
package com.bravatix.bravatix.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.bravatix.bravatix.R;
import com.bravatix.bravatix.models.v2.TurnWordDto;
import com.bravatix.bravatix.service.game.GameService;
import com.bravatix.bravatix.view.DialogRobberyView;

public class RobberyDialog extends BaseDialog {
    public RobberyDialog(Context context, TurnWordDto turnWord, GameService gameService, DialogInterface.OnDismissListener listener) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.AppAlertDialogStyle);
        DialogRobberyView view = new DialogRobberyView(context, gameService.getGame(), turnWord, new DialogRobberyView.Listener() {
            @Override
            public void onTurnWordChanged(TurnWordDto turnWord) {
                gameService.turnWordStateChanged();
            }
        });
        dialog.setTitle(context.getResources().getString(R.string.game_robbery_who));
        dialog.setView(view);
        dialog.setPositiveButton(context.getResources().getString(R.string.dialog_continue), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {}
        });
        // show builds and displays the dialog; the result is stored in the inherited field so that
        // hide can close it later.
        AlertDialog d = dialog.show();
        this.dialog = d;
        d.setCanceledOnTouchOutside(false);
        d.setCancelable(false);
        d.setOnDismissListener(listener);
    }
}
