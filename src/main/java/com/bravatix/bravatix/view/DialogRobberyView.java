/*
 * Builds the dialog body used to reassign a word to the player who guessed it. It lists every
 * player except the turn's player1, with player2 moved to the top and preselected. Whenever a
 * radio button's checked state changes, the checked player is written into the TurnWordDto as its
 * guesser and the listener is told. With players A, B, C, D, player1 A and player2 B, the rows
 * read B, C, D, and B starts checked.
 */
package com.bravatix.bravatix.view;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.bravatix.bravatix.R;
import com.bravatix.bravatix.models.v2.GameDto;
import com.bravatix.bravatix.models.v2.PlayerDto;
import com.bravatix.bravatix.models.v2.TurnWordDto;

import java.util.ArrayList;
import java.util.List;

public class DialogRobberyView extends RelativeLayout {

    /**
     * Receives the same TurnWordDto instance after its guessed player has been updated.
     */
    public interface Listener {
        void onTurnWordChanged(TurnWordDto turnWordDto);
    }

    public DialogRobberyView(Context context, GameDto gameDto, final TurnWordDto turnWord, final Listener listener ){
        super(context);

        inflate(getContext(), R.layout.dialog_turn_finished_view, this);

        LinearLayout linearLayoutWords = (LinearLayout) findViewById(R.id.wordsLayout);
        // Clears whatever rows the layout file contains so that only the generated player rows
        // remain.
        linearLayoutWords.removeAllViews();

        List<PlayerDto> players = gameDto.getPlayers();
        PlayerDto activePlayerDto = turnWord.getGameTurn().getPlayer2();
        // Removing player2 and then reinserting it at index 0 puts it first without duplicating
        // it. Player1 is dropped entirely so it never appears as a choice. These calls change the
        // list that getPlayers returns.
        players.remove(activePlayerDto);
        players.remove(turnWord.getGameTurn().getPlayer1());
        players.add(0, activePlayerDto);
        // Final so the anonymous listener can look up which row's button is checked and map it
        // back to its PlayerDto.
        final List<RobberyPlayerView> playerViews = new ArrayList<>();
        List<RadioButton> radioButtons = new ArrayList<>();

        for (PlayerDto playerDto : players) {
            RobberyPlayerView playerView = new RobberyPlayerView(context, playerDto);
            playerViews.add(playerView);
            linearLayoutWords.addView(playerView);
            radioButtons.add(playerView.getRadioButton());
        }
        // The first row is always player2, so this is the default guesser. It is set before the
        // group and its listener are created.
        playerViews.get(0).getRadioButton().setChecked(true);
        CustomRadioButtonGroup customRadioButtonGroup = new CustomRadioButtonGroup(radioButtons, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Scans every row rather than trusting the button that triggered the callback. If
                // several buttons were checked, the last checked row in list order would win.
                for (RobberyPlayerView playerView : playerViews) {
                    if(playerView.getRadioButton().isChecked()){
                        turnWord.setGuessedPlayerDto(playerView.getPlayerDto());
                    }
                }
                // Called on every checked-state change, including unchecks, so the listener may
                // receive the same guesser more than once.
                listener.onTurnWordChanged(turnWord);
            }
        });
    }

}
