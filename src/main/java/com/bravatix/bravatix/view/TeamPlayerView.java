/*
 * A row showing a player's name, total score and, in remote games, the name of the player's
 * device. It holds the PlayerDto only through a WeakReference. update re-reads every field from
 * it, so callers can refresh the row after the player changes.
 */
package com.bravatix.bravatix.view;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravatix.bravatix.R;
import com.bravatix.bravatix.models.v2.PlayerDto;

import java.lang.ref.WeakReference;

public class TeamPlayerView extends RelativeLayout {

    private TextView textViewPlayerRobbedScore;
    private TextView textViewDevice;
    /**
     * The row does not keep the player alive. Someone else must hold a strong reference for as
     * long as update may be called, because get() returns null once the object has been collected.
     */
    private WeakReference<PlayerDto> player;
    private TextView textViewPlayerName;
    private TextView textViewPlayerScore;

    public TeamPlayerView(Context context, PlayerDto playerDto, boolean centered) {
        super(context);
        // centered only selects which of two row layouts to inflate. Both must contain the same
        // four view ids.
        inflate(getContext(), centered ? R.layout.item_team_player_centered : R.layout.item_team_player, this);
        textViewPlayerName = (TextView) findViewById(R.id.textViewPlayerName);
        textViewPlayerScore = (TextView) findViewById(R.id.textViewPlayerScore);
        textViewPlayerRobbedScore = (TextView) findViewById(R.id.textViewPlayerRobbedScore);
        textViewDevice = (TextView) findViewById(R.id.textViewDevice);
        player = new WeakReference<>(playerDto);
        update();
    }

    public TeamPlayerView(Context context, PlayerDto playerDto) {
        this(context, playerDto, false);
    }

    /**
     * Safe to call repeatedly, since it only overwrites text and visibility. The player's team,
     * game and settings must be reachable, as must the device when the game is remote.
     */
    public void update(){
        textViewPlayerName.setText(player.get().getName());
        // Robbed words are added on top of the player's own score, for example 5 without robbed
        // plus 2 robbed shows 7.
        int score = player.get().getScoreWithoutRobbed() + player.get().getRobbedWordsCount();
        textViewPlayerScore.setText(String.valueOf(score));
        // INVISIBLE keeps the robbed-score view's space in the layout even though it is never
        // shown here.
        textViewPlayerRobbedScore.setVisibility(INVISIBLE);
        if (player.get().getTeam().getGame().getSettings().isRemoteGame()) {
            textViewDevice.setVisibility(VISIBLE);
            textViewDevice.setText(player.get().getDeviceDto().getName());
        } else {
            textViewDevice.setVisibility(GONE);
        }
    }

}
