/*
 * Draws the in-game screen of a word-explaining game from a GameDto and passes taps back to
 * GameService. The caller builds it once and then calls updateView on each change. updateView
 * toggles the other-device overlay and refreshes the hat counter. It then switches on the state
 * string to draw one of: the word card, the paused or pre-start look, one of six dialogs, or the
 * game-over overlay. Each dialog lives in its own field, which is non-null only while that dialog
 * is open; listeners reset the field so that the next matching state builds a fresh one.
 */
package com.bravatix.bravatix.activity.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravatix.bravatix.R;
import com.bravatix.bravatix.dialogs.BaseDialog;
import com.bravatix.bravatix.dialogs.GameRoundFinishedDialog;
import com.bravatix.bravatix.dialogs.NextPlayersDialog;
import com.bravatix.bravatix.dialogs.NextRoundDialog;
import com.bravatix.bravatix.dialogs.RobberyDialog;
import com.bravatix.bravatix.dialogs.SkipTurnDialog;
import com.bravatix.bravatix.dialogs.TurnFinishedDialog;
import com.bravatix.bravatix.helpers.HatImagesHelper;
import com.bravatix.bravatix.helpers.Sounds;
import com.bravatix.bravatix.models.v2.GameDto;
import com.bravatix.bravatix.models.v2.GameStateDto;
import com.bravatix.bravatix.models.v2.GameTurnDto;
import com.bravatix.bravatix.models.v2.PlayerDto;
import com.bravatix.bravatix.models.v2.TeamDto;
import com.bravatix.bravatix.models.v2.TurnWordDto;
import com.bravatix.bravatix.service.game.GameService;
import com.bravatix.bravatix.view.GameOverView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Holds view references, drawables and colours loaded once, and the handles of any open dialog or
 * overlay. Apart from canPass, every game value is read from the GameDto passed to updateView.
 */
public class GameFragmentUI {

    private Context context;
    private GameService gameService;

    private RelativeLayout otherDeviceLayout;
    private LinearLayout notClickableLayout;
    private RelativeLayout wordLayout;
    private RelativeLayout mainLayout;

    private TextView textViewTimer;
    private TextView textViewHint;
    private TextView textViewWord;
    private TextView textViewWordsInHat;
    private TextView textViewPass;
    private TextView textViewFail;
    private TextView textViewSkip;
    private TextView textViewOtherDeviceHint;
    private TextView textViewTeamScore;

    private ImageView imageViewPaper;
    private ImageView imageViewTrash;
    private ImageView imageViewPause;
    private ImageView imageViewSkipTurn;
    private ImageView imageViewTeamHat;

    private Drawable trashEnabledDrawable;
    private Drawable trashDisabledDrawable;
    private Drawable pauseEnabledDrawable;
    private Drawable pauseDisabledDrawable;

    private Integer brownColor;
    private Integer grayColor;
    private Integer redColor;

    /**
     * Read once in the constructor from the game settings. When false, both view setters hide the
     * pass button with INVISIBLE, which keeps its layout space, and nothing in this class shows it
     * again.
     */
    private Boolean canPass;

    private GameOverView gameOverView;

    /**
     * Each dialog field is null unless that dialog is open. The show methods use a non-null field
     * to skip rebuilding, and the dismiss, click and hide listeners null it so the next matching
     * state can build it again.
     */
    private BaseDialog gameOverDialog;
    private BaseDialog nextPlayersDialog;
    private BaseDialog roundOverDialog;
    private BaseDialog robberyDialog;
    private BaseDialog turnFinishedDialog;
    private BaseDialog skipTurnDialog;

    /**
     * Three paper backgrounds; paperImage chooses among them using the word's hash modulo the list
     * size.
     */
    private List<Drawable> papersDrawable;

    /**
     * gameService must already hold a game with settings, because canPass is read here before any
     * view is bound; initUI then binds views and listeners.
     */
    GameFragmentUI(Context context, View view, GameService gameService) {
        this.context = context;
        this.gameService = gameService;
        canPass = gameService.getGame().getSettings().isCanPass();
        initUI(view);
    }

