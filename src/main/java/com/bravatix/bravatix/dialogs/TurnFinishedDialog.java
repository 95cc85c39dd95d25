/*
 * Shows the words of a finished turn in a DialogTurnFinishedView, where the user can mark each
 * word, under a title that keeps a running score. Each change from the view plays a correct or
 * wrong sound, chosen by the word's explained flag, and informs the game service. A per-word state
 * listener then rebuilds the title from the current settings. The dialog cannot be cancelled, so
 * continue is the user's way out, and the caller's dismiss listener then runs.
 */
package com.bravatix.bravatix.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.bravatix.bravatix.R;
import com.bravatix.bravatix.helpers.Sounds;
import com.bravatix.bravatix.models.v2.TurnWordDto;
import com.bravatix.bravatix.service.game.GameService;
import com.bravatix.bravatix.view.DialogTurnFinishedView;

import java.util.List;
import java.util.Locale;

public class TurnFinishedDialog extends BaseDialog {
  private Context context;
  private GameService gameService;

  public TurnFinishedDialog(
      Context context,
      GameService gameService,
      List<TurnWordDto> turnWords,
      DialogInterface.OnDismissListener listener
  ) {
    this.context = context;
    this.gameService = gameService;
    final AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.AppAlertDialogStyle);
    DialogTurnFinishedView view = new DialogTurnFinishedView(context, gameService.getGame(), turnWords, new DialogTurnFinishedView.Listener() {
      @Override
      public void onTurnWordChanged(TurnWordDto turnWord) {
        if (turnWord.isExplained()) {
          Sounds.playSound(context, R.raw.correct);
        } else {
          Sounds.playSound(context, R.raw.wrong);
        }
        gameService.turnWordStateChanged();
      }
    });
    dialog.setTitle(context.getResources().getString(R.string.game_words_explained));
    dialog.setView(view);
    dialog.setPositiveButton(context.getResources().getString(R.string.dialog_continue), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {}
    });
    AlertDialog d = dialog.show();
    this.dialog = d;
    d.setCanceledOnTouchOutside(false);
    d.setCancelable(false);
    d.setOnDismissListener(listener);
    // now when we have the initialized dialog, we can modify title of the dialog
    d.setTitle(getDialogTitle(turnWords));
    // now, we can react to the changes of the turnWords in the dialog regarding if they are explained or not
    for (TurnWordDto turnWord : turnWords) {
      // Each listener captures the shown dialog and the same list, so any single word's state
      // change recounts the whole list.
      turnWord.setListener(new TurnWordDto.Listener() {
        @Override
        public void onStateChanged(TurnWordDto.State state) {
          d.setTitle(getDialogTitle(turnWords));
        }
      });
    }
  }

  /**
   * Counts explained and passed words. When minus-on-pass is active, the headline number is
   * explained minus passed, and a breakdown is appended if any word was passed. For example, 5
   * explained and 2 passed give the label, 3, and then " (5 <explained label> - 2 <fail label>)".
   * The headline can go negative, as 1 explained and 3 passed give -2.
   */
  private String getDialogTitle(List<TurnWordDto> turnWords) {
    int totalExplained = 0;
    int totalFailed = 0;
    for (TurnWordDto turnWord : turnWords) {
      if (turnWord.isExplained()) totalExplained++;
      if (turnWord.isPass()) totalFailed++;
    }
    boolean isMinusOnPass = isMinusOnPass();
    int explainedTopScreen = isMinusOnPass()
        ? totalExplained - totalFailed
        : totalExplained;

    String title = context.getResources().getString(R.string.game_words_explained) + " " + explainedTopScreen;
    return (
        totalFailed <= 0 || !isMinusOnPass
            ? title
            : title
              + String.format(
                  Locale.US,
                  " (%d %s - %d %s)",
                  totalExplained,
                  context.getResources().getString(R.string.game_words_count_explained),
                  totalFailed,
                  context.getResources().getString(R.string.game_words_count_fail)
              )
    );
  }

  /**
   * Penalties apply only when passing is allowed and minus-on-pass is also enabled; if either flag
   * is false, the title shows the plain explained count.
   */
  private boolean isMinusOnPass() {
    return gameService.getGame().getSettings().isCanPass() && gameService.getGame().getSettings().isMinusOnPass();
  }
}
