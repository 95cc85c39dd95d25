/*
 * One selectable player row in the robbery dialog. It pairs a radio button with the player's name
 * and keeps the PlayerDto so a checked button can be mapped back to a player. Tapping the name
 * toggles the button, so a checked button can be unchecked from here.
 */
package com.bravatix.bravatix.view;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravatix.bravatix.R;
import com.bravatix.bravatix.models.v2.PlayerDto;

public class RobberyPlayerView extends RelativeLayout{

    private RadioButton radioButton;
    private PlayerDto playerDto;
    public RobberyPlayerView(Context context, PlayerDto playerDto){
        super(context);

        inflate(getContext(), R.layout.item_robbery_player, this);
        this.playerDto = playerDto;
        TextView textViewPlayerName = (TextView) findViewById(R.id.textViewPlayer);
        textViewPlayerName.setText(playerDto.getName());
        radioButton = (RadioButton) findViewById(R.id.radioButton);
        // The name label toggles rather than only checks. Any change listener attached to the
        // button, such as the dialog's group listener, fires for these taps too.
        textViewPlayerName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                radioButton.setChecked(!radioButton.isChecked());
            }
        });

    }

    /**
     * Exposed so the dialog can group the buttons and read which one is checked.
     */
    public RadioButton getRadioButton() {
        return radioButton;
    }

    public PlayerDto getPlayerDto() {
        return playerDto;
    }
}