    /**
     * Looks up every view, loads drawables and colours once, and attaches five click listeners.
     * Each listener first returns if the game is over, so taps on a finished game do nothing.
     */
    private void initUI(View view) {
        mainLayout = view.findViewById(R.id.mainLayout);
        notClickableLayout = view.findViewById(R.id.clickableLayout);
        wordLayout = view.findViewById(R.id.layoutWord);
        otherDeviceLayout = view.findViewById(R.id.otherDeviceLayout);

        textViewTimer = view.findViewById(R.id.textViewTime);
        textViewHint = view.findViewById(R.id.textViewHint);
        textViewWord = view.findViewById(R.id.textViewWord);
        textViewWordsInHat = view.findViewById(R.id.textViewWordsAdded);
        textViewPass = view.findViewById(R.id.textViewPass);
        textViewFail = view.findViewById(R.id.textViewFail);
        textViewSkip = view.findViewById(R.id.textViewSkipTurn);
        textViewOtherDeviceHint = view.findViewById(R.id.textViewOtherDeviceHint);
        textViewTeamScore = view.findViewById(R.id.textViewTeamScore);

        imageViewPaper = view.findViewById(R.id.imageViewPaper);
        imageViewTrash = view.findViewById(R.id.imageViewTrash);
        imageViewPause = view.findViewById(R.id.imageViewPause);
        imageViewSkipTurn = view.findViewById(R.id.imageViewSkipTurn);
        imageViewTeamHat = view.findViewById(R.id.imageViewTeamHat);

        trashEnabledDrawable = ContextCompat.getDrawable(context, R.drawable.trash);
        trashDisabledDrawable = ContextCompat.getDrawable(context, R.drawable.trash_gray);
        pauseEnabledDrawable = ContextCompat.getDrawable(context, R.drawable.pause);
        pauseDisabledDrawable = ContextCompat.getDrawable(context, R.drawable.pause_gray);

        papersDrawable = new ArrayList<>();
        papersDrawable.add(ContextCompat.getDrawable(context, R.drawable.paper1));
        papersDrawable.add(ContextCompat.getDrawable(context, R.drawable.paper2));
        papersDrawable.add(ContextCompat.getDrawable(context, R.drawable.paper3));

        brownColor = ContextCompat.getColor(context, R.color.main_brown);
        grayColor = ContextCompat.getColor(context, R.color.light_gray);
        redColor = ContextCompat.getColor(context, R.color.red);

        imageViewTrash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (gameService.isGameOver()) {
                    return;
                }
                gameService.onTrashClick();
            }
        });

        textViewPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (gameService.isGameOver()) {
                    return;
                }
                gameService.onPassClick();
            }
        });

        wordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (gameService.isGameOver()) {
                    return;
                }
                gameService.onWordClick();
            }
        });

        imageViewPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (gameService.isGameOver()) {
                    return;
                }
                Sounds.playSound(context, R.raw.pause_effect);
                gameService.onPauseClick();
            }
        });

        imageViewSkipTurn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (gameService.isGameOver()) {
                    return;
                }
                Sounds.playSound(context, R.raw.pause_effect);
                // Skip goes through the service rather than opening SkipTurnDialog here;
                // showSkipTurnDialog builds that dialog only when updateView receives the
                // DIALOG_SKIP state.
                gameService.setDialogSkip();
            }
        });
    }

    /**
     * Redraws the screen for the given game. Input is blocked when isThisDevice is false, the hat
     * counter is refreshed, and then the state string selects one branch. An unknown state leaves
     * only the first two steps applied.
     */
    void updateView(GameDto game) {
        GameStateDto gameState = game.getGameState();

        boolean thisDevice = game.isThisDevice();

        if (thisDevice) {
            otherDeviceLayout.setVisibility(View.GONE);
            clicksEnabled(true);
        } else {
            otherDeviceLayout.setVisibility(View.VISIBLE);
            clicksEnabled(false);
        }

        // The counter is refreshed before the state switch, so it updates in every state,
        // including unknown ones.
        setWordsInHat(game.getGameState().getCountWordsInHat());

        // Any state other than GAME_OVER removes a leftover game-over overlay and clears its
        // field, so a later GAME_OVER adds a new overlay.
        if (!gameState.getState().equals("GAME_OVER")) {
            if (gameOverView != null) {
                mainLayout.removeView(gameOverView);
                gameOverView = null;
            }
        }

        // Plain states close every dialog, while dialog states close all but their own. An already
        // open dialog therefore survives repeated updates in the same state, and its show method
        // returns early instead of stacking a second copy.
        switch (gameState.getState()) {
            case "BEFORE_EXPLAINING":
                closeAllDialogs();
                beforeExplaining(game);
                break;
            case "EXPLAINING":
                closeAllDialogs();
                explaining(game);
                break;
            case "PAUSE":
                closeAllDialogs();
                pause(game);
                break;
            case "DIALOG_NEXT_PLAYERS":
                closeAllDialogsExcept(nextPlayersDialog);
                showNextPlayersDialog(game);
                break;
            case "DIALOG_TURN_OVER":
                closeAllDialogsExcept(turnFinishedDialog);
                showTurnOverDialog(game);
                break;

            case "DIALOG_SKIP":
                closeAllDialogsExcept(skipTurnDialog);
                showSkipTurnDialog(game);
                break;

            case "DIALOG_ROBBERY":
                closeAllDialogsExcept(robberyDialog);
                showRobberyDialog(game);
                break;

            case "DIALOG_ROUND_OVER":
                closeAllDialogsExcept(roundOverDialog);
                showRoundOverDialog(game);
                break;

            case "DIALOG_GAME_OVER":
                closeAllDialogsExcept(gameOverDialog);
                showGameOverDialog(game);
                break;

            case "GAME_OVER":
                closeAllDialogs();
                setGameOverView();
                break;
        }
    }

    /**
     * Accepts null so it can be called for dialogs that were never opened.
     */
    private void closeDialog(BaseDialog dialog) {
        if (dialog != null) {
            dialog.hide();
        }
    }

    /**
     * Compares by reference. Passing null, when the target dialog is not built yet, closes all six
     * dialogs, the same as closeAllDialogs.
     */
    private void closeAllDialogsExcept(BaseDialog dialog) {
        if (skipTurnDialog != dialog) {
            closeDialog(skipTurnDialog);
        }
        if (nextPlayersDialog != dialog) {
            closeDialog(nextPlayersDialog);
        }
        if (turnFinishedDialog != dialog) {
            closeDialog(turnFinishedDialog);
        }
        if (robberyDialog != dialog) {
            closeDialog(robberyDialog);
        }
        if (roundOverDialog != dialog) {
            closeDialog(roundOverDialog);
        }
        if (gameOverDialog != dialog) {
            closeDialog(gameOverDialog);
        }
    }

    private void closeAllDialogs() {
        closeDialog(skipTurnDialog);
        closeDialog(nextPlayersDialog);
        closeDialog(turnFinishedDialog);
        closeDialog(robberyDialog);
        closeDialog(roundOverDialog);
        closeDialog(gameOverDialog);
    }

    /**
     * Fills the overlay shown on devices that are not playing: the hint is formatted from stringId
     * with player1's name and device name, and player1's team score and hat are shown. Returns
     * early when there is no current turn. Otherwise it turns the timer on, so callers that want
     * it hidden must hide it afterwards.
     */
    private void otherDeviceView(GameDto game, int stringId) {

        GameTurnDto currentTurn = game.getGameState().getCurrentTurn();

        if (currentTurn == null) {
            return;
        }

        PlayerDto currentPlayer = currentTurn.getPlayer1();
        TeamDto currentTeam = currentPlayer.getTeam();

        String text = context.getResources().getString(stringId, currentPlayer.getName(),
                currentPlayer.getDeviceDto().getName());

        textViewOtherDeviceHint.setText(text);
        textViewTeamScore.setText(String.valueOf(currentTeam.getScore()));
        imageViewTeamHat.setImageDrawable(HatImagesHelper.getTeamHat(context, currentTeam.getHatNumber()));
        textViewTimer.setVisibility(View.VISIBLE);
    }

    /**
     * Pre-start look: controls are disabled, but the word card stays enabled so a tap on it
     * reaches onWordClick.
     */
    private void beforeExplaining(GameDto game) {
        setDisabledView();

        wordLayout.setEnabled(true);
        textViewHint.setText(R.string.game_click_to_start);
        textViewWord.setText(R.string.game_start);
        textViewWord.setTextColor(brownColor);

        setSecondsView(game.getSecondsLeft());

        if (!game.isThisDevice()) {
            otherDeviceView(game, R.string.game_other_device_turn_before_explaining);
            // Must come after otherDeviceView, which turns the timer back on.
            textViewTimer.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the current word, or "..." when the state has none, and enables the controls. The
     * sheet chosen by paperImage also depends on this text, so the placeholder always gets the
     * same sheet.
     */
    private void explaining(GameDto game) {
        TurnWordDto turnWord = game.getGameState().getCurrentTurnWord();
        String word;
        if (turnWord != null) {
            word = turnWord.getWord().getWord();
        } else {
            word = "...";
        }

        paperImage(word);
        textViewHint.setText(R.string.game_click_explained);
        textViewWord.setText(word);
        textViewWord.setTextColor(brownColor);

        setEnabledView();

        if (!game.isThisDevice()) {
            otherDeviceView(game, R.string.game_other_device_turn);
        }
    }

    /**
     * Paused look. If the timer has already started it shows the resume text; otherwise it falls
     * back to the full pre-start view. The dialog show methods call this first to draw the paused
     * screen behind their dialog.
     */
    private void pause(GameDto game) {
        if (game.getGameState().isTimerStarted()) {
            textViewHint.setText(R.string.game_click_to_resume);
            textViewWord.setText(R.string.game_paused_word);
            textViewWord.setTextColor(brownColor);
            setEnabledView();
        } else {
            beforeExplaining(game);
        }

        if (!game.isThisDevice()) {
            otherDeviceView(game, R.string.game_other_device_turn_before_explaining);
        }

        // Runs after both branches, so trash and pause always end disabled and the timer grey,
        // overriding the enabled look set in the timer-started branch.
        setDisabledView();
        setSecondsView(game.getSecondsLeft());
        textViewWord.setTextColor(brownColor);

    }

    /**
     * Only one overlay is added at a time. Later calls while the field is set do nothing; updateView
     * clears it when it takes the overlay out.
     */
    private void setGameOverView() {
        if (gameOverView != null) {
            return;
        }

        // Built from the service's current game rather than from the GameDto given to updateView.
        gameOverView = new GameOverView(context, gameService.getGame());
        mainLayout.addView(gameOverView);
    }

    /**
     * Draws the paused screen, then builds the dialog only on the playing device and only if none
     * is open. The dialog is told whether the timer has started. Its first listener returns the
     * state to PAUSE; its second skips the turn and clears the field itself, as the hide listener
     * also does.
     */
    private void showSkipTurnDialog(final GameDto game) {
        pause(game);

        if (!game.isThisDevice()) {
            return;
        }

        final GameStateDto gameState = game.getGameState();

        if (skipTurnDialog != null) {
            return;
        }

        skipTurnDialog = new SkipTurnDialog(context, gameState.isTimerStarted(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        gameService.setState("PAUSE");
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        gameService.onSkipTurnClick();
                        skipTurnDialog = null;
                    }
                }).setOnHideListener(new BaseDialog.OnHideListener() {
                    @Override
                    public void onHide() {
                        skipTurnDialog = null;
                    }
                });
    }

    /**
     * On other devices it shows the before-explaining hint with the timer hidden. On the playing
     * device the dialog presents player1 and player2 of the current turn, and any dismissal tells
     * the service the dialog closed.
     */
    private void showNextPlayersDialog(GameDto game) {
        pause(game);
        if (!game.isThisDevice()) {
            otherDeviceView(game, R.string.game_other_device_turn_before_explaining);
            textViewTimer.setVisibility(View.GONE);
            return;
        }

        if (nextPlayersDialog != null) {
            return;
        }

        GameTurnDto gameTurn = game.getGameState().getCurrentTurn();
        nextPlayersDialog = new NextPlayersDialog(context, gameTurn.getPlayer1(),
                gameTurn.getPlayer2(), new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                gameService.onNextTurnDialogClosed();
                nextPlayersDialog = null;
            }
        });

        nextPlayersDialog.setOnHideListener(new BaseDialog.OnHideListener() {
            @Override
            public void onHide() {
                nextPlayersDialog = null;
            }
        });
    }

    /**
     * On the playing device, lists the turn's words newest first; a turn with no words skips the
     * dialog and calls nextTurn directly. On dismiss, if the newest word was explained and robbery
     * mode is on, the state moves to DIALOG_ROBBERY and the screen is redrawn at once; otherwise
     * nextTurn is called.
     */
    private void showTurnOverDialog(final GameDto game) {

        pause(game);
        if (!game.isThisDevice()) {
            otherDeviceView(game, R.string.game_other_device_turn_over);
            textViewTimer.setVisibility(View.GONE);
            return;
        }

        if (turnFinishedDialog != null) {
            return;
        }

        // Copied so that reversing leaves the turn's own list in its original order.
        List<TurnWordDto> wordList = new ArrayList<>(game.getGameState().getCurrentTurn().getTurnWords());

        if (wordList.isEmpty()) {
            gameService.nextTurn();
            return;
        }

        // Newest word first
        Collections.reverse(wordList);
        // For words [a, b, c] the reversed copy is [c, b, a], so c, the last word played, decides
        // whether robbery applies.
        final TurnWordDto lastTurnWord = wordList.get(0);

        turnFinishedDialog = new TurnFinishedDialog(context, gameService, wordList,
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        gameService.setNoFinishSound();
                        boolean robberyMode = lastTurnWord.isExplained() &&
                                game.getSettings().isRobberyMode();

                        if (robberyMode) {
                            gameService.setState("DIALOG_ROBBERY");
                            // updateView reads the state from this captured game, so the robbery
                            // dialog opens here only if setState updated that same object.
                            updateView(game);
                        } else {
                            gameService.nextTurn();
                        }

                        // Cleared after the redraw. If the nested redraw reaches DIALOG_ROBBERY,
                        // this field still holds the closing dialog, so
                        // closeAllDialogsExcept(robberyDialog) hides it.
                        turnFinishedDialog = null;
                    }
                });

        turnFinishedDialog.setOnHideListener(new BaseDialog.OnHideListener() {
            @Override
            public void onHide() {
                turnFinishedDialog = null;
            }
        });
    }

    /**
     * Offers the newest word of the turn for robbery. The turn's word list must not be empty, or
     * get(0) throws IndexOutOfBoundsException. Dismissing the dialog calls nextTurn.
     */
    private void showRobberyDialog(GameDto game) {
        pause(game);
        if (!game.isThisDevice()) {
            otherDeviceView(game, R.string.game_other_device_turn_over);
            textViewTimer.setVisibility(View.GONE);
            return;
        }

        if (robberyDialog != null) {
            return;
        }

        List<TurnWordDto> wordList = new ArrayList<>(game.getGameState().getCurrentTurn().getTurnWords());
        Collections.reverse(wordList);
        // With turn words [a, b, c] the reversed copy is [c, b, a], so c is the word offered.
        final TurnWordDto robberyWord = wordList.get(0);
        robberyDialog = new RobberyDialog(context, robberyWord, gameService, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                gameService.nextTurn();
                robberyDialog = null;
            }
        });

        robberyDialog.setOnHideListener(new BaseDialog.OnHideListener() {
            @Override
            public void onHide() {
                robberyDialog = null;
            }
        });
    }

    /**
     * As in showGameOverDialog, the open check comes before the device check, and other devices
     * get no overlay text, only a hidden timer.
     */
    private void showRoundOverDialog(GameDto game) {
        pause(game);
        if (roundOverDialog != null) {
            return;
        }

        if (!game.isThisDevice()) {
            textViewTimer.setVisibility(View.GONE);
            return;
        }

        // The first listener ends the game and the second starts the next round; both clear the
        // field, and game.getLeaders() supplies the standings.
        roundOverDialog = new NextRoundDialog(context, game.getLeaders(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                gameService.gameOver();
                roundOverDialog = null;
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                gameService.nextRound();
                roundOverDialog = null;
            }
        });

        roundOverDialog.setOnHideListener(new BaseDialog.OnHideListener() {
            @Override
            public void onHide() {
                roundOverDialog = null;
            }
        });
    }

    /**
     * Final standings dialog built from game.getLeaders() with true as its flag argument.
     * Dismissing it calls gameService.gameOver and clears the field.
     */
    private void showGameOverDialog(GameDto game) {
        pause(game);
        if (gameOverDialog != null) {
            return;
        }

        if (!game.isThisDevice()) {
            textViewTimer.setVisibility(View.GONE);
            return;
        }

        gameOverDialog = new GameRoundFinishedDialog(
                context,
                true, game.getLeaders(),
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        gameService.gameOver();
                        gameOverDialog = null;
                    }
                }
        );

        gameOverDialog.setOnHideListener(new BaseDialog.OnHideListener() {
            @Override
            public void onHide() {
                gameOverDialog = null;
            }
        });
    }

    // The overlay blocks input while another device is playing
    private void clicksEnabled(boolean enabled) {
        // GONE when input is enabled, so the overlay neither blocks taps nor takes layout space.
        notClickableLayout.setVisibility(enabled ? View.GONE : View.VISIBLE);
    }

    /**
     * Builds mm:ss with zero padding from integer division and remainder: 125 gives 2 and 5, shown
     * as 02:05. Minutes are not capped, so 6000 seconds shows 100:00. The argument is unboxed, so
     * it must not be null.
     */
    public void setSecondsView(Integer seconds) {
        int minutes = seconds / 60;
        int secs = seconds % 60;
        String textTimer = String.format("%s:%s",
                minutes < 10 ? "0" + minutes : minutes + "",
                secs < 10 ? "0" + secs : secs + "");
        textViewTimer.setText(textTimer);
    }

    /**
     * Look used before the start and while paused: trash and pause are greyed and disabled, and
     * pass gets the grey border. Skip stays brown here as in the enabled look, and the word card's
     * enabled state is left untouched.
     */
    private void setDisabledView() {
        if (!canPass) {
            textViewPass.setVisibility(View.INVISIBLE);
        }

        imageViewTrash.setImageDrawable(trashDisabledDrawable);
        imageViewPause.setImageDrawable(pauseDisabledDrawable);
        textViewTimer.setVisibility(View.VISIBLE);
        textViewTimer.setTextColor(grayColor);
        textViewFail.setTextColor(grayColor);
        textViewSkip.setTextColor(brownColor);

        textViewPass.setTextColor(grayColor);
        textViewPass.setBackgroundResource(R.drawable.pass_border_disabled);
        imageViewTrash.setEnabled(false);
        imageViewPause.setEnabled(false);
    }

    /**
     * Active-turn look, the mirror of setDisabledView: brown timer and fail text, red pass with
     * its normal border, and trash and pause enabled.
     */
    private void setEnabledView() {

        if (!canPass) {
            textViewPass.setVisibility(View.INVISIBLE);
        }

        imageViewTrash.setImageDrawable(trashEnabledDrawable);
        imageViewPause.setImageDrawable(pauseEnabledDrawable);
        textViewTimer.setVisibility(View.VISIBLE);
        textViewTimer.setTextColor(brownColor);
        textViewFail.setTextColor(brownColor);
        textViewSkip.setTextColor(brownColor);

        textViewPass.setTextColor(redColor);
        textViewPass.setBackgroundResource(R.drawable.pass_border);

        imageViewTrash.setEnabled(true);
        imageViewPause.setEnabled(true);
    }

    private void setWordsInHat(Integer count) {
        // Locale.US keeps the count in ASCII digits whatever the device locale; the text is the
        // resource label, a space, then the number, for example the label followed by 12.
        String wordsLeft = String.format(Locale.US, "%s %d", context.getResources().getString(R.string.game_words_in_hat), count);
        textViewWordsInHat.setText(wordsLeft);
    }

    // Picks the paper background from the word's hash, so a word always gets the same one
    private void paperImage(String word) {
        int index = Math.abs(word.hashCode());
        Drawable drawable = papersDrawable.get(index % papersDrawable.size());
        imageViewPaper.setImageDrawable(drawable);
    }
}
